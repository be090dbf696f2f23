/*
 * Sends the login POST through the Volley queue and reports the result to a LoginListener. login()
 * stores the context, listener and JSON body, resets firstAttempt and sends the request.
 * sendLoginRequest and retry both resend from those stored fields, so login must run first. A
 * reply with errorCode "0" saves the token on AppSession.tokenHolder before onLoginSuccess runs.
 * Failures other than HTTP 400 on the first attempt go to refreshToken once, and any later failure
 * is reported.
 */
package app.login;

import android.content.Context;
import android.os.Build;

import app.http.headers.NativeStrings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravotro.base.contorller.AppController;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.bravotro.base.error.ApiError;

import com.android.volley.toolbox.JsonObjectRequest;

import session.AppSession;
import app.session.BaseView;

public class LoginRequest extends AppSession {
    private Context context;
    private JSONObject requestBody;
    public LoginListener listener;
    /**
     * Allows one refreshToken call per login. It is reset in login() and cleared before the
     * refresh.
     */
    private boolean firstAttempt = true;

    @Override
    public void retry() {
        try {
            sendLoginRequest();
        } catch (Exception e) {
        }
    }

    public interface LoginListener extends BaseView {
        void onLoginSuccess(AccountData accountData);
    }


    public void sendLoginRequest() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, new NativeStrings().getGxUrl(context), requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ApiResponse>() {
                            }.getType();
                            ApiResponse apiResponse = gson.fromJson(response.toString(), type);
                            // If errorCode is missing, the call throws and the catch below reports
                            // the exception text as the error.
                            if (apiResponse.getErrorCode().equalsIgnoreCase("0")) {
                                // The token is stored before onLoginSuccess, so work that the
                                // listener starts already sees it.
                                AppSession.tokenHolder.setToken(apiResponse.getResponse().getValue().getToken());
                                listener.onLoginSuccess(apiResponse.getResponse().getValue());
                            } else {
                                listener.onError(new ApiError(apiResponse.getMessage(), apiResponse.getErrorCode()));
                            }
                        } catch (Exception e) {
                            listener.onError(new ApiError(e.toString()));

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        try {
                            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 400) {
                                String errorString = "";
                                if (error.networkResponse.data != null) {
                                    // Below KitKat, errorString stays empty and the error is
                                    // reported with no server text.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        errorString = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                                    }
                                }
                                listener.onError(new ApiError(errorString, "-1"));
                            } else if (error != null && (error.networkResponse != null && error.networkResponse.statusCode <= 400 || !firstAttempt)) {
                                listener.onError(ApiError.from(error));
                            } else {
                                // Cleared before refreshToken, so a failure after the refresh
                                // can't start another one.
                                firstAttempt = false;
                                refreshToken(context, listener);
                            }
                        } catch (Exception e) {
                            listener.onError(ApiError.from(error));

                        }
                    }
                }) {

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> headerList = super.getHeaders();
                // Volley's default headers are an immutable empty map, so a new HashMap is used
                // and the puts below can succeed.
                if (headerList == null || headerList.equals(Collections.emptyMap())) {
                    headerList = new HashMap<>();
                }
                headerList.put("Accept", "application/json");
                headerList.put("Content-Type", "application/json");
                return headerList;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        // Uses a 30-second timeout and one automatic retry. A backoff multiplier of 1 keeps the
        // retry at 30 seconds too.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        // Caching is off, so each login reaches the server.
        jsonObjectRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public void login(Context context, LoginListener listener, String code, int loginType) throws JSONException {
        firstAttempt = true;
        this.listener = listener;
        this.context = context;
        // Built field by field so that the values are escaped.
        requestBody = new JSONObject();
        requestBody.put("LoginType", loginType);
        // String.valueOf turns a null code into the text "null", so the field is never absent.
        requestBody.put("Code", String.valueOf(code));
        requestBody.put("UserName", String.valueOf(getUserName(context)));
        requestBody.put("Password", String.valueOf(getPassword(context)));
        requestBody.put("Mobile", String.valueOf(getMobile(context)));
        sendLoginRequest();

    }
}
