package upload;

import android.content.Context;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bravotro.base.contorller.AppController;
import com.bravotro.base.error.ApiError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.http.headers.NativeStrings;
import app.session.BaseView;
import session.AppSession;

/**
 * Uploads a file as Base64 (POST cu {"File","Extension","Chat"}, value = the stored file's relative link).
 * A missing token, or the first failure other than HTTP 400, refreshes the token and sends again.
 */
public class FileUploader extends AppSession {

    private Context context;
    private Listener listener;
    private boolean retryEnabled = true;
    private byte[] data;
    private String extension;
    private final boolean chat;

    public FileUploader() {
        this(false);
    }

    /** chat: the file is also posted to the chat as the member's message ("Chat": true). */
    public FileUploader(boolean chat) {
        this.chat = chat;
    }

    public interface Listener extends BaseView {
        void onSuccess(String path);
    }

    public void upload(Context context, Listener listener, byte[] data, String extension) {
        this.retryEnabled = true;
        this.context = context;
        this.listener = listener;
        this.data = data;
        this.extension = extension;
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
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("File", Base64.encodeToString(data, Base64.NO_WRAP));
        body.put("Extension", extension);
        body.put("Chat", chat);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                new NativeStrings().getCuUrl(context), new JSONObject(body),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only errorCode "0" counts as success.
                            String errorCode = response.getString("errorCode");
                            if (errorCode.equalsIgnoreCase("0")) {
                                listener.onSuccess(response.getJSONObject("response").getString("value"));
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
