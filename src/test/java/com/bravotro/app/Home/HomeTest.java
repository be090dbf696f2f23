package com.bravotro.app.Home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.bravotro.app.About.AboutActivity;
import com.bravotro.app.User.UserActivity;
import com.bravotro.gharzolhasaneh.android.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.TimeUtil;
import session.AppSession;
import start.AppStart;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** A fresh login (stub data, token and session time of earlier tests forgotten); returns HomeActivity. */
    public static Activity signIn() throws Exception {
        StubServer.start().reset();
        AppSession.tokenHolder.setToken("");
        HomeActivity.lastActiveTime = 0;
        return AppStart.signIn();
    }

    /** Shows the menu page, taps its row (0 profile, 1 bank accounts, 2 About) and returns the intent it starts. */
    public static Intent openMenuRow(Activity home, int row) {
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_other);
        AppStart.idle(300);
        ViewPager pager = home.findViewById(R.id.pager);
        RecyclerView menu = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recycler_view);
        menu.findViewHolderForAdapterPosition(row).itemView.performClick();
        return AppStart.waitForNextActivity(5000);
    }

    static RecyclerView.ViewHolder row(Activity activity, int list, int position) {
        RecyclerView view = activity.findViewById(list);
        AppStart.idleUntil(() -> view.findViewHolderForAdapterPosition(position) != null, 5000);
        return view.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void opensOnWithdrawalsNavigationSwitchesPagesAndALongIdleClosesIt() throws Exception {
        Activity home = signIn();
        ViewPager pager = home.findViewById(R.id.pager);
        BottomNavigationView nav = home.findViewById(R.id.bottom_navigation);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        assertEquals(R.id.navigation_withdraw, nav.getSelectedItemId());
        int[] items = {R.id.navigation_other, R.id.navigation_user, R.id.navigation_deposits, R.id.navigation_withdraw};
        for (int page = 0; page < items.length; page++) {
            nav.setSelectedItemId(items[page]);
            AppStart.idle(200);
            assertEquals(page, pager.getCurrentItem());
        }

        // Back on screen more than fifteen minutes after the last activity: the screen closes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        HomeActivity.lastActiveTime = TimeUtil.currentUnixTime() - 16 * 60;
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void menuOpensTheProfileAsStoredAtLoginAndAboutDialsTheFund() throws Exception {
        Activity home = signIn();

        Intent profile = openMenuRow(home, 0);
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        Activity user = AppStart.open(profile);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            values.add(((TextView) row(user, R.id.recycler_view, i).itemView.findViewById(R.id.value)).getText().toString());
        }
        assertEquals(Arrays.asList("۱۰۰۱", "علی محمدی", "۰۰۱۲۳۴۵۶۷۸", "۱۳۶۵/۰۴/۱۲"), values);

        Intent aboutIntent = openMenuRow(home, 2);
        assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());
        Activity about = AppStart.open(aboutIntent);
        row(about, R.id.recyclerView, 1).itemView.performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.fromParts("tel", "03100000002", null), dial.getData());
    }

    @Test
    public void backAsksBeforeLeavingAndYesClearsTheSessionTime() throws Exception {
        Activity home = signIn();
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.massageQuestionExit),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.idle(100);
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(100);
        assertTrue(home.isFinishing());
        assertEquals(0, HomeActivity.lastActiveTime);
    }
}
