/*
 * Launches the app through its launcher intent and follows what the version check against the stub
 * server decides: an up-to-date or older server version leads to Login or, after recent activity,
 * to Home; a newer one offers an update link; a server refusal is shown as a toast; no answer at
 * all offers a retry. Tests that change the served version, the started-activity checks or
 * HomeActivity.lastActiveTime put them back in finally blocks, so later tests see the defaults.
 */
package com.bravotro.app.SplashScreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bravotro.app.Home.HomeActivity;
import com.bravotro.app.Login.LoginActivity;
import com.bravotro.app.prefs.Prefs;
import com.bravotro.gharzolhasaneh.android.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import app.util.TimeUtil;
import start.AppStart;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts from its launcher and checks its version against the server (cb). */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Compared with the data of the VIEW intent the update button starts.
     */
    private static final String UPDATE_URL = "http://127.0.0.1:8089/files/update.apk"; // fund.json's UpdateUrl

    /**
     * Uses the package manager's launcher intent, so the activity under test is whichever one the
     * manifest marks as the launcher.
     */
    private static Activity launchSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return AppStart.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void upToDateOpensLoginOrARecentHome() throws Exception {
        StubServer.start().reset();
        HomeActivity.lastActiveTime = 0;
        Activity splash = launchSplash();
        Intent next = AppStart.waitForNextActivity(10000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK being set means Back cannot return to the splash.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(splash.isFinishing());
        // The version check stores the sign-requirement value it receives.
        assertEquals("1", new Prefs().getString(splash, "keySignRequirementType"));

        // An older server version (0.12.0 against the installed 1.0.0) asks for no update either
        String served = StubServer.start().appVersion("0.12.0");
        // Nine minutes ago counts as recent here: the launch skips Login and opens Home.
        HomeActivity.lastActiveTime = TimeUtil.currentUnixTime() - 9 * 60;
        try {
            splash = launchSplash();
            assertEquals(HomeActivity.class.getName(), AppStart.waitForNextActivity(10000).getComponent().getClassName());
            assertTrue(splash.isFinishing());
        } finally {
            StubServer.start().appVersion(served);
            HomeActivity.lastActiveTime = 0;
        }
    }

    @Test
    public void newerServerVersionOffersTheUpdateUrlInChromeElseAnyApp() throws Exception {
        StubServer server = StubServer.start();
        // 1.1.0 is newer than the installed 1.0.0, so the update dialog is expected.
        String served = server.appVersion("1.1.0");
        Application app = RuntimeEnvironment.getApplication();
        try {
            Activity splash = launchSplash();
            assertTrue(AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("نسخه فعلی برنامه", shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the work the button click posted, including the startActivity call.
            shadowOf(Looper.getMainLooper()).idle();
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(UPDATE_URL), view.getData());
            // The first attempt targets Chrome explicitly by package name.
            assertEquals("com.android.chrome", view.getPackage());
            assertTrue(splash.isFinishing());
            // After offering the update the splash finishes without moving on to Login.
            assertNull(AppStart.waitForNextActivity(1000));

            // Without Chrome the URL goes to whichever app views it
            ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("http");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
            // With checkActivities on, Robolectric throws ActivityNotFoundException for any intent
            // no registered activity resolves. The Chrome-targeted intent therefore fails, and
            // only the fake browser, registered above with a default-category http VIEW filter,
            // can take the fallback.
            shadowOf(app).checkActivities(true);
            splash = launchSplash();
            // Waits for the new launch's own dialog; the one from the first launch is still the
            // latest until then.
            assertTrue(AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog, 10000));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            view = shadowOf(app).getNextStartedActivity();
            assertEquals(Uri.parse(UPDATE_URL), view.getData());
            // No package on the fallback intent leaves the choice of app to the system.
            assertNull(view.getPackage());
            assertTrue(splash.isFinishing());
        } finally {
            // Turned off again so other tests can start activities that are not registered.
            shadowOf(app).checkActivities(false);
            server.appVersion(served);
        }
    }

    @Test
    public void noAnswerOffersRetryAndAServerMessageIsShownAsItIs() throws Exception {
        HomeActivity.lastActiveTime = 0;
        // Takes the stub's port so a plain JDK server can bind the same address once the stub is
        // stopped.
        int port = URI.create(StubServer.BASE_URL).getPort();
        StubServer.start().stop();
        Activity splash;
        try {
            // Answers every path with HTTP 200 and a body whose success is false, errorCode "3"
            // and a message. The message must appear unchanged in the toast.
            HttpServer refusing = HttpServer.create(new InetSocketAddress(port), 0);
            refusing.createContext("/", ex -> {
                byte[] body = "{\"success\":false,\"errorCode\":\"3\",\"message\":\"نسخه برنامه پشتیبانی نمی‌شود\"}"
                        .getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            refusing.start();
            try {
                launchSplash();
                assertTrue(AppStart.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
                assertEquals("نسخه برنامه پشتیبانی نمی‌شود", ShadowToast.getTextOfLatestToast());
            } finally {
                // With this server stopped and the stub still down, nothing listens on the port,
                // so the next launch gets no answer at all.
                refusing.stop(0);
            }

            splash = launchSplash();
            View content = splash.findViewById(android.R.id.content);
            // Waits for the snackbar's action button, which the network-error snackbar carries for
            // the retry.
            assertTrue(AppStart.idleUntil(() -> content.findViewById(com.google.android.material.R.id.snackbar_action) != null, 10000));
            TextView text = content.findViewById(com.google.android.material.R.id.snackbar_text);
            assertEquals(splash.getString(R.string.networkError), text.getText().toString());
            // Without an answer the splash stays put.
            assertNull(AppStart.waitForNextActivity(500));
        } finally {
            // Brings the stub back to its default state even if an assertion failed, and gives the
            // retry below a server that answers.
            StubServer.start().reset();
        }
        splash.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The retry repeats the version check, which now succeeds and moves on to Login.
        assertEquals(LoginActivity.class.getName(), AppStart.waitForNextActivity(10000).getComponent().getClassName());
    }
}
