/*
 * Dialog button listener that, whatever button is pressed, tells the auth activity that
 * registration is complete.
 */
package com.fentazo.auctions.ui;

import android.content.DialogInterface;

final class AuthCancelListener implements DialogInterface.OnClickListener {

    private final AuthActivity activity;

    AuthCancelListener(final AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.handleRegistrationComplete();
    }
}
