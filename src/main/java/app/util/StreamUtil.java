/*
 * Drains an InputStream into a byte array in 4096-byte chunks.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
    // Reads the stream to its end and closes it, also when reading fails
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        byte[] bArr = new byte[4096];
        byte[] byteArray;
        // try-with-resources closes only the output buffer; the input stream is closed separately
        // on both paths.
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            while (true) {
                int read = inputStream.read(bArr, 0, 4096);
                if (read != -1) {
                    byteArrayOutputStream.write(bArr, 0, read);
                } else {
                    byteArray = byteArrayOutputStream.toByteArray();
                    break;
                }
            }
        } catch (Throwable th) {
            // On failure the input is closed before rethrowing, and a close error is attached as
            // suppressed so the original exception is the one thrown.
            try {
                inputStream.close();
            } catch (IOException closeError) {
                th.addSuppressed(closeError);
            }
            throw th;
        }
        inputStream.close();
        return byteArray;
    }
}
