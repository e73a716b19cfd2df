package com.fentazo.auctions.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named private SharedPreferences file with plain getters (null or 0 when absent) and
 * setters that apply at once.
 */
public final class SharedPreferencesHelper {

    private final SharedPreferences preferences;

    private SharedPreferencesHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SharedPreferencesHelper create(Context context, String name) {
        return new SharedPreferencesHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
