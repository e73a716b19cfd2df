package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.CurrencyValue;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Formats the amounts of percentage-bidding auctions, where bids and estimates are percentages:
 * "12.5" is shown as "12.5%", at most two decimals and no trailing zeros.
 */
public class PercentageUtils {

    public static String getPercentageString(final String value) {
        if (value == null) {
            return "";
        }
        try {
            return getPercentageString(new BigDecimal(value.trim()));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    public static String getPercentageString(final BigDecimal value) {
        if (value == null) {
            return "";
        }
        return new DecimalFormat("#,##0.##").format(value) + "%";
    }

    public static String getPercentageString(final int value) {
        return getPercentageString(BigDecimal.valueOf(value));
    }

    /** "10% - 20%", or one percentage when both values are equal. */
    public static String getEstimateString(final CurrencyValue low, final CurrencyValue high) {
        String lowText = low == null ? null : getPercentageString(low.getValue());
        String highText = high == null ? null : getPercentageString(high.getValue());
        if (lowText == null) {
            return highText == null ? "" : highText;
        }
        if (highText == null || highText.equals(lowText)) {
            return lowText;
        }
        return lowText + " - " + highText;
    }
}
