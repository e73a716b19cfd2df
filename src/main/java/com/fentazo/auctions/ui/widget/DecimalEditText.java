package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A text field for a decimal number (a dimension of a consigned item): digits and one decimal
 * separator, no sign.
 */
public class DecimalEditText extends AppCompatEditText {

    private static final BigDecimal CM_PER_INCH = new BigDecimal("2.54");

    public DecimalEditText(Context context) {
        this(context, null);
    }

    public DecimalEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public DecimalEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setKeyListener(DigitsKeyListener.getInstance(false, true));
    }

    /**
     * The entered length converted to the other unit: centimetres to inches when toInches, else
     * inches to centimetres, to two decimals without trailing zeros (10 cm gives "3.94"). Empty or
     * unreadable text gives "".
     */
    public String getConvertedDecimalValueAsFormattedText(boolean toInches) {
        String text = getText() != null ? getText().toString().trim() : "";
        if (text.isEmpty()) {
            return "";
        }
        try {
            BigDecimal value = new BigDecimal(text);
            BigDecimal converted = toInches
                    ? value.divide(CM_PER_INCH, 2, RoundingMode.HALF_UP)
                    : value.multiply(CM_PER_INCH).setScale(2, RoundingMode.HALF_UP);
            return converted.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
