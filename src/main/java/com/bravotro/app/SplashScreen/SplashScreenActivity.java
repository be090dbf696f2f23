/*
 * Splash screen that shows the app version and clears two stored shared-image preferences unless
 * the launch intent says otherwise. It then asks the server for the sign requirements through
 * SignRequirementRequester. The answer comes back to onSignRequirementReceived, which saves the
 * server's version. That method then shows one of two update dialogs or moves on through
 * openNextScreen. A failed request reaches onError, whose snackbar retry calls onRetry and so runs
 * checkAppVersion again. A one-time fade-in of the centre layout runs on the first window focus
 * change.
 */
package com.bravotro.app.SplashScreen;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.bravotro.app.Home.HomeActivity;
import com.bravotro.app.Login.LoginActivity;
import app.model.SignRequirementRequester;
import app.model.ValueContainer;
import com.bravotro.app.prefs.Prefs;
import com.bravotro.app.settings.AppSettingsStore;
import app.util.AppVersionProvider;
import app.util.TimeUtil;
import com.bravotro.base.activity.BaseActivity;
import com.bravotro.base.View.TextViewSpecialPersianNumber;
import com.bravotro.base.contorller.AppController;
import com.bravotro.base.error.ApiError;
import com.bravotro.base.helper.RetryCallback;
import com.bravotro.base.helper.SnackbarHelper;
import com.bravotro.gharzolhasaneh.android.R;

public class SplashScreenActivity extends BaseActivity implements SignRequirementRequester.SignRequirementCallback, RetryCallback
{
    /**
     * The two preference keys are blanked only when the "ParamsDataIntent" extra exists and its
     * text is not "True" in any letter case. If there are no extras or that key is missing, the
     * null dereference is caught and the stored values stay as they are.
     */
    private void clearSharedImageData()
    {
        try
        {
            String isNavigation = getIntent().getExtras().get("ParamsDataIntent").toString();
            boolean isNav = isNavigation.equalsIgnoreCase("True");
            if (!isNav)
            {
                new Prefs().putString(getApplicationContext(), "keySharedImageByUserToApp", "");
                new Prefs().putString(getApplicationContext(), "keySharedImageByUserToType", "");
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Set on the first focus change, so the fade-in never restarts when focus comes back, for
     * example after a dialog closes.
     */
    private boolean hasAnimated = false;

    /**
     * Example: with lastActiveTime 1000, a current time of 1500 gives 1600 > 1500, so Home opens;
     * a current time of 1700 gives Login.
     */
    private void openNextScreen()
    {
        try
        {
            Intent activity;
            // Go straight home while the previous session is still recent
            if (HomeActivity.lastActiveTime + 10 * 60 > TimeUtil.currentUnixTime())
                activity = new Intent(this, HomeActivity.class);
            else
            {
                activity = new Intent(this, LoginActivity.class);
                // Together with CLEAR_TASK, this makes Login the root of a fresh task, with the
                // existing back stack removed. Home is opened in the current task without these
                // flags.
                activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(activity);
            // Finishing here keeps Back from returning to the splash screen.
            finish();
        } catch (Exception ignored)
        {
        }
    }


    /**
     * Called from the snackbar's retry action, because this activity is passed as the
     * RetryCallback. It repeats the whole version request.
     */
    @Override
    public void onRetry()
    {
        checkAppVersion();
    }

    @Override
    public void onError(ApiError data)
    {
        // A message from the server is shown as it is. Any other failure is treated as a network
        // error and offers a retry.
        if (data.hasServerMessage())
        {
            showError(data.getMessage());
        } else
        {
            SnackbarHelper.make(findViewById(android.R.id.content), getString(R.string.networkError), getResources().getColor(R.color.colorError), getResources().getColor(R.color.colorWhite), getString(R.string.networkRetry), getResources().getColor(R.color.colorWhite), this).show();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_layout);

        TextViewSpecialPersianNumber txtView = findViewById(R.id.versionName);
        // The version line is built from the localized label and the installed version name,
        // joined by a space between two HTML spans.
        txtView.setText(Html.fromHtml("<span>" + getString(R.string.stringSplashPageVersion) + "</span> <span>" + new AppVersionProvider().getVersionName(this) + "</span>"));

        // Runs before the request, so the preferences are handled even if the request or its
        // callback fails.
        clearSharedImageData();
        checkAppVersion();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (!hasAnimated)
        {
            hasAnimated = true;

            try
            {
                // Fades from transparent to opaque over 1000 ms after a 250 ms delay. fillAfter
                // keeps the view at full opacity once the animation ends.
                AlphaAnimation a = new AlphaAnimation(0F, 1F);
                a.setStartOffset(250);
                a.setDuration(1000);
                a.setFillAfter(true);
                findViewById(R.id.layout_splash_screen_center_layout).startAnimation(a);
            } catch (Exception e)
            {
            }
        }
    }

    @Override
    public void onSignRequirementReceived(ValueContainer data)
    {
        try
        {
            // The server's version is saved before any branch, so it is stored whether a dialog
            // appears or the app moves on.
            new AppSettingsStore(this).save(data.getValue().getAppVersion().getVersion());
            if (data.getValue().getAppVersion().isOutdated(new AppVersionProvider().getVersionName(this)))
            {
                // A final copy, so the click listener can read the update URL later.
                final ValueContainer container = data;
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            String baseUrl = "";
                            // Scans every base-info entry, so if several have the key "UpdateUrl"
                            // the last one wins.
                            for (int i = 0; i < container.getValue().getBaseInfoList().size(); i++)
                            {
                                if (container.getValue().getBaseInfoList().get(i).getKey().equalsIgnoreCase("UpdateUrl"))
                                {
                                    baseUrl = container.getValue().getBaseInfoList().get(i).getValue();
                                }
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Tries the Chrome package first. If it is not found, the package is
                            // cleared and any app that can view the URL may handle it.
                            intent.setPackage("com.android.chrome");
                            try
                            {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e)
                            {
                                // Chrome browser presumably not installed so allow user to choose instead
                                intent.setPackage(null);
                                startActivity(intent);
                            }
                        } catch (Exception e)
                        {
                        }
                        // Runs after the click whether or not a browser opened, so this dialog
                        // branch always ends the activity.
                        finish();
                    }
                };

                // Not cancelable and has only the update button, so the only way out is to follow
                // the update link.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(data.getValue().getAppVersion().getDescription())
                        .setPositiveButton(getString(R.string.update), listener)
                        .setCancelable(false)
                        .create();

                dialog.show();

                // The message and button views are looked up after show(), once the dialog has
                // built them. With no font available the styling is skipped and the dialog keeps
                // its default look.
                Typeface messageFont = AppController.getInstance().getFont(0);
                if (messageFont == null)
                    return;
                TextView messageText = dialog.getWindow().findViewById(android.R.id.message);
                messageText.setTypeface(messageFont);
                messageText.setTextColor(getResources().getColor(R.color.colorGrayDark));
                messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));

                // button1 is the framework id of the dialog's positive button.
                Button pButton = dialog.getWindow().findViewById(android.R.id.button1);
                pButton.setTypeface(messageFont);
                pButton.setTextColor(getResources().getColor(R.color.colorGrayDark));
                pButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));


            } else if (data.getValue().getAppVersion().isForceUpdate(new AppVersionProvider().getVersionName(this)))
            {
                final ValueContainer container = data;
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Both buttons share this listener, so it branches on which one was
                        // pressed.
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                try
                                {
                                    String baseUrl = "";
                                    for (int i = 0; i < container.getValue().getBaseInfoList().size(); i++)
                                    {
                                        if (container.getValue().getBaseInfoList().get(i).getKey().equalsIgnoreCase("UpdateUrl"))
                                        {
                                            baseUrl = container.getValue().getBaseInfoList().get(i).getValue();
                                        }
                                    }
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setPackage("com.android.chrome");
                                    try
                                    {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e)
                                    {
                                        // Chrome browser presumably not installed so allow user to choose instead
                                        intent.setPackage(null);
                                        startActivity(intent);
                                    }
                                } catch (Exception e)
                                {
                                }
                                finish();
                                break;
                            // "Later" goes on to the usual next screen. openNextScreen does its
                            // own finish().
                            case DialogInterface.BUTTON_NEUTRAL:
                                openNextScreen();
                                break;
                        }


                    }
                };

                // Not cancelable either, so the user has to pick update or later.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(data.getValue().getAppVersion().getDescription())
                        .setPositiveButton(getString(R.string.update), listener)
                        .setNeutralButton(getString(R.string.later), listener)
                        .setCancelable(false)
                        .create();


                dialog.show();

                Typeface messageFont = AppController.getInstance().getFont(0);
                if (messageFont == null)
                    return;
                TextView messageText = dialog.getWindow().findViewById(android.R.id.message);
                messageText.setTypeface(messageFont);
                messageText.setTextColor(getResources().getColor(R.color.colorGrayDark));
                messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));

                Button pButton = dialog.getWindow().findViewById(android.R.id.button1);
                pButton.setTypeface(messageFont);
                pButton.setTextColor(getResources().getColor(R.color.colorGrayDark));
                pButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));


                // button3 is the framework id of the neutral (later) button.
                Button nButton = dialog.getWindow().findViewById(android.R.id.button3);
                nButton.setTypeface(messageFont);
                nButton.setTextColor(getResources().getColor(R.color.colorGrayDark));
                nButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));

            } else
            {
                // No update prompt is needed, so the app moves straight on.
                openNextScreen();
            }
        } catch (Exception ignored)
        {
        }
    }

    /**
     * The activity is passed as both arguments and implements SignRequirementCallback, so the
     * request's outcome returns through the overridden callback methods above. Failures while
     * starting the request are ignored, which leaves the splash screen waiting.
     */
    public void checkAppVersion()
    {
        try
        {
            SignRequirementRequester signRequirementRequester = new SignRequirementRequester();
            signRequirementRequester.init(this, this);
        } catch (Exception ignored)
        {
        }
    }
}
