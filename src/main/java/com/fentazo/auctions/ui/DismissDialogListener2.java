/*
 * Shared stateless dialog click listener that hands the clicked dialog to the account edit
 * screen's static dismiss helper, ignoring which button was pressed.
 */
package com.fentazo.auctions.ui;

import android.content.DialogInterface;

final class DismissDialogListener2 implements DialogInterface.OnClickListener {
    static final DialogInterface.OnClickListener dismissListener = new DismissDialogListener2();

    private DismissDialogListener2( ){ }

    @Override
    public final void onClick( DialogInterface d, int choice ){
        UserAccountEditActivity.dismissDialog( d );
    }
}
