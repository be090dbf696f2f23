package session;

import android.content.Context;

import app.session.BaseView;

import auth.AuthToken;
import auth.LoginApi;
import auth.LoginCallback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bravotro.app.prefs.Prefs;
import com.bravotro.base.contorller.AppController;
import com.bravotro.base.error.ApiError;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every request class: holds the session token and renews it by logging in again with
 * the stored user name, password and mobile.
 */
public abstract class AppSession {

    public static AuthToken tokenHolder = new AuthToken("");

    /**
     * Receives the answer's response.value as text: a JSON string as the string itself, an object
     * or array as its JSON, null when there is none.
     */
    public interface ValueHandler {
        void onValue(String value) throws Exception;
    }

    /**
     * Set by each send(); the first failure other than HTTP 400 clears it and refreshes the token.
     */
    private boolean retryAllowed = true;

    /**
     * The last send(), which retry() sends again.
     */
    private Runnable lastCall;

    /**
     * Sends the last request again; called once after the token was renewed. The classes that
     * build their own request override it.
     */
    public void retry() {
        lastCall.run();
    }

    /**
     * Logs in again (auth.LoginApi), keeps the new token and calls retry(). A failed renewal is
     * passed to view.onError.
     */
    protected void refreshToken(Context context, final BaseView view) {
        try {
            new LoginApi().login(context, new LoginCallback() {
                @Override
                public void onSuccess(AuthToken token) {
                    LoadingIndicator.hide();
                    if (token == null || token.getToken() == null || token.getToken().isEmpty()) {
                        view.onError(new ApiError("no token"));
                        return;
                    }
                    tokenHolder.setToken(token.getToken());
                    retry();
                }

                @Override
                public void onError(ApiError error) {
                    LoadingIndicator.hide();
                    view.onError(error);
                }
            });
        } catch (Exception e) {
            view.onError(new ApiError(e.toString()));
        }
    }

    /**
     * Sends one call with the session token (body null for GET, else sent as is). errorCode "0"
     * hands response.value to handler; another code reaches listener.onError with the server's
     * message. An empty token, or the first failure other than HTTP 400, refreshes the token and
     * retry() sends again; a later failure, or a 400, reaches listener.onError.
     */
    protected void send(final Context context, final BaseView listener, final int method, final String url, final String body, final ValueHandler handler) {
        retryAllowed = true;
        lastCall = new Runnable() {
            @Override
            public void run() {
                sendNow(context, listener, method, url, body, handler);
            }
        };
        lastCall.run();
    }

    private void sendNow(final Context context, final BaseView listener, int method, String url, final String body, final ValueHandler handler) {
        if (tokenHolder.getToken().isEmpty()) {
            refreshToken(context, listener);
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(method, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only errorCode "0" counts as success.
                            String errorCode = response.getString("errorCode");
                            if (errorCode.equalsIgnoreCase("0")) {
                                JSONObject wrapper = response.optJSONObject("response");
                                Object value = wrapper == null ? null : wrapper.opt("value");
                                handler.onValue(value == null || value == JSONObject.NULL ? null : value.toString());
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
                        if (retryAllowed && (error.networkResponse == null || error.networkResponse.statusCode > 400)) {
                            retryAllowed = false;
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
                headers.put("Authorization", "Bearer " + tokenHolder.getToken());
                return headers;
            }

            @Override
            public byte[] getBody() {
                return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request);
    }

    protected String getUserName(Context context) {
        return new Prefs().getString(context, "keyUserName");
    }

    protected String getPassword(Context context) {
        return new Prefs().getString(context, "keyPassword");
    }

    protected String getMobile(Context context) {
        return new Prefs().getString(context, "keyMobile");
    }
}
