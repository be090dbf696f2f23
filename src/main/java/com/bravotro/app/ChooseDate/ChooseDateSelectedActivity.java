/*
 * Lets the user pick a date from a month pager or from today and tomorrow shortcuts, and returns
 * it as a ChosenDate under the ParamsDataIntent extra. onCreate reads the incoming ChosenDate and
 * turns it into monthOffset, the number of months it lies after the current Persian month. It then
 * builds today and tomorrow through updateDayCaptions, attaches the pager and calls selectMonth to
 * show the matching page. For pager positions 0 to 2, position and offset mirror each other
 * (position = 2 - offset), and selectMonth keeps the month caption, the arrow colours and
 * monthOffset in step for both arrow taps and swipes.
 */
package com.bravotro.app.ChooseDate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.bravotro.base.View.TextViewFontIcon;
import com.bravotro.base.View.TextViewSpecialPersianNumber;
import com.bravotro.gharzolhasaneh.android.R;

import datepicker.ChosenDate;
import datepicker.DatePagerAdapter;

import calendar.CalendarBase;
import calendar.PersianDate;

import calendarutil.CalendarDay;
import calendarutil.CalendarSettings;
import calendarutil.PersianCalendar;

import com.bravotro.base.activity.BaseActivity;

public class ChooseDateSelectedActivity extends BaseActivity {

    private String[] monthNames;
    private String[] weekDayNames;

    private ViewPager pager;
    private DatePagerAdapter adapter;

    private ChosenDate params;

    /**
     * Months between the current month and the shown page; the arrow handlers keep it between 0
     * and 2, and selectMonth rewrites it from the page position.
     */
    private int monthOffset;
    /**
     * Filled by updateDayCaptions from the current month's days; the today and tomorrow shortcuts
     * read them when tapped.
     */
    private CalendarDay today = null;
    private CalendarDay tomorrow = null;

    private TextViewFontIcon nextMonthIcon;
    private TextViewFontIcon backMonthIcon;
    /**
     * Set by the first finishWithResult call, so taps during the 300 ms delay don't post a second
     * result.
     */
    private boolean dateSelected = false;

    /**
     * Each call re-runs CalendarSettings.init and reads today's Persian date again; getCurrentYear
     * below does the same for the year.
     */
    private int getCurrentMonth() {
        CalendarSettings.init(ChooseDateSelectedActivity.this);
        CalendarBase calendar = CalendarSettings.getCalendarBase();
        PersianDate currentDate = PersianCalendar.getToday(calendar);
        return currentDate.getMonth();
    }

    private int getCurrentYear() {
        CalendarSettings.init(ChooseDateSelectedActivity.this);
        CalendarBase calendar = CalendarSettings.getCalendarBase();
        PersianDate currentDate = PersianCalendar.getToday(calendar);
        return currentDate.getYear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_date_layout);
        try {

            nextMonthIcon = findViewById(R.id.nextMonth);
            nextMonthIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The arrow only moves while the offset is below 2; the new offset is turned
                    // back into a page position (2 - offset) and the pager is moved there.
                    if (monthOffset < 2) {
                        monthOffset++;
                        selectMonth(2 - monthOffset, true);
                    }
                }
            });

            backMonthIcon = findViewById(R.id.backMonth);
            backMonthIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Mirror of the next arrow: it stops at offset 0, which is page position 2.
                    if (monthOffset > 0) {
                        monthOffset--;
                        selectMonth(2 - monthOffset, true);
                    }
                }
            });


            LinearLayout layoutToday = findViewById(R.id.layoutToday);
            LinearLayout layoutTomorrow = findViewById(R.id.layoutTomorrow);

            layoutToday.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Returns the precomputed today without touching the pager; the CalendarDay
                    // day number goes out as the ChosenDate epoch day.
                    finishWithResult(today.getYear(),today.getMonth(),today.getDay(),today.getDayNumber());
                }
            });

            layoutTomorrow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    finishWithResult(tomorrow.getYear(),tomorrow.getMonth(),tomorrow.getDay(),tomorrow.getDayNumber());
                }
            });


            monthNames = getResources().getStringArray(R.array.month_year);
            weekDayNames = getResources().getStringArray(R.array.week_days);

            params = (ChosenDate) getIntent().getSerializableExtra("ParamsDataIntent");

            // The offset counts across a year boundary when the incoming date is in a later year.
            // For example, current month 11 and incoming month 1 of next year give 1 + 12 - 11 =
            // 2; incoming month 12 of this year gives 12 - 11 = 1.
            if (getCurrentYear() < params.getYear()) {
                monthOffset = (params.getMonth() + 12) - getCurrentMonth();
            } else {
                monthOffset = params.getMonth() - getCurrentMonth();
            }

            updateDayCaptions();

            pager = findViewById(R.id.pager);

            adapter = new DatePagerAdapter(this, getSupportFragmentManager());
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Fires repeatedly during a swipe; passing false updates the caption,
                    // monthOffset and arrow colours without moving the pager again.
                    selectMonth(position, false);
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            /*Keep all fragments*/
            pager.setOffscreenPageLimit(3);
            // Runs after the adapter is attached, so the pager and its fragments exist. It takes
            // the page of the offset, and changePage moves the pager there.
            selectMonth(2 - monthOffset, true);

            ((TextViewFontIcon) findViewById(R.id.closePage)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    closePage(null);
                }
            });

        } catch (Exception ex) {

        }
    }

    public void updateDayCaptions() {

        CalendarSettings.init(ChooseDateSelectedActivity.this);
        CalendarBase calendar = CalendarSettings.getCalendarBase();
        PersianDate currentDate = PersianCalendar.getToday(calendar);

        // Zero-based month with carry into the year; for months 1 to 12 it gives back the same
        // year and month, e.g. month 5 gives input 4, year unchanged, output 4 then 5. The
        // negative branch acts only on an input below zero.
        int monthInput = currentDate.getMonth() - 1;
        int yearOutput = currentDate.getYear() + (monthInput / 12);

        int monthOutput = (monthInput % 12);

        if (monthOutput < 0) {
            yearOutput -= 1;
            monthOutput += 12;
        }
        monthOutput++;

        int monthNumber = monthOutput;
        int yearNumber = yearOutput;

        PersianDate currentDateMonth = PersianCalendar.createDate(calendar, yearNumber, monthNumber, 1);

        long dayEpochCurrent = PersianCalendar.toDayNumber(currentDateMonth);

        // Day number of the first of the next month, with month 12 wrapping to month 1 of the next
        // year; its difference from the first of this month is the month length used as the loop
        // bound.
        long nextDayEpochNext = PersianCalendar.dateToDayNumber(calendar, monthNumber == 12 ? yearNumber + 1 : yearNumber, monthNumber == 12 ? 1 : monthNumber + 1, 1);

        int daysNumber = (int) (nextDayEpochNext - dayEpochCurrent);

        int dayWeek = PersianCalendar.getDayOfWeek(dayEpochCurrent);

        long todayDate = PersianCalendar.getTodayDayNumber();

        // Walks the month's days with the weekday kept in step. The day whose number matches
        // today's becomes today, and the very next day becomes tomorrow and ends the loop; if
        // today is the last day, the loop runs out with tomorrow still null.
        for (int j = 0; j < daysNumber; j++) {
            CalendarDay day = new CalendarDay(yearNumber, monthNumber, j + 1);
            day.setDayNumber(dayEpochCurrent + j);
            day.setDayOfWeek(dayWeek);
            if (day.getDayNumber() == todayDate) {
                day.setToday(true);
                today = day;
            } else if (today != null) {
                tomorrow = day;
                break;
            }

            // Weekday wraps from 6 back to 0, so it stays a valid index into weekDayNames.
            dayWeek++;

            if (dayWeek == 7)
                dayWeek = 0;
        }

        // Today is the last day of the month, so tomorrow is the first day of the next month
        if (tomorrow == null) {
            // The plus one and minus one cancel, leaving the zero-based index of the next month.
            // For example month 12 gives 12, which carries into next year as month 0, then 1;
            // month 6 gives month 7 of the same year.
            int nextMonthInput = currentDateMonth.getMonth() + 1 - 1;
            int nextYearNumber = currentDateMonth.getYear() + (nextMonthInput / 12);

            int nextMonthOutput = (nextMonthInput % 12);
            if (nextMonthOutput < 0) {
                nextYearNumber -= 1;
                nextMonthOutput += 12;
            }
            nextMonthOutput++;

            int next_yearNumber = nextYearNumber;
            int next_monthNumber = nextMonthOutput;

            PersianDate persianDate = PersianCalendar.createDate(calendar, next_yearNumber, next_monthNumber, 1);
            long epochDay = PersianCalendar.toDayNumber(persianDate);
            int nextDayWeek = PersianCalendar.getDayOfWeek(epochDay);
            tomorrow = new CalendarDay(next_yearNumber, next_monthNumber, 1);
            tomorrow.setDayNumber(epochDay);
            tomorrow.setDayOfWeek(nextDayWeek);
        }

        ((TextViewSpecialPersianNumber) findViewById(R.id.today_caption)).setText(Html.fromHtml("<span>" + weekDayNames[today.getDayOfWeek()] + "</span> \u060c <span>" + today.getDay() + "</span> <span>" + monthNames[today.getMonth() - 1] + "</span> \u060c<span>" + (today.getYear())));
        ((TextViewSpecialPersianNumber) findViewById(R.id.tomorrow_caption)).setText(Html.fromHtml("<span>" + weekDayNames[tomorrow.getDayOfWeek()] + "</span> \u060c <span>" + tomorrow.getDay() + "</span> <span>" + monthNames[tomorrow.getMonth() - 1] + "</span> \u060c<span>" + (tomorrow.getYear())));

    }

    public void finishWithResult(int year,int month,int day,long epochDay) {
        // The flag is flipped before posting, so repeated taps between here and finish are
        // ignored.
        if (!dateSelected) {

            dateSelected = true;
            // The Handler is bound to the calling thread's looper, so 300 ms later the result is
            // set and the activity finished there, under the same ParamsDataIntent key the
            // activity was started with.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("ParamsDataIntent", new ChosenDate(year,month,day,epochDay));
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            }, 300);

        }
    }

    public void selectMonth(int month, boolean changePage) {

        // The adapter may have no page for this position yet, or the page may have no month day;
        // either way the month caption keeps its text.
        if (adapter.getPage(month) != null) {
            CalendarDay cd = adapter.getPage(month).getMonthDay();
            if (cd != null) {
                TextViewSpecialPersianNumber caption = (TextViewSpecialPersianNumber) findViewById(R.id.currentMonth);
                String monthText = "<span>" + monthNames[cd.getMonth() - 1] + "</span> \u060c<span>" + cd.getYear();
                caption.setText(Html.fromHtml(monthText));

            }
        }

        // Page positions are mirrored against the month offset; a position outside the three
        // pages gives the current month
        if (month == 0 || month == 1)
            month = 2 - month;
        else
            month = 0;

        monthOffset = month;
        // At offset 0 the back arrow gets colorWhiteDark, and at offset 2 the next arrow does;
        // those are the ends where that arrow's click handler does nothing. Offset 1 gives both
        // colorGrayDark.
        if (monthOffset == 0) {

            nextMonthIcon.setTextColor(getResources().getColor(R.color.colorGrayDark));
            backMonthIcon.setTextColor(getResources().getColor(R.color.colorWhiteDark));

        } else if (monthOffset == 1) {

            nextMonthIcon.setTextColor(getResources().getColor(R.color.colorGrayDark));
            backMonthIcon.setTextColor(getResources().getColor(R.color.colorGrayDark));

        } else if (monthOffset == 2) {

            nextMonthIcon.setTextColor(getResources().getColor(R.color.colorWhiteDark));
            backMonthIcon.setTextColor(getResources().getColor(R.color.colorGrayDark));

        }

        // month now holds the offset, so 2 - month is the page position again.
        if (changePage) {
            pager.setCurrentItem(2 - month);
        }
    }
}
