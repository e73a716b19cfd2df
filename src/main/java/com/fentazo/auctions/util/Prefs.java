package com.fentazo.auctions.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's shared preferences (the default preferences file of the package).
 */
public class Prefs {

    public static SharedPreferences get(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
