package app.chat;

import android.content.Context;

import com.bravotro.base.contorller.AppController;

import app.base.AppSession;
import app.base.BaseView;
import app.http.headers.NativeStrings;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import r0.m_2;
import r0.o_2;
import r0.t_2;

import s0.k_2;

/**
 * Loads one page of chats for the view. A missing token, or the first failure with status 400 or
 * above, leads to refreshToken instead of an error.
 */
public class ChatListLoader extends AppSession {
    public ChatListView view;
    private boolean firstPage = true;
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
        // With no token no request is sent; refreshToken is called instead.
        if (AppSession.tokenHolder.getToken().isEmpty()) {
            refreshToken(context, view);
            return;
        }
        m_2<String> request = new k_2(0, new NativeStrings().getCxUrl(context) + "?PageSize=" + pageSize + "&OrderByType=" + orderByType,
                new o_2.b_2<String>() {
                    @Override
                    public void a(String response) {
                        try {
                            p1.e_2 gson = new p1.e_2();
                            Type listType = new w1.a_2<ChatResponse>() {
                            }.e();
                            ChatResponse chatResponse = gson.h(response.toString(), listType);
                            // Only errorCode "0" (case-insensitive) counts as success. A null
                            // errorCode throws here and is reported through the catch below.
                            if (chatResponse.getErrorCode().equalsIgnoreCase("0")) {
                                view.showChats(chatResponse.getChats());
                            } else {
                                view.onError(new t_2(chatResponse.getMessage(), chatResponse.getErrorCode()));
                            }
                        } catch (Exception ex) {
                            view.onError(new t_2(ex.toString()));
                        }
                    }
                }, new o_2.a_2() {
            @Override
            public void a(t_2 error) {
                try {
                    // Status below 400, or any failure after the first refresh, goes to the view
                    // as is. Otherwise, including a null error or status, the token is refreshed
                    // once.
                    if (error != null && error.e != null && (error.e.a < 400 || firstPage == false)) {
                        view.onError(error);
                        return;
                    }
                    firstPage = false;
                    refreshToken(context, view);
                } catch (Exception e) {
                    view.onError(error);
                }
            }
        }) {
            @Override
            public String j() {
                return "application/json";
            }

            @Override
            protected Map<String, String> o() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public Map<String, String> m() {
                Map<String, String> headers = super.m();
                // Any null or empty map is replaced by a new HashMap, so the puts below never hit
                // Collections.emptyMap(), which rejects put.
                if (headers == null || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<String, String>();
                }
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                // The token is read each time headers are built, not when the request object was
                // created.
                headers.put("Authorization", "Bearer " + AppSession.tokenHolder.getToken());
                return headers;
            }
        };
        request.G(new r0.e_2(30000, 1, 1.0F));
        request.I(false);
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Resetting firstPage allows one token refresh per load.
     */
    public void load(Context context, ChatListView view, int pageSize) {
        firstPage = true;
        this.view = view;
        this.context = context;
        this.pageSize = pageSize;
        fetchChats();
    }

    public interface ChatListView extends BaseView {
        void showChats(List<ChatMessage> chats);
    }

}
