package com.fentazo.auctions.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app as a whole comes to the foreground (its first activity starts) and
 * goes to the background (its last started activity stops).
 */
public final class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground sInstance;

    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private int mStartedActivities;

    private Foreground() {
    }

    public static synchronized Foreground get(Application application) {
        if (sInstance == null) {
            sInstance = new Foreground();
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    public boolean isForeground() {
        return mStartedActivities > 0;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mStartedActivities++ == 0) {
            for (Listener listener : mListeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mStartedActivities > 0 && --mStartedActivities == 0) {
            for (Listener listener : mListeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
