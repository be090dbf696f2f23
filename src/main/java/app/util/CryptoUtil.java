/*
 * AES/CBC encryption and decryption of strings with a static key and IV, carried as Base64 text,
 * plus a SHA-1 hex digest. encrypt and decrypt are static; hashSha1 and its toHex helper need an
 * instance. Cipher failures print a stack trace and return null instead of throwing.
 */
package app.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    private static String aesIv = "REPLACE_IV_16CHR";
    private static String aesKey = "REPLACE_KEY_16CH";

    // Lower-case hex encoding, high nibble first
    private String toHex(byte[] bArr) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bArr) {
            int i = (b >>> 4) & 15;
            int i2 = 0;
            // The loop runs twice per byte, first on the high nibble, then on the low one; 10 to
            // 15 add 87 to reach 'a' to 'f', 0 to 9 add 48 for '0' to '9'. E.g. 0xAB gives 10+87 =
            // 'a', then 11+87 = 'b'.
            while (true) {
                if (i < 0 || i > 9) {
                    i += 87;
                } else {
                    i += 48;
                }
                sb.append((char) i);
                i = b & 15;
                int i3 = i2 + 1;
                if (i2 >= 1) {
                    break;
                }
                i2 = i3;
            }
        }
        return sb.toString();
    }

    public static String decrypt(String str) {
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(aesIv.getBytes("UTF-8"));
            SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            // Input must be Base64 of ciphertext made with the same key and IV; bad Base64 or
            // padding returns null. Plaintext bytes are decoded with the platform default charset.
            return new String(cipher.doFinal(Base64.decode(str, Base64.DEFAULT)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encrypt(String str) {
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(aesIv.getBytes("UTF-8"));
            SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            // Plaintext bytes use the platform default charset, and Base64.DEFAULT output can
            // contain line breaks.
            return Base64.encodeToString(cipher.doFinal(str.getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String hashSha1(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 gives one byte per character; characters above U+00FF become '?' before
        // hashing. The 20-byte digest becomes 40 hex characters.
        byte[] bytes = str.getBytes("iso-8859-1");
        digest.update(bytes, 0, bytes.length);
        return toHex(digest.digest());
    }
}
