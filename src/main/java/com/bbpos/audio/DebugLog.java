package com.bbpos.audio;

import android.util.Log;

/**
 * The SDK's log: log lines go to logcat while logging is on (setDebugLogging); logDebug lines
 * always do.
 */
final class DebugLog {

    private static final String TAG = "EmvSwipe";
    private static volatile boolean enabled = false;

    private DebugLog() {
    }

    static void init() {
    }

    static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    static void log(String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }

    static void logDebug(String message) {
        Log.d(TAG, message);
    }

    /** Log lines are written at once, so nothing is held back. */
    static void flush() {
    }
}
