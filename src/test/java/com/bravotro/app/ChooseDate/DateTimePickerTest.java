/*
 * Checks the Persian calendar conversion and the three picker screens that rely on it. The pure
 * tests convert day numbers, counted from the Java epoch, to Jalali dates and back. The screen
 * tests open ChooseDateActivity, ChooseDateSelectedActivity or TimeChoiceActivity with a
 * ParamsDataIntent extra, act through taps, scrolls and the month pager, and then read the result
 * each screen sets under the same key. Dates are built from today, so the expected values follow
 * the day the tests run.
 */
package com.bravotro.app.ChooseDate;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravotro.app.Utils.TimeChoiceActivity;
import com.bravotro.gharzolhasaneh.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import app.util.DigitConverter;
import calendar.CalendarBase;
import calendar.PersianDate;
import calendarutil.PersianCalendar;
import datepicker.ChosenDate;
import datepicker.DatePagerAdapter;
import start.AppStart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ChooseDateActivity / ChooseDateSelectedActivity (Persian calendar) and TimeChoiceActivity. */
@RunWith(RobolectricTestRunner.class)
public class DateTimePickerTest {

    /**
     * Epoch day of the local date, fixed when the test instance is made, and both the date sent to
     * a screen and the expected results come from it.
     */
    private final long today = LocalDate.now().toEpochDay();

    @Test
    public void gregorianDaysAndTheirJalaliDates() {
        // The test treats 21 March 2026 as the first day of 1405.
        long nowruz1405 = LocalDate.of(2026, 3, 21).toEpochDay();
        assertDate(PersianCalendar.fromDayNumber(nowruz1405), 1405, 1, 1);
        assertDate(PersianCalendar.fromDayNumber(nowruz1405 - 1), 1404, 12, 29); // Esfand of a common year
        assertDate(PersianCalendar.fromDayNumber(LocalDate.of(2025, 3, 20).toEpochDay()), 1403, 12, 30); // a leap year's
        // The first six months have 31 days each, so month 7 starts 186 days after the year's
        // first day.
        assertEquals(nowruz1405 + 186, PersianCalendar.dateToDayNumber(CalendarBase.PERSIAN, 1405, 7, 1)); // after 6 x 31 days
        assertEquals(0, PersianCalendar.getDayOfWeek(nowruz1405)); // a Saturday
    }

    @Test
    public void tomorrowIsReturnedAsTheDayAfterToday() throws Exception {
        Activity screen = open(ChooseDateActivity.class);
        PersianDate tomorrow = PersianCalendar.fromDayNumber(today + 1);
        // The month names array is 0-based, while PersianDate months are 1-based.
        String month = screen.getResources().getStringArray(R.array.month_year)[tomorrow.getMonth() - 1];
        // The caption must end with tomorrow's day, month name and year.
        assertTrue(AppStart.text(screen, R.id.tomorrow_caption).endsWith(" " + tomorrow.getDay() + " " + month + " " + tomorrow.getYear()));
        screen.findViewById(R.id.layoutTomorrow).performClick();
        assertChosen(screen, tomorrow.getYear(), tomorrow.getMonth(), tomorrow.getDay());
    }

    @Test
    public void aDayTappedInTheMonthPagesIsReturned() throws Exception {
        PersianDate now = PersianCalendar.fromDayNumber(today);
        // The month after this one, wrapping the year: month 12 gives month 1 and year + 1, while
        // month 5 gives month 6.
        int month = now.getMonth() % 12 + 1, year = now.getYear() + (month == 1 ? 1 : 0);
        // Both date screens go through the same steps.
        for (Class<? extends Activity> type : Arrays.asList(ChooseDateActivity.class, ChooseDateSelectedActivity.class)) {
            Activity screen = open(type);
            ViewPager pager = screen.findViewById(R.id.pager);
            assertEquals(2, pager.getCurrentItem()); // this month; back is greyed out
            // The next arrow is expected in colorGrayDark and the back arrow in colorWhiteDark,
            // and on the last page the two swap.
            assertArrows(screen, R.color.colorGrayDark, R.color.colorWhiteDark);
            // Three taps starting from index 2 still stop at index 0, so the third tap has no page
            // left to move to.
            click(screen, R.id.nextMonth);
            click(screen, R.id.nextMonth);
            click(screen, R.id.nextMonth);
            assertEquals(0, pager.getCurrentItem()); // two months on, the last page
            assertArrows(screen, R.color.colorWhiteDark, R.color.colorGrayDark);
            click(screen, R.id.backMonth);
            // One back tap lands on index 1, the month after this one.
            assertEquals(1, pager.getCurrentItem());
            String caption = screen.getResources().getStringArray(R.array.month_year)[month - 1] + " " + year;
            assertEquals(caption, AppStart.text(screen, R.id.currentMonth));
            // Taps quicker than the pager moves go on from the month the last tap chose
            screen.findViewById(R.id.nextMonth).performClick();
            screen.findViewById(R.id.nextMonth).performClick();
            AppStart.idle(400);
            assertEquals(0, pager.getCurrentItem());
            // Back on index 1, next month's page, before a day is picked.
            click(screen, R.id.backMonth);

            // getPage(1) is next month's fragment, and its grid holds the day cells.
            RecyclerView days = ((DatePagerAdapter) pager.getAdapter()).getPage(1).getView().findViewById(R.id.month_days);
            // Cells are scanned from the first one until one reads 1, so any cells placed before
            // it are skipped.
            for (int i = 0; ; i++) {
                View cell = days.findViewHolderForAdapterPosition(i).itemView;
                // Day numbers may be drawn in Persian digits, so they are converted before
                // comparing.
                if (DigitConverter.toEnglishDigits(((TextView) cell.findViewById(R.id.day)).getText().toString()).equals("1")) {
                    cell.performClick();
                    break;
                }
            }
            assertChosen(screen, year, month, 1);
        }
    }

    @Test
    public void theTimeWheelsStartAtTheGivenTimeAndSaveReturnsIt() throws Exception {
        // A given start time comes back unchanged when it is saved straight away.
        assertEquals("09:30", saved(timeScreen("09:30")));
        Activity turned = timeScreen("23:59");
        RecyclerView hours = turned.findViewById(R.id.date_recycler_view);
        // Scrolls the hour wheel by dimen_sixty_four, and the expected 00:59 shows that this moves
        // the hour from 23 on to 00 and leaves the minutes alone.
        hours.smoothScrollBy(0, (int) turned.getResources().getDimension(R.dimen.dimen_sixty_four));
        // Gives the smooth scroll time to settle before saving.
        AppStart.idle(1500);
        assertEquals("00:59", saved(turned));
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm", Locale.US);
        // With no time given, the current time is expected, and reading the clock before and after
        // allows for a minute turning over in between.
        String before = clock.format(new Date()), now = saved(timeScreen(null));
        assertTrue(now.equals(before) || now.equals(clock.format(new Date())));
        Activity cancelled = timeScreen("10:00");
        cancelled.findViewById(R.id.cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    private Activity open(Class<? extends Activity> type) throws Exception {
        PersianDate now = PersianCalendar.fromDayNumber(today);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("ParamsDataIntent", new ChosenDate(now.getYear(), now.getMonth(), now.getDay(), today));
        return AppStart.open(intent);
    }

    /** Taps, then lets the display draw the frames that move the pager. */
    private static void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        AppStart.idle(400);
        AppStart.screenshot(screen);
    }

    private static void assertArrows(Activity screen, int next, int back) {
        assertEquals(screen.getColor(next), ((TextView) screen.findViewById(R.id.nextMonth)).getCurrentTextColor());
        assertEquals(screen.getColor(back), ((TextView) screen.findViewById(R.id.backMonth)).getCurrentTextColor());
    }

    private static void assertChosen(Activity screen, int year, int month, int day) {
        // If the screen has not finished within 2 s, the result checks below still run and decide
        // the outcome.
        AppStart.idleUntil(screen::isFinishing, 2000);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The chosen date comes back as a ChosenDate under ParamsDataIntent.
        ChosenDate chosen = (ChosenDate) shadowOf(screen).getResultIntent().getSerializableExtra("ParamsDataIntent");
        assertEquals(Arrays.asList(year, month, day), Arrays.asList(chosen.getYear(), chosen.getMonth(), chosen.getDay()));
    }

    private static void assertDate(PersianDate date, int year, int month, int day) {
        assertEquals(Arrays.asList(year, month, day), Arrays.asList(date.getYear(), date.getMonth(), date.getDay()));
    }

    private static Activity timeScreen(String time) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeChoiceActivity.class);
        // A null time means no extra is sent at all.
        Activity screen = AppStart.open(time == null ? intent : intent.putExtra("ParamsDataIntent", time));
        AppStart.idle(500); // the wheels turn to the start time 250 ms after they are drawn
        return screen;
    }

    private static String saved(Activity screen) {
        // Saving must set RESULT_OK and the time as an HH:mm string under ParamsDataIntent.
        screen.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getStringExtra("ParamsDataIntent");
    }
}
