package com.fentazo.auctions.ui;

import android.content.DialogInterface;

import com.fentazo.auctions.bidalotcoinauction.R;

/**
 * Dialog button listener that, whichever button fires it, shows a progress indicator and asks the
 * user controller to delete the credit card for the stored user id.
 */
final class UpdateUserDataListener implements DialogInterface.OnClickListener {
    private final String userId;
    private final UserAccountEditActivity activity;
    
    UpdateUserDataListener( UserAccountEditActivity activity, String userId ){
        this.activity = activity;
        this.userId = userId;
    }
    
    @Override
    public final void onClick( DialogInterface d, int choice ){
        final UserAccountEditActivity activity = this.activity;
        activity.showProgress( R.string.progress_updating_user_data );
        activity.getUserController().deleteCreditCard( this.userId );
    }
}
