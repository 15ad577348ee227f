/*
 * Static accessors over a single private SharedPreferences file, fetched again from the given
 * Context on each call so that no Context is kept. Setters use apply, which makes the value
 * visible at once to readers in the process and writes the disk copy in the background.
 */
package com.quavotix.my_therapy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in SharedPreferences. A missing key reads as false, -1 or "" (the same "" literal
 * that callers compare with ==).
 */
public class PreferenceManager {
    private static final String PREFERENCES_NAME = "preference";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static int getInt(Context context, String key) {
        // -1 doubles as "unset", so a stored -1 cannot be told apart from a missing key.
        return getPreferences(context).getInt(key, -1);
    }

    public static String getString(Context context, String key) {
        // The default "" is a literal, so a caller's == test against "" matches it only for a
        // missing key, not for a stored empty string.
        return getPreferences(context).getString(key, "");
    }

    public static void setInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void setString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
