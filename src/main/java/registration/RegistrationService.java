package registration;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.http.headers.NativeStrings;
import app.session.BaseView;
import session.AppSession;

/**
 * Registers the fingerprint secret on the server (POST ck {"RandomNumber"}, no value).
 * A missing token, or the first failure other than HTTP 400, refreshes the token and sends again.
 */
public class RegistrationService extends AppSession {

    public interface RegistrationCallback extends BaseView {
        void onSuccess();
    }

    public void register(Context context, final RegistrationCallback listener, String randomNumber) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("RandomNumber", randomNumber);
        send(context, listener, Request.Method.POST, new NativeStrings().getCkUrl(context), new JSONObject(body).toString(), new ValueHandler() {
            @Override
            public void onValue(String value) {
                listener.onSuccess();
            }
        });
    }
}
