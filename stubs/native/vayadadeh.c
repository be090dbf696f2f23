/*
 * Stand-in for the app's native library "vayadadeh", which is not part of this project.
 * It exports one JNI function per native method of app.http.headers.NativeStrings; each
 * returns <base><name>, where <base> is the setting VAYADADEH_BASE_URL (environment),
 * default http://127.0.0.1:8089/ (the stub server in stubs/server).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jstring url(JNIEnv *env, const char *name) {
    const char *base = getenv("VAYADADEH_BASE_URL");
    char buf[1024];
    snprintf(buf, sizeof buf, "%s%s", base && *base ? base : "http://127.0.0.1:8089/", name);
    return (*env)->NewStringUTF(env, buf);
}

#define URL(n) JNIEXPORT jstring JNICALL Java_app_http_headers_NativeStrings_##n(JNIEnv *env, jobject self, jobject context) { return url(env, #n); }

URL(ck) URL(cp) URL(cx) URL(cu) URL(cm) URL(cb) URL(ch)
URL(gm) URL(gn) URL(go) URL(gp) URL(gq) URL(gr) URL(gs) URL(gu)
URL(gk) URL(gx) URL(gw) URL(gh)
