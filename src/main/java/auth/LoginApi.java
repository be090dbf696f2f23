package auth;

import android.content.Context;

import app.http.headers.NativeStrings;

import com.bravotro.base.contorller.AppController;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jsonbinding.JsonMapper;

import jsontypes.GenericType;

import network.ApiError;
import network.Callbacks;
import network.HttpRequest;
import network.RetrySettings;

import org.json.JSONException;
import org.json.JSONObject;

import requests.JsonBodyRequest;

import session.AppSession;
import session.LoadingIndicator;

public class LoginApi extends AppSession {

    /**
     * Shows the loading indicator, then sends user name, password and mobile as a JSON body to the
     * URL from NativeStrings. Every outcome is reported through callback.
     */
    public void login(final Context context, final LoginCallback callback) throws JSONException {
        LoadingIndicator.show();
        JSONObject json = new JSONObject();
        json.put("UserName", getUserName(context));
        json.put("Password", getPassword(context));
        json.put("Mobile", getMobile(context));

        String urlBase = (new NativeStrings()).getGmUrl(context);
        HttpRequest<JSONObject> request = new JsonBodyRequest(1, urlBase, json,
                new Callbacks.ResponseListener<JSONObject>() {
                    @Override
                    public void onResult(JSONObject response) {
                        try {
                            JsonMapper gson = new JsonMapper();
                            // The anonymous subclass keeps LoginResponse as a generic type that
                            // the parser can read at runtime.
                            Type calnderType = new GenericType<LoginResponse>() {
                            }.resolvedType();
                            // A parse failure or a reply without a "response" object is caught
                            // below and becomes an ApiError. An exception thrown inside
                            // callback.onSuccess also ends in onError.
                            LoginResponse loginResponse = (LoginResponse) gson.parse(response.toString(), calnderType);
                            if (loginResponse.isSuccess()) {
                                callback.onSuccess(loginResponse.getAuthToken());
                            } else {
                                // The server rejected the login, so its message is passed on with
                                // code "-1".
                                callback.onError(new ApiError(loginResponse.getMessage(), "-1"));
                            }
                        } catch (Exception ex) {
                            callback.onError(new ApiError(ex.toString()));
                        }
                    }
                }, new Callbacks.FailureListener() {
            @Override
            public void onFailure(ApiError error) {
                // Transport failures are passed through unchanged.
                callback.onError(error);
            }
        }) {
            @Override
            public String bodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> headers() {
                // An empty map from super is replaced because an immutable empty map would throw
                // on put.
                Map<String, String> params = super.headers();
                if (params == null || params.equals(Collections.emptyMap())) {
                    params = new HashMap<>();
                }
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            protected Map<String, String> params() {
                return new HashMap<>();
            }
        };
        request.setRetry(new RetrySettings(30000, 1, 1f));

        // Caching is off so that every login reaches the server instead of returning a stored
        // reply.
        request.setCaching(false);

        // The request is queued on the app-wide queue held by AppController.
        AppController.getInstance().addToRequestQueue(request);
    }
}
