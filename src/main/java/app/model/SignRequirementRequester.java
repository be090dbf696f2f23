/*
 * Posts the installed app's store, OS and version name as JSON to a URL from NativeStrings and
 * reports the server's sign requirement through a SignRequirementCallback. init stores the
 * callback and context, builds the body once and fires the first request; retry resends that same
 * body. Each request shows a loading indicator, parses the reply with Gson into ApiResponse, and
 * on errorCode "0" hands the payload to onSignRequirementReceived and saves its sign requirement
 * type in Prefs; other codes, parse failures and network errors go to onError.
 */
package app.model;

import android.content.Context;

import com.bravotro.base.contorller.AppController;

import app.http.headers.NativeStrings;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.util.AppVersionProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.bravotro.base.error.ApiError;

import session.AppSession;
import app.session.BaseView;
import session.LoadingIndicator;

import com.bravotro.app.prefs.Prefs;

import com.android.volley.toolbox.JsonObjectRequest;

public class SignRequirementRequester extends AppSession {
    public SignRequirementCallback callback;
    private Context context;
    private String os = "android";
    /**
     * Built once by init and reused unchanged by every retry.
     */
    private JSONObject requestBody;
    private String store = "cafebazaar";

    public interface SignRequirementCallback extends BaseView {
        void onSignRequirementReceived(ValueContainer valueContainer);
    }

    @Override
    public void retry() {
        // Exceptions while building or queuing the request are swallowed, so a failed retry
        // reports nothing to the callback.
        try {
            requestSignRequirement();
        } catch (Exception unused) {
        }
    }

    public void requestSignRequirement() {
        LoadingIndicator.show();
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, new NativeStrings().getCbUrl(this.context), this.requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jSONObject) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ApiResponse>() {
                    }.getType();
                    ApiResponse apiResponse = gson.fromJson(jSONObject.toString(), type);
                    // A missing errorCode throws here and is reported through the catch as an
                    // ApiError built from the exception text.
                    if (apiResponse.getErrorCode().equalsIgnoreCase("0")) {
                        // The callback runs before the preference is written, so code it triggers
                        // still reads the previous "keySignRequirementType" value.
                        SignRequirementRequester.this.callback.onSignRequirementReceived(apiResponse.getResponse());
                        new Prefs().putString(SignRequirementRequester.this.context, "keySignRequirementType", apiResponse.getResponse().getValue().getSignRequirementType());
                        return;
                    }
                    SignRequirementRequester.this.callback.onError(new ApiError(apiResponse.getMessage(), apiResponse.getErrorCode()));
                } catch (Exception e2) {
                    SignRequirementRequester.this.callback.onError(new ApiError(e2.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError apiError) {
                try {
                    // Client errors (4xx) carry a server message in the response body
                    if (apiError == null || apiError.networkResponse == null || apiError.networkResponse.statusCode < 400 || apiError.networkResponse.statusCode >= 500) {
                        // A missing response and statuses outside 400 to 499 are converted by
                        // ApiError.from.
                        SignRequirementRequester.this.callback.onError(ApiError.from(apiError));
                        return;
                    }
                    // A body that is not JSON throws and falls back to ApiError.from in the catch.
                    JSONObject jSONObject = new JSONObject(new String(apiError.networkResponse.data, Charset.forName("UTF-8")));
                    String str = "";
                    if (jSONObject.has("Message")) {
                        str = jSONObject.getString("Message");
                    }
                    // Lower-case "message" is read last, so it wins when both keys exist; with
                    // neither, the error carries an empty message and code "-1".
                    if (jSONObject.has("message")) {
                        str = jSONObject.getString("message");
                    }
                    SignRequirementRequester.this.callback.onError(new ApiError(str, "-1"));
                } catch (Exception unused) {
                    SignRequirementRequester.this.callback.onError(ApiError.from(apiError));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                // Volley's base getHeaders returns an immutable empty map, so it is swapped for a
                // HashMap before headers are put.
                Map<String, String> m = super.getHeaders();
                if (m == null || m.equals(Collections.emptyMap())) {
                    m = new HashMap<>();
                }
                m.put("Accept", "application/json");
                m.put("Content-Type", "application/json");
                return m;
            }
        };
        // 30 s timeout with one retry; Volley adds the timeout times the 1.0 multiplier, so the
        // retry waits up to 60 s.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // Not cached, so every call reaches the server.
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request);
    }

    public void init(Context context2, SignRequirementCallback signRequirementCallback) throws JSONException {
        this.callback = signRequirementCallback;
        this.context = context2;
        this.requestBody = new JSONObject();
        // Body is {"appversion":{"store":..,"os":..,"version":<installed version name>}}; the
        // inner object is parsed from a concatenated string, so a version name containing a double
        // quote makes init throw JSONException.
        this.requestBody.put("appversion", new JSONObject("{\"store\":\"" + this.store + "\",\"os\":\"" + this.os + "\",\"version\":\"" + new AppVersionProvider().getVersionName(context2) + "\"}"));
        // init sends the first request itself; callers need not call requestSignRequirement after
        // it.
        requestSignRequirement();
    }
}
