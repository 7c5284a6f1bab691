/*
 * Drives the contacts screen through the app's own UI and checks it against the server's answers,
 * which it reads back from the log lines under the "Fragment_Contact" tag. Before each test,
 * home() opens the contacts tile and waits for the first page, so every test starts with agency
 * a0, an empty keyword and page 0 on screen. The helpers view, list and row look ids up in the
 * fragment shown at that moment, so they stay usable after a navigation. load wraps any action
 * that fetches and waits until the count of "loadData" lines matches the count of logged request
 * URLs.
 */
package vn.alleren.ioffice.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import vn.alleren.ioffice.AppDriver;
import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.contants.Gender;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.util.DateUtils;

/** Contacts of the chosen agency (seed: a0 holds every user, a2 holds Dung and Giang). */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    /**
     * Set anew by home() before each test; current() uses it to find the fragment now on screen.
     */
    private MainActivity main;

    /** This test's answers arrive while its own app runs, not in the next test's. */
    @After
    public void settle() {
        // JUnit runs this after every test, even one whose assertions failed, so late answers are
        // still drawn here.
        AppDriver.waitUntil("this test's answers", AppDriver::quiet);
    }

    @Before
    public void home() throws Exception {
        main = AppDriver.home();
        // Position 6 of the home tiles is the contacts tile here; wrapping the click in load means
        // no test starts before its first page is answered.
        load(() -> ((RecyclerView) view(R.id.item_list)).findViewHolderForAdapterPosition(6).itemView.performClick());
    }

    private Fragment current() {
        return AppDriver.current(main);
    }

    private <T extends View> T view(int id) {
        // Looks the id up in the current fragment's view on each call, so a view fetched before a
        // navigation has to be fetched again after it.
        return AppDriver.find(current().getView(), id);
    }

    private static List<String> logs(String text) {
        // Log lines are never cleared during a test, so counts only grow and callers compare sizes
        // taken before and after an action.
        List<String> out = new ArrayList<>();
        ShadowLog.getLogsForTag("Fragment_Contact").forEach(l -> {
            if (l.msg.contains(text)) out.add(l.msg);
        });
        return out;
    }

    /** Runs the action and waits until every contact request it made is answered. */
    private void load(Runnable action) {
        // The baseline is taken before the action so at least one new "loadData" line is needed;
        // then the "loadData" count must equal the request count, e.g. 1 and 1 after the home
        // click, 2 and 2 after a search.
        int loads = logs("loadData").size();
        action.run();
        AppDriver.waitUntil("contacts", () -> logs("loadData").size() > loads
                && logs("loadData").size() == logs("/hu/user/--contacts").size());
    }

    /** The last answer of the server, as the screen logged it. */
    private static JSONObject answer() throws Exception {
        // Any line holding "content" in quotes counts as a response body, and the newest one is
        // parsed, so after a scroll this is the latest page; with no such line, get throws.
        List<String> bodies = logs("\"content\"");
        return new JSONObject(bodies.get(bodies.size() - 1));
    }

    private RecyclerView list() {
        return view(R.id.item_list);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // throws for rows off screen.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Visibility of the row's details once the list is laid out again, else -1. */
    private int details(int position) {
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(position);
        // Returning -1 rather than throwing lets a waitUntil condition keep polling while the list
        // rebinds and the holder is missing.
        return holder == null ? -1 : holder.itemView.findViewById(R.id.linearLayout).getVisibility();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void search(String keyword) {
        // Only the editor action runs inside load, so the baseline count is taken after the text
        // is typed.
        view(R.id.btn_search).performClick();
        ((EditText) view(R.id.edt_name)).setText(keyword);
        load(() -> ((EditText) view(R.id.edt_name)).onEditorAction(EditorInfo.IME_ACTION_SEARCH));
    }

    @Test
    public void chosenAgencyAndKeywordFilterTheContacts() {
        // The first request must carry agency a0, an empty keyword, page 0 and a page size of
        // Link.MAX_ITEM; the header at position 0 shows the agency name with the count of rows
        // loaded so far.
        assertTrue(logs("/hu/user/--contacts").get(0).contains("agency-id=a0&keyword=&page=0&size=" + Link.MAX_ITEM));
        assertEquals("Ủy ban nhân dân tỉnh (" + Link.MAX_ITEM + ")", text(row(0), R.id.lbl_header));

        view(R.id.btn_show_department).performClick();
        AppDriver.waitUntil("agency picker", () -> current() instanceof Fragment_Contact_ChooseAgency);
        ExpandableListView tree = view(R.id.item_list);
        // Tapping the toggle of the first tree row expands it; a child count of 4 means the root
        // and its three sub-agencies are drawn.
        tree.getChildAt(0).findViewById(R.id.tbn_toogleItem).performClick();
        AppDriver.waitUntil("children", () -> tree.getChildCount() == 4);
        assertEquals("Ủy ban nhân dân tỉnh\nVăn phòng UBND tỉnh\nSở Nội vụ\nSở Tài chính\n", AppDriver.texts(tree));
        // Checking the third entry (agency a2) returns to the contacts screen and starts a load,
        // hence the wrap in load.
        load(() -> tree.getChildAt(2).findViewById(R.id.btn_check).performClick());
        assertTrue(current() instanceof Fragment_Contact);
        assertEquals("Sở Nội vụ (2)\nPhạm Thị Dung\nTrưởng phòng\nVũ Thị Giang\nChuyên viên\n", AppDriver.texts(list()));

        search("giang");
        // The search keeps the chosen agency and restarts at page 0, so the last request carries
        // agency-id=a2 together with the keyword.
        assertTrue(logs("/hu/user/--contacts").get(logs("/hu/user/--contacts").size() - 1).contains("agency-id=a2&keyword=giang&page=0"));
        assertEquals("giang - Sở Nội vụ (1)\nVũ Thị Giang\nChuyên viên\n", AppDriver.texts(list()));
        search("không có ai");
        // An empty result still shows the header, prefixed by the keyword, with a count of 0 and
        // no rows.
        assertEquals("không có ai - Sở Nội vụ (0)\n", AppDriver.texts(list()));
        // Closing the search reloads the agency's unfiltered list, which must match the list shown
        // before searching.
        load(() -> view(R.id.btn_close_search).performClick());
        assertEquals("Sở Nội vụ (2)\nPhạm Thị Dung\nTrưởng phòng\nVũ Thị Giang\nChuyên viên\n", AppDriver.texts(list()));
    }

    @Test
    public void rowPShowsContactPMinusOneAndExpandsIt() throws Exception {
        // Only one page is loaded at this point, so answer() is the first page; row p shows
        // content[p - 1] because position 0 is the header.
        JSONArray content = answer().getJSONArray("content");
        for (int p = 1; list().findViewHolderForAdapterPosition(p) != null; p++) {
            assertEquals(content.getJSONObject(p - 1).getString("fullname"), text(row(p), R.id.contact_user_name));
            assertEquals(content.getJSONObject(p - 1).getString("position"), text(row(p), R.id.contact_user_position));
        }
        // Row 2 opens with the details of contact 1, then row 1 takes over, then closes again.
        row(2).findViewById(R.id.contact_user_button).performClick();
        // Uses details rather than row because the holder may be missing while the list rebinds
        // after the tap.
        AppDriver.waitUntil("expanded", () -> details(2) == View.VISIBLE);
        JSONObject c = content.getJSONObject(1);
        // The details are the first phone value, the first email value, the birthday through
        // DateUtils.convertDateServer and the gender through Gender.converString, one line each.
        assertEquals(c.getJSONArray("phoneNumber").getJSONObject(0).getString("value") + "\n"
                + c.getJSONArray("email").getJSONObject(0).getString("value") + "\n"
                + DateUtils.convertDateServer(c.getString("birthday")) + "\n" + Gender.converString(c.getInt("gender")) + "\n",
                AppDriver.texts(row(2).findViewById(R.id.linearLayout)));
        // Only one row is open at a time: opening row 1 closes row 2, and a second tap on row 1
        // closes it.
        assertEquals(View.GONE, details(1));
        row(1).findViewById(R.id.contact_user_button).performClick();
        AppDriver.waitUntil("moved", () -> details(2) == View.GONE);
        assertEquals(View.VISIBLE, details(1));
        row(1).findViewById(R.id.contact_user_button).performClick();
        AppDriver.waitUntil("collapsed", () -> details(1) == View.GONE);
    }

    @Test
    public void scrollLoadsNextPagesUntilLast() throws Exception {
        // The seeded a0 list has more than one page, so the loop below runs at least once.
        assertFalse(answer().getBoolean("last"));
        int total = answer().getInt("totalElements");
        while (!answer().getBoolean("last")) {
            // The request count before the scroll equals the index of the next page because page 0
            // was the first request; e.g. with 1 request logged, the new one must contain
            // "page=1&".
            int pages = logs("/hu/user/--contacts").size();
            load(() -> list().scrollBy(0, 100000));
            assertTrue(logs("/hu/user/--contacts").get(pages).contains("page=" + pages + "&"));
        }
        // Once the last page is in, the adapter holds every contact plus the header, e.g. 25
        // contacts give 26 items.
        assertEquals(total + 1, list().getAdapter().getItemCount());
        // Rows reused for contacts without a picture show the stock one, not the last contact's.
        JSONArray all = new JSONArray();
        // Joins the logged page bodies in order, so index p - 1 of the joined list is the contact
        // at adapter position p.
        for (String body : logs("\"content\"")) {
            JSONArray page = new JSONObject(body).getJSONArray("content");
            for (int i = 0; i < page.length(); i++) all.put(page.get(i));
        }
        for (int p = 1; p <= total; p++) {
            RecyclerView.ViewHolder h = list().findViewHolderForAdapterPosition(p);
            // Checks only rows laid out now whose contact has no avatarId; a missing drawable
            // counts as 0 and fails the check.
            if (h != null && !all.getJSONObject(p - 1).has("avatarId")) {
                Drawable d = ((ImageView) h.itemView.findViewById(R.id.contact_user_img)).getDrawable();
                assertEquals(R.drawable.user_sample, d == null ? 0 : shadowOf(d).getCreatedFromResId());
            }
        }
        // At the last page, scrolling asks for nothing more.
        int loads = logs("loadData").size();
        list().scrollBy(0, -100000);
        list().scrollBy(0, 100000);
        list().scrollBy(0, -100000);
        // Waits for the header holder to be bound again after the scroll back to the top.
        AppDriver.waitUntil("scroll", () -> list().findViewHolderForAdapterPosition(0) != null);
        assertEquals(loads, logs("loadData").size());
        assertEquals("Ủy ban nhân dân tỉnh (" + total + ")", text(row(0), R.id.lbl_header));
    }

    @Test
    public void aReturnOrASearchDuringAPageNeverRepeatsOrMixesRows() {
        // Back in the app, the rows already loaded stay as they were.
        ActivityController<?> app = ReflectionHelpers.getField(shadowOf(main), "controller");
        // The controller taken from the shadow runs pause, stop, start and resume, as when the
        // user leaves the app and comes back.
        app.pause().stop().start().resume();
        AppDriver.waitUntil("answers", AppDriver::quiet);
        // One page plus the header must remain after the return, with no page loaded twice.
        assertEquals(Link.MAX_ITEM + 1, list().getAdapter().getItemCount());
        assertEquals("Ủy ban nhân dân tỉnh (" + Link.MAX_ITEM + ")", text(row(0), R.id.lbl_header));
        // A search sent while the next page is on its way shows its own results only.
        view(R.id.btn_search).performClick();
        ((EditText) view(R.id.edt_name)).setText("giang");
        // The scroll sends the next-page request and the search goes out before it is answered;
        // load waits for both, and only the search result may show.
        load(() -> {
            list().scrollBy(0, 100000);
            ((EditText) view(R.id.edt_name)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        });
        assertEquals("giang - Ủy ban nhân dân tỉnh (1)\nVũ Thị Giang\nChuyên viên\n", AppDriver.texts(list()));
    }
}
