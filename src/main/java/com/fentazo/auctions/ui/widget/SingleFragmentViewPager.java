package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the lot review screen, swiping from one lot's review to the next. The host keeps
 * the offscreen limit at its lowest so that only the review on screen is in its fragment
 * manager's transactions (ViewPager keeps at least one neighbour on each side).
 */
public class SingleFragmentViewPager extends ViewPager {

    public SingleFragmentViewPager(Context context) {
        super(context);
    }

    public SingleFragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
