// Stand-in for the outside library com.shoudu.utils: default shared preferences reader.
package com.shoudu.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharedPreferencesUtils {

    /**
     * String value of key in the default preferences, null when not set.
     */
    public static String get(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
