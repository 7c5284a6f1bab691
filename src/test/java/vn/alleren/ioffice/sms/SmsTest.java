/*
 * Robolectric tests drive MainActivity through the SMS screens (sent list, compose with the agency
 * and group pickers, detail, forward and delete) against the local HTTP server, and check both
 * what the screens show and what the server stores. Each step taps a view found with
 * AppDriver.find, then calls waitUntil until current() is the expected fragment class and idle()
 * holds. Only then are views read or asserted. The server state is read back through sent() and
 * withContent(), which fetch the current user's conversations in one large page. The @After hook
 * waits out the test's pending answers so that none of them lands in the next test's app.
 */
package vn.alleren.ioffice.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.alleren.ioffice.AppDriver.closeError;
import static vn.alleren.ioffice.AppDriver.find;
import static vn.alleren.ioffice.AppDriver.texts;
import static vn.alleren.ioffice.AppDriver.waitUntil;

import android.database.DataSetObserver;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.AppDriver;
import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.service.ApiClient;

/** SMS push: sent list, compose with the receiver pickers, detail, forward, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class SmsTest {
    /**
     * The activity under test, set by openList() and replaced in the rotation test, because
     * recreate() builds a new instance and the old one's views are gone.
     */
    private MainActivity main;

    /** This test's answers arrive while its own app runs, not in the next test's. */
    @After
    public void settle() {
        AppDriver.waitUntil("this test's answers", AppDriver::quiet);
    }

    @Test
    public void sendShowForwardDelete() throws Exception {
        openList();
        // More than a page of sent messages: the list must read them all.
        String me = App.getInstance().dataManager.curUser.getId();
        // i runs from 0 to MAX_ITEM inclusive, so MAX_ITEM + 1 messages are stored. That is one
        // more than a page of MAX_ITEM, so the list must load a second page to show them all.
        for (int i = 0; i <= Link.MAX_ITEM; i++) {
            // The stub server stores this body as sent and inserts each new conversation at the
            // head of its list. "Cũ MAX_ITEM", posted last, therefore comes first, which the
            // assert at the end of the test relies on.
            server("POST", "/omess/conversation/--send-sms", "{\"type\":1,\"content\":\"Cũ " + i + "\",\"sender\":{\"id\":\"" + me
                    + "\"},\"receiver\":{\"user\":[{\"id\":\"u6\",\"fullname\":\"Vũ Thị Giang\"}],\"agency\":[]}}");
        }
        compose();
        ExpandableListView list = picker(0);
        expand(list, "Sở Nội vụ");
        tick(list, "Phạm Thị Dung");
        expand(list, "Sở Tài chính");
        tick(list, "Hoàng Văn Em");
        send("Họp lúc 14h");
        // totalElements counts every sent message on the server, including the MAX_ITEM + 1 seeded
        // above and the one just sent, so equality proves every page was read.
        assertEquals(sent().get("totalElements").getAsInt(), ((RecyclerView) find(view(), R.id.item_list)).getAdapter().getItemCount());
        // The regex strips the row's last text line, so only the receivers line and the content
        // are compared.
        assertEquals("Phạm Thị Dung, Hoàng Văn Em\nHọp lúc 14h\n", texts(listRow(0)).replaceAll("[^\n]*\n$", ""));

        listRow(0).performClick();
        // Waiting for both the fragment class and idle() keeps the detail's views from being read
        // before its data has arrived.
        waitUntil("detail", () -> current() instanceof Fragment_SMS_Detail && idle());
        assertTrue(texts(view()).contains("Họp lúc 14h\nNgười nhận\nPhạm Thị Dung\n0912000004\nHoàng Văn Em\n0912000005\n"));

        // Forward from the detail to a group: same content, new receivers.
        find(view(), R.id.btn_chuyen_tiep).performClick();
        // The forward screen opens from the detail, and picker(1) picks on its groups tab.
        waitUntil("forward", () -> current() instanceof Fragment_SMS_Forward && idle());
        tick(picker(1), "Nhóm lãnh đạo");
        find(view(), R.id.btn_send).performClick();
        waitUntil("detail", () -> current() instanceof Fragment_SMS_Detail && idle());
        find(view(), R.id.contact_back).performClick();
        waitUntil("list", () -> current() instanceof Fragment_SMS && idle());
        assertTrue(texts(listRow(0)).startsWith("Nhóm lãnh đạo\nHọp lúc 14h\n"));
        // The forward is stored as a second conversation with the same content, so the server
        // holds two.
        assertEquals(2, withContent("Họp lúc 14h").size());

        // Delete the forward from the row menu, then the first one from its detail.
        find(listRow(0), R.id.btn_show_options).performClick();
        // The row's options menu is a popup window outside the fragment's view tree, so it is
        // reached through Robolectric's latest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_option_xoa).performClick();
        // The delete confirmation button is looked up in the whole activity, not in the current
        // fragment's view.
        main.findViewById(R.id.btn_delete_message).performClick();
        waitUntil("delete", this::idle);
        // With the forward gone, the original message is at the top again.
        assertTrue(texts(listRow(0)).startsWith("Phạm Thị Dung, Hoàng Văn Em\nHọp lúc 14h\n"));
        assertEquals(1, withContent("Họp lúc 14h").size());
        listRow(0).performClick();
        waitUntil("detail", () -> current() instanceof Fragment_SMS_Detail && idle());
        find(view(), R.id.btn_xoa).performClick();
        main.findViewById(R.id.btn_delete_message).performClick();
        waitUntil("list", () -> current() instanceof Fragment_SMS && idle());
        assertEquals(0, withContent("Họp lúc 14h").size());
        // With both test messages deleted, the newest of the seeded ones heads the list.
        assertTrue(texts(listRow(0)).startsWith("Vũ Thị Giang\nCũ " + Link.MAX_ITEM + "\n"));
    }

    @Test
    public void agencyToggleSearchAndRequest() throws Exception {
        openList();
        compose();
        ExpandableListView list = picker(0);
        EditText search = find(((View) list.getParent()), R.id.edt_name);
        // The observer is registered before the search starts, so only the redraws the search
        // causes are counted.
        int[] redraws = redraws(list);
        search.setText("giang");
        // Searched twice before the answers come: the list is drawn once, when all are in.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("search answer", AppDriver::quiet);
        // Two searches answered, yet exactly one redraw.
        assertEquals(1, redraws[0]);
        expand(list, "Sở Nội vụ");
        // The agency tab lists agencies only, not the recipient groups.
        assertTrue(texts(list).endsWith("Sở Nội vụ\nVũ Thị Giang\nSở Tài chính\n"));
        // Ticking an agency twice clears it and its people; a ticked agency goes whole.
        tick(list, "Sở Nội vụ");
        tick(list, "Sở Nội vụ");
        // Giang is ticked alone after Sở Nội vụ was ticked and cleared, so she goes as a user and
        // her agency does not.
        tick(list, "Vũ Thị Giang");
        tick(list, "Sở Tài chính");
        send("Nộp báo cáo quý");

        // withContent returns the stored conversation. Its type and status come from the app's
        // body and from the server, which sets sms[0].status to 1.
        JsonObject m = withContent("Nộp báo cáo quý").get(0).getAsJsonObject();
        assertEquals(1, m.get("type").getAsInt());
        assertEquals(1, m.get("status").getAsInt());
        // The server keeps the sender object exactly as the app sent it, so the app itself must
        // fill in the id, fullname and phone list.
        assertEquals(new JsonParser().parse("{\"id\":\"u1\",\"fullname\":\"Nguyễn Văn An\",\"phoneNumber\":[\"0912000001\"]}"), m.get("sender"));
        // The server moves the app's receiver into sms[0].receiver. Sở Tài chính goes as one
        // agency entry, and only Giang's number appears in the phone list.
        assertEquals(new JsonParser().parse("{\"user\":[{\"id\":\"u6\",\"fullname\":\"Vũ Thị Giang\",\"phoneNumber\":[\"0912000006\"]}],"
                        + "\"agency\":[{\"id\":\"a3\",\"name\":[{\"languageId\":228,\"name\":\"Sở Tài chính\"}]}],\"phoneNumber\":[\"0912000006\"]}"),
                m.getAsJsonArray("sms").get(0).getAsJsonObject().get("receiver"));
        assertTrue(texts(listRow(0)).startsWith("Vũ Thị Giang, Sở Tài chính\nNộp báo cáo quý\n"));
    }

    @Test
    public void checkAllAndNoReceiver() throws Exception {
        openList();
        compose();
        ExpandableListView list = picker(1);
        // One group picked and its members fail to come: the list is still drawn, with the error.
        Spinner groups = find((View) list.getParent(), R.id.spinner_donvi);
        int[] redraws = redraws(list);
        // The stub server answers 500 to the next one request whose path starts with this prefix,
        // which is the group members request set off by the pick below.
        System.setProperty("stubs.server.fail", "1 /hu/user/fullname");
        // The false argument asks the spinner not to animate the change.
        groups.setSelection(1, false);
        waitUntil("members", this::idle);
        closeError();
        // Even with the members request failing, the list is redrawn exactly once.
        assertEquals(1, redraws[0]);
        // Going back to the first group reloads its members without a failure, so the rows can be
        // found again.
        groups.setSelection(0, false);
        waitUntil("members", this::idle);
        row(list, "Nhóm chuyên viên");
        View checkAll = find((View) list.getParent(), R.id.btn_check_all);
        // An odd number of presses, so a toggle ends with everything checked. The asserts below
        // expect both groups and no single users.
        checkAll.performClick();
        checkAll.performClick();
        checkAll.performClick();
        send("Cả hai nhóm");
        JsonObject receiver = withContent("Cả hai nhóm").get(0).getAsJsonObject().getAsJsonArray("sms").get(0).getAsJsonObject()
                .getAsJsonObject("receiver");
        assertEquals(0, receiver.getAsJsonArray("user").size());
        // The groups are sent as agency entries, in list order: g1 first, then g2.
        assertEquals("g1", receiver.getAsJsonArray("agency").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("g2", receiver.getAsJsonArray("agency").get(1).getAsJsonObject().get("id").getAsString());
        assertEquals(2, receiver.getAsJsonArray("agency").size());
        assertTrue(texts(listRow(0)).startsWith("Nhóm lãnh đạo, Nhóm chuyên viên\nCả hai nhóm\n"));
        // Nothing chosen: the server refuses it, the screen stays with the error and the list still shows.
        compose();
        ((EditText) find(view(), R.id.editText1)).setText("Không người nhận");
        // The stub server refuses a conversation whose user and agency lists are both empty,
        // answering 400.
        refused(Fragment_SMS_Create.class);
        find(view(), R.id.contact_back).performClick();
        waitUntil("list", () -> current() instanceof Fragment_SMS && idle());
        // The refusal stored nothing.
        assertEquals(0, withContent("Không người nhận").size());
        assertTrue(texts(listRow(0)).startsWith("Nhóm lãnh đạo, Nhóm chuyên viên\nCả hai nhóm\n"));
        // The same for a forward to nobody.
        find(listRow(0), R.id.btn_show_options).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_option_chuyen_tiep).performClick();
        waitUntil("forward", () -> current() instanceof Fragment_SMS_Forward && idle());
        refused(Fragment_SMS_Forward.class);
        // The refused forward left only the original message.
        assertEquals(1, withContent("Cả hai nhóm").size());
    }

    @Test
    public void reloadWhileLoading() throws Exception {
        openList();
        RecyclerView rv = find(view(), R.id.item_list);
        // A message with no receivers still makes a row, with no names.
        Adapter_Recycler_SMS none = new Adapter_Recycler_SMS(main, Collections.singletonList(
                new Gson().fromJson("{\"content\":\"Trống\",\"sms\":[]}", SMSResponseModel.class)), null);
        RecyclerView.ViewHolder holder = none.onCreateViewHolder(rv, 0);
        none.onBindViewHolder(holder, 0);
        // Only the content line is drawn; there is no receivers line.
        assertEquals("Trống\n", texts(holder.itemView));

        String me = App.getInstance().dataManager.curUser.getId();
        // MAX_ITEM + 1 new messages, so the reload after restart again needs two pages.
        for (int i = 0; i <= Link.MAX_ITEM; i++) {
            server("POST", "/omess/conversation/--send-sms", "{\"type\":1,\"content\":\"Mới " + i + "\",\"sender\":{\"id\":\"" + me
                    + "\"},\"receiver\":{\"user\":[{\"id\":\"u6\",\"fullname\":\"Vũ Thị Giang\"}],\"agency\":[]}}");
        }
        // Away from the app and back: the user drags the list while it reloads and finds no row
        // it no longer holds.
        restart();
        // The scroll comes while the restart's reload is still under way.
        rv.scrollBy(0, 1);
        // Each view the list has laid out must still correspond to an item in the adapter.
        assertEquals(rv.getAdapter().getItemCount(), rv.getChildCount());
        // Back again before the first reload is in: every message is listed once.
        restart();
        waitUntil("list", () -> AppDriver.quiet() && idle());
        // A second restart before the first reload finished must not list any message twice. The
        // adapter count must equal the server's total.
        assertEquals(sent().get("totalElements").getAsInt(), rv.getAdapter().getItemCount());
        // The second page fails: the first one shows, with the error.
        restart();
        rv.scrollBy(0, 1);
        // The app's OkHttp dispatcher is polled until no call is running or queued. The single
        // failure set next then hits a later /omess/conversation request, not one already sent.
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient(null, Link.API).callFactory()).dispatcher();
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0) {
            Thread.sleep(10);
        }
        System.setProperty("stubs.server.fail", "1 /omess/conversation");
        waitUntil("list", () -> AppDriver.quiet() && idle());
        closeError();
        // Only the first page of MAX_ITEM messages is shown; the failed second page adds nothing.
        assertEquals(Link.MAX_ITEM, rv.getAdapter().getItemCount());
        // Newest first: the last message posted heads the list.
        assertTrue(texts(listRow(0)).startsWith("Vũ Thị Giang\nMới " + Link.MAX_ITEM + "\n"));
    }

    @Test
    public void turningTheDeviceWithThePickerShownKeepsTheAppRunning() throws Exception {
        openList();
        compose();
        picker(1);
        // Robolectric's shadow holds the ActivityController that built the activity. It is read by
        // reflection so the activity can be recreated as on a rotation.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        controller.recreate();
        main = (MainActivity) controller.get();
        waitUntil("turned", AppDriver::quiet);
        // The recreated activity still shows a fragment with a view.
        assertNotNull(current().getView());
    }

    private void openList() throws Exception {
        main = AppDriver.home();
        ((RecyclerView) find(view(), R.id.item_list)).findViewHolderForAdapterPosition(5).itemView.performClick();
        waitUntil("list", () -> current() instanceof Fragment_SMS && idle());
    }

    /** The user leaves the app and comes back to it. */
    private void restart() {
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        // Runs the lifecycle of leaving the app and returning to it, in the order the platform
        // calls it.
        controller.pause().stop().restart().resume();
    }

    /** Sends with nothing chosen: the server refuses it and the screen stays. */
    private void refused(Class<?> screen) {
        find(view(), R.id.btn_send).performClick();
        // The wait is for the refusal answer to arrive, not for a change of screen, because the
        // screen must stay.
        waitUntil("refusal", () -> AppDriver.quiet() && idle());
        assertTrue(screen.isInstance(current()));
        closeError();
    }

    /** Counts the list's redraws from now on. */
    private static int[] redraws(ExpandableListView list) {
        // A one-element array, so the anonymous observer can increment a count the caller reads
        // afterwards.
        int[] count = {0};
        list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                count[0]++;
            }
        });
        return count;
    }

    private Fragment current() {
        return AppDriver.current(main);
    }

    private View view() {
        return current().getView();
    }

    private boolean idle() {
        // Idle means AppDriver reports no pending work and the activity's progress bar is gone. A
        // screen that has loaded but still shows the bar counts as busy.
        return AppDriver.quiet() && main.findViewById(R.id.progressBar).getVisibility() == View.GONE;
    }

    private void compose() {
        find(view(), R.id.btn_add_message).performClick();
        // The compose screen replaces the list as the current fragment.
        waitUntil("compose", () -> current() instanceof Fragment_SMS_Create && idle());
    }

    /** The receiver list on the given tab (0 agencies, 1 groups) of the compose or forward screen. */
    private ExpandableListView picker(int tab) {
        find(view(), tab == 0 ? R.id.linear_choose_donvi : R.id.linear_choose_nhom).performClick();
        ViewPager2 pager = find(view(), R.id.viewPager);
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child. The tab's page
        // view comes from that RecyclerView's holder.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // Both tabs load (twice: on start and on the spinner's first pick) and share the progress
        // bar, so it can hide while answers are still due: wait until every answer is in.
        waitUntil("tab " + tab, () -> pager.getCurrentItem() == tab && AppDriver.quiet() && pages.findViewHolderForAdapterPosition(tab) != null);
        // The receiver list lives inside the tab's page, not directly in the fragment's view.
        return find(pages.findViewHolderForAdapterPosition(tab).itemView, R.id.item_list);
    }

    private View row(ExpandableListView list, String name) {
        View[] found = new View[1];
        waitUntil("row " + name, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // A row must read exactly the name followed by one newline, so a row that carries
                // more text, such as a person with a phone line, does not match a shorter name.
                if (texts(list.getChildAt(i)).equals(name + "\n")) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void tick(ExpandableListView list, String name) {
        // The check button is inside the row found by name, so both group rows and person rows are
        // ticked the same way.
        find(row(list, name), R.id.btn_check).performClick();
        waitUntil("redraw", () -> true);
    }

    private void expand(ExpandableListView list, String name) {
        // Expanding a group adds its people as rows of the same list, which row() can then find.
        find(row(list, name), R.id.tbn_toogleItem).performClick();
        waitUntil("redraw", () -> true);
    }

    private void send(String text) {
        ((EditText) find(view(), R.id.editText1)).setText(text);
        find(view(), R.id.btn_send).performClick();
        // A successful send returns to the list screen, so this waits for the list rather than the
        // compose screen.
        waitUntil("list", () -> current() instanceof Fragment_SMS && idle());
    }

    private View listRow(int pos) {
        // Assumes the list has a holder at pos, meaning that row is laid out.
        return ((RecyclerView) find(view(), R.id.item_list)).findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The current user's sent messages as the backend holds them. */
    private JsonObject sent() throws Exception {
        // size=1000 gets every message in one page, and owner matches the sender id, so
        // totalElements counts all of this user's sent messages.
        return server("GET", "/omess/conversation?type=1&size=1000&owner=" + App.getInstance().dataManager.curUser.getId(), null);
    }

    private JsonArray withContent(String content) throws Exception {
        JsonArray out = new JsonArray();
        // Content must match exactly, so the "Cũ"/"Mới" messages never count towards a test's own
        // text.
        for (JsonElement m : sent().getAsJsonArray("content")) {
            if (m.getAsJsonObject().get("content").getAsString().equals(content)) out.add(m);
        }
        return out;
    }

    private static JsonObject server(String method, String path, String body) throws Exception {
        return AppDriver.server(method, path, body);
    }
}
