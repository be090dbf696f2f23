/*
 * Runs a screen for entering a five-digit SMS verification code, with one digit per box. Text
 * watchers and key listeners move focus forward as digits are typed and back as they are deleted,
 * and a paste into the first box spreads a five-character clipboard value across all five boxes.
 * The joined code is SHA-1 hashed and compared, ignoring case, with the hash carried in the
 * VerifyParams read from the "ParamsDataIntent" extra. Only on a match is a LoginRequest sent, and
 * its callbacks either store the account settings and finish with RESULT_OK, or show an error. A
 * Handler-driven countdown, seeded in onCreate from the params and rescheduled only while the
 * activity is resumed, shows mm:ss; once it reaches zero, a tap on the timer returns the params
 * with the verified flag set.
 */
package com.bravotro.app.Login;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravotro.base.View.EditTextSpecial;
import com.bravotro.base.View.TextViewSpecial;
import com.bravotro.base.View.TextViewSpecialPersianNumber;
import com.bravotro.base.contorller.AppController;
import com.bravotro.gharzolhasaneh.android.R;

import app.login.AccountData;
import app.login.LoginRequest;
import com.bravotro.base.error.ApiError;
import com.bravotro.base.activity.BaseActivity;
import com.bravotro.app.data.UserInfoLoader;
import app.util.CryptoUtil;
import app.util.DigitConverter;
import com.bravotro.base.helper.RetryCallback;
import listener.TextActionListener;

/**
 * Acts as its own RetryCallback and LoginListener, so the login request and the retry path both
 * call back into this instance.
 */
public class VerifyActivity extends BaseActivity implements RetryCallback, LoginRequest.LoginListener {

    /**
     * Read once in onCreate. It supplies the expected code hash and the countdown text, and it is
     * put back into the result intent on both finishing paths.
     */
    private VerifyParams params;

    private EditTextSpecial pinField1, pinField2, pinField3, pinField4, pinField5;
    private TextViewSpecialPersianNumber countdownView;
    /**
     * The default of 300 is replaced in onCreate. Each tick lowers it by one, and finishWithResend
     * acts only once it has reached zero.
     */
    private int countdownSeconds = 300;
    private Handler countdownHandler = new Handler();
    /**
     * Cleared in onPause and set in onResume; a tick reposts itself only while this is true.
     */
    private boolean countdownRunning = false;



    /**
     * The text length each box had after its last change. It lets a watcher tell a deletion (was
     * above 0, now 0) from a box that was already empty, and it lets the key listeners step back
     * on a delete key pressed in an empty box.
     */
    private int pin2LastLength , pin3LastLength , pin4LastLength , pin5LastLength;


    /**
     * Each run decrements first and then shows the time left, so starting from 300 the first value
     * shown is 04:59 (299 seconds gives 4 minutes and 59 seconds). At zero it shows the resend
     * prompt and does not repost, which ends the chain.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (countdownSeconds > 0) {
                    countdownSeconds--;
                    int minutes = countdownSeconds / 60;
                    int secs = countdownSeconds % 60;
                    String m, s;
                    // Pads to two digits, so 4 becomes "04" and 12 stays "12"; seconds are padded
                    // the same way.
                    if (minutes < 10)
                        m = 0 + "" + minutes;
                    else
                        m = "" + minutes;

                    if (secs < 10)
                        s = 0 + "" + secs;
                    else
                        s = "" + secs;
                    countdownView.setText(m + ":" + s);
                    // After onPause the flag is false, so the chain stops after the current tick.
                    if (countdownRunning)
                        countdownHandler.postDelayed(countdownTask, 1000);
                } else {
                    countdownView.setText(getString(R.string.stringUserSMSRepeatVerifyCode));
                }
            } catch (Exception x) {

            }
        }
    };

    @Override
    protected void onPause() {
        // Only the flag is cleared here. A tick that is already posted still runs once, updates
        // the text, and then does not repost.
        countdownRunning = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        countdownRunning = true;
        // A tick still pending from before the pause is dropped, so only one countdown runs.
        countdownHandler.removeCallbacks(countdownTask);
        // A delay of 0 refreshes the display at once on resume; that first tick also takes one
        // second off the count.
        countdownHandler.postDelayed(countdownTask, 0);
    }

    /**
     * Does nothing until the countdown has reached zero. After that it marks the params verified
     * and returns them with RESULT_OK as the activity result.
     */
    private void finishWithResend() {
        if (countdownSeconds <= 0) {
            params.setVerified(true);
            Intent I = new Intent();
            I.putExtra("ParamsDataIntent", params);
            setResult(RESULT_OK, I);
            finish();
        }
    }

    /**
     * Joins the boxes in order, so "1","2","3","4","5" gives "12345". It hashes that with SHA-1
     * and compares ignoring case, so upper- or lower-case hex in the params both match. On a
     * mismatch it shows an error and sends nothing. On a match it hides the keyboard, shows
     * loading and sends the plain code with this activity as the listener; onError later hides the
     * loading. Any exception goes to showErrorDialog.
     */
    private void verifyEnteredCode() {
        try {
            String enteredCode = pinField1.getText().toString() + pinField2.getText().toString() + pinField3.getText().toString() + pinField4.getText().toString() + pinField5.getText().toString();
            CryptoUtil cr = new CryptoUtil();
            String inputHash = cr.hashSha1(enteredCode);
            if (!inputHash.equalsIgnoreCase(params.getVerificationCode())) {
                showMessage(getString(R.string.massageErrorData));
                return;
            }
            hideKeyboard();
            showLoading();
            new LoginRequest().login(this, this, enteredCode, 0);
        }catch (Exception x){
            showErrorDialog();
        }
    }

    /**
     * Shown by the check button when any box is empty. Styling comes after show() so the message
     * and positive-button views exist and can be found through the dialog window.
     */
    private void showIncompleteCodeDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.stringUserSMSVerifyFull))
                .setPositiveButton(getString(R.string.ok), null)
                .create();
        alertDialog.show();

        Typeface Fnt = AppController.getInstance().getFont(0);
        // Without an app font the dialog keeps the platform's default text styling.
        if (Fnt != null) {
            TextView message = alertDialog.getWindow().findViewById(android.R.id.message);
            message.setTypeface(Fnt);
            message.setTextColor(getResources().getColor(R.color.colorGrayDark));
            message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));

            Button button = alertDialog.getWindow().findViewById(android.R.id.button1);
            button.setTypeface(Fnt);
            button.setTextColor(getResources().getColor(R.color.colorGrayDark));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));
        }
    }

    /**
     * Stores the port, user name, password and message id from the response. The host name is
     * first tested: only when none was stored before is it set and the service start requested,
     * with the host stored before that start call. It is then set again in every case, so it
     * always ends up holding the response's value.
     */
    @Override
    public void onLoginSuccess(AccountData data) {
        setRabbitMqPort(data.getRabbitMqPort());
        setRabbitMqUserName(data.getRabbitMqUserName());
        setRabbitMqPassword(data.getRabbitMqPassword());
        setUserMessageId(data.getUserMessageId());
        if (getRabbitMqHostName().isEmpty()) {
            setRabbitMqHostName(data.getRabbitMqHostName());
            AppController.getInstance().startMqttServiceIfNeeded();
        }

        setRabbitMqHostName(data.getRabbitMqHostName());

        // Account number, name, family, national id and birth date are saved through
        // UserInfoLoader before the result is set.
        UserInfoLoader loader = new UserInfoLoader(this);
        loader.saveUserInfo(
                data.getAccountNo(),
                data.getName(),
                data.getFamily(),
                data.getNationalId(),
                data.getBirthDate()
        );

        // The params go back unchanged here; unlike finishWithResend, this path does not set the
        // verified flag.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("ParamsDataIntent", params);
        setResult(RESULT_OK, resultIntent);
        finish();
    }


    /**
     * Retrying reruns the whole check, including the hash comparison, against whatever the boxes
     * hold now.
     */
    @Override
    public void onRetry() {
        verifyEnteredCode();
    }

    /**
     * Any of the five boxes may hold focus, so each one is asked to drop the keyboard before the
     * base behaviour runs.
     */
    @Override
    public void hideKeyboard() {
        hideKeyboardFrom(pinField1);
        hideKeyboardFrom(pinField2);
        hideKeyboardFrom(pinField3);
        hideKeyboardFrom(pinField4);
        hideKeyboardFrom(pinField5);
        super.hideKeyboard();
    }

    /**
     * Hides loading first. A server message, a 400, or any status from 401 to 499 all give the
     * same data-error text. A null response or any other status falls through to the network
     * error; for example, 404 gives the data error and 503 gives the network error.
     */
    @Override
    public void onError(ApiError error) {
        String message = "";
        hideLoading();
        if (error.hasServerMessage()) {
            message = getString(R.string.massageErrorData);
        }else if (error.getResponse() != null && error.getResponse().statusCode == 400) {
            message = getString(R.string.massageErrorData);
        } else if (error.getResponse() != null && error.getResponse().statusCode > 400 && error.getResponse().statusCode < 500) {
            message = getString(R.string.massageErrorData);
        } else {
            message = getString(R.string.networkError);
        }
        showMessage(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_verify_layout);
        initBaseLayout();
        // Must be set before any listener can fire, because the watchers, the verification and the
        // countdown parsing at the end of onCreate all read it.
        params = (VerifyParams) getIntent().getSerializableExtra("ParamsDataIntent");
        pinField1 = findViewById(R.id.pin_1);
        pinField2 = findViewById(R.id.pin_2);
        pinField3 = findViewById(R.id.pin_3);
        pinField4 = findViewById(R.id.pin_4);
        pinField5 = findViewById(R.id.pin_5);

        // Paste is handled only on the first box. The clipboard text is trimmed and its digits
        // normalised, and only a result of exactly five characters is used: " 12345 " becomes
        // "12345", with one character per box. Any other length is ignored, and an exception while
        // reading leaves the boxes unchanged.
        pinField1.setEditTextActionInterface(new TextActionListener() {
            @Override
            public void onPaste() {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    String pasteData = clipboard.getText().toString().trim();

                    pasteData = DigitConverter.normalizeDigits(pasteData);

                    if (pasteData.length() == 5) {
                        // Filling the boxes in order fires each box's watcher, and filling box 5
                        // last triggers its automatic full-code check.
                        pinField1.setText(pasteData.substring(0, 1));
                        pinField2.setText(pasteData.substring(1, 2));
                        pinField3.setText(pasteData.substring(2, 3));
                        pinField4.setText(pasteData.substring(3, 4));
                        pinField5.setText(pasteData.substring(4, 5));
                        // Puts the cursor at the end of the last box.
                        pinField5.setSelection(pinField5.getText().toString().length());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onCopy() {

            }

            @Override
            public void onCut() {

            }
        });

        pinField1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A single character moves focus to the next box.
                if (s.length() == 1) {
                    pinField2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        pinField2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1) {
                    pinField3.requestFocus();
                }
                // The box has just been emptied after holding a character, so focus returns to box
                // 1 with its cursor at the end; an empty box that was already empty does not move
                // focus.
                if(s.length()==0){
                    if(pin2LastLength>0) {
                        pinField1.requestFocus();
                        pinField1.setSelection(pinField1.getText().toString().length());
                    }
                }
                // Recorded after the checks so that the next change is compared with this one.
                pin2LastLength = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Pressing delete in an already empty box changes no text, so no watcher fires; this
        // listener handles that case by moving focus back. It returns false so the key still
        // reaches the box's normal handling.
        pinField2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_DEL){
                    if(pinField2.getText().toString().length()==0){
                        if(pin2LastLength==0){
                            pinField1.requestFocus();
                        }
                    }
                }
                return false;
            }
        });


        // Follows the same forward and back pattern as box 2, moved one position along, and the
        // key listener below also puts the cursor at the end of the previous box.
        pinField3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1) {
                    pinField4.requestFocus();
                }
                if(s.length()==0){
                    if(pin3LastLength>0) {
                        pinField2.requestFocus();
                        pinField2.setSelection(pinField2.getText().toString().length());
                    }
                }
                pin3LastLength = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        pinField3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_DEL){
                    if(pinField3.getText().toString().length()==0){
                        if(pin3LastLength==0){
                            pinField2.requestFocus();
                            pinField2.setSelection(pinField2.getText().toString().length());
                        }
                    }
                }
                return false;
            }
        });

        // Follows the same pattern again, linking box 4 with box 3 and box 5.
        pinField4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1) {
                    pinField5.requestFocus();
                }
                if(s.length()==0){
                    if(pin4LastLength>0) {
                        pinField3.requestFocus();
                        pinField3.setSelection(pinField3.getText().toString().length());
                    }
                }
                pin4LastLength = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        pinField4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_DEL){
                    if(pinField4.getText().toString().length()==0){
                        if(pin4LastLength==0){
                            pinField3.requestFocus();
                            pinField3.setSelection(pinField3.getText().toString().length());
                        }
                    }
                }
                return false;
            }
        });

        // As the last box, it never moves focus forward. When all five boxes hold text, it hashes
        // the code and calls verifyEnteredCode only on a match, so verifyEnteredCode hashes the
        // code a second time.
        pinField5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()==0){
                    if(pin5LastLength>0) {
                        pinField4.requestFocus();
                        pinField4.setSelection(pinField4.getText().toString().length());
                    }
                }
                pin5LastLength = s.length();

                try {
                    if (!pinField1.getText().toString().isEmpty() && !pinField2.getText().toString().isEmpty() && !pinField3.getText().toString().isEmpty() && !pinField4.getText().toString().isEmpty() && !pinField5.getText().toString().isEmpty()) {
                        String enteredCode = pinField1.getText().toString() + pinField2.getText().toString() + pinField3.getText().toString() + pinField4.getText().toString() + pinField5.getText().toString();
                        CryptoUtil cr = new CryptoUtil();
                        String inputHash = cr.hashSha1(enteredCode);
                        if (!inputHash.equalsIgnoreCase(params.getVerificationCode())) {
                            // A wrong full code is ignored here without a message; the check
                            // button is the path that reports a mismatch.
                            return;
                        }

                        verifyEnteredCode();
                    }
                } catch(Exception e){}
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pinField5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_DEL){
                    if(pinField5.getText().toString().length()==0){
                        if(pin5LastLength==0){
                            pinField4.requestFocus();
                            pinField4.setSelection(pinField4.getText().toString().length());
                        }
                    }
                }
                return false;
            }
        });

        // Checks the boxes in order and stops at the first empty one with the dialog. Only when
        // all five hold text does it call verifyEnteredCode, which then reports a mismatch.
        TextViewSpecial checkCode = findViewById(R.id.checkCode);
        checkCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pinField1.getText().toString().isEmpty()) {
                    showIncompleteCodeDialog();
                    return;
                }
                if (pinField2.getText().toString().isEmpty()) {
                    showIncompleteCodeDialog();
                    return;
                }
                if (pinField3.getText().toString().isEmpty()) {
                    showIncompleteCodeDialog();
                    return;
                }
                if (pinField4.getText().toString().isEmpty()) {
                    showIncompleteCodeDialog();
                    return;
                }
                if (pinField5.getText().toString().isEmpty()) {
                    showIncompleteCodeDialog();
                    return;
                }
                verifyEnteredCode();
            }
        });

        // The countdown text also acts as the resend control; finishWithResend ignores taps made
        // before the countdown reaches zero.
        countdownView = findViewById(R.id.repeatedSmsSend);
        countdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResend();
            }
        });

        // Countdown is given as "mm" or "mm:ss"
        String[] time = params.getCountdownTime().split(":");
        // For example, "2" gives 120 seconds and "1:30" gives 90. This runs before onResume posts
        // the first tick, so the countdown starts from here rather than from 300. Each part must
        // be an integer, because Integer.parseInt throws otherwise and nothing here catches it.
        if(time.length==1)
            countdownSeconds = Integer.parseInt(time[0])*60;
        else
            countdownSeconds = Integer.parseInt(time[0])*60+Integer.parseInt(time[1]);
    }
}
