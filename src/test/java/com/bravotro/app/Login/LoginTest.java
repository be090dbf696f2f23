/*
 * Drives the sign-in flow end to end under Robolectric, against the StubServer and through the
 * AppStart helpers: the credential form, the five-field SMS code screen and its resend countdown.
 * Each form test resets the stub server and zeroes HomeActivity.lastActiveTime first, so codes,
 * call records or a recent-activity time left by earlier tests cannot change where a launch lands.
 * The fill helper types the three credentials and pin looks up one code field by its position in
 * PINS.
 */
package com.bravotro.app.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.bravotro.app.Home.HomeActivity;
import com.bravotro.app.data.UserInfoLoader;
import com.bravotro.app.prefs.Prefs;
import com.bravotro.base.Service.MqttMessageService;
import com.bravotro.gharzolhasaneh.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.login.AccountData;
import app.util.CryptoUtil;
import app.util.DigitConverter;
import session.AppSession;
import start.AppStart;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Ids of the code fields in digit order. The loops below, code.substring(4) and the wrong-code
     * arithmetic all assume exactly five.
     */
    private static final int[] PINS = {R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4, R.id.pin_5};

    @Test
    public void theSmsCodeLeadsHomeAndStoresTokenProfileAndBroker() throws Exception {
        StubServer.start().reset();
        // A recent lastActiveTime sends the splash straight to Home (see SplashScreenTest), so
        // zero keeps the launch on the login path.
        HomeActivity.lastActiveTime = 0;
        Context app = RuntimeEnvironment.getApplication();
        // Goes through splash, form and code screen and returns the activity the sign-in ends on.
        Activity home = AppStart.signIn();

        assertEquals(HomeActivity.class, home.getClass());
        assertFalse(AppSession.tokenHolder.getToken().isEmpty());
        AccountData profile = new UserInfoLoader(app).load().get(0);
        assertEquals("0012345678", profile.getNationalId());
        assertEquals("محمدی", profile.getFamily());
        Prefs prefs = new Prefs();
        assertEquals("42", prefs.getString(app, "keyTypeOfSwitchBeatWeenRab1"));
        assertEquals("127.0.0.1", prefs.getString(app, "keyTypeOfSwitchBeatWeenRab2"));
        assertEquals("5672", prefs.getString(app, "keyTypeOfSwitchBeatWeenRab3"));
        assertEquals("guest", prefs.getString(app, "keyTypeOfSwitchBeatWeenRab4"));
        assertEquals("guest", prefs.getString(app, "keyTypeOfSwitchBeatWeenRab5"));
        // getNextStartedService removes and returns the first service start Robolectric recorded,
        // so this must be the first one read in this test.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MqttMessageService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void formChecksStopAtTheFirstFaultBeforeAnyRequest() throws Exception {
        StubServer.start().reset();
        HomeActivity.lastActiveTime = 0;
        List<Activity> screens = AppStart.launch();
        Activity login = screens.get(screens.size() - 1);
        // Columns are user, password, mobile and the expected toast. Row two leaves the mobile
        // empty too but expects the password message, so only the first failing rule is reported.
        // "9121234567" lacks the leading 0 and gets the incorrect-mobile message; "0912123456" has
        // it but is only ten digits long.
        String[][] cases = {
                {"", "Pass1234", "09121234567", login.getString(R.string.massageUserIsEmpty)},
                {"member1", "", "", login.getString(R.string.massagePasswordIsEmpty)},
                {"member1", "Pass1234", "", login.getString(R.string.massageMobileIsEmpty)},
                {"member1", "Pass1234", "9121234567", login.getString(R.string.massageMobileInCorrect)},
                {"member1", "Pass1234", "0912123456", login.getString(R.string.massageMobileLowerEleven)},
        };
        for (String[] c : cases) {
            fill(login, c[0], c[1], c[2]);
            login.findViewById(R.id.login).performClick();
            // Lets the main looper run long enough for the toast to be posted.
            AppStart.idle(300);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // No SMS code recorded means no login request reached the server.
            assertNull(StubServer.start().smsCode());
        }
        // the server refuses a wrong password (HTTP 400): no code screen
        fill(login, "member1", "wrong", "09121234567");
        login.findViewById(R.id.login).performClick();
        String refused = login.getString(R.string.massageErrorData);
        // The refusal arrives asynchronously, so this polls for up to ten seconds instead of
        // idling a fixed time.
        assertTrue(AppStart.idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(AppStart.waitForNextActivity(500));
    }

    @Test
    public void codeScreenMovesFocusChecksTheCodeAndTakesAPastedOne() throws Exception {
        StubServer.start().reset();
        HomeActivity.lastActiveTime = 0;
        List<Activity> screens = AppStart.launch();
        Activity login = screens.get(screens.size() - 1);
        fill(login, "member1", "Pass1234", "09121234567");
        login.findViewById(R.id.login).performClick();
        // Robolectric records started activities without launching them, so the intent is read
        // here and opened by hand below.
        Intent verifyIntent = AppStart.waitForNextActivity(10000);
        assertEquals(VerifyActivity.class.getName(), verifyIntent.getComponent().getClassName());
        Activity verify = AppStart.open(verifyIntent);
        // The code the stub server issued for this login, used to build both the wrong and the
        // pasted entries.
        String code = StubServer.start().smsCode();

        // one digit moves focus forward, emptying a field moves it back
        pin(verify, 0).setText("1");
        assertTrue(pin(verify, 1).hasFocus());
        pin(verify, 1).setText("2");
        pin(verify, 1).setText("");
        assertTrue(pin(verify, 0).hasFocus());
        // Field 2 is still empty at this point, which is the case the delete-key handling covers.
        pin(verify, 2).requestFocus(); // delete key in an empty field
        pin(verify, 2).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertTrue(pin(verify, 1).hasFocus());

        // incomplete: the dialog; complete but wrong: the message, nothing sent
        verify.findViewById(R.id.checkCode).performClick();
        // Only field 0 holds a digit, so the check shows the incomplete-code dialog rather than
        // sending anything.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(verify.getString(R.string.stringUserSMSVerifyFull), shadowOf(dialog).getMessage().toString());
        // Adds one, wraps at 100000 and prefixes a 1 before cutting it off, which keeps five
        // digits with leading zeros: "12345" becomes 112346 and then "12346", while "99999"
        // becomes 100000 and then "00000". The result always differs from the issued code.
        String wrong = String.valueOf((Integer.parseInt(code) + 1) % 100000 + 100000).substring(1);
        for (int i = 0; i < PINS.length; i++) {
            pin(verify, i).setText(wrong.substring(i, i + 1));
        }
        verify.findViewById(R.id.checkCode).performClick();
        assertEquals(verify.getString(R.string.massageErrorData), ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());

        // a pasted code is spread over the five fields and checked at once
        for (int i = 0; i < PINS.length; i++) {
            // The fields are emptied so the paste starts from a blank form.
            pin(verify, i).setText("");
        }
        ClipboardManager clipboard = (ClipboardManager) verify.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("sms", code));
        pin(verify, 0).requestFocus();
        pin(verify, 0).onTextContextMenuItem(android.R.id.paste);
        // The last digit landing in the fifth field shows the pasted text was spread across all
        // five.
        assertEquals(code.substring(4), pin(verify, 4).getText().toString());
        // No click follows the paste; the screen finishing on its own shows the full code was
        // checked at once.
        assertTrue(AppStart.idleUntil(verify::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // Robolectric does not deliver activity results by itself, so the verify screen's result
        // is handed to the login screen here.
        shadowOf(login).receiveResult(verifyIntent, Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        assertEquals(HomeActivity.class.getName(), AppStart.waitForNextActivity(2000).getComponent().getClassName());
        // After a successful sign-in the login screen has cleared the user field.
        assertEquals("", ((EditText) login.findViewById(R.id.user)).getText().toString());
    }

    @Test
    public void afterTheCountdownTappingItReturnsAsTheCodeDoes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class);
        // The verify screen is built directly with a three-second countdown, so no login round
        // trip is needed.
        intent.putExtra("ParamsDataIntent", new VerifyParams("00:03", "09121234567", new CryptoUtil().hashSha1("12345")));
        Activity verify = Robolectric.buildActivity(VerifyActivity.class, intent).setup().get();
        TextView countdown = verify.findViewById(R.id.repeatedSmsSend);
        // Setup has already ticked once, so the display reads one second below the 00:03 that was
        // passed in. The digits are converted because the label may use Persian digits.
        assertEquals("00:02", DigitConverter.toEnglishDigits(countdown.getText().toString()));
        countdown.performClick();
        // A tap while the countdown is still running leaves the screen open.
        assertFalse(verify.isFinishing());
        String again = verify.getString(R.string.stringUserSMSRepeatVerifyCode);
        // Waits for the countdown to end, when the label turns into the resend text.
        assertTrue(AppStart.idleUntil(() -> again.equals(countdown.getText().toString()), 10000));
        countdown.performClick();
        assertTrue(verify.isFinishing());
        // Tapping the resend label now closes the screen with RESULT_OK, the same result a correct
        // code gives.
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    /**
     * Only sets the three fields; callers click the login button themselves.
     */
    private static void fill(Activity login, String user, String password, String mobile) {
        ((EditText) login.findViewById(R.id.user)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((EditText) login.findViewById(R.id.mobile)).setText(mobile);
    }

    private static com.bravotro.base.View.EditTextSpecial pin(Activity verify, int i) {
        // Looks up field i in PINS; an index outside 0 to 4 throws.
        return verify.findViewById(PINS[i]);
    }
}
