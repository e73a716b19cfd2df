/*
 * Stand-in for the GCM listener service base of Google Play services (com.google.android.gms.gcm),
 * which no registry here serves. Push has no server here: a message is delivered by starting the
 * subclass service with the message's data as the intent extras, and a(Bundle) receives them.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class a extends Service {

    /** Receives one push message's data. Runs on the main thread. */
    public void a(Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent != null ? intent.getExtras() : null;
        a(data != null ? data : new Bundle());
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
