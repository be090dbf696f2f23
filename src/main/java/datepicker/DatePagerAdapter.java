package datepicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The three month pages of the date screens. Page positions mirror the month offset, as the
 * screens' showMonth/selectMonth expect: page 2 is the current month, page 1 the next one and
 * page 0 the month after that.
 */
public class DatePagerAdapter extends FragmentPagerAdapter {
    private MonthFragment[] pages = new MonthFragment[3];

    public DatePagerAdapter(FragmentActivity activity, FragmentManager fm) {
        super(fm);
        for (int i = 0; i < pages.length; i++)
            pages[i] = MonthFragment.newInstance(2 - i);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    /**
     * Null outside 0..2.
     */
    public MonthFragment getPage(int position) {
        return position >= 0 && position < pages.length ? pages[position] : null;
    }
}
