/*
 * Shows a single withdrawal record. onCreate reads the DepositParams extra and calls
 * requestWithdrawal, which shows the loading indicator and asks DepositLoader for the record by
 * id, passing this activity as the callback. onDepositsLoaded fills the layout from the record,
 * hides rows whose data is empty, decodes inline Base64 images, and wires buttons that open or
 * download attached files through withAccessToken and downloadFile. onError shows a message and
 * closes the screen, and onRetry repeats the request.
 */
package com.bravotro.app.Withdrawals;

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

import com.bravotro.base.activity.BaseActivity;
import core.PermissionCallback;
import com.bravotro.base.helper.RetryCallback;
import deposit.DepositDetail;
import deposit.DepositLoader;
import download.FileDownloader;
import model.DepositParams;
import com.bravotro.base.error.ApiError;
import session.AppSession;
import app.util.PriceFormatter;

public class ViewWithdrawalsActivity extends BaseActivity implements
		RetryCallback, DepositLoader.DepositLoaderCallback {

	/**
	 * Set in onCreate from the "ParamsDataIntent" extra. Its id selects the record to load, so it
	 * must be assigned before requestWithdrawal runs.
	 */
	private DepositParams params;

	/**
	 * Any exception while starting the load is swallowed. onRetry calls this again to repeat the
	 * whole request.
	 */
	private void requestWithdrawal() {
		try {
			showLoading();
			(new DepositLoader()).load(this, this, params.getId());
		} catch (Exception ignore) {
		}
	}

	/**
	 * Hands the URL, file name and extension to FileDownloader together with the transaction hint
	 * string and the fixed "yaran" argument. Only onStart gives the user feedback. Success and
	 * failure produce nothing.
	 */
	private void downloadFile(String path, String filename, String fileExt) {
		try {
			FileDownloader fileDownloader = new FileDownloader();
			fileDownloader.download(getApplicationContext(),
					getString(R.string.string_transaction_hint),
					"yaran",
					filename,
					fileExt,
					path,
					new FileDownloader.DownloadListener() {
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
		} catch (Exception ignore) {
		}
	}

	private String withAccessToken(String path) {
		String baseUrl = getResources().getString(R.string.base_url);
		String url = path.startsWith("http") ? path : baseUrl + path;
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(baseUrl);
		if (target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
				&& target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
				&& target.getPort() == base.getPort()) {
			return url + "?access_token=" + AppSession.tokenHolder.getToken();
		}
		return url;
	}

	@Override
	public void onDepositsLoaded(List<DepositDetail> withdrawals) {
		// Only the first record is shown. An empty list throws here, and nothing in this method
		// catches it.
		final DepositDetail depositDetail = withdrawals.get(0);
		((TextViewSpecialPersianNumber) findViewById(R.id.date_request)).setText(depositDetail
				.getRequestDate() + " - " + depositDetail.getRequestTime());
		((TextViewSpecialPersianNumber) findViewById(R.id.date_do)).setText(depositDetail
				.getDoDate() + " - " + depositDetail.getDoTime());
		((TextViewSpecialPersianNumber) findViewById(R.id.price)).setText(PriceFormatter
				.format(depositDetail.getAmount()));
		((TextViewSpecialPersianNumber) findViewById(R.id.state)).setText(depositDetail
				.getStateTitle());
		// The same pattern applies to each optional field below: when the value is empty, both its
		// row and its separator line are hidden. The text is still set afterwards either way.
		if (depositDetail.getCardNumber().isEmpty()) {
			findViewById(R.id.cart_number_layout).setVisibility(View.GONE);
			findViewById(R.id.cart_number_line).setVisibility(View.GONE);
		}
		((TextViewSpecialPersianNumber) findViewById(R.id.cart_number))
				.setText(depositDetail.getCardNumber());
		((TextViewSpecialPersianNumber) findViewById(R.id.cart_name)).setText(depositDetail
				.getCardName());
		((TextViewSpecialPersianNumber) findViewById(R.id.bank)).setText(depositDetail
				.getBank());
		if (depositDetail.getShaba().isEmpty()) {
			findViewById(R.id.shaba_layout).setVisibility(View.GONE);
			findViewById(R.id.shaba_line).setVisibility(View.GONE);
		}
		((TextViewSpecialPersianNumber) findViewById(R.id.shaba)).setText(depositDetail
				.getShaba());
		if (depositDetail.getAccountNumber().isEmpty()) {
			findViewById(R.id.account_number_layout).setVisibility(View.GONE);
			findViewById(R.id.account_number_line).setVisibility(View.GONE);
		}
		((TextViewSpecialPersianNumber) findViewById(R.id.account_number))
				.setText(depositDetail.getAccountNumber());
		if (depositDetail.getDescription().isEmpty()) {
			findViewById(R.id.description_layout).setVisibility(View.GONE);
			findViewById(R.id.description_line).setVisibility(View.GONE);
		}
		((TextViewSpecialPersianNumber) findViewById(R.id.description))
				.setText(depositDetail.getDescription());
		((TextViewSpecialPersianNumber) findViewById(R.id.code)).setText(depositDetail
				.getCode());
		((TextViewSpecialPersianNumber) findViewById(R.id.transaction_type)).setText(depositDetail
				.getTransactionType());
		if (depositDetail.getEditDescription().isEmpty()) {
			findViewById(R.id.edit_description_layout).setVisibility(View.GONE);
			findViewById(R.id.edit_description_line).setVisibility(View.GONE);
		}
		((TextViewSpecialPersianNumber) findViewById(R.id.edit_description))
				.setText(depositDetail.getEditDescription());
		// The transaction-done row is hidden for every record, whatever its data.
		findViewById(R.id.transaction_done_layout).setVisibility(View.GONE);
		findViewById(R.id.transaction_done_line).setVisibility(View.GONE);
		if (depositDetail.getImage().isEmpty()) {
			findViewById(R.id.image_layout).setVisibility(View.GONE);
			findViewById(R.id.image_line).setVisibility(View.GONE);
		} else {
			try {
				String encodedImage = depositDetail.getImage();
				// strip a data URI prefix such as "data:image/png;base64,"
				if (encodedImage.indexOf(",") > 5) {
					// For "data:image/png;base64,iVBOR…" the comma is at index 21, so the first 22
					// characters are removed. replace drops every occurrence of that prefix, not
					// only the leading one. A comma at index 5 or earlier leaves the string as it
					// is.
					encodedImage = encodedImage.replace(encodedImage.substring(0, encodedImage.indexOf(",") + 1), "");
				}
				// A malformed Base64 string throws and is caught below, leaving the image row
				// visible but empty. BitmapFactory returns null for bytes it cannot decode, which
				// also leaves the view blank.
				byte[] decodedStringArray = Base64.decode(encodedImage, Base64.DEFAULT);
				Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedStringArray, 0, decodedStringArray.length);
				((ImageView) findViewById(R.id.image_view)).setImageBitmap(decodedByte);
			} catch (Exception e) {
			}
		}
		if (depositDetail.getFileUrl().isEmpty()) {
			findViewById(R.id.file_layout).setVisibility(View.GONE);
			findViewById(R.id.file_line).setVisibility(View.GONE);
		} else {
			try {
				// The stored URL is URL-decoded before the token is added. It is then opened with
				// ACTION_VIEW in whatever app handles it, and a failure such as having no handler
				// is ignored.
				findViewById(R.id.file_layout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							String path = withAccessToken(URLDecoder.decode(depositDetail.getFileUrl(), "UTF-8"));
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(path));
							startActivity(i);
						} catch (Exception ignore) {
						}
					}
				});
			} catch (Exception ignore) {
			}
		}
		// The signature image goes through the same prefix stripping and decoding as the image
		// above.
		if (depositDetail.getSignImage().isEmpty()) {
			findViewById(R.id.sign_image_layout).setVisibility(View.GONE);
			findViewById(R.id.sign_image_line).setVisibility(View.GONE);
		} else {
			try {
				String encodedImage = depositDetail.getSignImage();
				// strip a data URI prefix such as "data:image/png;base64,"
				if (encodedImage.indexOf(",") > 5) {
					encodedImage = encodedImage.replace(encodedImage.substring(0, encodedImage.indexOf(",") + 1), "");
				}
				byte[] decodedStringArray = Base64.decode(encodedImage, Base64.DEFAULT);
				Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedStringArray, 0, decodedStringArray.length);
				((ImageView) findViewById(R.id.sign_image_view)).setImageBitmap(decodedByte);
			} catch (Exception e) {
			}
		}
		if (depositDetail.getResponseFileUrl().isEmpty()) {
			findViewById(R.id.response_file_layout).setVisibility(View.GONE);
			findViewById(R.id.response_file_line).setVisibility(View.GONE);
		} else {
			try {
				// The single response file has two actions: file_show opens it in a viewer and
				// file_download saves it.
				findViewById(R.id.file_show).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							String path = withAccessToken(URLDecoder.decode(depositDetail.getResponseFileUrl(), "UTF-8"));
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(path));
							startActivity(i);
						} catch (Exception ignore) {
						}
					}
				});
			} catch (Exception ignore) {
			}
			try {
				findViewById(R.id.file_download).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							final String path = URLDecoder.decode(depositDetail.getResponseFileUrl(), "UTF-8");
							String[] split1 = path.split("\\.");
							final String extension = split1[split1.length - 1];
							final String caption = depositDetail.getCode();
							final String url = withAccessToken(path);
							// The download starts only after WRITE_EXTERNAL_STORAGE is granted,
							// and a denial does nothing. The saved file is named after the record
							// code.
							requestPermissions(
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									new PermissionCallback() {
										@Override
										public void onResult(boolean result) {
											if (result) {
												downloadFile(url, caption, extension);
											}
										}
									});
						} catch (Exception ignore) {
						}
					}
				});
			} catch (Exception ignore) {
			}
		}
		// A null or empty list hides the whole multi-file section.
		if (depositDetail.getResponseFiles() != null && depositDetail.getResponseFiles().size() > 0) {
			findViewById(R.id.response_file_list_layout_main).setVisibility(View.VISIBLE);
			LinearLayout linearLayout = findViewById(R.id.response_file_list_layout);
			LayoutInflater inflat = getLayoutInflater();
			View v;
			for (int i = 0; i < depositDetail.getResponseFiles().size(); i++) {
				// Each row is inflated without a parent and attached by addView at the end of the
				// loop.
				v = inflat.inflate(R.layout.activity_document_files_row_layout, null, false);
				// The caption replaces "A" in the string resource with the 1-based row number, so
				// the third row shows 3.
				try {
					((TextViewSpecialPersianNumber) v.findViewById(R.id.file_download_caption)).setText(getString(R.string.image_action_number).replace("A", (i + 1) + ""));
					// The copy keeps each listener bound to its own row's index.
					final int ii = i;
					v.findViewById(R.id.file_show).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								String path = withAccessToken(URLDecoder.decode(depositDetail.getResponseFiles().get(ii), "UTF-8"));
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(path));
								startActivity(i);
							} catch (Exception ignore) {
							}
						}
					});
				} catch (Exception ignore) {
				}
				try {
					final int ii = i;
					v.findViewById(R.id.file_download).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								final String path = URLDecoder.decode(depositDetail.getResponseFiles().get(ii), "UTF-8");
								String[] split1 = path.split("\\.");
								final String extension = split1[split1.length - 1];
								final String caption = depositDetail.getCode();
								final String url = withAccessToken(path);
								requestPermissions(
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										new PermissionCallback() {
											@Override
											public void onResult(boolean result) {
												if (result) {
													// The row number is appended to the code, so the
													// second file of record "R12" is saved as "R12-2".
													downloadFile(url, caption + "-" + (ii + 1), extension);
												}
											}
										});
							} catch (Exception ignore) {
							}
						}
					});
				} catch (Exception ignore) {
				}
				linearLayout.addView(v);
			}
			try {
				// Permission is requested once, then one download starts for each file. Because
				// the try block wraps the whole loop, an exception on one entry stops the entries
				// after it.
				findViewById(R.id.file_download_all).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							requestPermissions(
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									new PermissionCallback() {
										@Override
										public void onResult(boolean result) {
											if (result) {
												try {
													for (int i = 0; i < depositDetail.getResponseFiles().size(); i++) {
														final String path = URLDecoder.decode(depositDetail.getResponseFiles().get(i), "UTF-8");
														String[] split1 = path.split("\\.");
														final String extension = split1[split1.length - 1];
														final String caption = depositDetail.getCode();
														final String url = withAccessToken(path);
														downloadFile(url, caption + "-" + (i + 1), extension);
													}
												} catch (Exception ignore) {
												}
											}
										}
									});
						} catch (Exception ignore) {
						}
					}
				});
			} catch (Exception ignore) {
			}
		} else {
			findViewById(R.id.response_file_list_layout_main).setVisibility(View.GONE);
		}
		// This is reached only if nothing above throws outside the inner try blocks.
		hideLoading();
	}

	@Override
	public void onRetry() {
		requestWithdrawal();
	}

	@Override
	public void onError(ApiError apiError) {
		// A server message is used first. Status 400 and statuses 401–499 both give
		// massageErrorData. No response, or any other status such as 503, gives networkError. For
		// example, 404 gives the data error.
		String errorMessage = apiError.hasServerMessage() ? apiError.getMessage()
				: apiError.getResponse() != null && apiError.getResponse().statusCode == 400 ? getString(R.string.massageErrorData)
				: ((apiError.getResponse() != null && apiError.getResponse().statusCode > 400) && (apiError.getResponse() != null && apiError.getResponse().statusCode < 500)) ? getString(R.string.massageErrorData)
						: getString(R.string.networkError);
		showError(errorMessage);
		// The activity closes after 700 ms so the error stays visible briefly first. Handler()
		// posts to the looper of the thread that creates it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 700);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawals_view_layout);
		initBaseLayout();
		// If the extra is missing, params is null and the load call in requestWithdrawal throws
		// inside its swallowed try.
		this.params = (DepositParams) getIntent().getSerializableExtra("ParamsDataIntent");
		requestWithdrawal();
	}
}
