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
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.http.headers.NativeStrings;
import app.session.BaseView;
import session.AppSession;

/**
 * Loads the detail of one deposit or withdrawal request (GET gp?code=, value = list of details).
 * A missing token, or the first failure other than HTTP 400, refreshes the token and sends again.
 */
public class DepositLoader extends AppSession {

    private Context context;
    private DepositLoaderCallback listener;
    private boolean retryEnabled = true;
    private String code;

    public interface DepositLoaderCallback extends BaseView {
        void onDepositsLoaded(List<DepositDetail> details);
    }

    public void load(Context context, DepositLoaderCallback listener, String code) {
        this.retryEnabled = true;
        this.context = context;
        this.listener = listener;
        this.code = code;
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
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                new NativeStrings().getGpUrl(context) + "?code=" + code, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only errorCode "0" counts as success.
                            String errorCode = response.getString("errorCode");
                            if (errorCode.equalsIgnoreCase("0")) {
                                String value = response.getJSONObject("response").getJSONArray("value").toString();
                                listener.onDepositsLoaded(new Gson().<List<DepositDetail>>fromJson(value, new TypeToken<List<DepositDetail>>() {
                                }.getType()));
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
