package fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Starts a fingerprint scan for a CryptoObject; the callback gets the unlocked cipher.
 */
public class FingerprintAuthenticator {
    private Context context;

    public FingerprintAuthenticator(Context context) {
        this.context = context;
    }

    public void authenticate(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject, FingerprintManager.AuthenticationCallback callback) {
        manager.authenticate(cryptoObject, new CancellationSignal(), 0, callback, null);
    }
}
