/*
 * Dialog button listener that, for any button, makes the auth activity run finishAndReturn.
 */
package com.fentazo.auctions.ui;

import android.content.DialogInterface;

final class AuthRetryListener implements DialogInterface.OnClickListener {

    private final AuthActivity activity;

    AuthRetryListener(final AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.finishAndReturn();
    }
}
