/*
 * Reads and writes strings in the app's default shared preferences.
 */
package com.melrator.www.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtil {

    /**
     * The saved value, or "" for a key never set.
     */
    public static String getStringValue(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setStringValue(Context context, String key, String value) {
        // apply() saves to disk in the background, but a later getStringValue already sees the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
