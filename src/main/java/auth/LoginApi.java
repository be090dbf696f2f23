/*
 * Logs in by posting the stored user name, password and mobile as JSON to the URL from
 * NativeStrings through the app's Volley queue. Gson parses the reply into LoginResponse. A
 * successful reply hands its token to the callback. A failure flag, a parse exception or a network
 * error each reach onError as an ApiError.
 */
package auth;

import android.content.Context;

import app.http.headers.NativeStrings;

import com.bravotro.base.contorller.AppController;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import com.bravotro.base.error.ApiError;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.DefaultRetryPolicy;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.JsonObjectRequest;

import session.AppSession;
import session.LoadingIndicator;

public class LoginApi extends AppSession {

    @Override
    public void retry() {
    }

    public void login(final Context context, final LoginCallback callback) throws JSONException {
        LoadingIndicator.show();
        JSONObject json = new JSONObject();
        json.put("UserName", getUserName(context));
        json.put("Password", getPassword(context));
        json.put("Mobile", getMobile(context));

        String urlBase = (new NativeStrings()).getGmUrl(context);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, urlBase, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<LoginResponse>() {
                            }.getType();
                            // Any exception thrown while parsing or inside getAuthToken is caught
                            // below and reported with its toString text.
                            LoginResponse loginResponse = gson.fromJson(response.toString(), type);
                            if (loginResponse.isSuccess()) {
                                callback.onSuccess(loginResponse.getAuthToken());
                            } else {
                                // A reply whose success flag is false becomes an ApiError carrying
                                // the server message and the code -1.
                                callback.onError(new ApiError(loginResponse.getMessage(), "-1"));
                            }
                        } catch (Exception ex) {
                            callback.onError(new ApiError(ex.toString()));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley failures such as timeouts and HTTP errors are converted by ApiError.from.
                callback.onError(ApiError.from(error));
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's base implementation returns an immutable empty map, so it is swapped
                // for a HashMap before Content-Type is added.
                Map<String, String> params = super.getHeaders();
                if (params == null || params.equals(Collections.emptyMap())) {
                    params = new HashMap<>();
                }
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        // With a 30000 ms timeout, one retry and multiplier 1, Volley doubles the timeout for the
        // retry: 30 s for the first try, then 60 s.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));

        request.setShouldCache(false);

        AppController.getInstance().addToRequestQueue(request);
    }
}
