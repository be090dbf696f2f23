/*
 * Sends an authorized GET carrying a code to a URL from NativeStrings, parses the JSON reply with
 * Gson into ApiResponse, and reports either a card or an ApiError to the listener. start stores
 * the context, listener and code in fields that sendRequest and retry reuse, so start must run
 * before either of them. With an empty token, or on the first failing response after start,
 * control goes to refreshToken from AppSession instead of onError. retry sends the same request
 * again with the stored fields.
 */
package app.card;

import android.content.Context;

import com.bravotro.base.contorller.AppController;

import app.http.headers.NativeStrings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.model.Card;
import com.bravotro.base.error.ApiError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import session.AppSession;
import app.session.BaseView;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResendCodeRequest extends AppSession {

    private Context context;
    public ResendCodeListener listener;
    /**
     * Cleared by the first fallback to refreshToken, so a second failing response after the same
     * start goes to onError rather than refreshing again.
     */
    private boolean retryEnabled = true;
    private String code;

    public interface ResendCodeListener extends BaseView {
        public void onCardReceived(Card card);
    }

    /**
     * Each start re-enables retry, so every call allows one fallback to refreshToken on a
     * failed response.
     */
    public void start(Context context,
                      ResendCodeListener listener,
                      String promissoryNumber) {
        this.retryEnabled = true;
        this.listener = listener;
        this.context = context;
        this.code = promissoryNumber;
        sendRequest();
    }

    @Override
    public void retry() {
        // Any exception thrown while building or queuing the request is caught and dropped here;
        // network and parse outcomes still arrive through the Volley callbacks below.
        try {
            sendRequest();
        } catch (Exception ex) {

        }
    }

    public void sendRequest() {
        // getToken must not return null. With an empty token nothing is sent, and the listener
        // goes to refreshToken instead.
        if (AppSession.tokenHolder.getToken().isEmpty()) {
            // no token
            refreshToken(context, listener);
            return;
        }

        // The code travels only as the query parameter appended after "?code=".
        JsonObjectRequest rest = new JsonObjectRequest(
                Request.Method.GET,
                (new NativeStrings()).getGsUrl(context) + "?code=" + code,
                new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // success
                        try {
                            Gson gsonParser = new Gson();
                            Type type = new TypeToken<ApiResponse>() {
                            }.getType();
                            ApiResponse apiResponse = gsonParser.fromJson(response.toString(), type);
                            // An errorCode of "0", compared ignoring case, means success; any
                            // other code becomes an ApiError with the server's message and code,
                            // and a null errorCode throws into the catch below.
                            if (apiResponse.getErrorCode().equalsIgnoreCase("0")) {
                                listener.onCardReceived(apiResponse.getCard());
                            } else {
                                listener.onError(new ApiError(apiResponse.getMessage(), apiResponse.getErrorCode()));
                            }
                        } catch (Exception ex) {
                            // Catches parse errors and also exceptions thrown by the listener's
                            // own onCardReceived, reporting them by the exception's text.
                            listener.onError(new ApiError(ex.toString()));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        try {
                            // A 400 status is reported at once and never takes the token fallback.
                            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 400) {
                                listener.onError(ApiError.from(error));
                                return;
                            }
                            // A null error, a missing network response or a status >= 400 takes
                            // the fallback only while retryEnabled is true.
                            if (retryEnabled && (error == null || error.networkResponse == null || error.networkResponse.statusCode >= 400)) {
                                // Cleared before calling refreshToken so the flag is already off
                                // if the refreshed attempt fails too.
                                retryEnabled = false;
                                refreshToken(context, listener);
                            } else {
                                listener.onError(ApiError.from(error));
                            }
                        } catch (Exception ex) {
                            listener.onError(ApiError.from(error));
                        }
                    }

                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> headerMap = super.getHeaders();
                // Volley's base Request returns an empty, immutable map by default, so a fresh
                // HashMap takes its place before the puts below.
                if (headerMap == null || headerMap.equals(Collections.emptyMap())) {
                    headerMap = new HashMap<String, String>();
                }
                headerMap.put("Accept", "application/json");
                headerMap.put("Content-Type", "application/json");
                // The token is read when Volley builds the headers, so a token refreshed between
                // creation and sending is the one used.
                headerMap.put("Authorization", "Bearer " + AppSession.tokenHolder.getToken());
                return headerMap;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        // Thirty-second timeout with one Volley retry and backoff multiplier 1, so the retry's
        // timeout doubles to 60 seconds.
        int socketTimeout = 30000;
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                1,
                1f);
        rest.setRetryPolicy(retryPolicy);
        // Caching is off so every send reaches the server.
        rest.setShouldCache(false);
        // Only queues the request; the callbacks above run when Volley delivers a response or an
        // error.
        AppController.getInstance().addToRequestQueue(rest);
    }
}
