/*
 * Main screen: a bottom navigation bar drives a ViewPager whose pages and fragments come from
 * MainPagerAdapter. Picking a tab switches page, clears that tab's badge, asks its fragment to
 * refresh and cancels a matching notification by a fixed id. Two local broadcast receivers,
 * registered in onResume and removed before each re-register, on confirmed exit and on destroy,
 * update the chat, deposit and withdrawal fragments and their badges. The static lastActiveTime,
 * in Unix seconds, is moved forward on tab selection and resume, and onResume closes the screen
 * after more than 15 minutes without activity. onResume also reads a shared-image preference to
 * open the add-withdrawal or add-deposit form.
 */
package com.bravotro.app.Home;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bravotro.base.View.TextViewSpecialPersianNumber;
import com.bravotro.base.contorller.AppController;
import com.bravotro.gharzolhasaneh.android.R;

import app.pager.MainPagerAdapter;
import app.util.TimeUtil;

import com.bravotro.base.activity.BaseActivity;
import com.bravotro.app.prefs.Prefs;

public class HomeActivity extends BaseActivity {


    /**
     * Created in initPager and used by the listener and receivers to reach the page fragments; it
     * must exist before any tab is selected.
     */
    private MainPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private BottomNavigationView bottomNavigation;
    /**
     * Static, in Unix seconds, and shared by every instance; 0 makes the inactivity check in
     * onResume close the screen on any later resume until onCreate sets it again.
     */
    public static long lastActiveTime;

    /**
     * Maps tabs to pages as other 0, user 1, deposits 2 and withdraw 3, returning true for these
     * four and false for any other item.
     */
    BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Set 60 s ahead of now, so a tap at time 1000 stores 1060 and onResume closes the
            // screen only once the time passes 1960.
            lastActiveTime = TimeUtil.currentUnixTime() + (60);

            switch (item.getItemId()) {
                case R.id.navigation_deposits:

                    try {
                        removeBadge(bottomNavigation, R.id.navigation_deposits);
                        viewPager.setCurrentItem(2);

                        // A failure in the badge, page or fragment calls also skips
                        // onPageSwitched, since they share one try; the notification cancel below
                        // is in its own try and still runs.
                        pagerAdapter.findDepositsFragment().retryIfNeeded();
                        onPageSwitched();
                    } catch (Exception ex) {
                    }

                    try {
                        NotificationManager mNotifyMgr =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Fixed id cancelled when the deposits tab opens; the user tab and
                        // withdraw tab cancel their own fixed ids.
                        mNotifyMgr.cancel(963257);
                    } catch (Exception ex) {
                    }


                    return true;
                // The other tab only switches page, with onPageSwitched called first; it clears no
                // badge and cancels no notification.
                case R.id.navigation_other:
                    onPageSwitched();
                    viewPager.setCurrentItem(0);

                    return true;
                case R.id.navigation_user:
                    try {
                        removeBadge(bottomNavigation, R.id.navigation_user);
                        viewPager.setCurrentItem(1);

                        pagerAdapter.findChatFragment().reloadIfNeeded();
                    } catch (Exception ex) {
                    }

                    try {
                        NotificationManager mNotifyMgr =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotifyMgr.cancel(137545);
                    } catch (Exception ex) {
                    }


                    return true;
                case R.id.navigation_withdraw:

                    try {
                        removeBadge(bottomNavigation, R.id.navigation_withdraw);
                        viewPager.setCurrentItem(3);

                        pagerAdapter.findWithdrawalsFragment().refreshIfPending();
                        onPageSwitched();
                    } catch (Exception ex) {
                    }

                    try {
                        NotificationManager mNotifyMgr =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotifyMgr.cancel(963258);
                    } catch (Exception ex) {
                    }


                    return true;
            }
            return false;
        }
    };

    /**
     * When the chat page is visible, it cancels the chat notification and refreshes the list.
     * Otherwise ChatMessageType "0" stores MessageCount as the pending reload count and shows it
     * as the user-tab badge; any other type passes SeenMessageIdList on as seen message ids.
     * Missing extras or a non-numeric count throw and are ignored.
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (viewPager.getCurrentItem() == 1) {

                    try {
                        NotificationManager mNotifyMgr =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotifyMgr.cancel(137545);
                    } catch (Exception ex) {
                    }

                    pagerAdapter.findChatFragment().refresh();
                } else {
                    if (intent.getStringExtra("ChatMessageType").equalsIgnoreCase("0")) {
                        pagerAdapter.findChatFragment().setPendingReload(Integer.parseInt(intent.getStringExtra("MessageCount")));
                        showBadge(HomeActivity.this, bottomNavigation, R.id.navigation_user, String.valueOf(pagerAdapter.findChatFragment().getPendingReload()));
                    } else
                        pagerAdapter.findChatFragment().markMessagesSeen(intent.getStringExtra("SeenMessageIdList"));
                }
            } catch (Exception ignored) {
            }

        }
    };

    /**
     * TransactionType "1" counts as a withdrawal and any other value as a deposit; the pending
     * count is raised by one and the badge shows the total read back from the fragment.
     */
    private BroadcastReceiver documentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (intent.getStringExtra("TransactionType").equalsIgnoreCase("1")) {

                    pagerAdapter.findWithdrawalsFragment().addPending(1);
                    showBadge(HomeActivity.this, bottomNavigation, R.id.navigation_withdraw, String.valueOf(pagerAdapter.findWithdrawalsFragment().getPendingCount()));
                } else {
                    pagerAdapter.findDepositsFragment().addPending(1);
                    showBadge(HomeActivity.this, bottomNavigation, R.id.navigation_deposits, String.valueOf(pagerAdapter.findDepositsFragment().getPendingCount()));
                }
            } catch (Exception ignored) {
            }

        }
    };

    /**
     * Unregisters first so each receiver is registered at most once, however many times onResume
     * runs.
     */
    private void registerReceivers() {
        unregisterReceivers();
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter("yaran-amin-live-massage"));
            LocalBroadcastManager.getInstance(this).registerReceiver(documentReceiver, new IntentFilter("yaran-amin-live-document"));
        } catch (Exception ignored) {
        }

        // Type "1" opens the add-withdrawal form and "2" the add-deposit form, each posted 250 ms
        // later on this thread's looper; any other value clears both shared-image keys, and this
        // code leaves them in place for "1" and "2". A missing key throws on equalsIgnoreCase and
        // is ignored.
        try {
            if (new Prefs().getString(getApplicationContext(), "keySharedImageByUserToType").equalsIgnoreCase("1")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        pagerAdapter.findWithdrawalsFragment().openAddWithdrawal();
                    }
                }, 250);
            } else if (new Prefs().getString(getApplicationContext(), "keySharedImageByUserToType").equalsIgnoreCase("2")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        pagerAdapter.findDepositsFragment().openAddDeposit();
                    }
                }, 250);
            } else {

                new Prefs().putString(getApplicationContext(), "keySharedImageByUserToApp", "");
                new Prefs().putString(getApplicationContext(), "keySharedImageByUserToType", "");

            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Both calls share one try, so an exception from the first skips the second.
     */
    private void unregisterReceivers() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(documentReceiver);
        } catch (Exception ignored) {
        }

    }

    /**
     * Replaces the default back action with a confirmation dialog; only the positive button
     * unregisters the receivers, zeroes lastActiveTime and finishes, while cancel just closes the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    unregisterReceivers();
                    lastActiveTime = 0;
                    finish();
                }
            }
        };
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.massageQuestionExit))
                .setPositiveButton(getString(R.string.yes), onClickListener).setNegativeButton(getString(R.string.cancel), onClickListener).create();


        // The font and colors are applied after show(), once the dialog's message and buttons can
        // be found; button1 is the positive button and button2 the negative one.
        alertDialog.show();
        Typeface typeface = AppController.getInstance().getFont(0);
        if (typeface != null) {
            TextView messageText = (TextView) (alertDialog.getWindow()).findViewById(android.R.id.message);
            messageText.setTypeface(typeface);
            messageText.setTextColor(getResources().getColor(R.color.colorGrayDark));
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));
            Button btn = (Button) (alertDialog.getWindow()).findViewById(android.R.id.button1);
            btn.setTypeface(typeface);
            btn.setTextColor(getResources().getColor(R.color.colorGrayDark));
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));

            btn = (Button) (alertDialog.getWindow()).findViewById(android.R.id.button2);
            btn.setTypeface(typeface);
            btn.setTextColor(getResources().getColor(R.color.colorGrayDark));
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set 60 s ahead before onResume runs, so a freshly created screen passes the inactivity
        // check.
        lastActiveTime = TimeUtil.currentUnixTime() + (60);

        setContentView(R.layout.activity_home_layout);

        // The pager must exist before a tab is selected, because the listener reaches viewPager
        // and pagerAdapter.
        initPager();


        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
        // Called after the listener is set, so the withdraw tab's handler runs at startup and
        // shows page 3.
        bottomNavigation.setSelectedItemId(R.id.navigation_withdraw);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Close the screen when it has been inactive for too long
            if (lastActiveTime + (60 * 15) < TimeUtil.currentUnixTime()) {
                unregisterReceivers();
                finish();
            } else {
                registerReceivers();
                // Reset to the current time, not 60 s ahead as on tab selection.
                lastActiveTime = TimeUtil.currentUnixTime();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Receivers registered on resume are removed here too, so a screen destroyed by the system no
     * longer hears the broadcasts.
     */
    @Override
    protected void onDestroy() {
        unregisterReceivers();
        super.onDestroy();
    }

    public void initPager() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new MainPagerAdapter(HomeActivity.this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(3);
        // Keeps up to 4 pages alive on each side of the current one, so pages 0 to 3, which the
        // navigation uses, are all kept when switching between them.
        viewPager.setOffscreenPageLimit(4);
    }

    /**
     * A third child of the item view is treated as the badge that showBadge appended; with any
     * other child count nothing is removed.
     */
    public void removeBadge(BottomNavigationView bottomNavigationView, int itemId) {
        try {
            BottomNavigationItemView itemView = bottomNavigationView.findViewById(itemId);
            if (itemView.getChildCount() == 3) {
                itemView.removeViewAt(2);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Any old badge is removed first, so each item shows at most one; the badge is inflated
     * without attaching and then added as the item's last child, where removeBadge looks for it.
     */
    public void showBadge(Context context, BottomNavigationView bottomNavigationView, int itemId, String value) {
        try {
            removeBadge(bottomNavigationView, itemId);
            BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationView.findViewById(itemId);
            View badge = LayoutInflater.from(context).inflate(R.layout.activity_home_badage_item, bottomNavigationView, false);
            TextViewSpecialPersianNumber text = badge.findViewById(R.id.badge_text_view);
            text.setText(value);
            itemView.addView(badge);
        } catch (Exception ignored) {
        }

    }
}
