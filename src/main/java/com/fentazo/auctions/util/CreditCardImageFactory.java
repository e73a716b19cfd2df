/*
 * Sets an ImageView to one of four brand icons by matching the card's brand name without regard to
 * case; a null or unrecognized brand leaves the view unchanged.
 */
package com.fentazo.auctions.util;

import android.widget.ImageView;

import java.util.Locale;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.CreditCardEntry;

public class CreditCardImageFactory {
    public static void setCreditCardImage(CreditCardEntry card, ImageView imageView) {
        String cardType = card.getBrand();
        if (cardType == null) {
            return;
        }
        // Locale.ROOT makes "VISA" become "visa" whatever the device language, so matching does
        // not depend on locale case rules.
        cardType = cardType.toLowerCase(Locale.ROOT);
        if("visa".equals(cardType)) {
            imageView.setImageResource(R.drawable.ic_visa);
        }
        if("mastercard".equals(cardType)) {
            imageView.setImageResource(R.drawable.ic_mastercard);
        }
        if("amex".equals(cardType)) {
            imageView.setImageResource(R.drawable.ic_amex);
        }
        if("discover".equals(cardType)) {
            imageView.setImageResource(R.drawable.ic_discover);
        }
    }
}
