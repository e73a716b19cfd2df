/*
 * Stand-in for org.jivesoftware.smack.SmackAndroid (the Android glue of later Smack releases; no
 * registry here serves it). Only what the app calls: init(Context) once per service and
 * onDestroy() when the service ends. Smack 3.2.1 itself needs no Android set-up, so this holds the
 * application context for the life of the service and lets it go on onDestroy().
 */
package org.jivesoftware.smack;

import android.content.Context;

public final class SmackAndroid {

    private static SmackAndroid instance;

    private Context context;

    private SmackAndroid(Context context) {
        this.context = context;
    }

    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) {
            instance = new SmackAndroid(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public synchronized void onDestroy() {
        context = null;
        synchronized (SmackAndroid.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
