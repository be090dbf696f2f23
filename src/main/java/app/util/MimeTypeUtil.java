/*
 * Turns a Uri's MIME type into its subtype, e.g. "image/jpeg" gives "jpeg".
 */
package app.util;

import android.content.Context;
import android.net.Uri;

public class MimeTypeUtil {
    public static String getFileExtension(Context context, Uri uri) {
        try {
            String type = context.getContentResolver().getType(uri);
            if (type.contains("/")) {
                return type.split("/")[1];
            }
            return type;
        } catch (Exception unused) {
            // A null type from the resolver throws on contains and ends here as "".
            return "";
        }
    }
}
