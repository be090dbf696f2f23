package app.login;

import android.content.Context;

import app.http.headers.NativeStrings;

import base.AppSession;
import base.BaseView;
import base.LoadingIndicator;

import com.bravotro.base.contorller.AppController;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.e_2;

import r0.m_2;
import r0.o_2;
import r0.t_2;

import s0.h_2;

import w1.a_2;

public class LoginTask extends AppSession {
    private Context context;
    public LoginCallback callback;
    private JSONObject requestBody;



    /**
     * Re-sends the body built by the last login call. login must run first to set context,
     * callback and requestBody.
     */
    @Override
    public void run() {
        try {
            sendLoginRequest();
        } catch (Exception e) {
        }
    }

    public void sendLoginRequest() {
        m_2<JSONObject> request = new h_2(
                1,
                new NativeStrings().getGwUrl(context),
                requestBody,
                new o_2.b_2<JSONObject>() {
                    @Override
                    public void a(JSONObject response) {
                        try {
                            e_2 gson = new e_2();
                            Type type = new a_2<LoginResponse>() {
                            }.e();
                            LoginResponse loginResponse = gson.h(response.toString(),
                                    type);
                            // Success depends on errorCode alone, compared with "0" ignoring case.
                            // Parse errors or a null errorCode end in onError with the exception
                            // text.
                            if (loginResponse.getErrorCode().equalsIgnoreCase("0")) {
                                callback.onSuccess(loginResponse.getValue());
                            } else {
                                callback.onError(new t_2(loginResponse.getMessage(), loginResponse.getErrorCode()));
                            }
                        } catch (Exception ex) {
                            callback.onError(new t_2(ex.toString()));
                        }
                    }
                },
                new o_2.a_2() {
                    @Override
                    public void a(t_2 error) {
                        try {
                            // HTTP 400 is reported as a fixed login failure.
                            if (error != null && error.e != null && error.e.a == 400) {
                                callback.onError(new t_2("0", "-1"));
                            } else {
                                callback.onError(error);
                            }
                        } catch (Exception e) {
                            callback.onError(error);
                        }
                    }
                }) {

            @Override
            public String j() {
                return "application/json";
            }

            @Override
            public Map<String, String> m() {
                Map<String, String> params = super.m();
                // Any empty map is replaced with a new HashMap, so put never runs on an immutable
                // Collections.emptyMap().
                if (params == null || params.equals(Collections.emptyMap())) {
                    params = new HashMap<String, String>();
                }

                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");

                return params;
            }

            @Override
            protected Map<String, String> o() {
                HashMap<String, String> headers = new HashMap<String, String>();
                return headers;
            }
        };

        request.G(new r0.e_2(30000, 1, 1f));
        request.I(false);
        AppController.getInstance().addToRequestQueue(request);
    }

    public void login(Context context, LoginCallback callback, int loginType)
            throws JSONException {
        // Assigned before sending, because the request reads context for the URL and both response
        // handlers call callback.
        this.callback = callback;
        this.context = context;

        LoadingIndicator.show();
        requestBody = new JSONObject();
        // These keys form the request JSON. LoginType is sent as a number, the other fields as
        // strings.
        requestBody.put("LoginType", loginType);
        requestBody.put("UserName", String.valueOf(getUserName(context)));
        requestBody.put("Password", String.valueOf(getPassword(context)));
        requestBody.put("Mobile", String.valueOf(getMobile(context)));

        sendLoginRequest();
    }

    public interface LoginCallback extends BaseView {
        void onSuccess(ResultCode code);
    }
}
