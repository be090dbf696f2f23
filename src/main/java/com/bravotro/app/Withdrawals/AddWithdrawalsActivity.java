/*
 * Collects a withdrawal form and submits it in up to three chained steps selected by the mode
 * field. In Upload the inputs are checked and any attached file is uploaded. In Send the
 * withdrawal goes out through AddWithdrawalRequest. In Verify a code is requested through
 * ResendCodeRequest with the returned tracking code. Each step's success callback sets the next
 * mode and calls submit again, so one press of the submit button can run the whole chain. The form
 * takes amount, card, date, time, description, image, file and signature. Date, time, card and
 * signature come back from helper screens through onActivityResult, keyed by request codes 1001,
 * 1002, 1009 and 4702. Image and file come through resultLauncher callbacks.
 */
package com.bravotro.app.Withdrawals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;

import com.bravotro.app.ChooseDate.ChooseDateActivity;
import com.bravotro.app.Home.HomeActivity;
import com.bravotro.app.Utils.CardBankActivity;
import com.bravotro.app.Utils.TimeChoiceActivity;
import com.bravotro.base.View.EditTextSpecial;
import com.bravotro.base.View.EditTextSpecialPrice;
import com.bravotro.base.View.TextViewSpecial;
import com.bravotro.base.View.TextViewSpecialPersianNumber;
import com.bravotro.gharzolhasaneh.android.R;

import app.card.ResendCodeRequest;
import app.util.DigitConverter;
import app.util.MimeTypeUtil;
import util.NumberToWords;
import app.util.StreamUtil;
import app.util.TimeUtil;

import datepicker.ChosenDate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import withdrawal.AddWithdrawalRequest;
import deposit.DepositDetails;

import com.bravotro.base.error.ApiError;

import model.CardData;

import com.bravotro.base.activity.BaseActivity;

import app.model.Card;

import com.bravotro.app.prefs.Prefs;

import upload.FileUploader;

import com.bravotro.base.helper.RetryCallback;

/**
 * Implementing these listeners routes every request outcome back into this activity, where it
 * moves the mode field and re-enters submit.
 */
public class AddWithdrawalsActivity extends BaseActivity implements RetryCallback, AddWithdrawalRequest.Listener,
        ResendCodeRequest.ResendCodeListener {

    /**
     * Upload on the first press and after a failed send. Later passes start from whatever step the
     * callbacks left.
     */
    private WithdrawalAction mode = WithdrawalAction.Upload;
    /**
     * Starts as an empty CardData from onCreate and is replaced by the card returned from
     * CardBankActivity. An empty card number blocks submission.
     */
    private CardData selectedCard;
    /**
     * Initialised to today and replaced by the ChooseDateActivity result. The request itself sends
     * the date text shown in dateView, not this object.
     */
    private ChosenDate selectedDate;
    /**
     * Refilled from two parallel resource arrays on every loadBankIcon call. Repeated names simply
     * overwrite, so refilling does no harm.
     */
    private HashMap<String, String> bankIconMap = new HashMap<>();
    /**
     * Comes from the gallery picker or from an image shared into the app. It is only encoded to
     * JPEG when the withdrawal is sent.
     */
    private Bitmap pickedBitmap = null;
    /**
     * Holds the upload result. It becomes null when no file is attached, and submit sends that
     * case as an empty string.
     */
    private String uploadedFileData = "";
    private String timeValue = "";
    private TextViewSpecialPersianNumber dateView, timeView;
    private EditTextSpecialPrice amountField;
    private EditTextSpecial descriptionField;
    /**
     * A non-null value makes uploadFileThenSubmit upload the file before sending. The remove
     * button sets it back to null.
     */
    private Uri selectedFileUri = null;
    private LinearLayout signImageLayout;
    private ImageView signImageView;
    private ImageView imageView;
    private TextViewSpecial cardInfoView;
    private TextViewSpecial amountWordView;
    /**
     * The Base64 string from AddSignActivity, kept with any data-URI prefix. An empty value means
     * no signature.
     */
    private String signatureData = "";
    /**
     * Set by onWithdrawalAdded. Its tracking code is what the Verify step asks a code for.
     */
    private DepositDetails verifyData;

    /**
     * Checks only that the amount and the card number are non-empty. Any exception thrown while
     * checking returns false without a message.
     */
    private boolean validateInputs() {
        try {
            String amount = DigitConverter.normalizeDigits(amountField.getText().toString().trim());
            if (amount.isEmpty()) {
                showMessage(getString(R.string.massagePriceIsEmpty));
                setFocus(amountField);
                highlightField(amountField);
                return false;
            }
            // The card check has no focus or highlight because the card is chosen on another
            // screen, not typed here.
            if (selectedCard.getCardNumber().isEmpty()) {
                showMessage(getString(R.string.massageAccountIsEmpty));
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A non-OK result keeps the previous image. BitmapFactory returns null for data it cannot
     * decode, which clears the preview.
     */
    private void onImagePicked(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            try {
                Uri uri = result.getData().getData();
                // The stream is closed before the view is updated. The bitmap is already fully
                // decoded by then.
                try (InputStream is = getContentResolver().openInputStream(uri)) {
                    pickedBitmap = BitmapFactory.decodeStream(is);
                }
                imageView.setImageBitmap(pickedBitmap);
            } catch (IOException e) {
                showMessage(getString(R.string.massageErrorData));
            }
        }
    }


    /**
     * Only the Uri is stored here. The bytes are read later, in uploadFileThenSubmit.
     */
    private void onFilePicked(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            try {
                selectedFileUri = result.getData().getData();
                ImageView removeFile = findViewById(R.id.file_remove);
                // The icon switch marks that a file is selected. The remove listener in onCreate
                // restores ic_card_info.
                removeFile.setImageResource(R.drawable.ic_remove_file);
                ((TextViewSpecial) findViewById(R.id.file)).setText(getString(R.string.messageFileSelected));
            } catch (Exception e) {
                showMessage(getString(R.string.massageErrorData));
            }
        }
    }

    /**
     * The first three entries of getCurrentDate are narrowed to int and the fourth is passed as a
     * long. The date and time views then show the same values the pickers will start from.
     */
    private void initDefaultDateTime() {
        long[] today = getCurrentDate();
        selectedDate = new ChosenDate((int) today[0], (int) today[1], (int) today[2], today[3]);
        dateView.setText(formatDate(selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDay()));
        timeValue = getCurrentTime();
        timeView.setText(timeValue);
    }

    /**
     * bank_names and bank_icons must be the same length and in matching order. The icon file is
     * then opened from assets under bank/. For a name not in the array the lookup gives null and
     * the path becomes "bank/null". Opening that fails, the exception is swallowed, and the image
     * stays empty.
     */
    private void loadBankIcon(String bankName) {
        try {
            ImageView bankImage = findViewById(R.id.bank_image);
            // Clearing first means a failed lookup shows no icon rather than the previous card's
            // bank.
            bankImage.setImageBitmap(null);
            CharSequence[] bankNames = getResources().getTextArray(R.array.bank_names);
            CharSequence[] bankIcons = getResources().getTextArray(R.array.bank_icons);
            for (int i = 0; i < bankNames.length; i++) {
                bankIconMap.put(bankNames[i].toString(), bankIcons[i].toString());
            }
            String iconPath = bankIconMap.get(bankName);
            try (InputStream icon = getAssets().open("bank/" + iconPath)) {
                bankImage.setImageDrawable(Drawable.createFromStream(icon, null));
            }
        } catch (Exception ignored) {
        }
    }

    private void submit() {
        // The static activity time in HomeActivity is set 60 seconds past the current Unix time on
        // every pass through submit.
        HomeActivity.lastActiveTime = TimeUtil.currentUnixTime() + 60;
        // A valid form leads to uploadFileThenSubmit, which switches to Send and calls back into
        // this method.
        if (mode == WithdrawalAction.Upload) {
            if (validateInputs()) {
                uploadFileThenSubmit();
            }
        } else if (mode == WithdrawalAction.Send) {
            try {
                // The date and time are sent as the displayed text with digits converted to
                // English ones. Changing the display format therefore changes what is sent.
                String date = DigitConverter.toEnglishDigits(dateView.getText().toString().trim());
                String time = DigitConverter.toEnglishDigits(timeView.getText().toString().trim());
                String description = descriptionField.getText().toString().trim();
                // The amount uses the same normalisation as validateInputs, so both checks judge
                // the same string.
                String amount = DigitConverter.normalizeDigits(amountField.getText().toString().trim());
                if (amount.isEmpty()) {
                    showMessage(getString(R.string.massagePriceIsEmpty));
                    setFocus(amountField);
                    highlightField(amountField);
                } else if (selectedCard.getCardNumber().isEmpty()) {
                    showMessage(getString(R.string.massageAccountIsEmpty));
                } else if (getSignMode() != null && !getSignMode().isEmpty() &&
                        getSignMode().equalsIgnoreCase("2") && (signatureData == null || signatureData.isEmpty())) {
                    // A signature is mandatory in this mode
                    showMessage(getString(R.string.massageSignForceIsEmpty));
                } else {
                    // Loading stays visible through a successful send. onWithdrawalAdded continues
                    // straight into Verify, and only onError hides it.
                    showLoading();
                    hideKeyboard();
                    // The IBAN is sent formatted only when the card has a shaba value; otherwise
                    // an empty string is sent.
                    AddWithdrawalRequest request = new AddWithdrawalRequest();
                    request.send(this,
                            this,
                            date,
                            time,
                            amount,
                            description,
                            getImageAsBase64(),
                            uploadedFileData != null ? uploadedFileData : "",
                            selectedCard.getOwner(),
                            selectedCard.getShaba().isEmpty() ? "" : selectedCard.getFormattedIban(),
                            selectedCard.getCardNumber(),
                            selectedCard.getBankName(),
                            selectedCard.getBankCode(),
                            signatureData
                    );
                }
            } catch (Exception ignored) {
            }
        } else if (mode == WithdrawalAction.Verify) {
            // A failure of this request reaches onError, which keeps the mode at Verify, so the
            // next press asks for the code again without re-adding the withdrawal. Exceptions
            // here, such as a missing verifyData, are swallowed.
            try {
                ResendCodeRequest request = new ResendCodeRequest();
                request.start(this, this, verifyData.getTrackingCode());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Every helper screen returns its value in the "ParamsDataIntent" extra, and any non-OK result
     * is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The card branch returns early. Both the text and the bank icon are refreshed from
            // the newly selected card.
            if (requestCode == 1009) {
                selectedCard = (CardData) data.getSerializableExtra("ParamsDataIntent");
                cardInfoView.setText(Html.fromHtml(" <span>" + selectedCard.getCardNumber() + "</span> " +
                        "<span>(" + selectedCard.getBankName() + ")</span>"));
                loadBankIcon(selectedCard.getBankName());
                return;
            }
            try {
                // Date and time results replace the stored selection and the displayed text
                // together, so the next picker opens on the current value.
                if (requestCode == 1001) {
                    selectedDate = (ChosenDate) data.getSerializableExtra("ParamsDataIntent");
                    dateView.setText(
                            formatDate(selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDay()));
                } else if (requestCode == 1002) {
                    timeValue = data.getExtras().getString("ParamsDataIntent");
                    timeView.setText(timeValue);
                } else if (requestCode == 4702) {
                    String base64 = data.getExtras().getString("ParamsDataIntent");
                    // Strip a data-URI prefix before decoding, if there is one
                    String replace = base64;
                    // The prefix is stripped only when the first comma comes after index 5. For
                    // "data:image/png;base64,AAAA" the comma is at index 21, so
                    // "data:image/png;base64," is removed and "AAAA" is decoded.
                    if (base64.indexOf(",") > 5) {
                        String prefix = base64.substring(0, base64.indexOf(",") + 1);
                        replace = base64.replace(prefix, "");
                    }
                    // The decoded bitmap is used only for the on-screen preview.
                    byte[] bytes = Base64.decode(replace, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    ((ImageView) findViewById(R.id.sign_image_view)).setImageBitmap(decodedByte);
                    findViewById(R.id.sign_image_view_hint).setVisibility(View.GONE);
                    // The original string is stored, prefix included. This is what the Send step
                    // passes to the request.
                    signatureData = base64;
                }
            } catch (Exception ignored) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals_add_layout);
        initBaseLayout();
        // An empty card object lets validateInputs and submit call getCardNumber before any card
        // is picked.
        selectedCard = new CardData();
        signImageLayout = findViewById(R.id.sign_image_layout);
        imageView = findViewById(R.id.image_view);
        cardInfoView = findViewById(R.id.card_info);
        amountWordView = findViewById(R.id.amount_word);
        dateView = findViewById(R.id.date);
        timeView = findViewById(R.id.time);
        amountField = findViewById(R.id.amount);
        amountField.setDotActive(false);
        descriptionField = findViewById(R.id.description);
        signImageView = findViewById(R.id.sign_image_view);

        // The login button is the only trigger on this screen. Each press resumes from the current
        // mode.
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        findViewById(R.id.card_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(AddWithdrawalsActivity.this, CardBankActivity.class);
                    // The current card is passed so CardBankActivity can start from the existing
                    // selection.
                    intent.putExtra("ParamsDataIntent", selectedCard);
                    startActivityForResult(intent, 1009);
                } catch (Exception ignored) {
                }
            }
        });
        findViewById(R.id.image_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    openImagePicker();
                } catch (Exception ignored) {
                }
            }
        });
        ImageView removeFile = findViewById(R.id.file_remove);
        removeFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    selectedFileUri = null;
                    // Only the file is removed. The picked image and the signature are left
                    // unchanged.
                    removeFile.setImageResource(R.drawable.ic_card_info);
                    ((TextViewSpecial) findViewById(R.id.file)).setText("");
                } catch (Exception ignored) {
                }
            }
        });
        findViewById(R.id.sign_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    signImageView.setImageBitmap(null);
                    findViewById(R.id.sign_image_view_hint).setVisibility(View.VISIBLE);
                    // Clearing signatureData makes the check for sign mode "2" in submit block
                    // sending again until a new signature is drawn.
                    signatureData = "";
                } catch (Exception ignored) {
                }
            }
        });
        findViewById(R.id.file_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    openFilePicker();
                } catch (Exception ignored) {
                }
            }
        });
        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The more button toggles the extra fields between GONE and VISIBLE.
                    LinearLayout layout = findViewById(R.id.more_items);
                    if (layout.getVisibility() == View.GONE) {
                        layout.setVisibility(View.VISIBLE);
                    } else {
                        layout.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {
                }
            }
        });
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(AddWithdrawalsActivity.this, ChooseDateActivity.class);
                    intent.putExtra("ParamsDataIntent", selectedDate);
                    startActivityForResult(intent, 1001);
                } catch (Exception ignored) {
                }
            }
        });
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(AddWithdrawalsActivity.this, TimeChoiceActivity.class);
                    intent.putExtra("ParamsDataIntent", timeValue);
                    startActivityForResult(intent, 1002);
                } catch (Exception ignored) {
                }
            }
        });
        signImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(AddWithdrawalsActivity.this, AddSignActivity.class);
                    // The signature comes back as a Base64 string under request code 4702 and is
                    // handled in onActivityResult.
                    startActivityForResult(intent, 4702);
                } catch (Exception ignored) {
                }
            }
        });
        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty amount is shown in words with a Rial label. Any failure during the
                // conversion hides the line instead of showing partial text.
                if (s.length() > 0) {
                    try {
                        amountWordView.setText("(" + NumberToWords.toWords(
                                DigitConverter.normalizeDigits(String.valueOf(s))).trim() + " ریال )");
                        amountWordView.setVisibility(View.VISIBLE);
                    } catch (Exception ignored) {
                        amountWordView.setVisibility(View.GONE);
                    }
                } else {
                    amountWordView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The date and time are set before the shared-image check, so they are filled in even if
        // that check throws.
        initDefaultDateTime();
        try {
            // Pick up an image shared into the app from another one, then clear it
            Prefs prefs = new Prefs();
            // An image shared from another app is used only when the type flag is "1" and the
            // stored data is non-empty.
            if (prefs.getString(getApplicationContext(), "keySharedImageByUserToType").equalsIgnoreCase("1")) {
                String b64_data = prefs.getString(getApplicationContext(), "keySharedImageByUserToApp");
                if (!b64_data.equalsIgnoreCase("")) {
                    byte[] bytes = Base64.decode(b64_data, Base64.DEFAULT);
                    pickedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    imageView.setImageBitmap(pickedBitmap);
                }
            }
            // Both keys are cleared whether or not the image was used, so a shared image is shown
            // only once.
            new Prefs().putString(getApplicationContext(), "keySharedImageByUserToApp", "");
            new Prefs().putString(getApplicationContext(), "keySharedImageByUserToType", "");
            // A sign mode that is null, empty or "0" hides the signature section. Mode "2" makes a
            // signature mandatory in submit.
            if (getSignMode() == null || getSignMode().isEmpty() ||
                    getSignMode().equalsIgnoreCase("0")) {
                signImageLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The activity closes with RESULT_OK whatever the card contains.
     */
    @Override
    public void onCardReceived(Card card) {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Switching to Verify and calling submit right away requests the code in the same user action.
     */
    @Override
    public void onWithdrawalAdded(DepositDetails dr) {
        mode = WithdrawalAction.Verify;
        verifyData = dr;
        submit();
    }

    /**
     * The message is chosen in order. A server message comes first. Any 4xx status falls in 400
     * through 499 and gets massageErrorData. Everything else, including a missing response, gets
     * networkError. For example, 404 shows massageErrorData and 500 shows networkError.
     */
    @Override
    public void onError(ApiError error) {
        hideLoading();
        // A failed send goes back to Upload, so the next press uploads the file chosen by then. A
        // failed Verify keeps its mode: the withdrawal was added, and the next press only asks for
        // its code again.
        if (mode == WithdrawalAction.Send) {
            mode = WithdrawalAction.Upload;
        }
        if (error.hasServerMessage()) {
            showMessage(error.getMessage());
        } else if (error.getResponse() != null && error.getResponse().statusCode == 400 ||
                error.getResponse() != null && (error.getResponse().statusCode > 400 && error.getResponse().statusCode < 500)) {
            showMessage(getString(R.string.massageErrorData));
        } else {
            showMessage(getString(R.string.networkError));
        }
    }

    @Override
    public void onRetry() {
        // Resumes from the current mode: Upload after a failed send, Verify after a failed code
        // request.
        submit();
    }

    /**
     * Both pickers go through resultLauncher with a per-call callback, so the image and file
     * results reach separate handlers.
     */
    public void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        resultLauncher.launch(intent, result -> onImagePicked(result));
    }

    public void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Any MIME type is accepted. The extension sent with the upload is derived from the Uri
        // when uploading.
        intent.setType("*/*");
        resultLauncher.launch(intent, result -> onFilePicked(result));
    }

    /**
     * A failed upload leaves the mode at Upload, so the next press validates and uploads again.
     */
    public void uploadFileThenSubmit() {
        // With no file chosen, the upload is skipped and the withdrawal is sent directly, without
        // any earlier upload.
        if (selectedFileUri == null) {
            uploadedFileData = null;
            mode = WithdrawalAction.Send;
            submit();
        } else {
            try {
                // The whole file is read into memory before uploading. Loading is shown first and
                // is hidden only on failure, because success continues into the Send step.
                InputStream is = this.getContentResolver().openInputStream(selectedFileUri);
                showLoading();
                new FileUploader().upload(this, new FileUploader.Listener() {
                    @Override
                    public void onSuccess(String fileData) {
                        uploadedFileData = fileData;
                        mode = WithdrawalAction.Send;
                        submit();
                    }

                    @Override
                    public void onError(ApiError error) {
                        hideLoading();
                        showMessage(getString(R.string.massagErrorExecuteRequest));
                    }
                }, StreamUtil.readAllBytes(is), MimeTypeUtil.getFileExtension(getApplicationContext(), selectedFileUri));
            } catch (Exception e) {
                hideLoading();
                showMessage(getString(R.string.massageErrorData));
            }
        }
    }

    /**
     * The image is compressed to JPEG at quality 70 and prefixed as a data URI. Base64.DEFAULT
     * inserts line breaks into the output. An empty string means no image or a failed encoding.
     */
    public String getImageAsBase64() {
        try {
            if (pickedBitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                pickedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                return "data:image/jpeg;base64," + Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
