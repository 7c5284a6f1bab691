/*
 * Exercises the document lists of the incoming, outgoing and internal flows through the app's UI,
 * reading requests and answers back from the log lines under the "Fragment_Document" tag. open
 * taps a home tile inside settle, which waits for a new "load data" line and for AppDriver.quiet,
 * so each check runs on a fully answered list. Rows are found by their number label through sids,
 * which reads the children laid out now, in screen order. Row menus are read from the latest popup
 * the application opened, and navigation is checked by the id of the NavController's current
 * destination.
 */
package vn.alleren.ioffice.document;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.AppDriver;
import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.contants.Link;

/** Documents of the three flows (seed: u1 has df1, df2 "den", df3, df4 "di", df5, df6 "noibo"). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h846dp")
public class DocumentTest {
    /**
     * Number labels of the two seeded rows df1 and df2 of the incoming flow.
     */
    private static final String DF1 = "15/QĐ-UBND", DF2 = "102/CV-SNV";
    private MainActivity main;

    /** This test's answers arrive while its own app runs, not in the next test's. */
    @After
    public void settle() {
        AppDriver.waitUntil("this test's answers", AppDriver::quiet);
    }

    @Before
    public void home() throws Exception {
        main = AppDriver.home();
    }

    private Fragment current() {
        return AppDriver.current(main);
    }

    private int destination() {
        // Asks the NavController that owns the current fragment, so this follows navigation done
        // from any screen.
        return NavHostFragment.findNavController(current()).getCurrentDestination().getId();
    }

    /** The screen's log lines (TAG Fragment_Document) that contain the text. */
    private static List<String> logs(String text) {
        List<String> out = new ArrayList<>();
        ShadowLog.getLogsForTag("Fragment_Document").forEach(l -> {
            if (l.msg.contains(text)) out.add(l.msg);
        });
        return out;
    }

    /** Runs the action and waits until every list request it made is answered. */
    private void settle(Runnable action) {
        // Needs a new "load data" line, so an action that loads nothing would leave this wait
        // unsatisfied.
        int loads = logs("load data").size();
        action.run();
        AppDriver.waitUntil("document list", () -> logs("load data").size() > loads && AppDriver.quiet());
    }

    /** Picks the spinner entry as a user does, one at a time, and waits for the list it loads. */
    private void pick(Spinner spinner, int position) {
        // Selecting the position already shown loads nothing, and settle would then never see a
        // new line, so that case is skipped.
        if (spinner.getSelectedItemPosition() != position) settle(() -> spinner.setSelection(position));
    }

    /** Taps the star of the row and waits for the server's answer. */
    private void star(String sid) {
        // Counts "/mark" lines before the tap, so only a line logged after it ends the wait.
        int marks = logs("/mark").size();
        row(sid).findViewById(R.id.btn_fav).performClick();
        AppDriver.waitUntil("mark answer", () -> logs("/mark").size() > marks);
    }

    private View open(int tile) {
        // tile is the position on the home list; the fragment's view is read again after the load
        // because the tap navigates.
        settle(() -> ((RecyclerView) current().getView().findViewById(R.id.item_list))
                .findViewHolderForAdapterPosition(tile).itemView.performClick());
        return current().getView();
    }

    private String text(int id) {
        return ((TextView) current().getView().findViewById(id)).getText().toString();
    }

    private List<String> sids() {
        List<String> out = new ArrayList<>();
        // Only children laid out now are read, so a row scrolled off screen is not in the result.
        ViewGroup list = current().getView().findViewById(R.id.item_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.lbl_sohieu_1)).getText().toString());
        }
        return out;
    }

    private View row(String sid) {
        // For a label not on screen indexOf gives -1, and ViewGroup.getChildAt returns null for
        // that index.
        return ((ViewGroup) current().getView().findViewById(R.id.item_list)).getChildAt(sids().indexOf(sid));
    }

    private static boolean shows(View row, int viewId, int drawable) {
        // Compares the resource id Robolectric recorded when the drawable was created, so a
        // drawable not built from a resource never matches.
        return shadowOf(((ImageView) row.findViewById(viewId)).getDrawable()).getCreatedFromResId() == drawable;
    }

    private PopupWindow menu(String sid) {
        row(sid).findViewById(R.id.btn_show_options).performClick();
        // Takes the most recent popup the app showed, so it must be read right after the tap that
        // opens it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void documentsOfEachFlowAndTheirProcessHistory() {
        // Tiles 0, 1 and 7 open the three flows and line up by index with titles and expected
        // rows; running from 2 down to 0 leaves the incoming flow open for the checks after the
        // loop, and back is pressed only between flows.
        int[] tiles = {0, 1, 7};
        String[] titles = {"XỬ LÝ VĂN BẢN ĐẾN", "XỬ LÝ VĂN BẢN ĐI", "XỬ LÝ VĂN BẢN NỘI BỘ"};
        String[][] flows = {{DF1, DF2}, {"88/BC-VP", "90/TTr-VP"}, {"12/TB-VP", "07/KH-VP"}};
        for (int i = 2; i >= 0; i--) {
            open(tiles[i]);
            assertEquals(titles[i], text(R.id.document_title));
            assertEquals(List.of(flows[i]), sids());
            if (i > 0) {
                main.onBackPressed();
                AppDriver.waitUntil("home", () -> destination() == R.id.fragment_TrangChu);
            }
        }
        // Dates in dd/MM/yyyy form are removed with the regex, leaving the labels, the values and
        // the attached file names, one per line.
        assertEquals("Sở Nội vụ\nVề việc rà soát biên chế năm nay\nSố hiệu\n102/CV-SNV\nNgày ban hành\n"
                        + "Độ khẩn\nKhẩn\nHạn xử lý\nTrạng thái\nChờ xử lý\nbao-cao-thang.doc\nso-lieu-ngan-sach.xls\n",
                AppDriver.texts(row(DF2)).replaceAll("\\d\\d/\\d\\d/\\d{4}\n", ""));
        // df2 is seeded as marked and df1 as not marked, shown through the star's drawable.
        assertTrue(shows(row(DF2), R.id.btn_fav, R.drawable.icon_start_checked));
        assertTrue(shows(row(DF1), R.id.btn_fav, R.drawable.icon_start_uncheck));

        // The process option opens the quaTrinhXuLyVB destination, whose WebView loads
        // Link.getQuaTrinhXuLy for the row's document id.
        menu(DF2).getContentView().findViewById(R.id.btn_option_qua_trinh).performClick();
        AppDriver.waitUntil("process page", () -> current() != null && current().getView() != null);
        assertEquals(R.id.quaTrinhXuLyVB, destination());
        assertEquals(Link.getQuaTrinhXuLy("df2"), shadowOf((WebView) current().getView().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void rowMenuProcessOpensHistoryEndOnlyCloses() {
        open(0);
        PopupWindow popup = menu(DF1);
        assertTrue(popup.isShowing());
        // The end option only closes the popup; the destination stays fragment_VanBan.
        popup.getContentView().findViewById(R.id.btn_option_ketthuc).performClick();
        AppDriver.waitUntil("idle", () -> true);
        assertFalse(popup.isShowing());
        assertEquals(R.id.fragment_VanBan, destination());

        // The xuly option leads to the same process page, here for df1, and the earlier popup
        // stays closed.
        menu(DF1).getContentView().findViewById(R.id.btn_option_xuly).performClick();
        AppDriver.waitUntil("process page", () -> current() != null && current().getView() != null);
        assertFalse(popup.isShowing());
        assertEquals(R.id.quaTrinhXuLyVB, destination());
        assertEquals(Link.getQuaTrinhXuLy("df1"), shadowOf((WebView) current().getView().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void eachFilterPairSendsItsQueryForm() {
        View screen = open(0);
        Spinner status = screen.findViewById(R.id.spinner_status), mark = screen.findViewById(R.id.spinner_checked);
        // status position, mark position (all, marked, not marked), filters sent, rows shown
        Object[][] cases = {
                {1, 0, "status=1&", List.of(DF1)},
                {0, 1, "mark=true&", List.of(DF2)},
                {0, 2, "mark=false&", List.of(DF1)},
                {2, 1, "mark=true&status=2&", List.of(DF2)},
                {3, 2, "mark=false&status=3&", List.of()},
                {0, 0, "", List.of(DF1, DF2)}};
        // Each pair is picked one spinner at a time; the last "--search" line must end with the
        // mark filter before the status filter, then page=0&size=10, e.g. case {2, 1} sends
        // "mark=true&status=2&". Position 0 of a spinner adds no filter, so the last case sends
        // neither.
        for (Object[] c : cases) {
            // Both at once would also send the new status with the old mark, and the later answer shows.
            pick(status, (int) c[0]);
            pick(mark, (int) c[1]);
            List<String> answers = logs("--search");
            assertTrue(answers.get(answers.size() - 1).endsWith("?assignee=u1&document-flow-id=" + Link.VB_DEN + "&" + c[2] + "page=0&size=10"));
            assertEquals(c[3], sids());
        }
    }

    @Test
    public void starIsKeptOnlyWhenTheServerAffectsRows() {
        View screen = open(0);
        // Starring df1 checks its star, and the marked filter then lists both rows.
        star(DF1);
        assertTrue(shows(row(DF1), R.id.btn_fav, R.drawable.icon_start_checked));
        Spinner mark = screen.findViewById(R.id.spinner_checked);
        settle(() -> mark.setSelection(1));
        assertEquals(List.of(DF1, DF2), sids());
        settle(() -> mark.setSelection(0));
        // Back on all rows, a second tap unmarks df1.
        star(DF1);
        assertTrue(shows(row(DF1), R.id.btn_fav, R.drawable.icon_start_uncheck));

        // Selection: long-press, select all, deselect all.
        row(DF1).performLongClick();
        assertEquals("1", text(R.id.n_item_selected));
        screen.findViewById(R.id.layout_choose_all).performClick();
        AppDriver.waitUntil("idle", () -> true);
        assertEquals("2", text(R.id.n_item_selected));
        assertTrue(shows(row(DF2), R.id.img, R.drawable.icn_item_selected));
        screen.findViewById(R.id.layout_choose_all).performClick();
        AppDriver.waitUntil("idle", () -> true);
        assertEquals("0", text(R.id.n_item_selected));
        assertTrue(shows(row(DF2), R.id.img, R.drawable.ic_vbd));

        // The bulk star marks df1 only on screen; its own star then sends "not marked", which the
        // server already holds (0 rows), so the row keeps its local star.
        row(DF1).performLongClick();
        screen.findViewById(R.id.btn_fav_all).performClick();
        AppDriver.waitUntil("idle", () -> true);
        assertTrue(shows(row(DF1), R.id.img, R.drawable.icn_item_selected));
        assertTrue(shows(row(DF1), R.id.btn_fav, R.drawable.icon_start_checked));
        star(DF1);
        // Exactly one answer logged so far reports 0 affected rows, the one for this star.
        assertEquals(1, logs("{\"affectedRows\":0}").size());
        assertTrue(shows(row(DF1), R.id.btn_fav, R.drawable.icon_start_checked));

        // A search reloads what the server holds.
        screen.findViewById(R.id.btn_search).performClick();
        EditText box = screen.findViewById(R.id.edt_name);
        box.setText("quy chế");
        // The search reloads from the server, which does not hold df1 as marked, so its star goes
        // back to unchecked.
        settle(() -> box.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        assertTrue(shows(row(DF1), R.id.btn_fav, R.drawable.icon_start_uncheck));
        // The search text is kept in the history list once, whichever way it is searched again.
        ListView history = screen.findViewById(R.id.listview);
        screen.findViewById(R.id.btn_search).performClick();
        // Tapping the first history entry runs the same search again; the history list must still
        // hold the text just once.
        settle(() -> history.getAdapter().getView(0, null, history).performClick());
        assertEquals(List.of("quy chế"), App.getInstance().dataManager.listHistorySearch);
    }

    @Test
    public void tappingAFileNameOpensTheDownloadedFile() throws Exception {
        open(0);
        // Called before the tap so the downloaded file can be handed out; the VIEW intent must
        // grant read permission, and its URI must give back the file's bytes.
        AppDriver.fileProvider();
        ViewGroup files = row(DF2).findViewById(R.id.list_tailieu);
        files.getChildAt(0).findViewById(R.id.lbl_ten).performClick();
        AppDriver.waitUntil("download", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shown.getAction());
        assertTrue((shown.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("Báo cáo tình hình tháng", new String(main.getContentResolver().openInputStream(shown.getData()).readAllBytes(), UTF_8));
    }
}
