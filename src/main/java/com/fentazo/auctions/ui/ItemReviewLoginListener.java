/*
 * Dialog button listener that sends the user from the item review screen to log in.
 */
package com.fentazo.auctions.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.TenantBuildRules;

final class ItemReviewLoginListener implements DialogInterface.OnClickListener {

    private final ItemReviewSinglePaneActivity activity;

    ItemReviewLoginListener(final ItemReviewSinglePaneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final ItemReviewSinglePaneActivity activity = this.activity;
        // When this login feature is on and no user is registered, only the intent from
        // getAuthLogin().getLock() is started.
        if (TenantBuildRules.getInstance().isFeatureAuth0Login()) {
            if (!AuthController.getInstance().isRegistered()) {
                activity.startActivity(BaseApplication.getAppInstance().getAuthLogin().getLock().newIntent(activity));
                return;
            }
        }
        // Otherwise AuthActivity opens for a result under request code 123 and is asked to return
        // to this screen when done.
        final Intent intent = new Intent(activity, AuthActivity.class);
        intent.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
        activity.startActivityForResult(intent, 123);
    }
}
