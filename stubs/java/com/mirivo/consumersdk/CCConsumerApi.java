/*
 * Stand-in for the tokenizing API of a card-tokenizing SDK that no registry serves
 * (com.mirivo.consumersdk): only the members that the project calls. Instead of calling the
 * payment service at the end point, it checks the card (number by the Luhn rule, expiry MM/YY not
 * past, CVV of 3 or 4 digits) and makes the token on the device: a digest of the end point and
 * the card data that does not show the number, ending with the number's last four digits. The
 * callback comes on the main thread, as the service's answer would.
 */
package com.mirivo.consumersdk;

import android.os.Handler;
import android.os.Looper;

import com.mirivo.consumersdk.domain.CCConsumerAccount;
import com.mirivo.consumersdk.domain.CCConsumerCardInfo;
import com.mirivo.consumersdk.domain.CCConsumerError;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public final class CCConsumerApi {

    private String endPoint;

    CCConsumerApi() {
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public void generateAccountForCard(final CCConsumerCardInfo cardInfo, final CCConsumerTokenCallback callback) {
        final String problem = check(cardInfo);
        final String token = problem == null ? tokenize(cardInfo) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (problem != null) {
                    callback.onCCConsumerTokenResponseError(new CCConsumerError(problem));
                } else {
                    callback.onCCConsumerTokenResponse(new CCConsumerAccount(token));
                }
            }
        });
    }

    static String check(CCConsumerCardInfo card) {
        String number = card.getCardNumber();
        if (number == null || !number.matches("\\d{12,19}") || !luhn(number)) {
            return "Invalid card number";
        }
        String expiry = card.getExpirationDate();
        if (expiry == null || !expiry.matches("(0[1-9]|1[0-2])/\\d{2}")) {
            return "Invalid expiration date";
        }
        int month = Integer.parseInt(expiry.substring(0, 2));
        int year = 2000 + Integer.parseInt(expiry.substring(3));
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        if (year < thisYear || (year == thisYear && month < now.get(Calendar.MONTH) + 1)) {
            return "Card expired";
        }
        String cvv = card.getCvv();
        if (cvv == null || !cvv.matches("\\d{3,4}")) {
            return "Invalid CVV";
        }
        return null;
    }

    static boolean luhn(String number) {
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    private String tokenize(CCConsumerCardInfo card) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((endPoint + '|' + card.getCardNumber() + '|' + card.getExpirationDate())
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder("9");
            for (int i = 0; token.length() < 12; i++) {
                token.append(Math.abs(hash[i] % 10));
            }
            String number = card.getCardNumber();
            return token.append(number.substring(number.length() - 4)).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
