package vn.alleren.ioffice.executive;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.alleren.ioffice.AppDriver.closeError;
import static vn.alleren.ioffice.AppDriver.find;
import static vn.alleren.ioffice.AppDriver.texts;
import static vn.alleren.ioffice.AppDriver.waitUntil;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stubs.server.StubServer;

import vn.alleren.ioffice.AppDriver;
import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;

/** Executive messages of u1 (seed: m1 from u2 to u1+u4 with f1, m2 from u3; m3, m4 sent). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class ExecutiveTest {
    /**
     * Title of the seeded message m1, which the reply, forward, leave and delete tests act on.
     */
    private static final String M1 = "Triển khai quy chế làm việc mới";
    /**
     * Name of the system property set before a failing step; its value pairs a number with a
     * request path, e.g. "1 /omess/message".
     */
    private static final String FAIL = "stubs.server.fail";
    private MainActivity main;

    /** The documents app: serves the files of one folder (name, size, bytes) by their name. */
    public static class Docs extends ContentProvider {
        /**
         * Static because Robolectric creates the provider from its class; open() resets both
         * fields for each test.
         */
        static File dir;
        static boolean unsized;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores projection, selection and order and returns one row built from the URI's
            // last segment; SIZE is null when unsized is set, so a test can pick a file whose size
            // is unknown.
            File f = new File(dir, uri.getLastPathSegment());
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{f.getName(), unsized ? null : f.length()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file read-only whatever mode is asked for.
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        // Not used by the picker.
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Fragment current() {
        return AppDriver.current(main);
    }

    private <T extends View> T view(int id) {
        return find(current().getView(), id);
    }

    /** Taps and waits (a moment too, for the list's delayed tab switch) until the screen settles. */
    private void tapTo(View v, Class<?> screen) {
        v.performClick();
        // The first round waits for the screen class, AppDriver.quiet and a hidden progress bar,
        // then advances the clock 100 ms; the second round catches a tab switch that fires after
        // that delay and changes the screen again.
        for (int i = 0; i < 2; i++) {
            waitUntil(screen.getSimpleName(), () -> screen.isInstance(current()) && AppDriver.quiet()
                    && main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void open() throws Exception {
        main = AppDriver.home();
        // A new temporary folder per test, so files picked in one test are never served in
        // another.
        Docs.dir = Files.createTempDirectory("docs").toFile();
        Docs.unsized = false;
        Robolectric.setupContentProvider(Docs.class, "docs");
        RecyclerView tiles = view(R.id.item_list);
        tapTo(tiles.findViewHolderForAdapterPosition(3).itemView, Fragment_Executive.class);
    }

    /** The row with this text in the list of the pager's shown page, or null. */
    private View row(int list, int label, String name) {
        ViewPager2 pager = view(R.id.viewPager);
        // The ViewPager2's first child is its RecyclerView, and the holder at the current item is
        // the page shown; list 0 takes the page's first child as the rows, any other value is a
        // view id inside the page.
        ViewGroup page = (ViewGroup) ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
        ViewGroup rows = list == 0 ? (ViewGroup) page.getChildAt(0) : page.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Matches the label text exactly and returns the first such row.
            if (text(rows.getChildAt(i), label).equals(name)) return rows.getChildAt(i);
        }
        return null;
    }

    private View row(String title) {
        return row(0, R.id.lbl_title, title);
    }

    private View menu(View anchor, int option) {
        anchor.findViewById(R.id.btn_show_options).performClick();
        // Reads the option from the latest popup the app showed, which is the menu opened by the
        // tap just above.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void type(int id, String s) {
        ((EditText) view(id)).setText(s);
    }

    /** Picks a document through ACTION_OPEN_DOCUMENT, answered by the documents app. */
    private void pick(String name, String content) throws IOException {
        // The file is written before the tap so Docs can serve it; the started intent must ask for
        // ACTION_OPEN_DOCUMENT, and the result URI ends with the name Docs looks up.
        Files.write(new File(Docs.dir, name).toPath(), content.getBytes(UTF_8));
        view(R.id.btn_attachment).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://docs/document/" + name)));
        waitUntil("picked", () -> true);
    }

    /** Taps, then leaves the screen shown then before any answer comes in. */
    private void leave(View v) {
        // The FragmentManager is captured before the tap because the tap changes the current
        // fragment.
        FragmentManager screens = current().getParentFragmentManager();
        v.performClick();
        // Running pending transactions here applies the tap's navigation and then the back tap at
        // once, with no answer processed in between; the final wait lets those late answers arrive
        // on a screen already left.
        screens.executePendingTransactions();
        view(R.id.contact_back).performClick();
        screens.executePendingTransactions();
        waitUntil("answers", AppDriver::quiet);
    }

    /** On the receiver screen: taps the button of each named row. */
    private void check(int button, String... names) {
        for (String name : names) {
            // Rows of the receiver list are matched by their name label; each tap is followed by a
            // wait for the list to redraw.
            row(R.id.item_list, R.id.lbl_name, name).findViewById(button).performClick();
            waitUntil("list", () -> true);
        }
    }

    /** The answer of the stand-in backend. */
    private static JsonObject call(String method, String path, String body) throws IOException {
        return AppDriver.server(method, path, body);
    }

    /** The stored message with this title among those the query lists, or null. */
    private static JsonObject message(String query, String title) throws IOException {
        // size=1000 lets one page cover every stored message; the first one with exactly this
        // title is returned.
        for (JsonElement e : call("GET", "/omess/message?size=1000&" + query, null).getAsJsonArray("content")) {
            if (e.getAsJsonObject().get("title").getAsString().equals(title)) return e.getAsJsonObject();
        }
        return null;
    }

    private static List<String> values(JsonObject m, String list, String a, String b) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : m.getAsJsonArray(list)) {
            JsonElement v = e.getAsJsonObject().get(a);
            // Takes field a of each element, and field b inside it when b is given, e.g. receiver,
            // user, id gives the receivers' user ids.
            out.add((b == null ? v : v.getAsJsonObject().get(b)).getAsString());
        }
        return out;
    }

    private static int logs(String text) {
        // Counts the lines under the create screen's tag that contain the text.
        return (int) ShadowLog.getLogsForTag("Fragment_Exe_Create").stream().filter(l -> l.msg.contains(text)).count();
    }

    /** This test's answers arrive while its own app runs, not in the next test's. */
    @After
    public void settle() {
        AppDriver.waitUntil("this test's answers", AppDriver::quiet);
    }

    @Test
    public void messageWithTwoFilesToTwoReceiversShowsAndOpens() throws Exception {
        String title = "Họp giao ban quý (J7)";
        open();
        tapTo(view(R.id.btn_da_gui), Fragment_Executive.class);
        tapTo(view(R.id.btn_add_new), Fragment_Exe_Create.class);
        assertEquals("Thông báo", ((Spinner) view(R.id.spinner_loai_thong_tin)).getSelectedItem());
        // A title of blanks only must keep the create screen on Next.
        type(R.id.txt_tieude, "   ");
        view(R.id.btn_next).performClick();
        waitUntil("blank title", () -> true);
        assertTrue(current() instanceof Fragment_Exe_Create);

        pick("ke-hoach.txt", "Kế hoạch năm");
        pick("danh-sach.csv", "a;b;c");
        // With two files picked, the label counts 2 attachments.
        assertTrue(text(current().getView(), R.id.lbl_6).startsWith("2 file đính kèm"));
        type(R.id.txt_tieude, title);
        type(R.id.txt_noidung, "Mời dự họp.");
        tapTo(view(R.id.btn_next), Fragment_Exe_ChooseAgency.class);
        // Expands the agency first so its users are listed, then checks two of them.
        check(R.id.tbn_toogleItem, "Sở Nội vụ");
        check(R.id.btn_check, "Phạm Thị Dung", "Vũ Thị Giang");
        tapTo(view(R.id.btn_next), Fragment_Executive.class);
        assertEquals(View.VISIBLE, view(R.id.line_da_gui).getVisibility());
        // Two files go up in one "Upload multi" request.
        assertEquals(1, logs("Upload multi"));

        // The stored message lists receivers u4 and u6 and the files in the order picked.
        JsonObject m = message("receiver=u4", title);
        assertEquals("u1", m.getAsJsonObject("creator").get("id").getAsString());
        assertEquals(Arrays.asList("u4", "u6"), values(m, "receiver", "user", "id"));
        assertEquals(Arrays.asList("ke-hoach.txt", "danh-sach.csv"), values(m, "attachment", "filename", null));
        assertEquals("Mời dự họp.", m.get("content").getAsString());

        tapTo(row(title), Fragment_ExcInfo.class);
        RecyclerView info = view(R.id.list_item);
        assertTrue(texts(info).startsWith("Phạm Thị Dung\nPhạm Thị Dung +1\nThông báo\nMời dự họp.\n"));
        info.getChildAt(0).findViewById(R.id.btn_expand).performClick();
        waitUntil("expand", () -> true);
        // Right after sending nobody has read the message: the read list is empty and the unread
        // list holds both receivers.
        assertEquals("", text(info.getChildAt(0), R.id.txt_daxem));
        assertTrue(text(info.getChildAt(0), R.id.txt_chuaxem).matches("Phạm Thị Dung .*\nVũ Thị Giang .*\n"));
        // A viewer app opens what it is given to read; starting what no app takes fails.
        IntentFilter viewer = new IntentFilter(Intent.ACTION_VIEW);
        // With a content filter for ACTION_VIEW registered and checkActivities on, starting an
        // intent that no activity takes fails, so the download must produce an intent the
        // registered viewer matches.
        viewer.addCategory(Intent.CATEGORY_DEFAULT);
        viewer.addDataScheme("content");
        viewer.addDataType("*/*");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(new ComponentName("org.example.browser", "org.example.browser.Main"), viewer);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppDriver.fileProvider();
        ViewGroup files = find(info.getChildAt(0), R.id.list_tailieu);
        files.getChildAt(0).findViewById(R.id.lbl_ten).performClick();
        waitUntil("download", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shown.getAction());
        assertTrue((shown.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The first attachment opens with the bytes of the first picked file.
        assertEquals("Kế hoạch năm", new String(main.getContentResolver().openInputStream(shown.getData()).readAllBytes(), UTF_8));
    }

    @Test
    public void replyGoesToTheCreatorReplyAllToEveryReceiverButMe() throws Exception {
        open();
        tapTo(menu(row(M1), R.id.btn_option_phanhoi), Fragment_Exe_Create.class);
        // A reply opens the create screen under the reply title.
        assertEquals("PHẢN HỒI THÔNG TIN ĐIỀU HÀNH", text(current().getView(), R.id.document_title));
        // The next picked file reports no size, covering a picked document of unknown size.
        Docs.unsized = true;
        pick("y-kien.txt", "Đồng ý");
        view(R.id.btn_next).performClick();
        waitUntil("blank title", () -> true);
        // The title is still blank, so nothing is sent.
        assertEquals(0, logs("Send data"));
        type(R.id.txt_tieude, "Phản hồi (J7)");
        tapTo(view(R.id.btn_next), Fragment_Executive.class);
        // One file goes through the single upload, logged as "Upload file successful".
        assertEquals(1, logs("Upload file successful"));
        JsonObject reply = message("receiver=u2", "Phản hồi (J7)");
        // The reply goes to the creator u2 only and has m1 as its parent.
        assertEquals(Arrays.asList("u2"), values(reply, "receiver", "user", "id"));
        assertEquals("m1", reply.getAsJsonObject("parent").get("id").getAsString());
        String file = values(reply, "attachment", "id", null).get(0);
        assertEquals("y-kien.txt", values(reply, "attachment", "filename", null).get(0));
        // Fetches the stored file from the server at the URL in the "ioffice.server" property, to
        // check that the bytes uploaded are the picked ones.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ioffice.server") + "/fi/file/" + file).openConnection();
        assertEquals("Đồng ý", new String(c.getInputStream().readAllBytes(), UTF_8));

        tapTo(menu(row(M1), R.id.btn_option_phanhoi_all), Fragment_Exe_Create.class);
        type(R.id.txt_tieude, "Phản hồi tất cả (J7)");
        tapTo(view(R.id.btn_next), Fragment_Executive.class);
        JsonObject all = message("receiver=u4", "Phản hồi tất cả (J7)");
        // Reply all goes to u2 and u4 but not to u1, the sender; it carries no file, so the upload
        // counts stay at 1 single and 0 multiple.
        assertEquals(Arrays.asList("u2", "u4"), values(all, "receiver", "user", "id"));
        assertEquals(0, all.getAsJsonArray("attachment").size());
        assertEquals(1, logs("Upload file successful"));
        assertEquals(0, logs("Upload multi"));
    }

    @Test
    public void forwardKeepsTheFilesAndGoesToThePickedGroup() throws Exception {
        open();
        tapTo(menu(row(M1), R.id.btn_option_chuyen_tiep), Fragment_Exe_Create.class);
        View screen = current().getView();
        // A forward fills in m1's title, its content after a header line, its type and its file.
        assertEquals(M1, text(screen, R.id.txt_tieude));
        assertEquals("---------- Chuyển tiếp thông tin điều hành ---------\nĐề nghị các đơn vị triển khai quy chế làm việc mới.",
                text(screen, R.id.txt_noidung));
        assertEquals("Chỉ đạo", ((Spinner) find(screen, R.id.spinner_loai_thong_tin)).getSelectedItem());
        assertTrue(texts(screen).contains("quyet-dinh-15.pdf"));
        pick("phu-luc.txt", "Phụ lục");
        type(R.id.txt_tieude, M1 + " (J7)");
        tapTo(find(screen, R.id.btn_next), Fragment_Exe_ChooseAgency.class);
        // Switches the receiver screen to groups before checking a group.
        tapTo(view(R.id.linear_choose_nhom), Fragment_Exe_ChooseAgency.class);
        check(R.id.btn_check, "Nhóm lãnh đạo");
        tapTo(view(R.id.btn_next), Fragment_Executive.class);

        JsonObject m = message("receiver=u3", M1 + " (J7)");
        // The group's members u2 and u3 receive it, with m1's file before the newly picked one,
        // tag t2 and parent m1.
        assertEquals(Arrays.asList("u2", "u3"), values(m, "receiver", "user", "id"));
        assertEquals(Arrays.asList("quyet-dinh-15.pdf", "phu-luc.txt"), values(m, "attachment", "filename", null));
        assertEquals("t2", m.getAsJsonObject("tag").get("id").getAsString());
        assertEquals("m1", m.getAsJsonObject("parent").get("id").getAsString());
    }

    @Test
    public void deleteFromTheListAndFromTheDetail() throws Exception {
        // Started first so that the two messages below can be posted to it before the app opens.
        StubServer.start();
        String[][] users = {{"u1", "Nguyễn Văn An"}, {"u4", "Phạm Thị Dung"}, {"u2", "Trần Thị Bình"}};
        String[] titles = {"Xoá ở danh sách (J7)", "Xoá ở chi tiết (J7)"};
        // i = 0 posts from u1 to u4, which shows in the sent list; i = 1 posts from u2 to u1,
        // which shows in the received list (creator users[2 * i], receiver users[1 - i]).
        for (int i = 0; i < 2; i++) {
            call("POST", "/omess/message", String.format("{\"type\":1,\"title\":\"%s\",\"content\":\"x\",\"tag\":{\"id\":\"t1\"},"
                    + "\"creator\":{\"id\":\"%s\",\"fullname\":\"%s\"},\"receiver\":[{\"user\":{\"id\":\"%s\",\"fullname\":\"%s\"}}]}",
                    titles[i], users[2 * i][0], users[2 * i][1], users[1 - i][0], users[1 - i][1]));
        }
        open();
        tapTo(view(R.id.btn_da_gui), Fragment_Executive.class);
        View delete = menu(row(titles[0]), R.id.btn_option_xoa);
        // The menu of a sent message hides the reply option.
        assertEquals(View.GONE, ((View) delete.getParent()).findViewById(R.id.btn_option_phanhoi).getVisibility());
        tapTo(delete, Fragment_Executive.class);
        // The delete overlay belongs to the activity, so it is found on main and reused for every
        // delete below.
        View overlay = main.findViewById(R.id.view_delete_message);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Cancel keeps the message on the server.
        tapTo(overlay.findViewById(R.id.btn_cancel_delete), Fragment_Executive.class);
        assertNotNull(message("creator=u1", titles[0]));
        menu(row(titles[0]), R.id.btn_option_xoa).performClick();
        // Confirming removes the row and the stored message, while other sent messages stay.
        tapTo(overlay.findViewById(R.id.btn_delete_message), Fragment_Executive.class);
        assertNull(row(titles[0]));
        assertNull(message("receiver=u4", titles[0]));
        assertNotNull(row("Xin ý kiến về kế hoạch đào tạo"));

        // A received one, deleted from its detail: gone from the list shown on return.
        tapTo(view(R.id.btn_da_nhan), Fragment_Executive.class);
        tapTo(row(titles[1]), Fragment_ExcInfo.class);
        RecyclerView info = view(R.id.list_item);
        // Set before the first delete from the detail, which must fail: the detail screen stays
        // and the message is still stored; the second try deletes it and returns to the list.
        System.setProperty(FAIL, "1 /omess/message/");
        menu(info.getChildAt(0), R.id.btn_option_xoa).performClick();
        tapTo(overlay.findViewById(R.id.btn_delete_message), Fragment_ExcInfo.class);
        closeError();
        assertNotNull(message("receiver=u1", titles[1]));
        menu(info.getChildAt(0), R.id.btn_option_xoa).performClick();
        tapTo(overlay.findViewById(R.id.btn_delete_message), Fragment_Executive.class);
        assertNull(message("receiver=u1", titles[1]));
        assertNull(row(titles[1]));
        assertNotNull(row(M1));
    }

    @Test
    public void serverErrorsOnSendingKeepTheScreenAndShowTheError() throws Exception {
        open();
        tapTo(menu(row(M1), R.id.btn_option_phanhoi), Fragment_Exe_Create.class);
        pick("a.txt", "A");
        pick("b.txt", "B");
        type(R.id.txt_tieude, "Lỗi (J7)");
        System.setProperty(FAIL, "1 /fi/file/--multiple");
        tapTo(view(R.id.btn_next), Fragment_Exe_Create.class);
        closeError();
        System.setProperty(FAIL, "1 /omess/message");
        tapTo(view(R.id.btn_next), Fragment_Exe_Create.class);
        closeError();
        assertEquals(2, logs("Upload multi"));
        assertNull(message("receiver=u2", "Lỗi (J7)"));
    }

    @Test
    public void leavingBeforeTheAnswersAndTurningTheDeviceKeepTheAppRunning() throws Exception {
        open();
        // Leaves right after tapping a row, a file name and the add button, each before its answer
        // comes in; the app must still be on the list afterwards.
        leave(row(M1));
        tapTo(row(M1), Fragment_ExcInfo.class);
        View first = ((RecyclerView) view(R.id.list_item)).getChildAt(0);
        first.findViewById(R.id.btn_expand).performClick();
        waitUntil("expand", () -> true);
        leave(((ViewGroup) find(first, R.id.list_tailieu)).getChildAt(0).findViewById(R.id.lbl_ten));
        leave(view(R.id.btn_add_new));
        assertTrue(current() instanceof Fragment_Executive);

        // On a device of its own, turned while the lists are shown.
        ActivityController<MainActivity> device = Robolectric.buildActivity(MainActivity.class).setup();
        main = device.get();
        waitUntil("home", AppDriver::quiet);
        tapTo(((RecyclerView) view(R.id.item_list)).findViewHolderForAdapterPosition(3).itemView, Fragment_Executive.class);
        device.recreate();
        main = device.get();
        waitUntil("turned", AppDriver::quiet);
        assertNotNull(current().getView());
    }

    @Test
    public void scrollingTheReceivedListAsItReloadsShowsNoStaleRows() throws Exception {
        StubServer.start();
        List<String> made = new ArrayList<>();
        // Twenty extra messages to u1, deleted again in the finally block so later tests see the
        // seeded data only.
        for (int i = 0; i < 20; i++) {
            made.add(call("POST", "/omess/message", "{\"type\":1,\"title\":\"Tin " + i + " (J7)\",\"content\":\"x\","
                    + "\"receiver\":[{\"user\":{\"id\":\"u1\",\"fullname\":\"Nguyễn Văn An\"}}]}").get("id").getAsString());
        }
        try {
            open();
            tapTo(view(R.id.btn_da_gui), Fragment_Executive.class);
            // "f0" is the tag ViewPager2's FragmentStateAdapter gives the fragment at position 0;
            // its view is the received list.
            Fragment received = current().getChildFragmentManager().findFragmentByTag("f0");
            RecyclerView rows = (RecyclerView) received.getView();
            view(R.id.btn_da_nhan).performClick();
            // Switching tabs reloads the received list; the clock is advanced until that fragment
            // is resumed, so the scroll lands while it reloads.
            while (!received.isResumed()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            rows.scrollBy(0, 3000);
            waitUntil("pages", AppDriver::quiet);
            assertTrue(rows.getChildCount() > 0);
        } finally {
            // Deletes the extra messages even when an assertion above failed.
            for (String id : made) {
                call("DELETE", "/omess/message/" + id, null);
            }
        }
    }
}
