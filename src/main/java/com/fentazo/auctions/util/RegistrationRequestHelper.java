/*
 * Helpers for bidder registration. One copies profile fields from an update-customer request into
 * a registration request. The other tokenizes a card through PaymentProcessorUtil, using the
 * application context and user controller.
 */
package com.fentazo.auctions.util;

import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.svc.node.TokenizedCreditCard;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;
import com.stripe.android.model.Card;

public class RegistrationRequestHelper {

    public static UserRegistrationRequest adaptRegistrationRequest(UserRegistrationRequest request,
                                                                   UpdateCustomerRequest updateCustomerRequest) {

        // Copies six profile fields onto the given request and returns that same object, so the
        // caller's request is changed in place.
        request.username_alias = updateCustomerRequest.username_alias;
        request.company_name = updateCustomerRequest.company_name;
        request.family_name = updateCustomerRequest.family_name;
        request.given_name = updateCustomerRequest.given_name;
        request.preferred_payment_method = updateCustomerRequest.preferred_payment_method;
        request.phone_number = updateCustomerRequest.phone_number;

        return request;

    }

    public static TokenizedCreditCard createTokenizedCreditCard(Card card, String cvv) throws
            Exception {

        UserController userController = BaseApplication.getAppInstance().getUserController();
        PaymentProcessorUtil payment = new PaymentProcessorUtil(BaseApplication.getAppInstance()
                .getApplicationContext(), userController);

        // The cvv argument goes in as the token, which only CardConnect keeps unchanged.
        final TokenizedCreditCard tokenizedCreditCard = payment.getTokenizedCreditCard(card, cvv);

        tokenizedCreditCard.setCustomerData(card, tokenizedCreditCard.getPaymentService());

        return tokenizedCreditCard;

    }
}
