/*
 * Keeps strings in the app-private preferences file "fmd"; writes use apply, so they reach memory
 * at once and disk in the background.
 */
package com.britevik.fmd.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("fmd", Context.MODE_PRIVATE);
    }

    /** The stored value, or null when unset. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /**
     * A null value removes the key, so a later getString gives null again; the tests log out this
     * way.
     */
    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
