/*
 * Collects a deposit record (amount, date, time, bank account, optional receipt image, optional
 * attached file and description) and submits it in stages driven by submitMode. Each submit tap
 * calls submitDeposit: in Upload mode the amount is checked and any picked file is uploaded first,
 * Send posts the deposit through DepositSender, and the returned DepositDetails switch to Verify,
 * which starts a ResendCodeRequest for the tracking code. onCardReceived ends the activity with
 * RESULT_OK. Image, file and bank pickers answer through resultLauncher callbacks, while date and
 * time use request codes handled in onActivityResult.
 */
package com.bravotro.app.Deposits;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;

import com.bravotro.app.BankList.BankListActivity;
import com.bravotro.app.ChooseDate.ChooseDateActivity;
import com.bravotro.app.Home.HomeActivity;
import com.bravotro.app.Utils.TimeChoiceActivity;
import com.bravotro.base.View.EditTextSpecial;
import com.bravotro.base.View.EditTextSpecialPrice;
import com.bravotro.base.View.TextViewSpecial;
import com.bravotro.base.View.TextViewSpecialPersianNumber;
import com.bravotro.gharzolhasaneh.android.R;

import app.model.SignRequirementRequester;
import app.model.ValueContainer;

import app.util.DigitConverter;
import app.util.MimeTypeUtil;
import util.NumberToWords;
import app.util.StreamUtil;
import app.util.TimeUtil;

import deposit.DepositDetails;
import deposit.DepositSender;

import bank.BankSelection;
import app.model.Card;

import datepicker.ChosenDate;
import app.card.ResendCodeRequest;

import upload.FileUploader;

import com.bravotro.base.error.ApiError;

import com.bravotro.app.settings.AppSettingsStore;
import app.model.BankAccount;

import com.bravotro.base.activity.BaseActivity;

import com.bravotro.app.prefs.Prefs;

import com.bravotro.base.helper.RetryCallback;

import java.io.IOException;
import java.io.InputStream;

public class AddDepositsActivity extends BaseActivity implements RetryCallback, DepositSender.SendCallback, ResendCodeRequest.ResendCodeListener {

    private TextViewSpecialPersianNumber dateView;

    private TextViewSpecialPersianNumber timeView;

    private TextViewSpecial bankView;
    private BankAccount selectedBank;

    /**
     * Stage of the submit flow: starts at Upload, moves to Send after the optional upload, to
     * Verify once the deposit is accepted, and back to Upload when a send fails.
     */
    private DepositAction submitMode = DepositAction.Upload;
    private ChosenDate selectedDate;

    /**
     * Details returned by a successful send; Verify reads its tracking code.
     */
    private DepositDetails verification;
    private ImageView imageView;
    /**
     * Receipt image from the picker or from a shared image stored in Prefs; it is JPEG-encoded
     * only when the deposit is sent.
     */
    private Bitmap receiptBitmap = null;
    private TextViewSpecial amountWordView;
    private EditTextSpecial descriptionInput;
    /**
     * Server path of the uploaded file, or null when no file was picked; the send turns null into
     * an empty string.
     */
    private String uploadedFile = "";
    private String selectedTime = "";

    private EditTextSpecialPrice amountInput;
    /**
     * Only the URI is kept until submit, when uploadFileThenSubmit reads the whole file.
     */
    private Uri fileUri = null;

    /**
     * Checks only that the digit-normalised amount is not empty; on empty it shows an error, then
     * focuses and highlights the field. Any exception counts as invalid with no message.
     */
    private boolean isPriceValid() {
        try {
            String price = DigitConverter.normalizeDigits(amountInput.getText().toString().trim());
            if (price.isEmpty()) {
                this.showError(this.getString(R.string.massagePriceIsEmpty));
                setFocus(amountInput);
                highlightField(amountInput);
                return false;
            }
            return true;

        } catch (Exception ex) {
            return false;
        }
    }

    private void onImageResult(ActivityResult result) {

        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                Intent data = result.getData();
                Uri selectedImageURI = data.getData();
                // try-with-resources closes the stream after decoding; if the data can't be
                // decoded BitmapFactory returns null and the image view is cleared.
                try (InputStream imageStream = getContentResolver().openInputStream(selectedImageURI)) {
                    receiptBitmap = BitmapFactory.decodeStream(imageStream);
                }
                imageView.setImageBitmap(receiptBitmap);
            } catch (IOException e) {
                this.showError(this.getString(R.string.massageErrorData));
            }
        }
    }

    private void onBankListResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {

            try {
                Intent data = result.getData();
                BankSelection params = (BankSelection) data.getSerializableExtra("ParamsDataIntent");
                // Only the account id comes back from the list; the full BankAccount is looked up
                // again in AppSettingsStore. Any failure leaves the previous selection and label.
                selectedBank = new AppSettingsStore(AddDepositsActivity.this).getBankAccount(params.getAccountId());
                this.updateBankLabel();
            } catch (Exception ex) {
            }
        }
    }

    private void onFileResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                Intent data = result.getData();
                // Only the URI and the hints change here; the remove icon swaps to ic_remove_file
                // so the choice can be cleared.
                fileUri = data.getData();

                ImageView fileDeleteView = (ImageView) findViewById(R.id.file_remove);
                fileDeleteView.setImageResource(R.drawable.ic_remove_file);

                TextViewSpecial fileUriMessage = (TextViewSpecial) findViewById(R.id.file);
                fileUriMessage.setText(this.getString(R.string.messageFileSelected));
            } catch (Exception ex) {
                this.showError(this.getString(R.string.massageErrorData));
            }
        }
    }

    private final void initDateAndTime() {
        long[] currentDateData = this.getCurrentDate();
        // Indices 0 to 2 are year, month and day and index 3 the day number, in the ChosenDate
        // constructor order.
        selectedDate = new ChosenDate((int) currentDateData[0], (int) currentDateData[1], (int) currentDateData[2], currentDateData[3]);
        this.dateView.setText(this.formatDate(selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDay()));

        selectedTime = this.getCurrentTime();
        this.timeView.setText(this.selectedTime);
    }

    private final void submitDeposit() {
        // Done on every submit, before any check, so even a rejected amount updates
        // HomeActivity.lastActiveTime.
        HomeActivity.lastActiveTime = TimeUtil.currentUnixTime() + 60L;
        if (this.submitMode == DepositAction.Upload) {

            // An empty amount stops here with an error; otherwise the upload, or the direct switch
            // to Send, follows.
            if (this.isPriceValid()) {
                uploadFileThenSubmit();
            }
        } else if (this.submitMode == DepositAction.Send) {
            try {
                // Date and time are read back from the displayed text rather than from
                // selectedDate, with their digits converted to English digits.
                String date = DigitConverter.toEnglishDigits(this.dateView.getText().toString().trim());
                String time = DigitConverter.toEnglishDigits(this.timeView.getText().toString().trim());
                String description = this.descriptionInput.getText().toString().trim();
                String price = DigitConverter.normalizeDigits(amountInput.getText().toString().trim());
                // Checked again because onRetry can reach this branch without passing
                // isPriceValid.
                if (price.isEmpty()) {
                    this.showError(this.getString(R.string.massagePriceIsEmpty));
                    setFocus(amountInput);
                    highlightField(amountInput);
                } else {
                    showLoading();
                    hideKeyboard();
                    // The receipt goes as a JPEG data URI string, or an empty string when none,
                    // and a null uploadedFile becomes an empty string. The outcome arrives in
                    // onDepositDetails or onError.
                    new DepositSender().send(this, this, date, time, price, description, encodeReceiptImage(), uploadedFile == null ? "" : uploadedFile, selectedBank.getId());
                }
            } catch (Exception ex) {
            }
        } else if (this.submitMode == DepositAction.Verify) {
            try {
                // Reached only after onDepositDetails has stored verification; the request uses
                // its tracking code.
                new ResendCodeRequest().start(this, this, verification.getTrackingCode());
            } catch (Exception ex) {
            }
        }
    }

    private void updateBankLabel() {
        try {
            // The label is bank name and card number joined by a hyphen; any failure, such as a
            // null selectedBank, leaves the old text.
            String bankLabel = selectedBank.getBankName() + "-" + selectedBank.getCardNumber();
            this.bankView.setText(bankLabel);
        } catch (Exception ex) {
        }
    }

    public String encodeReceiptImage() {
        String imageEncodedString = "";
        try {
            if (receiptBitmap != null) {
                java.io.ByteArrayOutputStream byteArrayBitmapStream = new java.io.ByteArrayOutputStream();
                // Recompresses to JPEG at quality 70 and adds a data URI header; Base64.DEFAULT
                // wraps lines, so the string contains line breaks. Returns an empty string when
                // there is no bitmap or encoding fails.
                receiptBitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayBitmapStream);
                byte[] byteArray = byteArrayBitmapStream.toByteArray();
                imageEncodedString = "data:image/jpeg;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT);
            }
        } catch (Exception ex) {
        }
        return imageEncodedString;
    }

    public void pickImage() {
        Intent imagePickerIntet = new Intent(Intent.ACTION_PICK);
        imagePickerIntet.setType("image/*");
        // The picked image reaches onImageResult through the launcher callback.
        resultLauncher.launch(imagePickerIntet, result -> onImageResult(result));
    }

    public void openBankList() {
        Intent bankListIntent = new Intent(this, BankListActivity.class);
        // The current account id goes to the list with a true flag; the chosen id comes back in
        // onBankListResult.
        bankListIntent.putExtra("ParamsDataIntent", new BankSelection(selectedBank.getId(), true));
        resultLauncher.launch(bankListIntent, result -> onBankListResult(result));
    }

    public void pickFile() {
        Intent filePickerIntet = new Intent(Intent.ACTION_PICK);
        filePickerIntet.setType("*/*");
        resultLauncher.launch(filePickerIntet, result -> onFileResult(result));
    }

    /**
     * Without a file, goes straight to Send, dropping any earlier upload. With one, the whole file
     * is read into memory and uploaded first, and the returned path is sent with the deposit. An
     * upload error leaves submitMode at Upload, so the next submit uploads again.
     */
    public void uploadFileThenSubmit() {
        if (fileUri == null) {
            uploadedFile = null;
            this.submitMode = DepositAction.Send;
            this.submitDeposit();
        } else {
            try {
                InputStream imageStream = getContentResolver().openInputStream(fileUri);
                showLoading();
                // The bytes go with the file extension that MimeTypeUtil derives from the picked
                // URI.
                new FileUploader().upload(this, new FileUploader.Listener() {
                    @Override
                    public void onSuccess(String path) {
                        uploadedFile = path;
                        submitMode = DepositAction.Send;
                        submitDeposit();
                    }

                    @Override
                    public void onError(ApiError t) {
                        hideLoading();
                        showError(getString(R.string.massagErrorExecuteRequest));
                    }
                }, StreamUtil.readAllBytes(imageStream), MimeTypeUtil.getFileExtension(this.getApplicationContext(), fileUri));
            } catch (Exception ex) {
                hideLoading();
                this.showError(this.getString(R.string.massageErrorData));
            }
        }
    }

    @Override
    public void onRetry() {
        // Repeats whatever stage submitMode is in, so a retry after Verify starts the code request
        // again rather than resending the deposit.
        submitDeposit();
    }

    @Override
    public void onError(ApiError t) {
        hideLoading();
        // A failed send goes back to Upload, so the next submit uploads the file chosen by then. A
        // failed Verify keeps its mode: the deposit was added, and the next submit only asks for
        // its code again.
        if (this.submitMode == DepositAction.Send) {
            this.submitMode = DepositAction.Upload;
        }
        // A server-supplied message wins; otherwise any status from 400 to 499 shows the data
        // error, and everything else, including 5xx or no response, shows the network error. For
        // example 404 gives the data error and 503 the network error.
        String message = t.hasServerMessage() ? t.getMessage() : ((t.getResponse() != null && t.getResponse().statusCode == 400) || (t.getResponse() != null && t.getResponse().statusCode > 400 && t.getResponse().statusCode < 500)) ? this.getString(R.string.massageErrorData) : this.getString(R.string.networkError);
        this.showError(message);
    }

    @Override
    public void onCardReceived(Card value) {
        // Ends the flow after the verify stage, reporting RESULT_OK with no extras.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                // 1001 is the date picker and 1002 the time picker, both started from click
                // handlers in onCreate with the current value in ParamsDataIntent. A cancelled
                // pick changes nothing.
                if (requestCode == 1001) {
                    selectedDate = (ChosenDate) data.getSerializableExtra("ParamsDataIntent");
                    this.dateView.setText(this.formatDate(selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDay()));
                } else if (requestCode == 1002) {
                    selectedTime = data.getExtras().getString("ParamsDataIntent");
                    this.timeView.setText(this.selectedTime);
                }
            } catch (Exception ex) {
            }
        }
        // super runs for every request code, including ones not handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposits_add_layout);
        this.initBaseLayout();

        // Starts from the stored selected account; the sign requirement callback below may replace
        // it after refreshing the account list.
        selectedBank = new AppSettingsStore(this).getSelected();

        imageView = (ImageView) findViewById(R.id.image_view);

        this.amountWordView = (TextViewSpecial) findViewById(R.id.amount_word);
        this.bankView = (TextViewSpecial) findViewById(R.id.bank_id);
        this.dateView = (TextViewSpecialPersianNumber) findViewById(R.id.date);
        this.timeView = (TextViewSpecialPersianNumber) findViewById(R.id.time);
        this.amountInput = (EditTextSpecialPrice) findViewById(R.id.amount);
        this.amountInput.setDotActive(false);
        this.descriptionInput = (EditTextSpecial) findViewById(R.id.description);

        (findViewById(R.id.login)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitDeposit();
            }
        });

        (findViewById(R.id.image_layout)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    pickImage();
                } catch (Exception ex) {
                }
            }
        });

        (findViewById(R.id.bank_layout)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    openBankList();
                } catch (Exception ex) {
                }
            }
        });

        (findViewById(R.id.file_layout)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    pickFile();
                } catch (Exception ex) {
                }
            }
        });

        (findViewById(R.id.more)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    LinearLayout moreItems = ((LinearLayout) findViewById(R.id.more_items));
                    if (moreItems.getVisibility() == View.GONE)
                        moreItems.setVisibility(View.VISIBLE);
                    else
                        moreItems.setVisibility(View.GONE);
                } catch (Exception ex) {
                }
            }
        });

        // Fills selectedDate and selectedTime before the click handlers that pass them to the
        // pickers are set.
        this.initDateAndTime();
        this.dateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(AddDepositsActivity.this, ChooseDateActivity.class);
                    intent.putExtra("ParamsDataIntent", selectedDate);
                    startActivityForResult(intent, 1001);
                } catch (Exception ex) {
                }
            }
        });

        this.timeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(AddDepositsActivity.this, TimeChoiceActivity.class);
                    intent.putExtra("ParamsDataIntent", selectedTime);
                    startActivityForResult(intent, 1002);
                } catch (Exception ex) {
                }
            }
        });

        (findViewById(R.id.file_remove)).setOnClickListener(new View.OnClickListener() {

            // Looked up once when the listener object is created, then reused on every click.
            ImageView fileDeleteView = (ImageView) findViewById(R.id.file_remove);

            public void onClick(View v) {
                try {
                    // With the URI cleared, the next submit in Upload mode skips the upload and
                    // sends without a file; the icon returns to ic_card_info.
                    fileUri = null;
                    fileDeleteView.setImageResource(R.drawable.ic_card_info);

                    TextViewSpecial fileUriMessage = (TextViewSpecial) findViewById(R.id.file);
                    fileUriMessage.setText("");
                } catch (Exception ex) {
                }
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    try {
                        // Shows the amount in words followed by a fixed unit suffix; a conversion
                        // failure hides the words, as does an empty field.
                        amountWordView.setText("(" + NumberToWords.toWords(DigitConverter.normalizeDigits(String.valueOf(s))).trim() + " \u0631\u06cc\u0627\u0644 )");
                        amountWordView.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        amountWordView.setVisibility(View.GONE);
                    }


                } else {
                    amountWordView.setVisibility(View.GONE);
                }
            }
        });

        // Reads the current date and time again, then fills the bank label from selectedBank.
        this.initDateAndTime();
        this.updateBankLabel();

        try {
            new SignRequirementRequester().init(this, new SignRequirementRequester.SignRequirementCallback() {
                @Override
                public void onSignRequirementReceived(ValueContainer value) {
                    try {
                        // Saves the freshly fetched account list, then re-reads the selected
                        // account so the label matches the stored list.
                        new AppSettingsStore(AddDepositsActivity.this).saveBankAccounts(value.getValue().getBankAccountResult().getBankAccountList());
                        selectedBank = new AppSettingsStore(AddDepositsActivity.this).getSelected();
                        updateBankLabel();
                    } catch (Exception ex) {
                    }
                }

                // Errors are ignored; the account loaded at start stays in place.
                @Override
                public void onError(ApiError error) {
                }
            });
        } catch (Exception ex) {
        }

        try {

            Prefs prefs = new Prefs();
            String shareReceived = prefs.getString(this.getApplicationContext(), "keySharedImageByUserToType");
            // A value of 2 under the type key marks a shared Base64 image for this screen; it is
            // decoded into receiptBitmap and shown.
            if (shareReceived.equalsIgnoreCase("2")) {
                String imageEncodedString = prefs.getString(this.getApplicationContext(), "keySharedImageByUserToApp");
                if (!imageEncodedString.equalsIgnoreCase("")) {
                    byte[] b64Array = Base64.decode(imageEncodedString, Base64.DEFAULT);
                    receiptBitmap = BitmapFactory.decodeByteArray(b64Array, 0, b64Array.length);
                    imageView.setImageBitmap(receiptBitmap);
                }

            }

            // Both keys are cleared whatever was found, so a shared image is picked up by one
            // opening of this screen only.
            new Prefs().putString(this.getApplicationContext(), "keySharedImageByUserToApp", "");
            new Prefs().putString(this.getApplicationContext(), "keySharedImageByUserToType", "");

        } catch (Exception ex) {
        }

    }

    @Override
    public void onDepositDetails(DepositDetails details) {
        // The accepted deposit moves the flow to Verify and runs submitDeposit at once, starting
        // the code request without another tap.
        this.submitMode = DepositAction.Verify;
        verification = details;
        submitDeposit();
    }
}
