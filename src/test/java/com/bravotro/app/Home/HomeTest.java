/*
 * Exercises HomeActivity under Robolectric after a fresh sign-in against the stub server: page
 * switching through the bottom navigation, the idle timeout on resume, the menu rows, loading dots
 * and local broadcasts, and the exit dialog. signIn and openMenuRow are public static so other
 * tests can reuse the same fresh login and menu navigation, and row waits for a RecyclerView to
 * bind a position before returning its holder.
 */
package com.bravotro.app.Home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.bravotro.app.About.AboutActivity;
import com.bravotro.app.User.UserActivity;
import com.bravotro.gharzolhasaneh.android.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.pager.MainPagerAdapter;
import app.util.TimeUtil;
import session.AppSession;
import start.AppStart;
import stubserver.StubServer;
import withdraw.WithdrawalsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** A fresh login (stub data, token and session time of earlier tests forgotten); returns HomeActivity. */
    public static Activity signIn() throws Exception {
        // The token and lastActiveTime are static and outlive a test, so both are cleared along
        // with the server data.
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
        // The menu is item 0 of the pager adapter; its rows are tapped directly, which needs them
        // bound after the 300 ms idle.
        RecyclerView menu = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recycler_view);
        menu.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Returns the next started intent within 5 seconds without opening it.
        return AppStart.waitForNextActivity(5000);
    }

    static RecyclerView.ViewHolder row(Activity activity, int list, int position) {
        RecyclerView view = activity.findViewById(list);
        // Waits up to 5 seconds; if the row never binds, the second lookup returns null and the
        // caller fails on it.
        AppStart.idleUntil(() -> view.findViewHolderForAdapterPosition(position) != null, 5000);
        return view.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void opensOnWithdrawalsNavigationSwitchesPagesAndALongIdleClosesIt() throws Exception {
        Activity home = signIn();
        ViewPager pager = home.findViewById(R.id.pager);
        BottomNavigationView nav = home.findViewById(R.id.bottom_navigation);
        assertEquals(4, pager.getAdapter().getCount());
        // Home opens on the last of the four pages, the withdrawals one.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(R.id.navigation_withdraw, nav.getSelectedItemId());
        int[] items = {R.id.navigation_other, R.id.navigation_user, R.id.navigation_deposits, R.id.navigation_withdraw};
        // The navigation items are listed so that item i selects pager page i.
        for (int page = 0; page < items.length; page++) {
            nav.setSelectedItemId(items[page]);
            AppStart.idle(200);
            assertEquals(page, pager.getCurrentItem());
        }

        // Back on screen more than fifteen minutes after the last activity: the screen closes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        // Sixteen minutes back is 960 seconds, one minute past the fifteen-minute limit checked on
        // resume.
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
        // The profile rows show the values stored at login, with digits in Persian form.
        assertEquals(Arrays.asList("۱۰۰۱", "علی محمدی", "۰۰۱۲۳۴۵۶۷۸", "۱۳۶۵/۰۴/۱۲"), values);

        Intent aboutIntent = openMenuRow(home, 2);
        assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());
        Activity about = AppStart.open(aboutIntent);
        row(about, R.id.recyclerView, 1).itemView.performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Row 1 of About starts a dial intent for the fund's number rather than calling directly.
        assertEquals(Uri.fromParts("tel", "03100000002", null), dial.getData());
    }

    /** The lit dot of a loading view (0 to 4), -1 when none is lit. */
    private static int litDot(View loading) {
        int[] dots = {R.id.dotOne, R.id.dotTwo, R.id.dotThree, R.id.dotFour, R.id.dotFive};
        for (int i = 0; i < dots.length; i++) {
            Drawable background = loading.findViewById(dots[i]).getBackground();
            // A dot counts as lit only when its background is a plain ColorDrawable of the
            // animationActive color.
            if (background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == loading.getContext().getColor(R.color.animationActive)) {
                return i;
            }
        }
        return -1;
    }

    private static MainPagerAdapter pages(Activity home) {
        return (MainPagerAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter();
    }

    @Test
    public void aHomeTheSystemDestroyedHearsNoMoreNoticesAndItsLoadingDotsStop() throws Exception {
        Activity home = signIn();
        // A second HomeActivity built beside the signed-in one stands for an instance the system
        // later destroys.
        ActivityController<HomeActivity> old = Robolectric.buildActivity(HomeActivity.class).setup();
        AppStart.idle(500);
        View oldDots = pages(old.get()).findWithdrawalsFragment().getView().findViewById(R.id.layout_network_loading);
        oldDots.setVisibility(View.VISIBLE);
        old.pause().stop().destroy();
        // The dot lit at destruction must still be lit after 1.3 seconds, so no animation tick
        // runs after destroy.
        int lit = litDot(oldDots);
        AppStart.idle(1300);
        assertEquals(lit, litDot(oldDots));

        WithdrawalsFragment withdrawals = pages(home).findWithdrawalsFragment();
        int pending = withdrawals.getPendingCount();
        // A TransactionType of 1 raises the pending withdrawals of the live home by one.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("yaran-amin-live-document").putExtra("TransactionType", "1"));
        AppStart.idle(200);
        assertEquals(pending + 1, withdrawals.getPendingCount());

        // Shown again before its next tick (two loads in a row), the dots still move one at a time.
        View dots = withdrawals.getView().findViewById(R.id.layout_network_loading);
        int before = litDot(dots);
        dots.setVisibility(View.VISIBLE);
        dots.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        // Two visibility changes before a tick still advance the lit dot by one, wrapping from 4
        // to 0.
        assertEquals((before + 1) % 5, litDot(dots));
    }

    @Test
    public void backAsksBeforeLeavingAndYesClearsTheSessionTime() throws Exception {
        Activity home = signIn();
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.massageQuestionExit),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button keeps the screen open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.idle(100);
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(100);
        assertTrue(home.isFinishing());
        // Confirming finishes home and resets the static session time to 0.
        assertEquals(0, HomeActivity.lastActiveTime);
    }
}
