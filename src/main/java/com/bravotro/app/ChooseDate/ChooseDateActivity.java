/*
 * Lets the user pick today, tomorrow or a date from a three-page month pager, and returns the
 * choice to the caller as a ChosenDate. onCreate wires the buttons, reads the requested date from
 * the intent and derives monthOffset from it. It then builds today and tomorrow with
 * buildCalendar, attaches DatePagerAdapter and shows the page for that offset. monthOffset and the
 * pager index are tied by index = 2 - monthOffset, and showMonth keeps the two in step and colours
 * the arrows. returnResult sends one result after a short delay.
 */
package com.bravotro.app.ChooseDate;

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

public class ChooseDateActivity extends BaseActivity {
    private String[] monthNames;
    private String[] weekDays;
    private ChosenDate params;
    /**
     * Set by buildCalendar and read by the Today and Tomorrow row click handlers.
     */
    private CalendarDay today = null;
    private CalendarDay tomorrow = null;
    /**
     * Kept between 0 and 2 by the arrow handlers and showMonth; the shown page is always 2 minus
     * this value.
     */
    private int monthOffset = 0;
    private TextViewFontIcon nextButton;
    private TextViewFontIcon backButton;
    private ViewPager pager;
    private DatePagerAdapter pagerAdapter;
    /**
     * Makes returnResult act only once, so a second tap during the delay sends nothing.
     */
    private boolean resultSent = false;

    public ChosenDate getChosenDate() {
        return params;
    }

    public CalendarDay getToday() {
        return today;
    }

    /**
     * Each call re-initialises CalendarSettings and reads today's date in the configured calendar
     * base. The month is 1-based, as the month - 1 indexing into monthNames elsewhere shows.
     */
    private int getCurrentMonth() {
        CalendarSettings.init(this);
        PersianDate today = PersianCalendar.getToday(CalendarSettings.getCalendarBase());
        return today.getMonth();
    }

    private int getCurrentYear() {
        CalendarSettings.init(this);
        PersianDate today = PersianCalendar.getToday(CalendarSettings.getCalendarBase());
        return today.getYear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_date_layout);

        try {
            nextButton = findViewById(R.id.nextMonth);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Next advances only up to offset 2 and shows page 2 - offset, e.g. going from
                    // offset 0 to 1 selects page 1.
                    if (monthOffset < 2) {
                        monthOffset++;
                        showMonth(2 - monthOffset, true);
                    }
                }
            });

            backButton = findViewById(R.id.backMonth);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back stops at offset 0, which is page 2.
                    if (monthOffset > 0) {
                        monthOffset--;
                        showMonth(2 - monthOffset, true);
                    }
                }
            });

            LinearLayout todayLayout = (LinearLayout) findViewById(R.id.layoutToday);
            LinearLayout tomorrowLayout = (LinearLayout) findViewById(R.id.layoutTomorrow);

            todayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    returnResult(today.getYear(), today.getMonth(), today.getDay(), today.getDayNumber());
                }
            });
            tomorrowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    returnResult(tomorrow.getYear(), tomorrow.getMonth(), tomorrow.getDay(), tomorrow.getDayNumber());
                }
            });


            monthNames = getResources().getStringArray(R.array.month_year);
            weekDays = getResources().getStringArray(R.array.week_days);
            params = (ChosenDate) getIntent().getSerializableExtra("ParamsDataIntent");

            // The offset is the requested month minus the current month, plus 12 when the
            // requested year is later. For example, current month 11 and requested month 1 of the
            // next year give 1 + 12 - 11 = 2. Only whether the year is later is checked, so any
            // later year adds exactly 12.
            monthOffset = getCurrentYear() < params.getYear() ? params.getMonth() + 12 - getCurrentMonth() : params.getMonth() - getCurrentMonth();

            // buildCalendar touches only the today and tomorrow captions, so it can run before the
            // pager exists.
            buildCalendar();

            pager = (ViewPager) findViewById(R.id.pager);
            pagerAdapter = new DatePagerAdapter(this, getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);


            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // The month title follows the page while scrolling. Passing false keeps
                    // showMonth from calling setCurrentItem in the middle of a scroll.
                    showMonth(position, false);
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });


            // A limit of 3 keeps all three month pages retained when off screen instead of
            // destroyed.
            pager.setOffscreenPageLimit(3);
            // Pages 0 to 2 correspond to offsets 2 to 0, so the first page shown matches the
            // requested month.
            showMonth(2 - monthOffset, true);

            ((TextViewFontIcon) findViewById(R.id.closePage))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            closePage(null);
                        }
                    });
        } catch (Exception ex) {

        }
    }


    /**
     * Walks the current month day by day from its first day to find today and the day after. The
     * day count is the next month's first day number minus this month's. A weekday counter
     * advances alongside and wraps from 6 back to 0. A match with today's day number records
     * today; the next day records tomorrow and ends the loop. Both captions are then filled from
     * the two days.
     */
    public void buildCalendar() {
        CalendarSettings.init(this);
        CalendarBase calendarType = CalendarSettings.getCalendarBase();
        PersianDate now = PersianCalendar.getToday(calendarType);
        // The month is shifted to 0-based, normalised into 0..11 with a year carry, then shifted
        // back. For any month 1..12 this leaves year and month unchanged, e.g. 7 gives 6, a year
        // carry of 0, then 7 again.
        int month = now.getMonth() - 1;
        int year = now.getYear() + month / 12;
        month %= 12;
        if (month < 0) {
            month += 12;
            year -= 1;
        }
        month += 1;


        PersianDate firstDayOfMonth = PersianCalendar.createDate(calendarType, year, month, 1);
        long dayNumber = PersianCalendar.toDayNumber(firstDayOfMonth);
        // For month 12 the next month's first day is month 1 of the following year. The
        // subtraction then gives the month's length, e.g. 31.
        int daysCount = (int) (PersianCalendar.dateToDayNumber(calendarType, (month == 12 ? year + 1 : year), (month== 12? 1: month + 1), 1) - dayNumber);


        int dayOfWeek = PersianCalendar.getDayOfWeek(dayNumber);
        long todayDayNumber = PersianCalendar.getTodayDayNumber();
        for (int i = 0; i < daysCount; i++, dayNumber++) {
            CalendarDay dd = new CalendarDay(year, month, i + 1);
            dd.setDayNumber(dayNumber);
            dd.setDayOfWeek(dayOfWeek);
            // tomorrow is taken only after today has matched, so it is always the day right after
            // today within this month.
            if (dayNumber == todayDayNumber) {
                dd.setToday(true);
                this.today = dd;
            } else if (this.today != null) {
                this.tomorrow = dd;
                break;
            }

            dayOfWeek++;
            if (dayOfWeek == 7)
                dayOfWeek = 0;
        }

        // today is the last day of its month, so tomorrow is the first day of the next one
        if (this.tomorrow == null) {
            // The 1-based month read here serves as the 0-based index of the next month. Month 5
            // gives 5, which becomes month 6. Month 12 gives 12 / 12 = 1 added to the year and 12
            // % 12 = 0, which becomes month 1.
            month = firstDayOfMonth.getMonth();
            year = firstDayOfMonth.getYear() + month / 12;
            month %= 12;
            if (month < 0) {
                month += 12;
                year -= 1;
            }
            month += 1;

            long dayNumberMonth = PersianCalendar.toDayNumber(PersianCalendar.createDate(calendarType, year, month, 1));
            int firstDay = PersianCalendar.getDayOfWeek(dayNumberMonth);
            CalendarDay dd = new CalendarDay(year, month, 1);
            dd.setDayNumber(dayNumberMonth);
            dd.setDayOfWeek(firstDay);
            this.tomorrow = dd;
        }

        ((TextViewSpecialPersianNumber) findViewById(R.id.today_caption)).setText(Html.fromHtml("<span>" + weekDays[today.getDayOfWeek()] + "</span> ، <span>" + today.getDay() + "</span> <span>" + monthNames[today.getMonth() - 1] + "</span> ،<span>" + today.getYear()));
        ((TextViewSpecialPersianNumber) findViewById(R.id.tomorrow_caption)).setText(Html.fromHtml("<span>" + weekDays[tomorrow.getDayOfWeek()] + "</span> ، <span>" + tomorrow.getDay() + "</span> <span>" + monthNames[tomorrow.getMonth() - 1] + "</span> ،<span>" + tomorrow.getYear()));
    }


    /**
     * Only the first call records a result. After 300 ms it sets RESULT_OK with a ChosenDate under
     * the same extra key and finishes.
     */
    public void returnResult(final int year, final int month, final int day, final long dayNumber) {
        if (!resultSent) {
            resultSent = true;
          new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("ParamsDataIntent", new ChosenDate(year, month, day, dayNumber));
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }, 300);

        }
    }

    public void showMonth(int index, boolean animate) {
        // getPage can return null for a page that is not yet available; then only the offset and
        // arrow colours update.
        if (pagerAdapter.getPage(index) != null) {
            CalendarDay d = pagerAdapter.getPage(index).getMonthDay();
            if (d != null)
                ((TextViewSpecialPersianNumber) findViewById(R.id.currentMonth)).setText(Html.fromHtml("<span>" + monthNames[d.getMonth() - 1] + "</span> ،<span>" + d.getYear()));
        }
        // Page index and month offset run in opposite directions: index 0 gives 2, 1 gives 1, and
        // any other value (a date outside the three pages) gives 0, the current month.
        monthOffset = (index == 0 || index == 1) ? 2 - index : 0;
        // At offset 0 back gets colorWhiteDark, at offset 2 next does, and at offset 1 both use
        // colorGrayDark. This matches the limits the click handlers enforce: no back at 0 and no
        // next at 2.
        if (monthOffset == 0) {
            nextButton.setTextColor(getResources().getColor(R.color.colorGrayDark));
            backButton.setTextColor(getResources().getColor(R.color.colorWhiteDark));
        } else if (monthOffset == 1) {
            nextButton.setTextColor(getResources().getColor(R.color.colorGrayDark));
            backButton.setTextColor(getResources().getColor(R.color.colorGrayDark));
        } else if (monthOffset == 2) {
            nextButton.setTextColor(getResources().getColor(R.color.colorWhiteDark));
            backButton.setTextColor(getResources().getColor(R.color.colorGrayDark));
        }

        // Only the arrow taps and the first display pass true, so only they move the pager; scroll
        // callbacks pass false.
        if (animate)
            pager.setCurrentItem(2 - monthOffset);

    }

}
