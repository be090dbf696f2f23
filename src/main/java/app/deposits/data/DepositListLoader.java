package app.deposits.data;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.http.headers.NativeStrings;
import app.session.BaseView;
import session.AppSession;

/**
 * Loads one page of deposit requests (GET gn?PageSize=&PageNumber=, value = list of rows).
 * A missing token, or the first failure other than HTTP 400, refreshes the token and sends again.
 */
public class DepositListLoader extends AppSession {

    public interface Listener extends BaseView {
        void onDepositsLoaded(List<DepositRequest> list);
    }

    public void load(Context context, final Listener listener, int pageSize, int page) {
        send(context, listener, Request.Method.GET, new NativeStrings().getGnUrl(context) + "?PageSize=" + pageSize + "&PageNumber=" + page, null, new ValueHandler() {
            @Override
            public void onValue(String value) {
                listener.onDepositsLoaded(new Gson().<List<DepositRequest>>fromJson(value, new TypeToken<List<DepositRequest>>() {
                }.getType()));
            }
        });
    }
}
