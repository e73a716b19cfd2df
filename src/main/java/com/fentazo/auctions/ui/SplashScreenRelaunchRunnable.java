/*
 * Task that moves on from the splash screen. It picks the auth screen only when the tenant opens
 * there and no user is registered yet, and the home screen in every other case.
 */
package com.fentazo.auctions.ui;

import android.app.Activity;
import android.content.Intent;

import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.TenantBuildRules;

final class SplashScreenRelaunchRunnable implements Runnable {

    private final SplashScreenActivity activity;

    SplashScreenRelaunchRunnable(final SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final SplashScreenActivity activity = this.activity;
        // Both conditions must hold, so a registered user always gets HomeActivity.
        final boolean isLaunchActivateFlow = TenantBuildRules.getInstance().isApplicationStartsWithAuthActivity() && !AuthController.getInstance().isRegistered();
        Class<? extends Activity> activityClass = isLaunchActivateFlow ? AuthActivity.class : HomeActivity.class;
        final Intent intent = new Intent(activity, activityClass);
        // clear the activities on top of an existing instance of the target activity
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // The splash screen finishes right after starting the next one, so back won't land on it.
        activity.finish();
    }
}
