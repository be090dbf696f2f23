/*
 * Login screen with two flows that share the loginMode field, which tells onSuccess which flow a
 * LoginTask result belongs to. The form flow (mode 0) validates user, password and mobile, stores
 * them, runs LoginTask, and on success opens VerifyActivity with request code 1008; a RESULT_OK
 * reply clears the form and opens HomeActivity. The fingerprint flow (mode 1) starts from onResume
 * or the finger icon and authenticates with a decrypt-mode cipher. That cipher is kept so
 * onSuccess can decrypt a stored random value, compare its SHA-1 hash with the returned code, and
 * then log in through LoginRequest. On fingerprint login success, RabbitMQ settings and user info
 * are saved before Home opens.
 */
package com.bravotro.app.Login;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bravotro.app.Home.HomeActivity;
import com.bravotro.base.View.EditTextSpecial;
import com.bravotro.base.View.TextViewSpecial;
import com.bravotro.base.contorller.AppController;
import com.bravotro.gharzolhasaneh.android.R;

import app.login.LoginTask;
import app.login.ResultCode;
import app.login.AccountData;
import app.login.LoginRequest;
import auth.AuthToken;
import com.bravotro.base.error.ApiError;
import fingerprint.FingerprintAuthenticator;
import fingerprint.FingerprintHelper;
import com.bravotro.base.activity.BaseActivity;
import com.bravotro.app.data.UserInfoLoader;
import session.AppSession;
import com.bravotro.app.prefs.Prefs;
import app.util.CryptoUtil;
import com.bravotro.base.helper.RetryCallback;

import javax.crypto.Cipher;

public class LoginActivity extends BaseActivity implements RetryCallback , LoginTask.LoginCallback {
    //****************************************************************group 0
    private EditTextSpecial userField;
    private EditTextSpecial passwordField;
    private EditTextSpecial mobileField;


    /**
     * 0 means form login and 1 means fingerprint login. Each flow sets it just before
     * startLoginRequest, and onSuccess branches on it, so it must match the request in flight.
     */
    private int loginMode = 0;

    //****************************************************************group 1

    @Override
    public void onRetry() {
        // Retrying reruns the full field validation rather than resending the last request, so
        // edited field values are picked up.
        try{
            submitLogin();
        }
        catch (Exception e){ }
    }

    @Override
    public void onError(ApiError error) {
        hideLoading();
        // Errors are mapped as follows: a server message gives the data-error text; a 4xx status
        // without one also gives the data-error text and highlights the user field. Anything else,
        // such as a 500 status or no response at all, shows the network-error text.
        if (error.hasServerMessage()) {
            showMessage(getString(R.string.massageErrorData));
        }
        else {
            if (error.getResponse() != null && error.getResponse().statusCode >= 400 && error.getResponse().statusCode < 500) {
                showMessage(getString(R.string.massageErrorData));
                setFocus(userField);
                highlightField(userField);
            }
            else {
                showMessage(getString(R.string.networkError));
            }
        }
    }

    private void submitLogin() {
        try{
            String user = userField.getText().toString().trim();
            String password = passwordField.getText().toString().trim();
            String mobile = mobileField.getText().toString().trim();

            // Checks run in order and stop at the first failure, so only one message is shown per
            // attempt.
            if (user.isEmpty()) {
                showMessage(getString(R.string.massageUserIsEmpty));
                setFocus(userField);
                highlightField(userField);
            } else if (password.isEmpty()) {
                showMessage(getString(R.string.massagePasswordIsEmpty));
                setFocus(passwordField);
                highlightField(passwordField);
            } else if (mobile.isEmpty()) {
                showMessage(getString(R.string.massageMobileIsEmpty));
                setFocus(mobileField);
                highlightField(mobileField);
            }
            else if (!mobile.startsWith("09")) {
                showMessage(getString(R.string.massageMobileInCorrect));
                setFocus(mobileField);
            } else if (mobile.length()<11) {
                showMessage(getString(R.string.massageMobileLowerEleven));
                setFocus(mobileField);
            } else {
                // Values are stored only after every check passes. loginMode is reset to 0 so that
                // an earlier fingerprint attempt cannot send this result down the fingerprint
                // branch.
                setUserName(user);
                setPassword(password);
                setMobile(mobile);
                loginMode = 0;
                startLoginRequest();
            }
        } catch (Exception e){

        }
    }

    private void startLoginRequest() {
        try{
            showLoading();
            hideKeyboard();
            // The activity serves as both the context and the LoginCallback, so the result arrives
            // in onSuccess or onError below.
            new LoginTask().login(LoginActivity.this, LoginActivity.this , loginMode);
        } catch (Exception e){

        }
    }

    @Override
    public void hideKeyboard() {
        // Each field is cleared of keyboard focus before the base implementation runs.
        hideKeyboardFrom(mobileField);
        hideKeyboardFrom(userField);
        hideKeyboardFrom(passwordField);

        super.hideKeyboard();
    }

    @Override
    public void onSuccess(ResultCode object) {
        try {
        hideLoading();
        // The code returned by LoginTask is passed on to VerifyActivity. Request code 1008 is the
        // value onActivityResult checks before opening Home.
        if(loginMode == 0) {
            Intent intent = new Intent(LoginActivity.this, VerifyActivity.class);
            intent.putExtra("ParamsDataIntent", new VerifyParams("05:00", "09120000000", object.getCode()));
            startActivityForResult(intent, 1008);
        }
        else if(loginMode == 1){
            // This needs the cipher from a successful fingerprint authentication. Without it the
            // decrypt call fails and the outer catch swallows the error, leaving no message shown.
            String randomKeyDecrypt = fingerprintHelper.decrypt(cipher,new Prefs().getString(this,"keyFingerStateRandomNumberEncrypt") );
            String randomKeyIEncrypt = new CryptoUtil().hashSha1(randomKeyDecrypt);
            String randomKeyExist = object.getCode();
            // The comparison ignores case, so an upper- or lower-case hex hash from the server
            // both match the locally computed SHA-1.
            if(!randomKeyIEncrypt.equalsIgnoreCase(randomKeyExist)){
               showMessage(getString(R.string.string_finger_not_confirm));
            }
            else {
                //---LOGIN
                LoginRequest loginRequest = new LoginRequest();
                // The decrypted random value, not its hash, is sent along with the mode value 1.
                loginRequest.login(LoginActivity.this, new LoginRequest.LoginListener() {
                    @Override
                    public void onLoginSuccess(AccountData accountData) {
                        setRabbitMqPort(accountData.getRabbitMqPort());
                        setRabbitMqUserName(accountData.getRabbitMqUserName());
                        setRabbitMqPassword(accountData.getRabbitMqPassword());
                        setUserMessageId(accountData.getUserMessageId());
                        // An empty host means none was stored yet. In that case the host is set
                        // before startMqttServiceIfNeeded so the service can read it; later logins
                        // only overwrite the host and do not start the service here.
                        if(getRabbitMqHostName().isEmpty()) {
                            setRabbitMqHostName(accountData.getRabbitMqHostName());
                            AppController.getInstance().startMqttServiceIfNeeded();
                        }
                        setRabbitMqHostName(accountData.getRabbitMqHostName());
                        //----SAVE
                        UserInfoLoader userInfoLoader = new UserInfoLoader(LoginActivity.this);
                        // User details are saved before Home opens, so they are available when it
                        // starts.
                        userInfoLoader.saveUserInfo(accountData.getAccountNo() , accountData.getName() , accountData.getFamily() , accountData.getNationalId() , accountData.getBirthDate());
                        clearFormAndOpenHome();
                    }
                    @Override
                    public void onError(ApiError error) {
                        // Same error mapping as the activity-level onError, applied to the second
                        // login step.
                        hideLoading();
                        if (error.hasServerMessage()) {
                            showMessage(getString(R.string.massageErrorData));
                        }
                        else {
                            if (error.getResponse() != null && error.getResponse().statusCode >= 400 && error.getResponse().statusCode < 500) {
                                showMessage(getString(R.string.massageErrorData));
                                setFocus(userField);
                                highlightField(userField);
                            }
                            else {
                                showMessage(getString(R.string.networkError));
                            }
                        }
                    }
                }, randomKeyDecrypt, 1);
            }
        }
        } catch (Exception e){

        }
    }

    /**
     * Clearing the fields means that returning to this screen from Home shows an empty form.
     */
    private void clearFormAndOpenHome() {
        try {
            userField.setText("");
            passwordField.setText("");
            mobileField.setText("");
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
        } catch (Exception e){

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 1008 leads to Home; a cancelled verification or any other
        // result just hides the loading indicator.
        if (resultCode == RESULT_OK && requestCode == 1008) {
            clearFormAndOpenHome();
        }
        else{
            hideLoading();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //****************************************************************group 2

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);

        initBaseLayout();

        // The auth token is reset to empty on every creation of this screen.
        AppSession.tokenHolder = new AuthToken("");
        userField = findViewById(R.id.user);
        passwordField = findViewById(R.id.password);
        mobileField = findViewById(R.id.mobile);
        fingerImage = findViewById(R.id.finger_click);
        // The icon stays hidden until onResume checks whether fingerprint login is enabled.
        fingerImage.setVisibility(View.GONE);
        fingerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFingerprintLogin();
            }
        });

        TextViewSpecial loginBtn = findViewById(R.id.login);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });
    }

    //****************************************************************FINGER
    //****************************
    private FingerprintHelper fingerprintHelper;
    private ImageView fingerImage;
    private Cipher cipher;

    @Override
    protected void onResume() {
        super.onResume();
        // Fingerprint authentication starts automatically on each resume while it is enabled, not
        // only on the first launch.
        if(isFingerprintEnabled()) {
            fingerImage.setVisibility(View.VISIBLE);
            startFingerprintLogin();
        }
        else{
            fingerImage.setVisibility(View.GONE);
        }
    }

    public void startFingerprintLogin()
    {
        // A new helper is created on every attempt, so no cipher state carries over from an
        // earlier try.
        fingerprintHelper = new FingerprintHelper();
        try {

            // On API levels below 23 nothing happens and no message is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                fingerprintHelper.setEncryptMode(false);
                // If initCipher returns false, authentication is not started and the
                // fingerprint-changed message is shown instead.
                boolean stateFinger = fingerprintHelper.initCipher(this, Cipher.DECRYPT_MODE);
                if (stateFinger) {
                    FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(fingerprintHelper.getCipher());
                    FingerprintAuthenticator fingerprintAuthenticator = new FingerprintAuthenticator(this);
                    fingerprintAuthenticator.authenticate(fingerprintManager, cryptoObject, new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errMsgId, CharSequence errString) {
                            super.onAuthenticationError(errMsgId, errString);
                            showMessage(getString(R.string.massagErrorCancel));
                        }

                        @Override
                        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                            super.onAuthenticationHelp(helpMsgId, helpString);
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            try {
                                // The authenticated cipher is stored for the decryption in
                                // onSuccess, and mode 1 is set before the request so the result
                                // takes the fingerprint branch.
                                cipher = result.getCryptoObject().getCipher();
                                loginMode = 1;
                                startLoginRequest();
                            }
                            catch (Exception e){

                            }
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            showMessage(getString(R.string.massagErrorExecuteRequest));
                        }
                    });

                } else {
                    showMessage(getString(R.string.massagFingerChange));
                }
            }
        }
       catch (Exception e){

       }
    }
}
