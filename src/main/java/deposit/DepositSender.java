package deposit;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.http.headers.NativeStrings;
import app.session.BaseView;
import session.AppSession;

/**
 * Sends a new deposit (POST gr, value = {"trackingCode"} for the verify step).
 * A missing token, or the first failure other than HTTP 400, refreshes the token and sends again.
 */
public class DepositSender extends AppSession {

    public interface SendCallback extends BaseView {
        void onDepositDetails(DepositDetails details);
    }

    public void send(Context context, final SendCallback listener, String date, String time, String price, String description, String image, String file, String bankAccountId) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("Date", date);
        body.put("Time", time);
        body.put("Price", price);
        body.put("Description", description);
        body.put("Image", image);
        body.put("File", file);
        body.put("BankAccountId", bankAccountId);
        send(context, listener, Request.Method.POST, new NativeStrings().getGrUrl(context), new JSONObject(body).toString(), new ValueHandler() {
            @Override
            public void onValue(String value) {
                listener.onDepositDetails(new Gson().fromJson(value, DepositDetails.class));
            }
        });
    }
}
