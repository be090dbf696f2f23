package send;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.http.headers.NativeStrings;
import app.session.BaseView;
import session.AppSession;

/**
 * Sends a chat text (POST cp {"Content"}, value = the message text).
 * A missing token, or the first failure other than HTTP 400, refreshes the token and sends again.
 */
public class MessageSender extends AppSession {

    public interface Listener extends BaseView {
        void onSuccess(String message);
    }

    public void send(Context context, final Listener listener, String text) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("Content", text);
        send(context, listener, Request.Method.POST, new NativeStrings().getCpUrl(context), new JSONObject(body).toString(), new ValueHandler() {
            @Override
            public void onValue(String value) {
                listener.onSuccess(value);
            }
        });
    }
}
