/*
 * Android's Log class sends SLF4J 2.x logging calls to logcat. AbstractLogger turns each call into
 * one handleNormalizedLoggingCall. That method picks a Log priority from the level, fills the
 * message pattern with the arguments and prints the result under the logger's name. Every
 * is*Enabled check returns true, so level filtering is left to Android's Log settings.
 */
package app.sdk;

import android.util.Log;

import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.AbstractLogger;
import org.slf4j.helpers.MessageFormatter;

/**
 * Stands in for slf4j-simple's SimpleLogger (whose constructor and lazyInit are package-private):
 * an SLF4J 2.x logger that writes every level through android.util.Log, tagged with its name.
 */
public class AndroidLogger extends AbstractLogger {

    /**
     * Nothing to configure: android.util.Log keeps its own settings.
     */
    static void lazyInit() {
    }

    AndroidLogger(String name) {
        this.name = name;
    }

    @Override
    protected String getFullyQualifiedCallerName() {
        return null;
    }

    @Override
    protected void handleNormalizedLoggingCall(Level level, Marker marker, String messagePattern, Object[] arguments, Throwable throwable) {
        // ERROR, WARN, INFO and DEBUG map to the Log priority of the same name; TRACE, or any
        // other level, falls through to VERBOSE.
        int priority = level == Level.ERROR ? Log.ERROR : level == Level.WARN ? Log.WARN
                : level == Level.INFO ? Log.INFO : level == Level.DEBUG ? Log.DEBUG : Log.VERBOSE;
        // Each {} is filled in order from arguments, so "x={} y={}" with [5, 7] gives "x=5 y=7".
        String message = MessageFormatter.basicArrayFormat(messagePattern, arguments);
        // A throwable is appended on a new line as the full stack trace text that
        // Log.getStackTraceString builds.
        Log.println(priority, name, throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable));
    }

    /**
     * Because every level reports enabled, SLF4J never drops a call here before it reaches Log.
     */
    public boolean isTraceEnabled() { return true; }
    public boolean isTraceEnabled(Marker marker) { return true; }
    public boolean isDebugEnabled() { return true; }
    public boolean isDebugEnabled(Marker marker) { return true; }
    public boolean isInfoEnabled() { return true; }
    public boolean isInfoEnabled(Marker marker) { return true; }
    public boolean isWarnEnabled() { return true; }
    public boolean isWarnEnabled(Marker marker) { return true; }
    public boolean isErrorEnabled() { return true; }
    public boolean isErrorEnabled(Marker marker) { return true; }
}
