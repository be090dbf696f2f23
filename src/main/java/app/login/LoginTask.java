/*
 * Builds a JSON login request from stored credentials, posts it through Volley and turns the reply
 * into a LoginCallback result. login stores the context and callback, calls LoadingIndicator.show,
 * fills requestBody and sends it. retry resends that same body, so login must have run first. The
 * response listener parses the body with Gson into LoginResponse and reports onSuccess for error
 * code "0" and onError otherwise. Transport errors reach onError through the error listener.
 */
package app.login;

import android.content.Context;

import app.http.headers.NativeStrings;

import session.AppSession;
import app.session.BaseView;
import session.LoadingIndicator;

import com.bravotro.base.contorller.AppController;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

import com.android.volley.Request;
import com.android.volley.Response;
import com.bravotro.base.error.ApiError;

import com.android.volley.toolbox.JsonObjectRequest;

import com.google.gson.reflect.TypeToken;

public class LoginTask extends AppSession {
    /**
     * context, callback and requestBody are set by login and read again on every send, including
     * retry.
     */
    private Context context;
    public LoginCallback callback;
    private JSONObject requestBody;



    @Override
    public void retry() {
        try {
            sendLoginRequest();
        } catch (Exception e) {
        }
    }

    public void sendLoginRequest() {
        Request<JSONObject> request = new JsonObjectRequest(
                Request.Method.POST,
                new NativeStrings().getGwUrl(context),
                requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<LoginResponse>() {
                            }.getType();
                            LoginResponse loginResponse = gson.fromJson(response.toString(),
                                    type);
                            // Error code "0", compared ignoring case, means success. If errorCode
                            // is absent, getErrorCode returns null and the call throws, which ends
                            // in the catch below; so does a missing response object once getValue
                            // reads it.
                            if (loginResponse.getErrorCode().equalsIgnoreCase("0")) {
                                callback.onSuccess(loginResponse.getValue());
                            } else {
                                callback.onError(new ApiError(loginResponse.getMessage(), loginResponse.getErrorCode()));
                            }
                        } catch (Exception ex) {
                            // Parse failures and exceptions thrown from the callback are both
                            // reported here, with the exception text as the only ApiError
                            // argument.
                            callback.onError(new ApiError(ex.toString()));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        try {
                            // HTTP 400 is reported as a fixed login failure.
                            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 400) {
                                callback.onError(new ApiError("0", "-1"));
                            } else {
                                // Other statuses, timeouts and connection failures are handed to
                                // ApiError.from.
                                callback.onError(ApiError.from(error));
                            }
                        } catch (Exception e) {
                            // If building the 400 result throws, the error still reaches onError
                            // through ApiError.from.
                            callback.onError(ApiError.from(error));
                        }
                    }
                }) {

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                // The base map can be an immutable empty map, so a fresh HashMap replaces it
                // before headers are written; a non-empty map from super is written into directly.
                Map<String, String> headers = super.getHeaders();
                if (headers == null || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<String, String>();
                }

                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        // 30 000 ms timeout and one retry; a backoff multiplier of 1 keeps the retry's timeout at
        // 30 000 ms as well.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 1, 1f));
        // Login replies are never served from Volley's cache, so each send reaches the server.
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request);
    }

    public void login(Context context, LoginCallback callback, int loginType)
            throws JSONException {
        // context and callback must be stored before sendLoginRequest, because the request URL and
        // both listeners read them.
        this.callback = callback;
        this.context = context;

        LoadingIndicator.show();
        requestBody = new JSONObject();
        // LoginType goes in as a JSON number; the other three fields are sent as strings through
        // String.valueOf.
        requestBody.put("LoginType", loginType);
        requestBody.put("UserName", String.valueOf(getUserName(context)));
        requestBody.put("Password", String.valueOf(getPassword(context)));
        requestBody.put("Mobile", String.valueOf(getMobile(context)));

        sendLoginRequest();
    }

    /**
     * onError, used for every failure, is inherited from BaseView. onSuccess receives the parsed
     * ResultCode, which is null when the reply has no value object.
     */
    public interface LoginCallback extends BaseView {
        void onSuccess(ResultCode code);
    }
}
