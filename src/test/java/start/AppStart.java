package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.DigitConverter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravotro.app.Home.HomeActivity;
import com.bravotro.gharzolhasaneh.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubkeystore.AndroidKeyStoreProvider;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host's part. It starts the stub server (the broker is started by
 * test.sh), launches the launcher activity from the manifest as Android would (Robolectric
 * creates the Application named there first), idles the main looper while the app talks to
 * the server, follows each activity the app starts, writes a PNG of every screen reached to
 * target/screens/ and prints the name of the activity on top.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        List<Activity> screens = launch();
        System.out.println(screens.get(screens.size() - 1).getClass().getSimpleName());
    }

    /** Launches the app from its launcher and follows it until it settles; returns the screens in order. */
    public static List<Activity> launch() throws Exception {
        StubServer.start();
        AndroidKeyStoreProvider.install();
        // Robolectric gives every test a new Application but keeps androidx's LocalBroadcastManager
        // singleton, whose receivers (screens of earlier tests) would otherwise hear this test's broadcasts.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> screens = new ArrayList<>();
        screens.add(open(intent));
        while (true) {
            Intent next = waitForNextActivity(10000);
            if (next == null) {
                return screens;
            }
            screens.add(open(next));
        }
    }

    /**
     * Logs the fund's member (stubs/server/fund.json) in through the app's own screens: the login
     * form, then VerifyActivity with the SMS code the stub server sent; returns the HomeActivity reached.
     */
    public static Activity signIn() throws Exception {
        HomeActivity.lastActiveTime = 0;
        List<Activity> screens = launch();
        Activity login = screens.get(screens.size() - 1);
        ((EditText) login.findViewById(R.id.user)).setText("member1");
        ((EditText) login.findViewById(R.id.password)).setText("Pass1234");
        ((EditText) login.findViewById(R.id.mobile)).setText("09121234567");
        login.findViewById(R.id.login).performClick();
        Intent verifyIntent = waitForNextActivity(10000);
        Activity verify = open(verifyIntent);
        String code = StubServer.start().smsCode();
        int[] pins = {R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4, R.id.pin_5};
        for (int i = 0; i < pins.length; i++) {
            ((EditText) verify.findViewById(pins[i])).setText(code.substring(i, i + 1));
        }
        idleUntil(verify::isFinishing, 10000);
        shadowOf(login).receiveResult(verifyIntent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        return open(waitForNextActivity(10000));
    }

    /** Builds the activity an intent names, shows it, idles briefly and takes its screenshot. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(300);
        screenshot(activity);
        return activity;
    }

    /** The next activity the app starts, waiting up to timeoutMs while the main looper runs. */
    public static Intent waitForNextActivity(long timeoutMs) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            next[0] = shadowOf(app).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        }, timeoutMs);
        return next[0];
    }

    /** Runs the main looper (and its clock) until the condition holds or timeoutMs of real time passed. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public static void idle(long ms) {
        idleUntil(() -> false, ms);
    }

    /** The text of a view of a screen or a row, Persian digits as English ones; null while it is not there. */
    public static String text(Object parent, int id) {
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return v == null ? null : DigitConverter.toEnglishDigits(((TextView) v).getText().toString());
    }

    /** Draws the activity's window into target/screens/<Activity>.png. */
    public static void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
