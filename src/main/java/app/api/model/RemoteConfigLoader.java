package app.api.model;

import android.content.Context;

import app.http.headers.NativeStrings;
import app.session.AppSession;
import app.session.BaseView;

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

public class RemoteConfigLoader extends AppSession {
    public Listener listener;
    private JSONObject requestBody;

    private Context context;

    private boolean firstAttempt = true;

    @Override
    public void start() {
        // Every exception from sendRequest is dropped here, so start() never reports a failure.
        try {
            sendRequest();
        } catch (Exception ignored) {

        }

    }

    public void sendRequest() {

        // With an empty token, no request is sent and the call is handed to refreshToken instead.
        if (tokenHolder.getToken().isEmpty()) {
            refreshToken(context, listener);
            return;
        }

        m_2<JSONObject> app = new h_2(1,
                new NativeStrings().getCmUrl(context),
                requestBody,
                new o_2.b_2<JSONObject>() {
                    @Override
                    public void a(JSONObject response) {
                        try {
                            e_2 gson = new e_2();
                            Type dataType = new a_2<Response>() {
                            }.e();
                            Response data = gson.h(response.toString(), dataType);

                            // A null errorCode throws here, and the catch below reports it through
                            // onError.
                            if (data.getErrorCode().equalsIgnoreCase("0")) {
                                listener.onIdReceived(data.getResponseId());
                            } else {
                                listener.onError(new t_2(data.getMessage(), data.getErrorCode()));
                            }

                        } catch (Exception ex) {
                            listener.onError(new t_2(ex.toString()));
                        }

                    }
                },
                new o_2.a_2() {

                    @Override
                    public void a(t_2 error) {
                        try {

                            // A null error, or a null e, skips both branches and always reaches
                            // the refresh branch, whatever firstAttempt is.
                            if (error != null && error.e != null && error.e.a == 400) {
                                listener.onError(new t_2("0", "-1"));
                            } else if (error != null && error.e != null && (error.e.a <= 400 || !firstAttempt)) {
                                listener.onError(error);
                            } else {
                                // Renew the token once and retry on server errors
                                firstAttempt = false;
                                refreshToken(context, listener);
                            }

                        } catch (Exception ignored) {
                            // The original error is passed on even if handling it failed.
                            listener.onError(error);
                        }

                    }
                }) {

            @Override
            public String j() {
                return "application/json";
            }

            @Override
            public Map<String, String> m() {
                Map<String, String> headerParams = super.m();
                // Any empty map is replaced, so the puts below never write into a shared or
                // read-only empty map.
                if (headerParams == null || headerParams.equals(Collections.emptyMap())) {
                    headerParams = new HashMap<String, String>();
                }

                headerParams.put("Accept", "application/json");
                headerParams.put("Content-Type", "application/json");

                // The token is read when the headers are built, so a request sent after a refresh
                // carries the new token.
                headerParams.put("Authorization", "Bearer " + tokenHolder.getToken());


                return headerParams;
            }

            @Override
            protected Map<String, String> o() {
                return new HashMap<String, String>();
            }

        };

        int socketTimeout = 30000;
        r0.e_2 policy = new r0.e_2(socketTimeout, 1, 1.0F);
        app.G(policy);
        app.I(false);

        AppController.getInstance().addToRequestQueue(app);

    }


    public void load(Context context, Listener listener, String appId) throws JSONException {
        // Reset on every load, so each load gets exactly one token-refresh retry.
        firstAttempt = true;

        // The listener and context must be set before sendRequest, because both callbacks read
        // these fields.
        this.listener = listener;

        this.context = context;

        requestBody = new JSONObject();
        requestBody.put("Id", appId);


        sendRequest();
    }

    public interface Listener extends BaseView {
        void onIdReceived(String remoteConfigResponse);

    }
}
