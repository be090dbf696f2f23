/*
 * Shows the details of one deposit and lets the user open or download its attached files. onCreate
 * reads a DepositParams from the launching intent and calls loadDeposit, which shows the loading
 * indicator and asks DepositLoader to fetch that deposit's id with this activity as the callback.
 * onDepositsLoaded fills the layout from the first returned detail, hides rows whose values are
 * empty, decodes an inline Base64 image and wires click handlers for the attached files. Every
 * file URL passes through withAccessToken before it is opened or downloaded. onError shows a
 * message and closes the screen, and onRetry repeats the load.
 */
package com.bravotro.app.Deposits;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravotro.base.View.TextViewSpecialPersianNumber;
import com.bravotro.gharzolhasaneh.android.R;

import java.net.URLDecoder;
import java.util.List;

import app.util.PriceFormatter;

import model.DepositParams;

import deposit.DepositDetail;
import deposit.DepositLoader;

import com.bravotro.base.error.ApiError;
import download.FileDownloader;
import com.bravotro.app.settings.AppSettingsStore;
import app.model.BankAccount;
import com.bravotro.base.activity.BaseActivity;
import core.PermissionCallback;
import session.AppSession;
import com.bravotro.base.helper.RetryCallback;

public class ViewDepositsActivity extends BaseActivity implements RetryCallback, DepositLoader.DepositLoaderCallback {


    /**
     * Set in onCreate from the intent extra before the first load; loadDeposit reads its id on
     * every load and retry, so a missing extra makes getId throw inside loadDeposit's try.
     */
    private DepositParams deposit;

    /**
     * Builds "bankName-accountNumber" for a stored account id, e.g. bank "X" with account "123"
     * gives "X-123"; any exception while looking it up or reading it gives the empty string, so
     * the bank text is left blank.
     */
    private String lookupBankAccount(String id) {
        try {
            BankAccount bank = new AppSettingsStore(this).getBankAccount(id);
            return bank.getBankName() + "-" + bank.getAccountNumber();
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Adds the session token as a query parameter only for the app's own server: a relative path
     * is prefixed with base_url and gets the token; an absolute URL gets the token only when its
     * host equals base_url's host, ignoring case; any other URL is returned unchanged. Example:
     * "/files/a.pdf" becomes base_url + "/files/a.pdf?access_token=" + token.
     */
    private String withAccessToken(String url) {
        String baseUrl = getResources().getString(R.string.base_url);
        String tokenParam = "?access_token=" + AppSession.tokenHolder.getToken();
        // The "http" prefix test matches both http and https URLs, so only scheme-less paths take
        // this branch.
        if (!url.startsWith("http"))
            return baseUrl + url + tokenParam;
        String host = Uri.parse(url).getHost();
        // A null host from a malformed absolute URL skips the token and falls through to the
        // unchanged URL.
        if (host != null && host.equalsIgnoreCase(Uri.parse(baseUrl).getHost()))
            return url + tokenParam;
        return url;
    }

    /**
     * The loading indicator is hidden at the end of onDepositsLoaded; onError closes the screen
     * instead.
     */
    private void loadDeposit() {
        try {
            showLoading();
            DepositLoader loader = new DepositLoader();
            // This activity is passed for both of the first two arguments; the outcome comes back
            // through the callback methods implemented below.
            loader.load(this, this, deposit.getId());

        } catch (Exception e) {

        }

    }

    /**
     * Starts one download with the transaction hint text, the fixed string "yaran", a file title
     * and an extension; only the start is reported to the user, and success, failure and any
     * exception while starting are silent.
     */
    private void downloadFile(String downloadUrl, String title, String ext) {
        try {
            FileDownloader fileDownloader = new FileDownloader();
            fileDownloader.download(getApplicationContext(), getString(R.string.string_transaction_hint), "yaran", title, ext, downloadUrl, new FileDownloader.DownloadListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onStart() {
                    showMessage(getString(R.string.messageStartDownload));
                }

                @Override
                public void onFailure() {

                }
            });
        } catch (Exception ex) {

        }

    }

    /**
     * Only the first element is shown; an empty list throws IndexOutOfBoundsException here, which
     * this method does not catch, and hideLoading is then not reached.
     */
    @Override
    public void onDepositsLoaded(final List<DepositDetail> details) {


        final DepositDetail detail = details.get(0);

        ((TextViewSpecialPersianNumber) findViewById(R.id.date_request)).setText(detail.getRequestDate() + " - " + detail.getRequestTime());
        ((TextViewSpecialPersianNumber) findViewById(R.id.date_do)).setText(detail.getDoDate() + " - " + detail.getDoTime());
        ((TextViewSpecialPersianNumber) findViewById(R.id.price)).setText(PriceFormatter.format(detail.getAmount()));

        ((TextViewSpecialPersianNumber) findViewById(R.id.state)).setText(detail.getStateTitle());

        // An empty optional field hides both its row and its separator line; the text is still set
        // afterwards, so the hidden view just holds the empty string. The getters are dereferenced
        // directly and so must not return null.
        if (detail.getDescription().isEmpty()) {
            findViewById(R.id.description_layout).setVisibility(View.GONE);
            findViewById(R.id.description_line).setVisibility(View.GONE);
        }
        ((TextViewSpecialPersianNumber) findViewById(R.id.description)).setText(detail.getDescription());
        ((TextViewSpecialPersianNumber) findViewById(R.id.code)).setText(detail.getCode());
        ((TextViewSpecialPersianNumber) findViewById(R.id.transaction_type)).setText(detail.getTransactionType());

        if (detail.getEditDescription().isEmpty()) {
            findViewById(R.id.edit_description_layout).setVisibility(View.GONE);
            findViewById(R.id.edit_description_line).setVisibility(View.GONE);
        }
        ((TextViewSpecialPersianNumber) findViewById(R.id.edit_description)).setText(detail.getEditDescription());

        if (detail.getTransactionBank().isEmpty()) {
            findViewById(R.id.transaction_bank_layout).setVisibility(View.GONE);
            findViewById(R.id.transaction_bank_line).setVisibility(View.GONE);
        }
        ((TextViewSpecialPersianNumber) findViewById(R.id.transaction_bank)).setText(lookupBankAccount(detail.getTransactionBank()));
        // The transaction-done row and its line are hidden on every load, whatever the detail
        // holds.
        findViewById(R.id.transaction_done_layout).setVisibility(View.GONE);
        findViewById(R.id.transaction_done_line).setVisibility(View.GONE);
        if (detail.getImage().isEmpty()) {
            findViewById(R.id.image_layout).setVisibility(View.GONE);
            findViewById(R.id.image_line).setVisibility(View.GONE);
        } else {
            try {
                String base64String = detail.getImage();
                // Strip a data-URI prefix before the comma, if present
                if (base64String.indexOf(",") > 5)
                    base64String = base64String.replace(base64String.substring(0, base64String.indexOf(",") + 1), "");


                // Example: for "data:image/png;base64,AAAA" the comma is at index 21, so the first
                // 22 characters are removed and only "AAAA" is decoded. Invalid Base64 throws and
                // is caught, leaving the image row visible but empty.
                byte[] encodeByte = Base64.decode(base64String, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                ((ImageView) findViewById(R.id.image_view)).setImageBitmap(bitmap);
            } catch (Exception ex) {

            }
        }

        if (detail.getFileUrl().isEmpty()) {
            findViewById(R.id.file_layout).setVisibility(View.GONE);
            findViewById(R.id.file_line).setVisibility(View.GONE);
        } else {
            try {
                // The whole file row is the click target. The stored URL is URL-decoded before the
                // token is added, then opened with ACTION_VIEW so whichever app handles the URI
                // shows it; if no app can, the exception is ignored.
                findViewById(R.id.file_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String url = withAccessToken(URLDecoder.decode(detail.getFileUrl(), "UTF-8"));

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } catch (Exception ex) {

                        }
                    }
                });
            } catch (Exception ex) {

            }
        }

        if (detail.getResponseFileUrl().isEmpty()) {
            findViewById(R.id.response_file_layout).setVisibility(View.GONE);
            findViewById(R.id.response_file_line).setVisibility(View.GONE);
        } else {
            try {
                // The response file has separate show and download buttons; show works the same
                // way as the main file row above.
                findViewById(R.id.file_show).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String url = withAccessToken(URLDecoder.decode(detail.getResponseFileUrl(), "UTF-8"));

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        } catch (Exception ex) {

                        }
                    }
                });
            } catch (Exception ex) {

            }
            try {
                findViewById(R.id.file_download).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        try {
                            // The extension is taken from the decoded URL before the token is
                            // appended, so the "?access_token=" suffix does not end up in it; e.g.
                            // ".../r/report.pdf" gives "pdf".
                            String url = URLDecoder.decode(detail.getResponseFileUrl(), "UTF-8");

                            String[] parts = url.split("\\.");
                            final String ext = parts[parts.length - 1];
                            // The downloaded file is named after the deposit code.
                            final String title = detail.getCode();
                            final String downloadUrl = withAccessToken(url);

                            // The download starts only if the storage write permission is granted;
                            // a refusal does nothing.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
                                @Override
                                public void onResult(boolean allow) {
                                    if (allow) {
                                        downloadFile(downloadUrl, title, ext);
                                    }
                                }
                            });
                        } catch (Exception ex) {

                        }

                    }
                });
            } catch (Exception ex) {

            }
        }


        // The list section is made visible only when there is at least one response file; each
        // file gets its own inflated row with a caption, a show button and a download button.
        if (detail.getResponseFiles() != null && detail.getResponseFiles().size() > 0) {
            findViewById(R.id.response_file_list_layout_main).setVisibility(View.VISIBLE);
            final LinearLayout container = (LinearLayout) findViewById(R.id.response_file_list_layout);
            LayoutInflater inflater = getLayoutInflater();
            View view;
            for (int i = 0; i < detail.getResponseFiles().size(); i++) {
                // Inflated without a parent; the row is attached by addView at the end of each
                // loop pass.
                view = inflater.inflate(R.layout.activity_document_files_row_layout, null, false);
                try {
                    ((TextViewSpecialPersianNumber) view.findViewById(R.id.file_download_caption)).setText(getString(R.string.image_action_number).replace("A", (i + 1) + ""));

                    // A final copy of the loop index is needed because the anonymous listeners
                    // capture it and i keeps changing. The button lookups go through the row view,
                    // so they find that row's buttons and not the single-file buttons with the
                    // same ids.
                    final int index = i;
                    view.findViewById(R.id.file_show).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String url = withAccessToken(URLDecoder.decode(detail.getResponseFiles().get(index), "UTF-8"));

                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(browserIntent);
                            } catch (Exception ex) {

                            }
                        }
                    });
                } catch (Exception ex) {

                }
                try {

                    final int index = i;
                    view.findViewById(R.id.file_download).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            try {
                                String url = URLDecoder.decode(detail.getResponseFiles().get(index), "UTF-8");

                                String[] parts = url.split("\\.");
                                final String ext = parts[parts.length - 1];
                                final String title = detail.getCode();
                                final String downloadUrl = withAccessToken(url);

                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
                                    @Override
                                    public void onResult(boolean allow) {
                                        if (allow) {
                                            // The title carries the 1-based row number, e.g. code
                                            // "D12" on the second row gives "D12-2", so files from
                                            // one deposit get distinct names.
                                            downloadFile(downloadUrl, title + "-" + (index + 1), ext);
                                        }
                                    }
                                });
                            } catch (Exception ex) {

                            }

                        }
                    });
                } catch (Exception ex) {

                }

                container.addView(view);
            }

            // Asks for the permission once and then starts one download per file in list order,
            // with the same title scheme as the row buttons; an exception on one URL ends the
            // loop, so the files after it are not started while earlier ones already are.
            try {
                findViewById(R.id.file_download_all).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
                                @Override
                                public void onResult(boolean allow) {
                                    if (allow) {
                                        try {

                                            for (int i = 0; i < detail.getResponseFiles().size(); i++) {
                                                String url = URLDecoder.decode(detail.getResponseFiles().get(i), "UTF-8");

                                                String[] parts = url.split("\\.");
                                                final String ext = parts[parts.length - 1];
                                                final String title = detail.getCode() + "-" + (i + 1);
                                                final String downloadUrl = withAccessToken(url);

                                                downloadFile(downloadUrl, title, ext);

                                            }
                                        } catch (Exception ex) {

                                        }
                                    }
                                }
                            });
                        } catch (Exception ex) {

                        }

                    }
                });
            } catch (Exception ex) {

            }


        } else {
            // With no response files the whole list section stays hidden.
            findViewById(R.id.response_file_list_layout_main).setVisibility(View.GONE);
        }
        // Reached only when nothing above threw outside its own try blocks.
        hideLoading();

    }


    /**
     * Shows the loading indicator again and refetches the same deposit id.
     */
    @Override
    public void onRetry() {
        loadDeposit();
    }

    /**
     * Message choice: a server-supplied message wins; otherwise any status from 400 to 499 gives
     * the data error and everything else, including no response at all, the network error.
     * Example: 404 gives massageErrorData, 500 gives networkError.
     */
    @Override
    public void onError(ApiError error) {
        String message;
        if (error.hasServerMessage())
            message = error.getMessage();
        else if ((error.getResponse() != null && error.getResponse().statusCode == 400) ||
                (error.getResponse() != null &&
                        error.getResponse().statusCode > 400 && error.getResponse().statusCode < 500))
            message = getString(R.string.massageErrorData);
        else
            message = getString(R.string.networkError);

        showError(message);
        // The screen closes 700 ms after the error is shown, posted through a Handler on the
        // calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 700);
    }

    /**
     * The layout must be set before loadDeposit, because onDepositsLoaded looks up its views by
     * id, and the extra must be read before the load, which uses its id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposits_view_layout);

        initBaseLayout();


        deposit = (DepositParams) this.getIntent().getSerializableExtra("ParamsDataIntent");

        loadDeposit();
    }
}
