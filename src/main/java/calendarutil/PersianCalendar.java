package calendarutil;

import java.util.TimeZone;

import calendar.CalendarBase;
import calendar.PersianDate;

/**
 * Persian (Jalali) dates and day numbers. A day number is the epoch day, the count of days since
 * 1970-01-01 (Gregorian) in the device's time zone. Leap years follow the 33-year arithmetic rule
 * (year y is leap when (25y + 11) mod 33 < 8), as ICU's Persian calendar does; it matches the
 * official calendar for the years this app meets. Example: 1 Farvardin 1405 = 21 March 2026.
 */
public class PersianCalendar {
    /** Days from 1 Farvardin 1 (19 March 622) to 1970-01-01. */
    private static final long EPOCH_OFFSET = 492268;
    /** Days before each month: months 1-6 have 31 days, 7-11 have 30, 12 has 29 or 30. */
    private static final int[] MONTH_START = {0, 31, 62, 93, 124, 155, 186, 216, 246, 276, 306, 336};

    public static long getTodayDayNumber() {
        long now = System.currentTimeMillis();
        return (now + TimeZone.getDefault().getOffset(now)) / 86400000L;
    }

    public static PersianDate getToday(CalendarBase calendarBase) {
        return fromDayNumber(getTodayDayNumber());
    }

    public static PersianDate createDate(CalendarBase calendarBase, int year, int month, int day) {
        return new PersianDate(year, month, day);
    }

    public static long toDayNumber(PersianDate date) {
        return dateToDayNumber(CalendarBase.PERSIAN, date.getYear(), date.getMonth(), date.getDay());
    }

    public static long dateToDayNumber(CalendarBase calendarBase, int year, int month, int day) {
        return 365L * (year - 1) + (8L * year + 21) / 33 + MONTH_START[month - 1] + day - 1 - EPOCH_OFFSET;
    }

    public static PersianDate fromDayNumber(long dayNumber) {
        long days = dayNumber + EPOCH_OFFSET;
        int year = (int) ((33 * days + 3) / 12053) + 1;
        int dayOfYear = (int) (days - (365L * (year - 1) + (8L * year + 21) / 33));
        int month = dayOfYear < 216 ? dayOfYear / 31 : (dayOfYear - 6) / 30;
        return new PersianDate(year, month + 1, dayOfYear - MONTH_START[month] + 1);
    }

    /**
     * Index into R.array.week_days, which starts on Saturday (0) and ends on Friday (6).
     * 1970-01-01 was a Thursday (5).
     */
    public static int getDayOfWeek(long dayNumber) {
        return (int) (((dayNumber + 5) % 7 + 7) % 7);
    }
}
