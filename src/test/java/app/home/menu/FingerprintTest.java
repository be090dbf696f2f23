/*
 * Drives the fingerprint feature end to end against the stub server: the menu row that turns it on
 * or off, the encrypted secret kept in prefs, fingerprint login from the login screen, and a
 * separate message for each device state that blocks it. device() sets the device conditions
 * through Robolectric shadows and sensor() feeds the scan result. toggle() and fingerRow() act on
 * the home menu as a person would. Each test first resets the stub server and signs in, because
 * the later steps use that session and its token.
 */
package app.home.menu;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.app.Home.HomeActivity;
import com.bravotro.app.prefs.Prefs;
import com.bravotro.gharzolhasaneh.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.crypto.Cipher;

import fingerprint.FingerprintHelper;
import start.AppStart;
import stubkeystore.AndroidKeyStoreProvider;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    /**
     * Prefs key that must stay empty once fingerprint is on, while SEALED is the key whose
     * encrypted value is checked instead.
     */
    private static final String SECRET = "keyFingerStateRandomNumberUser";
    private static final String SEALED = "keyFingerStateRandomNumberEncrypt";

    @Test
    public void turnedOnInTheMenuItRegistersTheSecretThenAFingerLogsIn() throws Exception {
        StubServer.start().reset();
        // Zero is also the value used further down to make the session count as run out.
        HomeActivity.lastActiveTime = 0;
        Application app = RuntimeEnvironment.getApplication();
        // A fully ready device: hardware present, permission granted, one enrolled finger and a
        // secure lock screen.
        device(true, true, 1, true);
        HomeActivity home = (HomeActivity) AppStart.signIn();
        post("admin/expire"); // the server forgot the token: ck is refused, the token renewed through gm
        assertEquals(home.getString(R.string.finger_de_active), fingerRow(home).getText().toString());

        toggle(home);
        // The scan result is fed only after toggle() has confirmed the dialog and idled for 200
        // ms.
        sensor().authenticationSucceeds();
        // Registration goes through the stub server, so the test waits up to 10 s for the flag
        // instead of checking it at once.
        assertTrue(AppStart.idleUntil(home::isFingerprintEnabled, 10000));
        assertEquals(home.getString(R.string.finger_active), fingerRow(home).getText().toString());
        Prefs prefs = new Prefs();
        // The sealed value is kept so it can be put back after a different one has been tried.
        String sealed = prefs.getString(app, SEALED);
        assertEquals("", prefs.getString(app, SECRET)); // only the encrypted form is kept

        // a stored secret that is not the registered one is refused
        FingerprintHelper helper = new FingerprintHelper();
        // initCipher must run before getCipher() so that the cipher is ready to encrypt.
        helper.initCipher(app, Cipher.ENCRYPT_MODE);
        // Encrypting a different text with the same key gives a stored value that holds a secret
        // other than the registered one.
        prefs.putString(app, SEALED, helper.encrypt(helper.getCipher(), "another secret"));
        HomeActivity.lastActiveTime = 0; // later: the session has run out
        List<Activity> screens = AppStart.launch();
        // The login screen is the last of the screens that launch() started.
        Activity login = screens.get(screens.size() - 1);
        // The fingerprint button must be showing before the sensor result is fed.
        assertEquals(View.VISIBLE, login.findViewById(R.id.finger_click).getVisibility());
        sensor().authenticationSucceeds();
        String refused = login.getString(R.string.string_finger_not_confirm);
        // The refusal is shown only as a toast.
        assertTrue(AppStart.idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // No screen opens within half a second after the refusal.
        assertNull(AppStart.waitForNextActivity(500));

        // the registered one logs in (LoginType 1 on both steps)
        prefs.putString(app, SEALED, sealed);
        // A new tap on the button starts another attempt, and success is then fed again for the
        // restored value.
        login.findViewById(R.id.finger_click).performClick();
        sensor().authenticationSucceeds();
        // The next activity must be the home screen, or the cast fails.
        HomeActivity fingerHome = (HomeActivity) AppStart.open(AppStart.waitForNextActivity(10000));

        // turning it off asks, then only stores "false"
        toggle(fingerHome);
        // The state is kept as the text "false", not as a boolean pref.
        assertEquals("false", prefs.getString(app, "keyFingerState"));
        assertEquals(fingerHome.getString(R.string.finger_de_active), fingerRow(fingerHome).getText().toString());
    }

    @Test
    public void eachStateThatIsNotReadyShowsItsOwnMessage() throws Exception {
        StubServer.start().reset();
        HomeActivity.lastActiveTime = 0;
        device(true, true, 1, true);
        HomeActivity home = (HomeActivity) AppStart.signIn();
        // The columns are hardware, permission, enrolled fingers, secure lock and the expected
        // message. Each row differs from the ready device in exactly one of the four conditions,
        // so each message is tied to a single cause.
        Object[][] cases = {
                {false, true, 1, true, R.string.string_finger_state_device_not_support},
                {true, false, 1, true, R.string.string_finger_state_permission_error},
                {true, true, 0, true, R.string.string_finger_state_register_at_least_one_finger},
                {true, true, 1, false, R.string.string_finger_state_screen_lock_security_not_enabled},
        };
        for (Object[] c : cases) {
            device((Boolean) c[0], (Boolean) c[1], (Integer) c[2], (Boolean) c[3]);
            toggle(home);
            // Each blocked toggle must leave its own message as the latest toast.
            assertEquals(home.getString((Integer) c[4]), ShadowToast.getTextOfLatestToast());
        }
        // The device is made ready again so that this toggle gets as far as the sensor.
        device(true, true, 1, true);
        toggle(home);
        // A failed scan shows the general request error, and the row stays inactive.
        sensor().authenticationFails();
        assertEquals(home.getString(R.string.massagErrorExecuteRequest), ShadowToast.getTextOfLatestToast());
        assertEquals(home.getString(R.string.finger_de_active), fingerRow(home).getText().toString());
    }

    private static void device(boolean hardware, boolean permitted, int fingers, boolean screenLock) {
        StubServer.start();
        AndroidKeyStoreProvider.install();
        Application app = RuntimeEnvironment.getApplication();
        sensor().setIsHardwareDetected(hardware);
        sensor().setDefaultFingerprints(fingers);
        // A secure keyguard is how the shadow reports that a screen lock is set.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(screenLock);
        if (permitted) {
            shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.USE_FINGERPRINT);
        }
    }

    private static ShadowFingerprintManager sensor() {
        // The shadow behind the application's FingerprintManager, which lets the test set hardware
        // and enrolled fingers and trigger scan results.
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    /** Taps the fingerprint row of the menu and confirms its dialog. */
    private static void toggle(HomeActivity home) {
        ((View) fingerRow(home).getParent()).performClick();
        // The row tap must have opened an AlertDialog, and its positive button is the
        // confirmation.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(200);
    }

    /** The menu tab, as a person opens it; its last row is the fingerprint one. */
    private static TextView fingerRow(HomeActivity home) {
        // Opening the menu tab each time makes sure the menu fragment and its rows exist before
        // the lookup.
        home.findViewById(R.id.navigation_other).performClick();
        AppStart.idle(200);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeMenuFragment) {
                RecyclerView list = f.getView().findViewById(R.id.recycler_view);
                // findViewHolderForAdapterPosition finds only rows that have been laid out, which
                // is why the test idles above before looking up position 3, the fourth row.
                return list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.title);
            }
        }
        // Reached when no HomeMenuFragment is attached to the activity.
        throw new AssertionError("no menu");
    }

    private static void post(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE_URL + path).openConnection();
        c.setRequestMethod("POST");
        // Any response other than 200 from the stub server fails the test.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
