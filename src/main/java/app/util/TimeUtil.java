/*
 * Current time as whole seconds since the Unix epoch, fraction truncated.
 */
package app.util;

public class TimeUtil {
    public static Long currentUnixTime() {
        return Long.valueOf(System.currentTimeMillis() / 1000);
    }
}
