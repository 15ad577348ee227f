/*
 * Reads and writes integers in one private SharedPreferences file. The file is looked up by name
 * from the given Context on every call, so no Context is held between calls.
 */
package com.quavotix.my_therapy;

import android.content.Context;

/**
 * Integer values kept in the app's "ExPreferences" SharedPreferences file.
 */
public class ExPreferences {
    private static final String PREFERENCES_NAME = "ExPreferences";

    public int getInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public void putInt(Context context, String key, int value) {
        // apply() updates the in-memory values at once and saves to disk in the background, so a
        // following getInt in the same process already sees the value.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
