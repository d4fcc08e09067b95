/*
 * Static wrappers that read and write one private SharedPreferences file, "app_prefs". Each call
 * fetches the file through the given context, so any context of the app reaches the same values.
 */
package com.evsavio.multiapp.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in one SharedPreferences file.
 */
public class AppPrefs {
    private static final String NAME = "app_prefs";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // commit writes to disk before returning, so callers on the main thread wait for it; the
        // success flag is ignored.
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }
}
