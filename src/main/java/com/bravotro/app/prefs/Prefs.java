package com.bravotro.app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's SharedPreferences file. A missing key reads as "".
 */
public class Prefs {

    private static final String FILE_NAME = "AppPrefs";

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public String get(Context context, String key) {
        return getString(context, key);
    }

    public String getValue(Context context, String key) {
        return getString(context, key);
    }

    public void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public void save(Context context, String key, String value) {
        putString(context, key, value);
    }

    public void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }
}
