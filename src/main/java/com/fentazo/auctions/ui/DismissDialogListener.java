/*
 * Shared, stateless dialog listener that closes the dialog through
 * BidderRegistrationActivity.dismissDialog whatever button is pressed.
 */
package com.fentazo.auctions.ui;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    static final DialogInterface.OnClickListener dismissListener = new DismissDialogListener();

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        BidderRegistrationActivity.dismissDialog(dialog);
    }

    /**
     * Private, so the single dismissListener instance is the only one.
     */
    private DismissDialogListener() {}
}
