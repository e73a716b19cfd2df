package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A {@link SlidingTabLayout} whose tabs share the whole width equally instead of scrolling.
 */
public class FixedSlidingTabLayout extends SlidingTabLayout {

    public FixedSlidingTabLayout(Context context) {
        super(context);
    }

    public FixedSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void addTab(TextView tabView) {
        mTabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }
}
