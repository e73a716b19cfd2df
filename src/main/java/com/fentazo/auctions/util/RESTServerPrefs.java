package com.fentazo.auctions.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentazo.auctions.bidalotcoinauction.R;

/**
 * The REST server URL setting: the "server_url" value of the "rest_server" preferences, else the
 * system property auctions.rest.url, else the rest_server_url string resource. The URL ends
 * with '/' (Retrofit's base URL).
 */
public final class RESTServerPrefs {

    public static final String PREFS = "rest_server";
    public static final String KEY_SERVER_URL = "server_url";
    public static final String PROPERTY_SERVER_URL = "auctions.rest.url";

    private static final RESTServerPrefs INSTANCE = new RESTServerPrefs();

    private SharedPreferences preferences;
    private String defaultUrl;

    private RESTServerPrefs() {
    }

    public static RESTServerPrefs getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String property = System.getProperty(PROPERTY_SERVER_URL);
        defaultUrl = property != null && !property.isEmpty()
                ? property : context.getString(R.string.rest_server_url);
    }

    public String getServerURL() {
        String url = preferences.getString(KEY_SERVER_URL, defaultUrl);
        return url.endsWith("/") ? url : url + "/";
    }
}
