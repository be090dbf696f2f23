/*
 * Shows a vertical list of four menu rows (user profile, cards, about, fingerprint) and carries
 * out the action for the tapped row. onCreateView wires a MenuAdapter to the RecyclerView, with
 * this fragment as its MenuActions, and then loadMenuItems fills it. The fingerprint row's title
 * follows the host HomeActivity's fingerprint state and is rebuilt whenever that state changes.
 * Enabling the fingerprint goes through a confirm dialog, the device checks, a
 * fingerprint-unlocked cipher, encryption of a fresh random value that is saved locally, and then
 * a registration call whose success sets the state to "true". Disabling only needs a confirmation
 * and sets the state to "false".
 */
package app.home.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.app.About.AboutActivity;
import com.bravotro.app.BankList.BankListActivity;
import com.bravotro.app.Home.HomeActivity;
import com.bravotro.app.User.UserActivity;
import com.bravotro.base.contorller.AppController;
import com.bravotro.gharzolhasaneh.android.R;

import com.bravotro.base.activity.BaseActivity;

import bank.BankSelection;

import app.util.CryptoUtil;

import fingerprint.FingerprintAuthenticator;
import fingerprint.FingerprintHelper;

import app.ui.fragment.DataLoadingFragment;

import com.bravotro.app.prefs.Prefs;

import com.bravotro.base.error.ApiError;

import registration.RegistrationService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

/**
 * Must be hosted by a HomeActivity, because onCreateView casts the host to it and the other
 * methods reach it through the activity field.
 */
public class HomeMenuFragment extends DataLoadingFragment implements MenuActions {
    private MenuAdapter menuAdapter;
    private RecyclerView recyclerView;
    /**
     * Assigned in onCreateView. Before that it is null, so the menu and dialog methods can't run
     * earlier.
     */
    private HomeActivity activity;
    /**
     * Set in onAuthenticationSucceeded and read by submitFingerprint, which sends it with the
     * registration request.
     */
    private String randomNumber;
    /**
     * Replaced on each authenticateFingerprint call. The success callback reads this field to
     * encrypt, so it is the helper that set up the cipher being used.
     */
    private FingerprintHelper fingerprintHelper;


    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment HomeMenuFragment.
     */
    public static HomeMenuFragment newInstance() {
        // No arguments bundle is attached, because the fragment takes everything it needs from its
        // host activity.
        HomeMenuFragment fragment = new HomeMenuFragment();

        return fragment;
    }

    /**
     * Builds the whole list again and hands it to the adapter. The keys must match the strings
     * that MenuViewHolder.onClick compares, ignoring case. The method needs activity and
     * menuAdapter to be set. If anything here throws, the adapter keeps its previous rows.
     */
    private void loadMenuItems() {
        try {
            List<MenuItem> items = new ArrayList<>();
            items.add(new MenuItem("user", getString(R.string.user_row), ""));
            items.add(new MenuItem("card", getString(R.string.card_row), ""));
             items.add(new MenuItem("about", getString(R.string.about), ""));
            // The row key is "finger" in both states and only the label changes, so a tap always
            // reaches toggleFingerprint, which reads the state again.
            if (activity.isFingerprintEnabled()) {
                items.add(new MenuItem("finger", getString(R.string.finger_active), ""));
            } else {
                items.add(new MenuItem("finger", getString(R.string.finger_de_active), ""));
            }


            menuAdapter.updateItems(items);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                       Bundle savedInstanceState) {
        View   view = inflater.inflate(R.layout.activity_home_menu_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.bindViews(view);
        // Throws ClassCastException if the host is not a HomeActivity.
        activity = (HomeActivity) getActivity();
        menuAdapter = new MenuAdapter((BaseActivity) getActivity(), this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(menuAdapter);
        // Runs last because it needs both activity and menuAdapter, which are assigned just above.
        loadMenuItems();

        return view;

    }

    @Override
    public void openCards() {
        Intent settingIntent = new Intent(getActivity(), BankListActivity.class);
        // The bank list screen gets a BankSelection built from an empty string and false, under
        // the extra key ParamsDataIntent.
        settingIntent.putExtra("ParamsDataIntent", new BankSelection("", false));
        startActivity(settingIntent);
    }

    /**
     * Asks before turning the fingerprint off. OK stores "false" locally with no server call, and
     * Cancel leaves everything as it was.
     */
    public void showDisableFingerprintDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        activity.setFingerprintState("false");

                        // Reloads after the state change so the fingerprint row shows its new
                        // label.
                        loadMenuItems();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final Dialog dialog = builder.setMessage(activity.getString(R.string.string_question_finger_disable)).setPositiveButton(activity.getString(R.string.ok), dialogClickListener)
                .setNegativeButton(activity.getString(R.string.cancel), dialogClickListener).create();
        dialog.show();

        // The styling runs after show(), because the dialog sets up its message and button views
        // when it is shown. If getFont returns null, the default dialog look is kept.
        Typeface font = AppController.getInstance().getFont(0);
        if (font != null) {
            TextView textView = (TextView) dialog.getWindow().findViewById(android.R.id.message);
            textView.setTypeface(font);
            textView.setTextColor(getResources().getColor(R.color.colorGrayDark));
            // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to
            // avoid scaling it a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));

            // button1 is the positive (OK) button and button2 is the negative (Cancel) button.
            Button textbutton1 = (Button) dialog.getWindow().findViewById(android.R.id.button1);
            textbutton1.setTypeface(font);
            textbutton1.setTextColor(getResources().getColor(R.color.colorGrayDark));
            textbutton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));

            Button textbutton2 = (Button) dialog.getWindow().findViewById(android.R.id.button2);
            textbutton2.setTypeface(font);
            textbutton2.setTextColor(getResources().getColor(R.color.colorGrayDark));
            textbutton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));
        }
    }

    /**
     * Asks before turning the fingerprint on. OK starts authenticateFingerprint. The state only
     * becomes "true" later, in submitFingerprint's onSuccess.
     */
    public void showEnableFingerprintDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        authenticateFingerprint();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final Dialog dialog = builder.setMessage(activity.getString(R.string.string_question_finger_enable)).setPositiveButton(activity.getString(R.string.ok), dialogClickListener)
                .setNegativeButton(activity.getString(R.string.cancel), dialogClickListener).create();
        dialog.show();

        Typeface font = AppController.getInstance().getFont(0);
        if (font != null) {
            TextView textView = (TextView) dialog.getWindow().findViewById(android.R.id.message);
            textView.setTypeface(font);
            textView.setTextColor(getResources().getColor(R.color.colorGrayDark));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));

            Button textbutton1 = (Button) dialog.getWindow().findViewById(android.R.id.button1);
            textbutton1.setTypeface(font);
            textbutton1.setTextColor(getResources().getColor(R.color.colorGrayDark));
            textbutton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));

            Button textbutton2 = (Button) dialog.getWindow().findViewById(android.R.id.button2);
            textbutton2.setTypeface(font);
            textbutton2.setTextColor(getResources().getColor(R.color.colorGrayDark));
            textbutton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_font_size_small));
        }
    }

    @Override
    public void toggleFingerprint() {
        // Chooses the dialog from the current state: when enabled it offers to disable, otherwise
        // it offers to enable.
        if (activity.isFingerprintEnabled()) {
            showDisableFingerprintDialog();
        } else {
            showEnableFingerprintDialog();
        }
    }

    public void authenticateFingerprint() {
        fingerprintHelper = new FingerprintHelper();
        // The checks run in this order. The first matching problem state shows its message and
        // stops the flow.
        if (fingerprintHelper.checkState(getActivity()) == FingerprintHelper.FingerprintState.Device_Error) {
            activity.showError(activity.getString(R.string.string_finger_state_device_error));
        } else if (fingerprintHelper.checkState(getActivity()) == FingerprintHelper.FingerprintState.Device_not_Support) {
            activity.showError(activity.getString(R.string.string_finger_state_device_not_support));
        } else if (fingerprintHelper.checkState(getActivity()) == FingerprintHelper.FingerprintState.Permission_error) {
            activity.showError(activity.getString(R.string.string_finger_state_permission_error));
        } else if (fingerprintHelper.checkState(getActivity()) == FingerprintHelper.FingerprintState.Register_At_least_one_finger) {
            activity.showError(activity.getString(R.string.string_finger_state_register_at_least_one_finger));
        } else if (fingerprintHelper.checkState(getActivity()) == FingerprintHelper.FingerprintState.Screen_lock_security_not_enabled) {
            activity.showError(activity.getString(R.string.string_finger_state_screen_lock_security_not_enabled));

        } else {
            try {
                // Below API 23, FingerprintManager does not exist, so nothing happens and no
                // message is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final FingerprintManager fm =
                            (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
                    // The key step runs before initCipher. If initCipher returns false, no scan is
                    // started and nothing is shown.
                    fingerprintHelper.generateKey(true);

                    if (fingerprintHelper.initCipher(getActivity(), Cipher.ENCRYPT_MODE)) {
                        // The scan unlocks this cipher, and the result hands it back in
                        // onAuthenticationSucceeded for the encryption.
                        final FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(fingerprintHelper.getCipher());
                        FingerprintAuthenticator fingerprintAuthenticator = new FingerprintAuthenticator(activity);
                        fingerprintAuthenticator.authenticate(fm, cryptoObject, new FingerprintManager.AuthenticationCallback() {

                            @Override
                            public void onAuthenticationError(int errorCode, CharSequence errString) {
                                super.onAuthenticationError(errorCode, errString);
                                // An error and a non-matching finger show the same generic
                                // message, and the fingerprint state is left unchanged.
                                activity.showError(activity.getString(R.string.massagErrorExecuteRequest));

                            }

                            @Override
                            public void onAuthenticationFailed() {
                                super.onAuthenticationFailed();
                                activity.showError(activity.getString(R.string.massagErrorExecuteRequest));

                            }

                            @Override
                            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                                // Help hints during the scan are not shown to the user.
                                super.onAuthenticationHelp(helpMsgId, helpString);
                            }

                            @Override
                            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                super.onAuthenticationSucceeded(result);
                                try {
                                    FingerprintManager.CryptoObject cryptoObject = result.getCryptoObject();
                                    Cipher cipher = cryptoObject.getCipher();
                                    // Each nextInt(2500) gives 0 to 2499, and the three values are
                                    // joined as text before hashing. For example, 17, 2300 and 5
                                    // give "1723005", whose SHA-1 becomes randomNumber.
                                    randomNumber = new CryptoUtil().hashSha1(String.valueOf(new SecureRandom().nextInt(2500)) + String.valueOf(new SecureRandom().nextInt(2500)) + String.valueOf(new SecureRandom().nextInt(2500)));
                                    // randomNumber must be set before submitFingerprint, which
                                    // sends it. Only its encrypted form is saved, so a fingerprint
                                    // is needed to read it back.
                                    String encryptedByteA = fingerprintHelper.encrypt(cipher, randomNumber);

                                    // Only the encrypted value is stored, under
                                    // keyFingerStateRandomNumberEncrypt.
                                    new Prefs().putString(activity, "keyFingerStateRandomNumberEncrypt", encryptedByteA);
                                    submitFingerprint();

                                } catch (Exception e) {
                                }
                            }
                        });

                    }
                }

            } catch (Exception e) {
            }
        }
    }

    public void submitFingerprint() {
        try {
            // Shows the loading state for the request. Both callbacks call showData to end it
            // before showing any message.
            showLoading();
            RegistrationService registrationService = new RegistrationService();
            registrationService.register(getActivity(), new RegistrationService.RegistrationCallback() {


                @Override
                public void onError(ApiError error) {
                    showData();

                    // A server's message is shown as it is. Codes 400 to 499 in getResponse().statusCode
                    // show the data error, and anything else shows the network error.
                    if (error.hasServerMessage()) {
                        activity.showError(error.getMessage());
                    } else if (error.getResponse() != null && error.getResponse().statusCode == 400 || error.getResponse() != null && error.getResponse().statusCode > 400 && error.getResponse().statusCode < 500) {

                        activity.showError(activity
                                .getString(R.string.massageErrorData));

                    } else {

                        activity.showError(activity
                                .getString(R.string.networkError));

                    }


                }

                @Override
                public void onSuccess() {
                    showData();

                    activity.showSuccess(activity.getString(R.string.messageSuccess));
                    // The enabled state is set only after the server accepts the registration. The
                    // menu is then reloaded to relabel the row.
                    activity.setFingerprintState("true");

                    loadMenuItems();


                }
            }, randomNumber);
        } catch (Exception e) {
        }

    }

    @Override
    public void openUserProfile() {
        Intent intent = new Intent(getActivity(), UserActivity.class);
        startActivity(intent);
    }
    @Override
    public void openAboutPage() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }
}
