/*
 * Handles the login button of the comments login dialog. When the tenant enables the hosted login
 * feature and the user is not registered, it starts that login's intent directly; otherwise it
 * opens AuthActivity, asking it to return to the caller, with the result going back to the
 * fragment.
 */
package com.fentazo.auctions;

import android.content.DialogInterface;
import android.content.Intent;

import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.TenantBuildRules;

// Sends the user to log in from the comments fragment's login dialog.
final class LoginPromptListener implements DialogInterface.OnClickListener {

    /**
     * Fragment whose activity builds the intents and which starts them.
     */
    private final CommentsFragment c;

    LoginPromptListener(CommentsFragment c) {
        this.c = c;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // with Auth0 login, directly start the login activity
        if (TenantBuildRules.getInstance().isFeatureAuth0Login()
                && !AuthController.getInstance().isRegistered()) {
            Intent i = BaseApplication.getAppInstance().getAuthLogin().getLock().newIntent(c.getActivity());
            c.startActivity(i);
        } else {
            Intent i = new Intent(c.getActivity(), AuthActivity.class);
            i.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
            c.startActivityForResult(i, 123);
        }
    }
}
