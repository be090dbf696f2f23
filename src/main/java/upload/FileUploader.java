package upload;

import android.content.Context;
import android.util.Base64;

import com.android.volley.Request;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.http.headers.NativeStrings;
import app.session.BaseView;
import session.AppSession;

/**
 * Uploads a file as Base64 (POST cu {"File","Extension","Chat"}, value = the stored file's relative link).
 * A missing token, or the first failure other than HTTP 400, refreshes the token and sends again.
 */
public class FileUploader extends AppSession {

    private final boolean chat;

    public FileUploader() {
        this(false);
    }

    /** chat: the file is also posted to the chat as the member's message ("Chat": true). */
    public FileUploader(boolean chat) {
        this.chat = chat;
    }

    public interface Listener extends BaseView {
        void onSuccess(String path);
    }

    public void upload(Context context, final Listener listener, byte[] data, String extension) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("File", Base64.encodeToString(data, Base64.NO_WRAP));
        body.put("Extension", extension);
        body.put("Chat", chat);
        send(context, listener, Request.Method.POST, new NativeStrings().getCuUrl(context), new JSONObject(body).toString(), new ValueHandler() {
            @Override
            public void onValue(String value) {
                listener.onSuccess(value);
            }
        });
    }
}
