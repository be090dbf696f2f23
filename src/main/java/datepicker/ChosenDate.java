package datepicker;

import calendar.PersianDate;

/**
 * A Persian (Jalali) date handed to and returned by ChooseDateActivity under "ParamsDataIntent".
 * dayNumber is the epoch day (days since 1970-01-01) of the same date.
 */
public class ChosenDate extends PersianDate {
    private long dayNumber;

    public ChosenDate(int year, int month, int day, long dayNumber) {
        super(year, month, day);
        this.dayNumber = dayNumber;
    }
}
