package com.fentazo.auctions.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends screen views and user events to Firebase Analytics (when the tenant uses it) and to App
 * Center Analytics (once BrandingActivity has started App Center with the tenant's key).
 */
public final class AnalyticsUtils {

    private static final String TAG = "AnalyticsUtils";

    private static AnalyticsUtils sInstance;

    private final FirebaseAnalytics mFirebaseAnalytics;

    private AnalyticsUtils(Context context) {
        mFirebaseAnalytics = TenantBuildRules.getInstance().isUsingFirebaseAnalytics()
                ? FirebaseAnalytics.getInstance(context) : null;
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsUtils(context.getApplicationContext());
        }
    }

    public static synchronized AnalyticsUtils getInstance() {
        if (sInstance == null) {
            init(BaseApplication.getAppInstance());
        }
        return sInstance;
    }

    public void activityStarts(Activity activity) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setCurrentScreen(activity, activity.getClass().getSimpleName(), null);
        }
    }

    public void activityStops(Activity activity) {
        // Firebase ends the screen itself when the next one is set; nothing is sent here.
        LogUtil.LOGD(TAG, "activity stops: " + activity.getClass().getSimpleName());
    }

    public void trackView(String screenName) {
        if (TextUtils.isEmpty(screenName)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("screen_name", screenName);
        send("screen_view", params);
    }

    public void trackEvent(String category, String action, String label, Long value) {
        Map<String, String> params = new HashMap<>();
        params.put("category", category);
        params.put("action", action);
        if (label != null) {
            params.put("label", label);
        }
        if (value != null) {
            params.put("value", String.valueOf(value));
        }
        send(category + "_" + action, params);
    }

    public void trackBrowseUpcomingSaleEvent(Object auctionId) {
        trackEvent("UI", "BrowseUpcomingSale", String.valueOf(auctionId), null);
    }

    public void trackAddToCalendarClickEvent(Object auctionId) {
        trackEvent("UI", "AddToCalendar", String.valueOf(auctionId), null);
    }

    public void trackConsignment(int numOfImages, int descriptionCharCount) {
        trackEvent("App", "Consignment", "images:" + numOfImages + " descriptionChars:" + descriptionCharCount, null);
    }

    public void trackRegistration(String method) {
        trackEvent("App", "Registration", method, null);
    }

    public void trackWatchLotEvent() {
        trackEvent("UI", "WatchLot", null, null);
    }

    public void trackUnwatchLotEvent() {
        trackEvent("UI", "UnwatchLot", null, null);
    }

    public void trackWatchArtistEvent() {
        trackEvent("UI", "WatchArtist", null, null);
    }

    public void trackUnwatchArtistEvent(String from) {
        trackEvent("UI", "UnwatchArtist", from, null);
    }

    private void send(String name, Map<String, String> params) {
        // Firebase event names allow letters, digits and underscores, up to 40 characters
        String eventName = name.replaceAll("[^A-Za-z0-9_]", "_");
        if (eventName.length() > 40) {
            eventName = eventName.substring(0, 40);
        }
        LogUtil.LOGD(TAG, eventName + " " + params);
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> e : params.entrySet()) {
                bundle.putString(e.getKey(), e.getValue());
            }
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
        if (AppCenter.isConfigured()) {
            Analytics.trackEvent(name, params);
        }
    }
}
