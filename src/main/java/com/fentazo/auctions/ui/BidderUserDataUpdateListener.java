/*
 * Dialog button listener that, for any button, shows the updating-user-data progress and asks the
 * user controller to delete the credit card with the stored token.
 */
package com.fentazo.auctions.ui;

import android.content.DialogInterface;

import com.fentazo.auctions.bidalotcoinauction.R;

final class BidderUserDataUpdateListener implements DialogInterface.OnClickListener {

    private final BidderRegistrationActivity activity;
    /**
     * Token of the card to delete, fixed when the listener is built.
     */
    private final String token;

    BidderUserDataUpdateListener(final BidderRegistrationActivity activity, final String token) {
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final BidderRegistrationActivity activity = this.activity;
        final String token = this.token;
        activity.showProgress(R.string.progress_updating_user_data);
        activity.getUserController().deleteCreditCard(token);
    }
}
