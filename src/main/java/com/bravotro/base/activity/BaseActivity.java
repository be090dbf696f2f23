/*
 * Shared screen behaviour: the static resumed-activity pointer is kept in step by onResume and
 * onPause, and the loading dialog is created lazily and dismissed in onDestroy. A permission
 * request either answers at once or stores its callback until onRequestPermissionsResult takes and
 * clears it. Stored values go through a fresh Prefs per call under fixed keys.
 */
package com.bravotro.base.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import calendar.CalendarBase;
import calendar.PersianDate;
import calendarutil.CalendarSettings;
import calendarutil.PersianCalendar;

import com.bravotro.app.prefs.Prefs;
import com.bravotro.gharzolhasaneh.android.R;

import core.PermissionCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of every screen: messages, loading dialog, keyboard and focus helpers, the Persian date,
 * permission requests, the activity-result launcher and the values the screens store.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Results with any other request code pass only to super and leave the stored callback in
     * place.
     */
    private static final int PERMISSION_REQUEST_CODE = 1200;

    private static BaseActivity resumedActivity;

    /**
     * A field initialiser runs during construction, before onCreate, which is early enough for
     * registerForActivityResult.
     */
    public ActivityLauncher resultLauncher = ActivityLauncher.registerActivityForResult(this);

    /**
     * Created on the first showLoading and reused for every later one.
     */
    private AlertDialog loadingDialog;
    /**
     * One pending request at a time; a new request before the answer replaces it.
     */
    private PermissionCallback permissionCallback;

    /**
     * The BaseActivity in the foreground, or null.
     */
    public static BaseActivity getResumedActivity() {
        return resumedActivity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumedActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared only if still this activity, so a late onPause cannot wipe an activity that has
        // already resumed.
        if (resumedActivity == this) {
            resumedActivity = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity goes away, so the dialog does not outlive its window.
        hideLoading();
        super.onDestroy();
    }

    // ---- messages

    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showSuccess(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showErrorDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.massagErrorExecuteRequest))
                .setPositiveButton(getString(R.string.ok), null)
                .create()
                .show();
    }

    // ---- loading

    public void showLoading() {
        // A dialog shown on a finishing activity would belong to a window about to close.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new AlertDialog.Builder(this)
                    .setView(new ProgressBar(this))
                    .setCancelable(true)
                    .create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // ---- keyboard, focus

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies a window token for hiding the
            // keyboard.
            view = getWindow().getDecorView();
        }
        hideKeyboardFrom(view);
    }

    public void onPageSwitched() {
        hideKeyboard();
    }

    public void hideKeyboardFrom(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setFocus(View view) {
        if (view != null) {
            view.requestFocus();
        }
    }

    /**
     * Opens the keyboard on the field (used right after setFocus on an invalid field).
     */
    public void highlightField(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ---- layout

    /**
     * Called after setContentView: lays the page out right to left.
     */
    public void initBaseLayout() {
        // Forces right-to-left layout whatever the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Lets the page fill the screen, also under a dialog theme.
     */
    public void prepareWindow() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Hook for work after the page is first shown; nothing by default.
     */
    public void afterFirstResume() {
    }

    public void closePage(View view) {
        finish();
    }

    // ---- date and time

    /**
     * Today in the Persian calendar: {year, month, day, day number}.
     */
    public long[] getCurrentDate() {
        // Runs on every call, before the calendar base is read.
        CalendarSettings.init(this);
        CalendarBase calendarType = CalendarSettings.getCalendarBase();
        PersianDate today = PersianCalendar.getToday(calendarType);
        // The fourth element is the day number from PersianCalendar.getTodayDayNumber().
        return new long[]{today.getYear(), today.getMonth(), today.getDay(), PersianCalendar.getTodayDayNumber()};
    }

    public String getCurrentTime() {
        // Locale.US keeps Latin digits; the 24-hour result looks like "09:05".
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    public String formatDate(int year, int month, int day) {
        // Zero-padded: 1402, 7, 3 gives "1402/07/03".
        return String.format(Locale.US, "%04d/%02d/%02d", year, month, day);
    }

    // ---- permissions

    /**
     * Answers through callback: at once when every permission is already granted, otherwise after
     * the system dialog.
     */
    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        // The loop does not stop early; any missing permission means the dialog is needed. An
        // empty array counts as all granted and answers true at once.
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.onResult(true);
            return;
        }
        // Stored only when the system dialog will actually be shown.
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE || permissionCallback == null) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        // Cleared before the call, so the callback may request permissions again.
        PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        callback.onResult(granted);
    }

    // ---- stored values

    public void setUserName(String userName) {
        // Every setter and getter below creates its own Prefs and uses a fixed key string, so the
        // key must match wherever else the value is read.
        new Prefs().putString(this, "keyUserName", userName);
    }

    public void setPassword(String password) {
        new Prefs().putString(this, "keyPassword", password);
    }

    public void setMobile(String mobile) {
        new Prefs().putString(this, "keyMobile", mobile);
    }

    public void setUserMessageId(String userMessageId) {
        new Prefs().putString(this, "keyTypeOfSwitchBeatWeenRab1", userMessageId);
    }

    public String getRabbitMqHostName() {
        return new Prefs().getString(this, "keyTypeOfSwitchBeatWeenRab2");
    }

    public void setRabbitMqHostName(String hostName) {
        new Prefs().putString(this, "keyTypeOfSwitchBeatWeenRab2", hostName);
    }

    public void setRabbitMqPort(String port) {
        new Prefs().putString(this, "keyTypeOfSwitchBeatWeenRab3", port);
    }

    public void setRabbitMqUserName(String userName) {
        new Prefs().putString(this, "keyTypeOfSwitchBeatWeenRab4", userName);
    }

    public void setRabbitMqPassword(String password) {
        new Prefs().putString(this, "keyTypeOfSwitchBeatWeenRab5", password);
    }

    public boolean isFingerprintEnabled() {
        // Only the text "true", in any letter case, enables it; every other stored text gives
        // false.
        return new Prefs().getString(this, "keyFingerState").equalsIgnoreCase("true");
    }

    public void setFingerprintState(String state) {
        new Prefs().putString(this, "keyFingerState", state);
    }

    public String getSignMode() {
        return new Prefs().getString(this, "keySignRequirementType");
    }
}
