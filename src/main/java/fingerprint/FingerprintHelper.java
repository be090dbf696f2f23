package fingerprint;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.bravotro.app.prefs.Prefs;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Fingerprint login's cipher: an AES/CBC/PKCS7 key in the device key store ("AndroidKeyStore")
 * that only a recognised fingerprint unlocks. encrypt() returns "Base64(IV):Base64(cipher text)",
 * which the app keeps in Prefs under "keyFingerStateRandomNumberEncrypt"; decrypt mode reads the
 * IV back from there.
 */
public class FingerprintHelper {
    public enum FingerprintState {
        Device_Error, Device_not_Support, Permission_error, Register_At_least_one_finger, Screen_lock_security_not_enabled, Ready
    }

    private static final String KEY_NAME = "keyFingerprintLogin";
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    private Cipher cipher;
    /**
     * False (decrypt) makes initCipher use the IV stored with the encrypted text.
     */
    private boolean encryptMode = true;

    public FingerprintState checkState(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return FingerprintState.Device_not_Support;
        try {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected())
                return FingerprintState.Device_not_Support;
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
                return FingerprintState.Permission_error;
            if (!fingerprintManager.hasEnrolledFingerprints())
                return FingerprintState.Register_At_least_one_finger;
            if (!keyguardManager.isKeyguardSecure())
                return FingerprintState.Screen_lock_security_not_enabled;
            return FingerprintState.Ready;
        } catch (Exception e) {
            return FingerprintState.Device_Error;
        }
    }

    /**
     * Makes a new key, replacing the old one; with invalidatedByBiometricEnrollment the key stops
     * working when a fingerprint is added (Android 7 and later).
     */
    public void generateKey(boolean invalidatedByBiometricEnrollment) {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (Exception e) {
        }
    }

    /**
     * Sets up the cipher in mode 1 (Cipher.ENCRYPT_MODE) or 2 (Cipher.DECRYPT_MODE). False when
     * there is no key, the key was invalidated (e.g. a new fingerprint) or no IV is stored.
     */
    public boolean initCipher(Context context, int mode) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            cipher = Cipher.getInstance(TRANSFORMATION);
            if (encryptMode) {
                cipher.init(mode, key);
            } else {
                String stored = new Prefs().getString(context, "keyFingerStateRandomNumberEncrypt");
                cipher.init(mode, key, new IvParameterSpec(Base64.decode(stored.split(":")[0], Base64.NO_WRAP)));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setEncryptMode(boolean encryptMode) {
        this.encryptMode = encryptMode;
    }

    public Cipher getCipher() {
        return cipher;
    }

    public String encrypt(Cipher cipher, String text) throws GeneralSecurityException {
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public String decrypt(Cipher cipher, String encryptedText) throws GeneralSecurityException {
        byte[] encrypted = Base64.decode(encryptedText.split(":")[1], Base64.NO_WRAP);
        return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
    }
}
