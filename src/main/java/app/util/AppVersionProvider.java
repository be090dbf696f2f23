package app.util;

import android.content.Context;

/**
 * The installed app's version name, e.g. "1.2.3"; "" when it cannot be read.
 */
public class AppVersionProvider {

    public String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
