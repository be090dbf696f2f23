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

import app.json.Gson;
import com.google.gson.reflect.TypeToken;

import app.util.AppVersionProvider;

import r0.e_2;
import r0.m_2;
import r0.o_2;
import r0.t_2;

import app.base.AppSession;
import app.base.BaseView;
import app.base.LoadingIndicator;

import app.storage.Prefs;

import s0.h_2;

public class SignRequirementRequester extends AppSession {
    public SignRequirementCallback callback;
    private Context context;
    private String os = "android";
    private JSONObject requestBody;
    private String store = "cafebazaar";

    public interface SignRequirementCallback extends BaseView {
        void onSignRequirementReceived(ValueContainer valueContainer);
    }

    @Override
    public void retry() {
        try {
            requestSignRequirement();
        } catch (Exception unused) {
        }
    }

    public void requestSignRequirement() {
        LoadingIndicator.show();
        m_2<JSONObject> request = new h_2(1, new NativeStrings().getCbUrl(this.context), this.requestBody, new o_2.b_2<JSONObject>() {
            @Override
            public void a(JSONObject jSONObject) {
                try {
                    Gson gson = new Gson();
                    Type e = new TypeToken<ApiResponse>() {
                    }.getType();
                    ApiResponse apiResponse = (ApiResponse) gson.fromJson(jSONObject.toString(), e);
                    if (apiResponse.getErrorCode().equalsIgnoreCase("0")) {
                        SignRequirementRequester.this.callback.onSignRequirementReceived(apiResponse.getResponse());
                        new Prefs().putString(SignRequirementRequester.this.context, "keySignRequirementType", apiResponse.getResponse().getValue().getSignRequirementType());
                        return;
                    }
                    SignRequirementRequester.this.callback.onError(new t_2(apiResponse.getMessage(), apiResponse.getErrorCode()));
                } catch (Exception e2) {
                    SignRequirementRequester.this.callback.onError(new t_2(e2.toString()));
                }
            }
        }, new o_2.a_2() {
            @Override
            public void a(t_2 apiError) {
                try {
                    // Client errors (4xx) carry a server message in the response body
                    if (apiError == null || apiError.e == null || apiError.e.a < 400 || apiError.e.a >= 500) {
                        SignRequirementRequester.this.callback.onError(apiError);
                        return;
                    }
                    JSONObject jSONObject = new JSONObject(new String(apiError.e.b, Charset.forName("UTF-8")));
                    String str = "";
                    if (jSONObject.has("Message")) {
                        str = jSONObject.getString("Message");
                    }
                    if (jSONObject.has("message")) {
                        str = jSONObject.getString("message");
                    }
                    SignRequirementRequester.this.callback.onError(new t_2(str, "-1"));
                } catch (Exception unused) {
                    SignRequirementRequester.this.callback.onError(apiError);
                }
            }
        }) {
            @Override
            protected Map<String, String> o() {
                return new HashMap();
            }

            @Override
            public String j() {
                return "application/json";
            }

            @Override
            public Map<String, String> m() {
                Map<String, String> m = super.m();
                if (m == null || m.equals(Collections.emptyMap())) {
                    m = new HashMap<>();
                }
                m.put("Accept", "application/json");
                m.put("Content-Type", "application/json");
                return m;
            }
        };
        request.G(new e_2(30000, 1, 1.0f));
        request.I(false);
        AppController.getInstance().addToRequestQueue(request);
    }

    public void init(Context context2, SignRequirementCallback signRequirementCallback) throws JSONException {
        this.callback = signRequirementCallback;
        this.context = context2;
        this.requestBody = new JSONObject();
        this.requestBody.put("appversion", new JSONObject("{\"store\":\"" + this.store + "\",\"os\":\"" + this.os + "\",\"version\":\"" + new AppVersionProvider().getVersionName(context2) + "\"}"));
        requestSignRequirement();
    }
}
