/*
 * Robolectric tests for the work schedule screens on a tall screen config, driven from home tile 4
 * through AppDriver. Each test pages some weeks ahead with the next-week button, and date()
 * computes the expected days Sunday-first from today. post() stores entries by sending JSON
 * straight to the server through AppDriver.server, so they are in place before the list loads.
 * Every UI step goes through click(), which runs idle() so requests and short posted delays finish
 * before the next assertion. The last test calls DateUtils.getWeek directly.
 */
package vn.alleren.ioffice.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import vn.alleren.ioffice.App;
import vn.alleren.ioffice.AppDriver;
import vn.alleren.ioffice.MainActivity;
import vn.alleren.ioffice.R;
import vn.alleren.ioffice.models.MyDay;
import vn.alleren.ioffice.models.MyItem;
import vn.alleren.ioffice.util.DateUtils;

/** Work schedule. Each test works in its own week ahead, so seeded and other entries stay out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h846dp")
public class ScheduleTest {
    /**
     * Day cells in Sunday-first order, so an index is the day argument (0 = Sunday); DAYS holds
     * the matching date labels in the same order.
     */
    private static final int[] CELLS = {R.id.item_cn, R.id.item_t2, R.id.item_t3, R.id.item_t4, R.id.item_t5, R.id.item_t6, R.id.item_t7};
    private static final int[] DAYS = {R.id.txt_cn, R.id.txt_t2, R.id.txt_t3, R.id.txt_t4, R.id.txt_t5, R.id.txt_t6, R.id.txt_t7};
    private MainActivity main;

    private Fragment current() {
        return AppDriver.current(main);
    }

    /** Waits out requests and the screens' short posted delays. */
    private void idle() {
        // Three rounds, each waiting for a quiet server and a hidden progress bar, then advancing
        // the main looper 200 ms, so work set off by such a post is also waited for.
        for (int i = 0; i < 3; i++) {
            AppDriver.waitUntil("answer", () -> AppDriver.quiet() && main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
    }

    private void click(View v) {
        v.performClick();
        idle();
    }

    private void click(int id) {
        click(current().getView().findViewById(id));
    }

    /** The page the current screen's pager shows. */
    private View page() {
        ViewPager2 pager = current().getView().findViewById(R.id.viewPager);
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child; the holder at the
        // current item is the page on screen.
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
    }

    private RecyclerView list() {
        return page().findViewById(R.id.list_view);
    }

    private View row(int i) {
        return list().findViewHolderForAdapterPosition(i).itemView;
    }

    /** Home tile 4, then `weeks` ahead and the day cell (0 = Sunday). */
    private void openDay(int weeks, int day) {
        // Home tile 4 opens the schedule list.
        click(((RecyclerView) main.findViewById(R.id.item_list)).findViewHolderForAdapterPosition(4).itemView);
        assertTrue(current() instanceof Fragment_Schedule);
        // Each click idles, so every week loads before the next tap.
        for (int i = 0; i < weeks; i++) click(R.id.btn_next_week);
        click(CELLS[day]);
    }

    private static LocalDate date(int weeks, int day) {
        LocalDate today = LocalDate.now();
        // getDayOfWeek runs 1 (Monday) to 7 (Sunday), so % 7 gives 0 on Sunday and subtracting
        // lands on this week's Sunday. For example, on a Wednesday it steps back 3 days; date(2,
        // 4) is then 18 days later, Thursday two weeks ahead.
        return today.minusDays(today.getDayOfWeek().getValue() % 7).plusDays(weeks * 7 + day);
    }

    /** The row's time: the +0700 time shown in the device zone. */
    private static String shown(LocalDate d, int hour, int minute) {
        // Entries are stored at +0700, so with a UTC device zone 08:30 is shown as 01:30.
        return d.atTime(hour, minute).atOffset(ZoneOffset.ofHours(7)).atZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    /** Sets a time field through the time picker dialog. */
    private void pickTime(View form, int field, int hour, int minute) {
        click(form.findViewById(field));
        // The time picker opens as a popup window, and the latest one is the dialog just opened.
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TimePicker) dialog.findViewById(R.id.timepicker)).setHour(hour);
        ((TimePicker) dialog.findViewById(R.id.timepicker)).setMinute(minute);
        // Saving writes the chosen time into the field as "HH : MM", as the test checks with "08 :
        // 30".
        click(dialog.findViewById(R.id.btn_save));
    }

    private static void fill(View form, String content, String attendees, String place) {
        ((EditText) form.findViewById(R.id.edt_noidung)).setText(content);
        ((EditText) form.findViewById(R.id.edt_thanh_phan)).setText(attendees);
        ((EditText) form.findViewById(R.id.edt_dia_diem)).setText(place);
    }

    /** An entry made by someone else, stored straight on the stand-in; an attendee "@x" is the place x. */
    private static void post(LocalDate d, int hour, String agency, String owner, String content, String... attendees) throws Exception {
        // Built JSON: time.from in ISO form with a +0700 offset, an agency or owner object with an
        // id, creator u2 and an "other" array of key/value attendees.
        JsonObject s = new JsonObject(), time = new JsonObject(), who = new JsonObject(), creator = new JsonObject();
        // %02d pads the hour, so 9 becomes "T09:00:00.000+0700".
        time.addProperty("from", d + "T" + String.format("%02d", hour) + ":00:00.000+0700");
        s.add("time", time);
        s.addProperty("content", content);
        s.addProperty("status", 1);
        who.addProperty("id", agency != null ? agency : owner);
        // Only one of agency and owner is set; agency wins when both are given.
        s.add(agency != null ? "agency" : "owner", who);
        // Entries from creator u2 show no delete button, as the weekStrip test asserts.
        creator.addProperty("id", "u2");
        s.add("creator", creator);
        JsonArray other = new JsonArray();
        for (String a : attendees) {
            JsonObject o = new JsonObject();
            // "@Phòng 1" becomes key dia-diem with value "Phòng 1"; other names become thanh-phan.
            o.addProperty("key", a.startsWith("@") ? "dia-diem" : "thanh-phan");
            o.addProperty("value", a.replaceFirst("^@", ""));
            other.add(o);
        }
        s.add("other", other);
        AppDriver.server("POST", "/sc/schedule", s.toString());
    }

    /** This test's answers arrive while its own app runs, not in the next test's. */
    @After
    public void settle() {
        AppDriver.waitUntil("this test's answers", AppDriver::quiet);
    }

    @Before
    public void home() throws Exception {
        main = AppDriver.home();
    }

    @Test
    public void createOnChosenDayShowAndDelete() {
        openDay(2, 2);
        // A fresh week ahead has no entries, so the empty layout shows.
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page().findViewById(R.id.layout_rong).getVisibility());

        click(page().findViewById(R.id.btn_add_new));
        assertTrue(current() instanceof Fragment_Schedule_Create);
        // The day is picked on the create screen's own strip: Thursday of that week.
        click(R.id.btn_next_week);
        click(R.id.btn_next_week);
        // Cell 4 is Thursday, matching date(2, 4) checked after saving.
        click(CELLS[4]);
        View form = page();
        pickTime(form, R.id.txt_tu, 8, 30);
        pickTime(form, R.id.txt_den, 9, 45);
        assertEquals("08 : 30", ((TextView) form.findViewById(R.id.txt_tu)).getText().toString());
        fill(form, "Họp J8 tạo", "Phòng J8", "Hội trường J8");
        click(form.findViewById(R.id.btn_add));

        // Back on the list of the day the entry was made for.
        assertTrue(current() instanceof Fragment_Schedule);
        // After saving, the chosen day moves to the day the entry was made for.
        assertEquals(date(2, 4).getDayOfMonth(), App.getInstance().dataManager.dayChoose.Day);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(View.GONE, page().findViewById(R.id.layout_rong).getVisibility());
        // Row texts in order: shown time, content, attendees, place, each ending in a newline.
        assertEquals(shown(date(2, 4), 8, 30) + "\nHọp J8 tạo\nPhòng J8\nHội trường J8\n", AppDriver.texts(row(0)));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.btn_xoa).getVisibility());

        // A delete the server refuses leaves the row.
        System.setProperty("stubs.server.fail", "1 /sc/schedule");
        // The one queued failure hits this delete, so the row must stay.
        click(row(0).findViewById(R.id.btn_xoa));
        click(main.findViewById(R.id.btn_delete_message));
        assertEquals(1, list().getAdapter().getItemCount());
        // The failure count is used up, so this second delete reaches the server normally.
        click(row(0).findViewById(R.id.btn_xoa));
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_delete_message).getVisibility());
        click(main.findViewById(R.id.btn_delete_message));
        assertEquals(0, list().getAdapter().getItemCount());
        // Gone on the stand-in too: the day loaded again stays empty.
        click(R.id.item_t3);
        click(R.id.item_t5);
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page().findViewById(R.id.layout_rong).getVisibility());
    }

    @Test
    public void weekStripAndDaysShowOnlyTheirEntries() throws Exception {
        LocalDate tue = date(3, 2), wed = date(3, 3);
        // Posted out of time order; the list is expected in time order, 9:00 before 14:00.
        post(tue, 14, "a0", null, "J8 chiều thứ ba", "Sở A");
        post(tue, 9, "a0", null, "J8 sáng thứ ba", "Sở A", "Sở B", "Sở C");
        post(wed, 10, "a0", null, "J8 thứ tư", "Sở D");
        openDay(3, 2);
        assertEquals(2, list().getAdapter().getItemCount());
        assertTrue(AppDriver.texts(row(0)).contains("J8 sáng thứ ba"));
        assertTrue(AppDriver.texts(row(1)).contains("J8 chiều thứ ba"));
        // Someone else's entry: no delete button; three attendees fold behind "+1".
        assertEquals(View.GONE, row(0).findViewById(R.id.btn_xoa).getVisibility());
        // Only two attendees are shown; the rest count goes into lbl_n_more_user.
        assertEquals("Sở A\nSở B", ((TextView) row(0).findViewById(R.id.lbl_thanhphan)).getText().toString());
        assertEquals("+1", ((TextView) row(0).findViewById(R.id.lbl_n_more_user)).getText().toString());
        // Expanding lists all three attendees.
        click(row(0).findViewById(R.id.btn_more_user));
        assertEquals("Sở A\nSở B\nSở C", ((TextView) row(0).findViewById(R.id.lbl_thanhphan)).getText().toString());

        click(R.id.item_t4);
        assertEquals(1, list().getAdapter().getItemCount());
        assertTrue(AppDriver.texts(row(0)).contains("J8 thứ tư"));
        click(R.id.item_t3);
        assertEquals(2, list().getAdapter().getItemCount());

        // The strip moves by whole weeks: one back shows the week two weeks ahead.
        click(R.id.btn_back_week);
        Calendar sunday = Calendar.getInstance();
        // Calendar months are 0-based, hence the -1; the label's year comes from Saturday, date(2,
        // 6).
        sunday.set(date(2, 0).getYear(), date(2, 0).getMonthValue() - 1, date(2, 0).getDayOfMonth());
        assertEquals("TUẦN " + sunday.get(Calendar.WEEK_OF_YEAR) + " NĂM " + date(2, 6).getYear(),
                ((TextView) current().getView().findViewById(R.id.txt_week)).getText().toString());
        for (int i = 0; i < 7; i++) {
            LocalDate d = date(2, i);
            // Days show their number, with "/m" added only on the 1st of month m.
            assertEquals(d.getDayOfMonth() + (d.getDayOfMonth() == 1 ? "/" + d.getMonthValue() : ""),
                    ((TextView) current().getView().findViewById(DAYS[i])).getText().toString());
        }
    }

    @Test
    public void leaderPickerPagingAndPersonalCreate() throws Exception {
        LocalDate tue = date(4, 2);
        // Leaders the app loaded; sKey is used as the owner id and sValue is the name the picker
        // shows.
        List<MyItem> leaders = App.getInstance().dataManager.listLanhDao;
        post(tue, 7, null, leaders.get(0).sKey, "J8 lãnh đạo một", "Sở A");
        // Eleven entries at hours 8 to 18, one more than a page of 10.
        for (int i = 0; i < 11; i++) post(tue, 8 + i, null, leaders.get(1).sKey, "J8 lãnh đạo hai " + i, "Sở B");
        openDay(4, 2);

        click(R.id.btn_lanh_dao);
        RecyclerView picker = page().findViewById(R.id.recyclerView);
        assertEquals(leaders.size(), picker.getAdapter().getItemCount());
        assertEquals(leaders.get(1).sValue, ((TextView) picker.findViewHolderForAdapterPosition(1).itemView).getText().toString());
        // Before any pick, only the first leader's one entry shows.
        assertEquals(1, list().getAdapter().getItemCount());
        assertTrue(AppDriver.texts(row(0)).contains("J8 lãnh đạo một"));
        // The second leader has 11 entries: both pages of 10 are fetched.
        click(picker.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(11, list().getAdapter().getItemCount());
        assertTrue(AppDriver.texts(row(0)).contains("J8 lãnh đạo hai 0"));
        // A scroll while the list reloads, and a second pick before the first one's answer:
        // only the second leader's pages show.
        View first = picker.findViewHolderForAdapterPosition(0).itemView, second = picker.findViewHolderForAdapterPosition(1).itemView;
        // Not idled, so the first leader's request is still pending when the scroll and the second
        // pick happen.
        first.performClick();
        list().scrollBy(0, 3000);
        click(second);
        assertEquals(11, list().getAdapter().getItemCount());
        assertTrue(AppDriver.texts(row(0)).contains("J8 lãnh đạo hai 0"));

        click(R.id.btn_ca_nhan);
        // The personal tab has no entries in this week.
        assertEquals(0, list().getAdapter().getItemCount());
        click(page().findViewById(R.id.btn_add_new));
        View form = page();
        assertTrue(AppDriver.texts(form).contains("Lịch cá nhân"));
        pickTime(form, R.id.txt_tu, 15, 0);
        pickTime(form, R.id.txt_den, 16, 0);
        // A single space counts as empty content.
        fill(form, " ", "Cá nhân J8", "Văn phòng J8");
        // An empty field: nothing is sent, the form stays.
        click(form.findViewById(R.id.btn_add));
        assertTrue(current() instanceof Fragment_Schedule_Create);
        ((EditText) form.findViewById(R.id.edt_noidung)).setText("Việc riêng J8");
        click(form.findViewById(R.id.btn_add));
        assertTrue(current() instanceof Fragment_Schedule);
        assertEquals(1, list().getAdapter().getItemCount());
        assertTrue(AppDriver.texts(row(0)).contains("Việc riêng J8"));
    }

    /** Rows bound again to other entries show only their own place and attendees. */
    @Test
    public void rowsShowOnlyTheirOwnPlaceAndAttendees() throws Exception {
        post(date(5, 2), 9, "a0", null, "J8 đủ", "Sở A", "Sở B", "Sở C", "@Phòng 1");
        post(date(5, 3), 9, "a0", null, "J8 không gì");
        post(date(5, 4), 9, "a0", null, "J8 chỉ nơi", "@Phòng 2");
        openDay(5, 2);
        assertEquals("Phòng 1", ((TextView) row(0).findViewById(R.id.lbl_diadiem)).getText().toString());
        click(R.id.item_t4);
        // No attendees and no place: only time and content, and the more button is hidden.
        assertEquals(shown(date(5, 3), 9, 0) + "\nJ8 không gì\n", AppDriver.texts(row(0)));
        assertEquals(View.GONE, row(0).findViewById(R.id.btn_more_user).getVisibility());
        click(R.id.item_t5);
        assertEquals(shown(date(5, 4), 9, 0) + "\nJ8 chỉ nơi\nPhòng 2\n", AppDriver.texts(row(0)));
    }

    /** Saves the start time as the picker shows it, then adds with the server failing: the form stays. */
    private void addFailing(View form) {
        // The start field is saved without changes, so the field must show the picker's own values
        // in the same "HH : MM" form.
        click(form.findViewById(R.id.txt_tu));
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TimePicker picker = dialog.findViewById(R.id.timepicker);
        String time = String.format("%02d : %02d", picker.getHour(), picker.getMinute());
        click(dialog.findViewById(R.id.btn_save));
        assertEquals(time, ((TextView) form.findViewById(R.id.txt_tu)).getText().toString());
        pickTime(form, R.id.txt_den, 23, 0);
        fill(form, "J8 lỗi", "Sở lỗi", "Nơi lỗi");
        System.setProperty("stubs.server.fail", "1 /sc/schedule");
        click(form.findViewById(R.id.btn_add));
        // The count dropped from 1 to 0, showing the add request reached the server exactly once.
        assertEquals("0 /sc/schedule", System.getProperty("stubs.server.fail"));
        assertTrue(current() instanceof Fragment_Schedule_Create);
    }

    @Test
    public void createErrorKeepsTheForm() {
        openDay(5, 5);
        click(page().findViewById(R.id.btn_add_new));
        addFailing(page());
        // The personal tab's form must stay on failure as well.
        click(R.id.btn_ca_nhan);
        addFailing(page());
    }

    /** Leaving at once: the create screen's posted tab choice and the list's late answer find no view. */
    @Test
    public void leavingAtOnceLeavesNoWorkBehind() {
        openDay(6, 2);
        // Not idled, so the create screen's posted work is still pending.
        page().findViewById(R.id.btn_add_new).performClick();
        // Runs only what is already due on the main looper, not the delayed posts.
        shadowOf(Looper.getMainLooper()).idle();
        current().getView().findViewById(R.id.contact_back).performClick();
        idle();
        assertTrue(current() instanceof Fragment_Schedule);
        View screen = current().getView();
        // The old screen's view is kept so the day tap below lands after leaving.
        screen.findViewById(R.id.contact_back).performClick();
        screen.findViewById(R.id.item_t4).performClick();
        idle();
        // The late day tap must not bring the schedule screen back.
        assertFalse(current() instanceof Fragment_Schedule);
    }

    /** The system re-creates the activity while the schedule shows: its lists are made again. */
    @Test
    public void scheduleSurvivesRecreation() {
        openDay(7, 2);
        // Recreation builds a new activity, so the old reference is stale and is fetched again
        // from App.
        main.recreate();
        ShadowLooper.idleMainLooper();
        main = App.getInstance().getMainActivity();
        idle();
        assertTrue(current() != null);
    }

    /** The week strip's days, Sunday first; the month is 1-based. */
    @Test
    public void getWeekRunsSundayToSaturdayAcrossNewYear() {
        Calendar c = Calendar.getInstance();
        // A Wednesday near the year's end whose week has five December days and two January days.
        c.set(2026, Calendar.DECEMBER, 30);
        List<MyDay> week = DateUtils.getWeek(c);
        String[] labels = {"CN", "T2", "T3", "T4", "T5", "T6", "T7"};
        int[] days = {27, 28, 29, 30, 31, 1, 2};
        for (int i = 0; i < 7; i++) {
            assertEquals(labels[i], week.get(i).strDay);
            assertEquals(days[i], week.get(i).Day);
            // Months are 1-based: 12 for the first five days and 1 for the last two.
            assertEquals(i < 5 ? 12 : 1, week.get(i).Month);
            assertEquals(i < 5 ? 2026 : 2027, week.get(i).Year);
        }
    }
}
