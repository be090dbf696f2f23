package calendarutil;

import calendar.PersianDate;

/**
 * One day of the Persian calendar as the date screens show it: year, month, day, its day number
 * (epoch day), its weekday (index into R.array.week_days, Saturday = 0) and whether it is today.
 */
public class CalendarDay extends PersianDate {
    private long dayNumber;
    private int dayOfWeek;
    private boolean today;

    public CalendarDay(int year, int month, int day) {
        super(year, month, day);
    }

    public long getDayNumber() {
        return dayNumber;
    }

    public void setDayNumber(long dayNumber) {
        this.dayNumber = dayNumber;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }
}
