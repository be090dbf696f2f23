package deposit;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.http.headers.NativeStrings;
import app.session.BaseView;
import session.AppSession;

/**
 * Loads the detail of one deposit or withdrawal request (GET gp?code=, value = list of details).
 * A missing token, or the first failure other than HTTP 400, refreshes the token and sends again.
 */
public class DepositLoader extends AppSession {

    public interface DepositLoaderCallback extends BaseView {
        void onDepositsLoaded(List<DepositDetail> details);
    }

    public void load(Context context, final DepositLoaderCallback listener, String code) {
        send(context, listener, Request.Method.GET, new NativeStrings().getGpUrl(context) + "?code=" + code, null, new ValueHandler() {
            @Override
            public void onValue(String value) {
                listener.onDepositsLoaded(new Gson().<List<DepositDetail>>fromJson(value, new TypeToken<List<DepositDetail>>() {
                }.getType()));
            }
        });
    }
}
