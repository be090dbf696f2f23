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

    public long getEpochDay() {
        return getDayNumber();
    }

    public void setDayNumber(long dayNumber) {
        this.dayNumber = dayNumber;
    }

    public void setEpochDay(long epochDay) {
        setDayNumber(epochDay);
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public int getWeekday() {
        return getDayOfWeek();
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setWeekday(int weekday) {
        setDayOfWeek(weekday);
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }
}
