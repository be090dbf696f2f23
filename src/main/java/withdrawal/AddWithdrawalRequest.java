/*
 * Collects the withdrawal form values into a JSON body under fixed keys and hands it to
 * AppSession's send, which adds the token and may renew it and send again. The value of a
 * successful answer is parsed into the same DepositDetails type that deposits use.
 */
package withdrawal;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.http.headers.NativeStrings;
import app.session.BaseView;
import deposit.DepositDetails;
import session.AppSession;

/**
 * Sends a new withdrawal (POST gu, value = {"trackingCode"} for the verify step).
 * A missing token, or the first failure other than HTTP 400, refreshes the token and sends again.
 */
public class AddWithdrawalRequest extends AppSession {

    public interface Listener extends BaseView {
        void onWithdrawalAdded(DepositDetails details);
    }

    public void send(Context context, final Listener listener, String date, String time, String amount, String description, String image, String file, String ownerName, String iban, String cardNumber, String bankName, String bankCode, String sign) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("Date", date);
        body.put("Time", time);
        body.put("Amount", amount);
        body.put("Description", description);
        body.put("Image", image);
        body.put("File", file);
        body.put("OwnerName", ownerName);
        body.put("Iban", iban);
        body.put("CardNumber", cardNumber);
        body.put("BankName", bankName);
        body.put("BankCode", bankCode);
        body.put("Sign", sign);
        // send keeps this call, so a retry after token renewal posts the same body again.
        send(context, listener, Request.Method.POST, new NativeStrings().getGuUrl(context), new JSONObject(body).toString(), new ValueHandler() {
            @Override
            public void onValue(String value) {
                // A null value makes Gson return null, so the listener then receives null details.
                listener.onWithdrawalAdded(new Gson().fromJson(value, DepositDetails.class));
            }
        });
    }
}
