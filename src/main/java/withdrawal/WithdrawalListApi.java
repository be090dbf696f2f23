package withdrawal;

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

import app.deposits.data.DepositRequest;
import app.http.headers.NativeStrings;
import app.session.BaseView;
import session.AppSession;

/**
 * Loads one page of withdrawal requests (GET go?PageSize=&PageNumber=, value = list of rows).
 * A missing token, or the first failure other than HTTP 400, refreshes the token and sends again.
 */
public class WithdrawalListApi extends AppSession {

    private Context context;
    private Listener listener;
    private boolean retryEnabled = true;
    private int pageSize;
    private int page;

    public interface Listener extends BaseView {
        void onItemsLoaded(List<DepositRequest> list);
    }

    public void load(Context context, Listener listener, int pageSize, int page) {
        this.retryEnabled = true;
        this.context = context;
        this.listener = listener;
        this.pageSize = pageSize;
        this.page = page;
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
                new NativeStrings().getGoUrl(context) + "?PageSize=" + pageSize + "&PageNumber=" + page, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only errorCode "0" counts as success.
                            String errorCode = response.getString("errorCode");
                            if (errorCode.equalsIgnoreCase("0")) {
                                String value = response.getJSONObject("response").getJSONArray("value").toString();
                                listener.onItemsLoaded(new Gson().<List<DepositRequest>>fromJson(value, new TypeToken<List<DepositRequest>>() {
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
