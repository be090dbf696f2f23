/*
 * Holds a Persian year, month and day, set once in the constructor and never changed; no ranges
 * are checked, so any values given are kept.
 */
package calendar;

import java.io.Serializable;

/**
 * A Persian (Jalali) date: month 1 (Farvardin) to 12 (Esfand), day from 1.
 */
public class PersianDate implements Serializable {
    private final int year;
    private final int month;
    private final int day;

    public PersianDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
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
