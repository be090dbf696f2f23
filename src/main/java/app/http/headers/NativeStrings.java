/*
 * Declares native methods that each take a Context and return a String, implemented in a library
 * loaded by name. Every getter loads that library and then calls its matching native method, so
 * the getters are the way to reach the native methods. MessageDeleter uses getCmUrl as its POST
 * URL.
 */
package app.http.headers;

import android.content.Context;

public class NativeStrings {

    /**
     * JNI resolves these declarations from the loaded library. If the library is not yet loaded in
     * the process, calling one directly throws UnsatisfiedLinkError.
     */
    public native String ck(Context context);
    public native String cp(Context context);
    public native String cx(Context context);
    public native String cu(Context context);
    public native String cm(Context context);
    public native String cb(Context context);
    public native String ch(Context context);
    public native String gm(Context context);
    public native String gn(Context context);
    public native String go(Context context);
    public native String gp(Context context);
    public native String gq(Context context);
    public native String gr(Context context);
    public native String gs(Context context);
    public native String gu(Context context);


    public native String gk(Context context);
    public native String gx(Context context);
    public native String gw(Context context);
    public native String gh(Context context);


    /**
     * Loading the same library again in the same class loader is ignored, so calling loadLibrary
     * before every native call costs little and lets any getter run first.
     */
    public String getCbUrl(Context context) {
        System.loadLibrary("vayadadeh");
        return  cb(context);
    }

    /**
     * MessageDeleter passes its result straight to the JsonObjectRequest as the POST URL.
     */
    public String getCmUrl(Context context) {
        System.loadLibrary("vayadadeh");
        return cm(context);
    }

    public String getCuUrl(Context context) {
        System.loadLibrary("vayadadeh");
        return cu(context);
    }

    public String getCxUrl(Context context) {
        System.loadLibrary("vayadadeh");
        return cx(context);
    }

    public String getCpUrl(Context context) {
        System.loadLibrary("vayadadeh");
        return cp(context);
    }

    public String getChUrl(Context context) {
        System.loadLibrary("vayadadeh");
        return ch(context);
    }

    public String getCkUrl(Context context) {
        System.loadLibrary("vayadadeh");
        return ck(context);
    }


    /**
     * Like the getters above: load the library, then delegate.
     */
    public String getGmUrl(Context context) {
        System.loadLibrary("vayadadeh");
        return  gm(context);
    }

    public String getGnUrl(Context context) {
        System.loadLibrary("vayadadeh");
        return gn(context);
    }

    public String getGoUrl(Context context) {
        System.loadLibrary("vayadadeh");
        return go(context);
    }

    public String getGpUrl(Context context) {
        System.loadLibrary("vayadadeh");
        return gp(context);
    }

    public String getGqUrl(Context context) {
        System.loadLibrary("vayadadeh");
        return gq(context);
    }

    public String getGrUrl(Context context) {
        System.loadLibrary("vayadadeh");
        return gr(context);
    }

    public String getGsUrl(Context context) {
        System.loadLibrary("vayadadeh");
        return gs(context);
    }

    public String getGuUrl(Context context) {
        System.loadLibrary("vayadadeh");
        return gu(context);
    }


    public String getGkUrl(Context context) {
        System.loadLibrary("vayadadeh");
        return gk(context);
    }

    public String getGxUrl(Context context) {
        System.loadLibrary("vayadadeh");
        return gx(context);
    }


    public String getGwUrl(Context context) {
        System.loadLibrary("vayadadeh");
        return gw(context);
    }

    public String getGhUrl(Context context) {
        System.loadLibrary("vayadadeh");
        return gh(context);
    }


}
