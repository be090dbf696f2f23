package seen;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONArray;

import app.http.headers.NativeStrings;
import app.session.BaseView;
import session.AppSession;

/**
 * Reports chat messages as seen (POST ch, body = JSON array of message ids, no value).
 * A missing token, or the first failure other than HTTP 400, refreshes the token and sends again.
 */
public class MarkSeenLoader extends AppSession {

    public interface Listener extends BaseView {
        void onComplete();
    }

    public void load(Context context, final Listener listener, JSONArray ids) {
        send(context, listener, Request.Method.POST, new NativeStrings().getChUrl(context), ids.toString(), new ValueHandler() {
            @Override
            public void onValue(String value) {
                listener.onComplete();
            }
        });
    }
}
