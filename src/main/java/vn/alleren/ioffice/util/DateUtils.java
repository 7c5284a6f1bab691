/*
 * Turns server timestamp strings into display text, and builds the seven days of a week from a
 * calendar. Each convertDateServer method parses an ISO-like pattern with a numeric zone offset
 * and formats the instant in the device's default time zone and locale. Each returns an empty
 * string for null or empty input, and also for unparsable input after printing the stack trace.
 */
package vn.alleren.ioffice.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import vn.alleren.ioffice.models.MyDay;

public class DateUtils {

    public static String convertDateServer(String date) {
        String mDate = "";
        if (date == null || date.isEmpty()) return mDate;

        // Z reads an offset such as +0700, and the result is shifted to the device zone. So a
        // value ending T23:30:00.000+0000, read on a +07:00 device, shows the next day's date.
        SimpleDateFormat sdfServer = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Date date1;
        try {
            date1 = sdfServer.parse(date);
            mDate = new SimpleDateFormat("dd/MM/yyyy").format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return mDate;
    }

    public static String convertDateServer2(String date) {
        String mDate = "";
        if (date == null || date.isEmpty()) return mDate;

        SimpleDateFormat sdfServer = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Date date1;
        try {
            date1 = sdfServer.parse(date);
            // The quoted text is printed literally between the day, month, year and 24-hour time
            // fields.
            mDate = new SimpleDateFormat("dd' tháng 'MM' năm 'yyyy' lúc 'HH:mm").format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return mDate;
    }

    public static String convertDateServer3(String date) {
        String mDate = "";
        if (date == null || date.isEmpty()) return mDate;

        SimpleDateFormat sdfServer = new SimpleDateFormat("yyyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Date date1;
        try {
            date1 = sdfServer.parse(date);
            // Only the 24-hour time is kept: a value ending T14:05:00.000+0700, read on a +07:00
            // device, gives 14:05.
            mDate = new SimpleDateFormat("HH:mm").format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return mDate;
    }

    public static String convertDateServer4(String date) {
        String mDate = "";
        if (date == null || date.isEmpty()) return mDate;

        SimpleDateFormat sdfServer = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Date date1;
        try {
            date1 = sdfServer.parse(date);
            // Three literal spaces separate the date from the 24-hour time.
            mDate = new SimpleDateFormat("dd/MM/yyyy'   'HH:mm").format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return mDate;
    }


    /**
     * Mutates the calendar it is given: it moves back to Sunday, then forward one day at a time,
     * leaving it on that week's Saturday. Going back DAY_OF_WEEK minus 1 days works because Sunday
     * is 1; a Wednesday (4) moves back 3 days. The week always starts on Sunday, whatever the
     * locale's first day. MyDay receives MONTH as Calendar reports it, which is zero-based.
     */
    public static List<MyDay> getWeek(Calendar calendar) {
        List<MyDay> days = new ArrayList<>();

        // Set the calendar to sunday of the current week
        calendar.add(Calendar.DAY_OF_MONTH, (calendar.get(Calendar.DAY_OF_WEEK) - 1) * -1);


        MyDay day0 = new MyDay(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.WEEK_OF_YEAR),
                calendar.get(Calendar.DAY_OF_WEEK)
        );
        days.add(day0);

        // Add the remaining days of the current week
        for (int i = 1; i < 7; i++) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            MyDay day = new MyDay(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.WEEK_OF_YEAR),
                    calendar.get(Calendar.DAY_OF_WEEK)
            );
            days.add(day);
        }
        return days;
    }
}
