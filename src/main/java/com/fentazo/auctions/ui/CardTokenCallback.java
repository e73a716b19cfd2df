/*
 * Handles the result of a card tokenization request for the account edit screen, pairing the
 * returned token with the card supplied at construction and handing both to the user controller.
 */
package com.fentazo.auctions.ui;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.OnCardConnectCallback;
import com.stripe.android.model.Card;

final class CardTokenCallback implements OnCardConnectCallback {
    private final UserAccountEditActivity activity;
    private final Card card;
    
    CardTokenCallback( UserAccountEditActivity activity, Card card ){
        this.activity = activity;
        this.card = card;
    }
    
    @Override
    public final void onCardConnectTokenReceived( String token, boolean hasErrorOccurred ){
        
        final UserAccountEditActivity activity = this.activity;
        
        // On error the token is not used: the activity goes back to its content view and shows a
        // generic alert. On success the stored card and token are passed together to
        // registerCreditCard.
        if( hasErrorOccurred ){
            activity.showContent();
            CroutonWrapper.showAlert( activity, R.string.empty_error_unknown_more );
        }else{
            activity.getUserController().registerCreditCard( this.card, token );
        }
    }
}
