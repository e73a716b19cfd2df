package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Formats the API's decimal amount strings as prices. The "simple" forms drop zero cents
 * ("$1,500" for "1500.00", "$1,500.50" for "1500.5"); formatPriceString always shows the cents.
 * A value that is not a number is shown as it is.
 */
public class CurrencyUtils {

    /** Amount with the symbol of its currency. */
    public static String getSimpleCurrencyString(final CurrencyValue value) {
        if (value == null) {
            return "";
        }
        return getCurrencySymbol(value.getCurrencyCode()) + getSimplePriceString(value.getValue());
    }

    /** Amount with the symbol of the tenant's default country's currency. */
    public static String getSimpleCurrencyString(final String value) {
        return getSimpleCurrencyString(new CurrencyValue(value, getDefaultCurrencyCode()));
    }

    /** Amount in the lot's currency. */
    public static String getSimpleCurrencyString(final String value, final AuctionLotSummaryEntry lot) {
        return getSimpleCurrencyString(new CurrencyValue(value, lot.getCurrencyCode()));
    }

    /** Amount in the auction's currency. */
    public static String getSimpleCurrencyString(final String value, final AuctionSummaryEntry auction) {
        return getSimpleCurrencyString(new CurrencyValue(value, auction.getCurrencyCode()));
    }

    /** Amount without a currency symbol. */
    public static String getSimplePriceString(final String value) {
        BigDecimal amount = parse(value);
        if (amount == null) {
            return value == null ? "" : value;
        }
        boolean whole = amount.signum() == 0 || amount.stripTrailingZeros().scale() <= 0;
        return new DecimalFormat(whole ? "#,##0" : "#,##0.00").format(amount);
    }

    /** Amount with its currency's symbol and always two decimals. */
    public static String formatPriceString(final CurrencyValue value) {
        if (value == null) {
            return "";
        }
        BigDecimal amount = parse(value.getValue());
        String price = amount == null ? String.valueOf(value.getValue()) : new DecimalFormat("#,##0.00").format(amount);
        return getCurrencySymbol(value.getCurrencyCode()) + price;
    }

    /**
     * @return the amount with two decimals and no grouping ("12.50"), or null when it is not a
     * number or lies outside [min, max]
     */
    public static String validateAndFormatPriceString(final String value, final double min, final double max) {
        BigDecimal amount = parse(value);
        if (amount == null || amount.doubleValue() < min || amount.doubleValue() > max) {
            return null;
        }
        return amount.setScale(2, RoundingMode.DOWN).toPlainString();
    }

    private static BigDecimal parse(final String value) {
        if (value == null) {
            return null;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String getCurrencySymbol(final String currencyCode) {
        if (currencyCode == null) {
            return "";
        }
        try {
            return Currency.getInstance(currencyCode).getSymbol();
        } catch (IllegalArgumentException e) {
            // not an ISO 4217 code: shown as it is
            return currencyCode + " ";
        }
    }

    private static String getDefaultCurrencyCode() {
        try {
            return Currency.getInstance(new Locale("", TenantBuildRules.getInstance().getDefaultCountryCode()))
                    .getCurrencyCode();
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }
}
