/*
 * Loads one page of chat messages with an authenticated Volley GET and hands the result to a
 * ChatListView. load stores the context, view and page size that fetchChats and retry read, so it
 * must run first. An empty shared token leads straight to refreshToken, and an HTTP failure leads
 * to it at most once per load. A parsed ChatResponse with errorCode "0" goes to showChats, and
 * anything else goes to onError.
 */
package app.chat;

import android.content.Context;

import com.bravotro.base.contorller.AppController;

import session.AppSession;
import app.session.BaseView;
import app.http.headers.NativeStrings;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;
import com.bravotro.base.error.ApiError;

import com.android.volley.toolbox.StringRequest;

public class ChatListLoader extends AppSession {
    public ChatListView view;
    /**
     * Cleared after the first token refresh in a load, so a second failure is reported instead of
     * refreshing again; load sets it back to true.
     */
    private boolean firstAttempt = true;
    private int pageSize;
    private Context context;
    private String orderByType = "DESC";

    @Override
    public void retry() {
        try {
            fetchChats();
        } catch (Exception e) {
        }
    }

    public void fetchChats() {
        // No request is sent with an empty token; refreshToken is called instead and this fetch
        // ends.
        if (AppSession.tokenHolder.getToken().isEmpty()) {
            refreshToken(context, view);
            return;
        }
        // Query string example: pageSize 20 appends ?PageSize=20&OrderByType=DESC to the URL from
        // getCxUrl.
        Request<String> request = new StringRequest(Request.Method.GET, new NativeStrings().getCxUrl(context) + "?PageSize=" + pageSize + "&OrderByType=" + orderByType,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            Type listType = new com.google.gson.reflect.TypeToken<ChatResponse>() {
                            }.getType();
                            ChatResponse chatResponse = gson.fromJson(response.toString(), listType);
                            // errorCode is compared case-insensitively against "0"; any other code
                            // sends the server's message and code to onError.
                            if (chatResponse.getErrorCode().equalsIgnoreCase("0")) {
                                view.showChats(chatResponse.getChats());
                            } else {
                                view.onError(new ApiError(chatResponse.getMessage(), chatResponse.getErrorCode()));
                            }
                        } catch (Exception ex) {
                            // Malformed JSON, a null errorCode, a missing response or value
                            // object, or an exception thrown from showChats all end here as a text
                            // error.
                            view.onError(new ApiError(ex.toString()));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                try {
                    // Status below 400, or any failure after the first refresh, goes to the view
                    // as is. Otherwise, including a failure with no response, the token is
                    // refreshed once.
                    if (error != null && (error.networkResponse != null && error.networkResponse.statusCode < 400 || firstAttempt == false)) {
                        view.onError(ApiError.from(error));
                        return;
                    }
                    firstAttempt = false;
                    refreshToken(context, view);
                } catch (Exception e) {
                    view.onError(ApiError.from(error));
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                // Volley's default headers are an immutable empty map, so a fresh HashMap is
                // needed before put.
                if (headers == null || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<String, String>();
                }
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + AppSession.tokenHolder.getToken());
                return headers;
            }
        };
        // 30-second timeout, one retry, and backoff multiplier 1.0 so the retry keeps the same
        // timeout; caching is off so every load goes to the network.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 1, 1.0F));
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Resetting firstAttempt allows one token refresh per load.
     */
    public void load(Context context, ChatListView view, int pageSize) {
        firstAttempt = true;
        this.view = view;
        this.context = context;
        this.pageSize = pageSize;
        fetchChats();
    }

    public interface ChatListView extends BaseView {
        void showChats(List<ChatMessage> chats);
    }

}
