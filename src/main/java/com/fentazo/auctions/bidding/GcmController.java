package com.fentazo.auctions.bidding;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentazo.auctions.svc.job.user.RegisterDeviceJob;
import com.path.android.jobqueue.JobManager;

import java.util.UUID;

/**
 * Registers this device for the signed-in user's push notifications with the REST server. The
 * push service itself is a stand-in here: the device's push token is an id made once per
 * install and kept in the "gcm" preferences.
 */
public final class GcmController {

    private static final String PREFS = "gcm";
    private static final String PREFS_TOKEN = "token";
    private static final String PREFS_REGISTERED = "registered";

    private final Context context;
    private final JobManager jobManager;

    public GcmController(final Context context, final JobManager jobManager) {
        this.context = context;
        this.jobManager = jobManager;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String getToken() {
        String token = prefs().getString(PREFS_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs().edit().putString(PREFS_TOKEN, token).apply();
        }
        return token;
    }

    /** Registers the device once per sign-in. */
    public void registerDevice() {
        if (prefs().getBoolean(PREFS_REGISTERED, false)) {
            return;
        }
        prefs().edit().putBoolean(PREFS_REGISTERED, true).apply();
        jobManager.addJobInBackground(new RegisterDeviceJob(getToken(), true));
    }

    /** Forgets the registration so that the next registerDevice, after sign-in, sends it again. */
    public void prepareForLogin() {
        prefs().edit().remove(PREFS_REGISTERED).apply();
    }

    /** Removes the device's registration from the server (sign-out). */
    public void unregisterDevice() {
        if (prefs().getBoolean(PREFS_REGISTERED, false)) {
            jobManager.addJobInBackground(new RegisterDeviceJob(getToken(), false));
        }
        prepareForLogin();
    }

    public void unregister() {
        unregisterDevice();
    }
}
