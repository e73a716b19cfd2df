/*
 * Holds the app's sign-in state as a process-wide singleton: login type, auth token and token
 * expiry, stored in the "auth" shared preferences, with username and password stored after
 * encryption through KeyStoreHelper. init creates the instance once and getInstance returns null
 * before that. The constructor reloads type, token and expiry from storage. Brand name and the
 * automated-pages flag live only in memory and feed the link building in Auth0Login, while
 * shouldRefreshToken combines the token, stored version and expiry.
 */
package com.fentazo.auctions.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;

public class AuthController {

    private static final String TAG = "AuthController";
    private static final String PREFS_TYPE = "type";
    private static final String PREFS_TOKEN = "token";
    private static final String PREFS_USER = "user";
    private static final String PREFS_PASS = "pass";
    private static final String PREFS_VERSION = "version";
    private static final String PREFS_EXPIRES_IN = "expires_in";
    private static final String PREFS = "auth";

    private static final String TYPE_EMAIL = "email";
    private static final String TYPE_FACEBOOK = "facebook";

    private final KeyStoreHelper keyStoreHelper;
    private final SharedPreferencesHelper preferences;
    private static AuthController instance;

    private String authType;
    private String authToken;
    private Date expiresDate;

    private boolean isAutomatedStaticPages;
    private String brandName;

    public static AuthController getInstance() {
        return instance;
    }

    /**
     * Only the first call uses its context; later calls return the existing instance.
     */
    public static AuthController init(Context context) {
        if (instance == null) {
            instance = new AuthController(context);
        }

        return instance;
    }

    private AuthController(Context context) {
        this.preferences = SharedPreferencesHelper.create(context, PREFS);
        this.keyStoreHelper = BaseApplication.getAppInstance().getKeyStoreHelper();

        authType = preferences.getString(PREFS_TYPE);
        authToken = preferences.getString(PREFS_TOKEN);

        String expiresInDateString = preferences.getString(PREFS_EXPIRES_IN);

        // With no stored expiry, expiresDate stays null and shouldRefreshToken returns false.
        if ( expiresInDateString!=null ) {
            expiresDate = DateUtils.getDateFromServerDateString(expiresInDateString);
        }
    }

    /**
     * Marks the user as an email login. A null username or password leaves any earlier encrypted
     * value in place, and the stored version is set to 84.
     */
    public void saveCredentials( String username, String password ) {

        authType = TYPE_EMAIL;
        preferences.putString(PREFS_TYPE, TYPE_EMAIL);

        if (username != null) {
            final String encryptedUsername = keyStoreHelper.encrypt(username);
            preferences.putString(PREFS_USER, encryptedUsername);
        }

        if (password != null) {
            final String encryptedPassword = keyStoreHelper.encrypt(password);
            preferences.putString(PREFS_PASS, encryptedPassword);
        }

        preferences.putInt(PREFS_VERSION, 84);
    }

    public boolean isRegularUser() {
        return TYPE_EMAIL.equals(authType);
    }

    public boolean isFacebookUser() {
        return TYPE_FACEBOOK.equals(authType);
    }

    /**
     * The expiry is set to 30 days from now, so a token stored on the 1st expires on the 31st of a
     * 30-day month, and it is persisted in server date format. The stored login type is not
     * changed here.
     */
    public void setAuthToken (String authToken, String authType) {
        Date currentDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        cal.add(Calendar.DATE, 30);

        expiresDate = cal.getTime();
        String expiresIn = DateUtils.convertDateStringToServerDate(expiresDate);
        preferences.putString(PREFS_EXPIRES_IN, expiresIn);

        this.authToken = authToken;
        preferences.putString(PREFS_TOKEN, authToken);
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getUser() {
        return keyStoreHelper.decrypt(preferences.getString(PREFS_USER));
    }

    public String getPassword() {
        return keyStoreHelper.decrypt(preferences.getString(PREFS_PASS));
    }

    /**
     * Depends only on the login type, which is set by saveCredentials or loaded at startup.
     */
    public boolean isRegistered() {
        return authType != null;
    }

    /**
     * Removes every persisted key, so a restart loads no type, token or expiry.
     */
    public void clearTokens() {
        authType = null;
        authToken = null;
        preferences.remove(PREFS_TOKEN);
        preferences.remove(PREFS_TYPE);
        preferences.remove(PREFS_USER);
        preferences.remove(PREFS_PASS);
        preferences.remove(PREFS_VERSION);
        preferences.remove(PREFS_EXPIRES_IN);
    }

    public void setAutomatedStaticPages(boolean isAutomatedStaticPages) {
        this.isAutomatedStaticPages = isAutomatedStaticPages;
    }

    public boolean isAutomatedStaticPages() {
        return isAutomatedStaticPages;
    }

    public String getBrandName() {
        return brandName;
    }

    public void saveBrandName(String brandName) {
        this.brandName = brandName;
    }

    /**
     * All four conditions must hold. For example, token "abc", stored version 83 and an expiry
     * tomorrow gives true; version 84, which saveCredentials writes, gives false.
     */
    public boolean shouldRefreshToken() {
        boolean shouldRefresh =
                !TextUtils.isEmpty(authToken)
                        && preferences.contains(PREFS_VERSION)
                        && preferences.getInt(PREFS_VERSION) < 84
                        && expiresDate!=null && expiresDate.after(new Date());
        LogUtil.LOGD(TAG, "ShouldRefreshToken: " + shouldRefresh);

        return shouldRefresh;
    }
}
