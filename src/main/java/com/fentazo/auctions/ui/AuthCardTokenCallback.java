/*
 * Receives the card token for the auth screen: a real token goes on to register the user with the
 * activity's registration request, while a fake one sends the screen back to its main view.
 */
package com.fentazo.auctions.ui;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.OnCardConnectCallback;

final class AuthCardTokenCallback implements OnCardConnectCallback {

    private final AuthActivity activity;

    AuthCardTokenCallback(final AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCardConnectTokenReceived(final String cardToken, final boolean isFake) {
        final AuthActivity activity = this.activity;
        if (!isFake) {
            activity.getUserController().registerUser(activity.registrationRequest, cardToken);
        } else {
            // The fake path does not register anything; it only resets the view and shows a
            // generic unknown-error alert.
            activity.showMainView();
            CroutonWrapper.showAlert(activity, R.string.empty_error_unknown_more);
        }
    }
}
