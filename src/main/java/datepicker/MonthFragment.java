package datepicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.app.ChooseDate.ChooseDateActivity;
import com.bravotro.app.ChooseDate.ChooseDateSelectedActivity;
import com.bravotro.gharzolhasaneh.android.R;

import java.util.ArrayList;
import java.util.List;

import calendar.CalendarBase;
import calendar.PersianDate;
import calendarutil.CalendarDay;
import calendarutil.CalendarSettings;
import calendarutil.PersianCalendar;

/**
 * One page of the date pager: the days of one Persian month in a seven-column grid, each row a
 * week from Saturday to Friday. The month is the current one plus the page's month offset. A
 * tapped day is returned through the hosting date screen.
 */
public class MonthFragment extends Fragment {

    public static MonthFragment newInstance(int monthOffset) {
        MonthFragment fragment = new MonthFragment();
        Bundle args = new Bundle();
        args.putInt("monthOffset", monthOffset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The first day of this page's month, with its day number and weekday.
     */
    public CalendarDay getMonthDay() {
        CalendarBase calendarBase = CalendarSettings.getCalendarBase();
        PersianDate now = PersianCalendar.getToday(calendarBase);
        int monthIndex = now.getMonth() - 1 + getArguments().getInt("monthOffset");
        int year = now.getYear() + monthIndex / 12;
        int month = monthIndex % 12 + 1;
        CalendarDay first = new CalendarDay(year, month, 1);
        first.setDayNumber(PersianCalendar.dateToDayNumber(calendarBase, year, month, 1));
        first.setDayOfWeek(PersianCalendar.getDayOfWeek(first.getDayNumber()));
        return first;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_month_layout, container, false);
        CalendarDay first = getMonthDay();
        long nextMonth = PersianCalendar.dateToDayNumber(CalendarSettings.getCalendarBase(), first.getMonth() == 12 ? first.getYear() + 1 : first.getYear(), first.getMonth() == 12 ? 1 : first.getMonth() + 1, 1);
        long today = PersianCalendar.getTodayDayNumber();
        // Empty cells (null) before day 1 put it under its weekday.
        List<CalendarDay> cells = new ArrayList<>();
        for (int i = 0; i < first.getDayOfWeek(); i++)
            cells.add(null);
        for (long dayNumber = first.getDayNumber(); dayNumber < nextMonth; dayNumber++) {
            CalendarDay day = new CalendarDay(first.getYear(), first.getMonth(), (int) (dayNumber - first.getDayNumber()) + 1);
            day.setDayNumber(dayNumber);
            day.setDayOfWeek(PersianCalendar.getDayOfWeek(dayNumber));
            day.setToday(dayNumber == today);
            cells.add(day);
        }
        RecyclerView days = view.findViewById(R.id.month_days);
        days.setLayoutManager(new GridLayoutManager(getActivity(), 7));
        days.setAdapter(new DayAdapter(cells));
        return view;
    }

    /**
     * Hands the day to the hosting screen, which sets the result and closes.
     */
    private void onDayTapped(CalendarDay day) {
        FragmentActivity host = getActivity();
        if (host instanceof ChooseDateActivity)
            ((ChooseDateActivity) host).returnResult(day.getYear(), day.getMonth(), day.getDay(), day.getDayNumber());
        else if (host instanceof ChooseDateSelectedActivity)
            ((ChooseDateSelectedActivity) host).finishWithResult(day.getYear(), day.getMonth(), day.getDay(), day.getDayNumber());
    }

    /**
     * Cells of layout item_month_day. Today's cell is marked activated, and the date the screen
     * was opened with is marked selected, for the cell's background to show.
     */
    private class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayHolder> {
        private final List<CalendarDay> cells;

        DayAdapter(List<CalendarDay> cells) {
            this.cells = cells;
        }

        class DayHolder extends RecyclerView.ViewHolder {
            TextView dayView;

            DayHolder(View itemView) {
                super(itemView);
                dayView = itemView.findViewById(R.id.day);
            }
        }

        @Override
        public int getItemCount() {
            return cells.size();
        }

        @Override
        public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DayHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_month_day, parent, false));
        }

        @Override
        public void onBindViewHolder(DayHolder holder, int position) {
            final CalendarDay day = cells.get(position);
            ChosenDate chosen = getActivity() instanceof ChooseDateActivity ? ((ChooseDateActivity) getActivity()).getChosenDate() : null;
            holder.dayView.setText(day == null ? "" : String.valueOf(day.getDay()));
            holder.itemView.setActivated(day != null && day.isToday());
            holder.itemView.setSelected(day != null && chosen != null && chosen.getYear() == day.getYear() && chosen.getMonth() == day.getMonth() && chosen.getDay() == day.getDay());
            holder.itemView.setOnClickListener(day == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayTapped(day);
                }
            });
            holder.itemView.setClickable(day != null);
        }
    }
}
