package deposit;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bravotro.base.contorller.AppController;
import com.bravotro.base.error.ApiError;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.http.headers.NativeStrings;
import app.session.BaseView;
import session.AppSession;

/**
 * Sends a new deposit (POST gr, value = {"trackingCode"} for the verify step).
 * A missing token, or the first failure other than HTTP 400, refreshes the token and sends again.
 */
public class DepositSender extends AppSession {

    private Context context;
    private SendCallback listener;
    private boolean retryEnabled = true;
    private String date;
    private String time;
    private String price;
    private String description;
    private String image;
    private String file;
    private String bankAccountId;

    public interface SendCallback extends BaseView {
        void onDepositDetails(DepositDetails details);
    }

    public void send(Context context, SendCallback listener, String date, String time, String price, String description, String image, String file, String bankAccountId) {
        this.retryEnabled = true;
        this.context = context;
        this.listener = listener;
        this.date = date;
        this.time = time;
        this.price = price;
        this.description = description;
        this.image = image;
        this.file = file;
        this.bankAccountId = bankAccountId;
        sendRequest();
    }

    @Override
    public void retry() {
        try {
            sendRequest();
        } catch (Exception ex) {
        }
    }

    private void sendRequest() {
        if (AppSession.tokenHolder.getToken().isEmpty()) {
            refreshToken(context, listener);
            return;
        }
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("Date", date);
        body.put("Time", time);
        body.put("Price", price);
        body.put("Description", description);
        body.put("Image", image);
        body.put("File", file);
        body.put("BankAccountId", bankAccountId);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                new NativeStrings().getGrUrl(context), new JSONObject(body),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only errorCode "0" counts as success.
                            String errorCode = response.getString("errorCode");
                            if (errorCode.equalsIgnoreCase("0")) {
                                String value = response.getJSONObject("response").getJSONObject("value").toString();
                                listener.onDepositDetails(new Gson().fromJson(value, DepositDetails.class));
                            } else {
                                listener.onError(new ApiError(response.optString("message"), errorCode));
                            }
                        } catch (Exception ex) {
                            listener.onError(new ApiError(ex.toString()));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // HTTP 400 (bad data) goes to the listener; no response or another status
                        // >= 400 refreshes the token once, then retry() sends again.
                        if (retryEnabled && (error.networkResponse == null || error.networkResponse.statusCode > 400)) {
                            retryEnabled = false;
                            refreshToken(context, listener);
                        } else {
                            listener.onError(ApiError.from(error));
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + AppSession.tokenHolder.getToken());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request);
    }
}
