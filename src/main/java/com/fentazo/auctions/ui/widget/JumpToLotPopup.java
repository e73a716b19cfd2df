/*
 * Shows a jump-to-lot prompt whose text and arrow depend on whether parseText can build the
 * numbered message. parseText stores the given lot number, formats it into the numbered string and
 * shows the arrow; if any step throws, it falls back to the unnumbered text and hides the arrow.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.bidalotcoinauction.R;

public class JumpToLotPopup extends RelativeLayout {
    private ImageView mArrowImageView;
    private TextView mTextView;
    private String mLotNumber;

    public JumpToLotPopup(Context context) {
        this(context, null, 0);
    }

    public JumpToLotPopup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JumpToLotPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * The lot number is stored before the formatting that may throw, so getLotNumber still returns
     * it after the fallback.
     */
    public void parseText(String lotNumberString) {
        try {
            setLotNumber(lotNumberString);
            setText(BrandingController.transformToHybridText(String.format(getContext().getString(R.string.jump_to_lot_with_number), lotNumberString)));
            setArrowVisible(true);
        } catch (Exception ignored) {
            setText(BrandingController.transformToHybridText(getContext().getString(R.string.jump_to_lot_without_number)));
            setArrowVisible(false);
        }
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setArrowVisible(boolean isVisible) {
        mArrowImageView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public String getLotNumber() {
        return mLotNumber;
    }

    public void setLotNumber(String lotNumber) {
        mLotNumber = lotNumber;
    }

    /**
     * Inflation attaches the layout to this view, so both children are found under it.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.view_jumptolot_popup, this, true);

        mArrowImageView = (ImageView) rootView.findViewById(R.id.view_jumptolot_imageview);
        mTextView = (TextView) rootView.findViewById(R.id.view_jumptolot_textview);

        // Hidden until parseText succeeds, so a fresh popup shows no arrow.
        setArrowVisible(false);
    }
}
