package calendarutil;

import android.content.Context;

import calendar.CalendarBase;

/**
 * The calendar the date screens use; init is called before each read.
 */
public class CalendarSettings {
    private static CalendarBase calendarBase = CalendarBase.PERSIAN;

    public static void init(Context context) {
        calendarBase = CalendarBase.PERSIAN;
    }

    public static CalendarBase getCalendarBase() {
        return calendarBase;
    }
}
