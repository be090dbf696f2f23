/*
 * Server-side app version record, filled by Gson, that compares itself with the installed version
 * string. The lock flag decides whether being behind only marks the app outdated or forces an
 * update.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class AppVersion {
    @SerializedName("description")
    private String description;
    @SerializedName("isLock")
    private boolean isLock;
    @SerializedName("os")
    private String os;
    @SerializedName("store")
    private String store;
    @SerializedName("version")
    private String version;

    // Versions are compared as major * 1000000 + minor * 1000 + patch (each part below 1000); an unparsable version counts as outdated.
    public boolean isForceUpdate(String str) {
        try {
            String[] split = str.split("\\.");
            String[] split2 = this.version.split("\\.");
            // Only the first three dot-separated parts are read, e.g. "2.10.3" gives 2*1000000 +
            // 10*1000 + 3 = 2010003; fewer than three parts throw and land in the catch.
            int parseInt = (Integer.parseInt(split[0]) * 1000000) + (Integer.parseInt(split[1]) * 1000) + Integer.parseInt(split[2]);
            int parseInt2 = (Integer.parseInt(split2[0]) * 1000000) + (Integer.parseInt(split2[1]) * 1000) + Integer.parseInt(split2[2]);
            if (parseInt < parseInt2 && this.isLock) {
                return true;
            }
            return false;
        } catch (Exception unused) {
            // A parse failure forces the update even when isLock is false.
            return true;
        }
    }

    /**
     * Same comparison as isForceUpdate without the lock flag: true only when the given version is
     * strictly lower, false when equal or higher.
     */
    public boolean isOutdated(String str) {
        try {
            String[] split = str.split("\\.");
            String[] split2 = this.version.split("\\.");
            int parseInt = (Integer.parseInt(split[0]) * 1000000) + (Integer.parseInt(split[1]) * 1000) + Integer.parseInt(split[2]);
            int parseInt2 = (Integer.parseInt(split2[0]) * 1000000) + (Integer.parseInt(split2[1]) * 1000) + Integer.parseInt(split2[2]);
            return parseInt < parseInt2;
        } catch (Exception unused) {
            return true;
        }
    }

    public String getDescription() {
        return this.description;
    }

    public String getVersion() {
        return this.version;
    }
}
