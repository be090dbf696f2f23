package cancellation;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.http.headers.NativeStrings;
import app.session.BaseView;
import deposit.DepositDetail;
import session.AppSession;

/**
 * Cancels a deposit or withdrawal request (POST gq {"Code"}, value = the updated detail).
 * A missing token, or the first failure other than HTTP 400, refreshes the token and sends again.
 */
public class DepositCancelTask extends AppSession {

    public interface Callback extends BaseView {
        void onSuccess(DepositDetail item);
    }

    public void execute(Context context, final Callback listener, String code) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("Code", code);
        send(context, listener, Request.Method.POST, new NativeStrings().getGqUrl(context), new JSONObject(body).toString(), new ValueHandler() {
            @Override
            public void onValue(String value) {
                listener.onSuccess(new Gson().fromJson(value, DepositDetail.class));
            }
        });
    }
}
