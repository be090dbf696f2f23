package datepicker;

import java.io.Serializable;

/**
 * A Persian (Jalali) date handed to and returned by ChooseDateActivity under "ParamsDataIntent".
 * dayNumber is the epoch day (days since 1970-01-01) of the same date.
 */
public class ChosenDate implements Serializable {
    private int year;
    private int month;
    private int day;
    private long dayNumber;

    public ChosenDate(int year, int month, int day, long dayNumber) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.dayNumber = dayNumber;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
