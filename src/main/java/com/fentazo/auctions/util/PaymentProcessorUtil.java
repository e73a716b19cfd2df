/*
 * Turns a Stripe Card into a TokenizedCreditCard tagged with the card processor the app is
 * configured for. getTokenizedCreditCard picks the processor, then either keeps the caller's token
 * (CardConnect) or makes a new one. For Stripe it requests an API token through the Stripe SDK.
 * For NMI it builds a token from a tenant key that carries an RSA certificate. The context is read
 * both for the processor settings and for the Stripe API base string.
 */
package com.fentazo.auctions.util;

import android.content.Context;

import com.a.a.a;
import com.a.a.c;
import com.a.a.d;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.svc.node.TokenizedCreditCard;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class PaymentProcessorUtil {
    /**
     * These processor names are stored in the TokenizedCreditCard; each branch of
     * getTokenizedCreditCard picks one.
     */
    private static final String CARD_PROCESSOR_CARDCONNECT = "cardconnect";
    private static final String CARD_PROCESSOR_NMI = "nmi";
    private static final String CARD_PROCESSOR_STRIPE = "stripe";
    private UserController mUserController;
    private Context mContext;

    public PaymentProcessorUtil(Context context, UserController controller) {
        mContext = context;
        mUserController = controller;
    }

    public TokenizedCreditCard getTokenizedCreditCard(Card card, String token) throws Exception {
        TokenizedCreditCard tokenizedCreditCard = null;

        String cardProcessor = "";
        String paymentToken = token;

        // The checks run in this order and the first match wins, so a context set up for several
        // processors is treated as CardConnect before NMI before Stripe. Only CardConnect keeps
        // the token argument unchanged; the other two replace it.
        if (UserController.isCardConnect(mContext)) {
            cardProcessor = CARD_PROCESSOR_CARDCONNECT;
        } else if (UserController.isNmi(mContext)) {
            cardProcessor = CARD_PROCESSOR_NMI;
            paymentToken = getNMIToken(card);
        } else if (UserController.isStripe(mContext)) {
            cardProcessor = CARD_PROCESSOR_STRIPE;
            paymentToken = getStripeToken(card);
        } else {
            // No card processor configured
            return tokenizedCreditCard;
        }

        tokenizedCreditCard = new TokenizedCreditCard(cardProcessor, paymentToken);

        return tokenizedCreditCard;
    }

    // Stripe card token generation
    private String getStripeToken(Card card) throws Exception {
        // Stripe's API base is a setting: the stripe.api.base system property, else the
        // stripe_api_base string.
        String apiBase = System.getProperty("stripe.api.base");
        // The API base is overridden before the Stripe client is created. The token request waits
        // synchronously for its result on the calling thread.
        com.stripe.Stripe.overrideApiBase(apiBase != null ? apiBase : mContext.getString(R.string.stripe_api_base));
        Stripe stripe = new Stripe(TenantBuildRules.getInstance
                ().getStripeToken());
        return stripe.createTokenSynchronous(card).getId();
    }

    // NMI token generation
    private String getNMIToken(Card card) {

        c vpp = new c();

        String publicKey = TenantBuildRules.getInstance().getNMIToken();

        // The tenant key must begin and end with '***' and hold two parts split on '|'. The first
        // part, minus its leading '***', goes into vpp.b. The second part, minus its trailing
        // '***', is passed to a.a and read as an X.509 certificate. A key without '|' makes
        // keys[1] throw ArrayIndexOutOfBoundsException.
        if (!publicKey.startsWith("***") || !publicKey.endsWith("***")) {

            throw new IllegalArgumentException("Key is not valid. Should start and end with '***'");
        }
        String[] keys = publicKey.split("\\|");

        vpp.b = keys[0].substring(3);

        try {

            KeyFactory factory = KeyFactory.getInstance("RSA");

            byte[] certData = a.a(keys[1].substring(0, keys[1].length() - 3));

            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

            ByteArrayInputStream in = new ByteArrayInputStream(certData);

            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(in);

            // The certificate's public key is re-encoded and rebuilt through the RSA KeyFactory,
            // so it can be cast to RSAPublicKey.
            vpp.a_4 = (RSAPublicKey) factory.generatePublic(new X509EncodedKeySpec(cert
                    .getPublicKey().getEncoded()));

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();

        } catch (InvalidKeySpecException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        } catch (CertificateException e) {

            e.printStackTrace();

        }

        // Builds an MMYY expiry: month 3 becomes "03", month 11 stays "11", and year 2027 gives
        // "27", so March 2027 is sent as "0327". The year needs at least four digits, or
        // substring(2, 4) throws.
        String expiryMonth = card.getExpMonth() < 10 ? String.format("0%1$s", card.getExpMonth
                ()) : String.valueOf(card.getExpMonth());

        String expiryYear = String.valueOf(card.getExpYear());

        d cardData = new d(card.getNumber(), expiryMonth + expiryYear.substring(2,
                4), card.getCVC());

        return vpp.a(cardData.a(true));

    }
}
