/*
 * Receives the card token for bidder registration. A real token registers the Stripe card held
 * here with the user controller, while a fake one brings the content back and shows a generic
 * unknown-error alert.
 */
package com.fentazo.auctions.ui;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.OnCardConnectCallback;
import com.stripe.android.model.Card;

final class BidderCardTokenCallback implements OnCardConnectCallback {

    private final BidderRegistrationActivity activity;
    /**
     * The card the user entered, kept here until its token arrives.
     */
    private final Card card;

    BidderCardTokenCallback(final BidderRegistrationActivity activity, final Card card) {
        this.activity = activity;
        this.card = card;
    }

    @Override
    public final void onCardConnectTokenReceived(final String cardToken, final boolean isFake) {
        final BidderRegistrationActivity activity = this.activity;
        final Card card = this.card;
        if (!isFake) {
            activity.getUserController().registerCreditCard(card, cardToken);
        } else {
            activity.showContent();
            CroutonWrapper.showAlert(activity, R.string.empty_error_unknown_more);
        }
    }
}
