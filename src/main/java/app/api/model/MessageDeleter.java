/*
 * Sends one POST whose JSON body is {"Id": messageId} to the URL from NativeStrings.getCmUrl,
 * parses the reply with Gson into Response, and reports through Listener: onIdReceived with the
 * nested id when errorCode is "0", and onError otherwise. load must run first, because it stores
 * the context, listener and body that sendRequest and retry reuse. An empty token makes
 * sendRequest call the inherited refreshToken instead of queuing anything. firstAttempt limits the
 * error listener to a single refresh for non-null errors in each load.
 */
package app.api.model;

import android.content.Context;

import app.http.headers.NativeStrings;
import session.AppSession;
import app.session.BaseView;

import com.bravotro.base.contorller.AppController;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bravotro.base.error.ApiError;

import com.android.volley.toolbox.JsonObjectRequest;

import com.google.gson.reflect.TypeToken;

public class MessageDeleter extends AppSession {
    public Listener listener;
    private JSONObject requestBody;

    private Context context;

    /**
     * Reset to true by each load and cleared when the error listener refreshes the token; once it
     * is false, any non-null error goes straight to onError.
     */
    private boolean firstAttempt = true;

    @Override
    public void retry() {
        // Every exception from sendRequest is dropped here, so retry() never reports a failure.
        try {
            sendRequest();
        } catch (Exception ignored) {

        }

    }

    public void sendRequest() {

        // With no token nothing is queued here, and refreshToken receives the listener instead.
        if (tokenHolder.getToken().isEmpty()) {
            refreshToken(context, listener);
            return;
        }

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST,
                new NativeStrings().getCmUrl(context),
                requestBody,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Gson gson = new Gson();
                            Type dataType = new TypeToken<Response>() {
                            }.getType();
                            Response data = gson.fromJson(response.toString(), dataType);

                            // A missing errorCode, or a missing response or value object, throws
                            // inside this try and is reported as onError with the exception text.
                            if (data.getErrorCode().equalsIgnoreCase("0")) {
                                listener.onIdReceived(data.getResponseId());
                            } else {
                                listener.onError(new ApiError(data.getMessage(), data.getErrorCode()));
                            }

                        } catch (Exception ex) {
                            listener.onError(new ApiError(ex.toString()));
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {

                            // A failure with no response takes the refresh branch once, like a
                            // server error.
                            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 400) {
                                listener.onError(new ApiError("0", "-1"));
                            } else if (error != null && (error.networkResponse != null && error.networkResponse.statusCode <= 400 || !firstAttempt)) {
                                listener.onError(ApiError.from(error));
                            } else {
                                // Renew the token once and retry on server errors
                                firstAttempt = false;
                                refreshToken(context, listener);
                            }

                        } catch (Exception ignored) {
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
                Map<String, String> headerParams = super.getHeaders();
                // Volley's default getHeaders returns the immutable Collections.emptyMap(), so put
                // would fail without a fresh map.
                if (headerParams == null || headerParams.equals(Collections.emptyMap())) {
                    headerParams = new HashMap<String, String>();
                }

                headerParams.put("Accept", "application/json");
                headerParams.put("Content-Type", "application/json");

                // The token is read when Volley builds the headers, not when the request object is
                // created, so a token refreshed in between is used.
                headerParams.put("Authorization", "Bearer " + tokenHolder.getToken());


                return headerParams;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }

        };

        int socketTimeout = 30000;
        // Allows one Volley retry with backoff 1.0: the first try waits 30000 ms and the retry
        // waits 60000 ms. This is separate from the token refresh above.
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0F);
        request.setRetryPolicy(policy);
        request.setShouldCache(false);

        AppController.getInstance().addToRequestQueue(request);

    }


    /**
     * Each call replaces the listener, context and body, so an instance follows only its latest
     * load.
     */
    public void load(Context context, Listener listener, String messageId) throws JSONException {
        firstAttempt = true;

        this.listener = listener;

        this.context = context;

        requestBody = new JSONObject();
        requestBody.put("Id", messageId);


        sendRequest();
    }

    public interface Listener extends BaseView {
        void onIdReceived(String id);

    }
}
