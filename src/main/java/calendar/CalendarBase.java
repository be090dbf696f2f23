package calendar;

/**
 * The calendar the date picker counts in. The app uses the Persian (Jalali) calendar only.
 */
public enum CalendarBase {
    PERSIAN
}
