package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

/**
 * A text field for a decimal number (a dimension of a consigned item): digits and one decimal
 * separator, no sign.
 */
public class DecimalEditText extends AppCompatEditText {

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
}
