package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.fentazo.auctions.bidalotcoinauction.R;

public class ItemDetailsScrollView  extends NestedScrollView {

    private ViewPager mViewPager;
    private GestureDetector mGestureDetector;
    /**
     * These start as the widest range, so until the first scroll sets real bounds every touch
     * counts as over the pager.
     */
    private int mPagerTop = Integer.MIN_VALUE;
    private int mPagerBottom = Integer.MAX_VALUE;

    public ItemDetailsScrollView(Context context) {
        super(context);
        if (!isInEditMode()) {
            mGestureDetector = new GestureDetector(context, new VerticalScrollGestureListener());
        }
    }

    /**
     * The gesture detector is created in both constructors and skipped in the layout editor.
     */
    public ItemDetailsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            mGestureDetector = new GestureDetector(context, new VerticalScrollGestureListener());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Adds the scroll offset to turn the touch point into content coordinates, the same space
        // as mPagerTop and mPagerBottom.
        float y = ev.getY() + getScrollY();
        if (y > mPagerTop && y < mPagerBottom) {
            // Let the ViewPager handle horizontal swipes if the gesture is more horizontal than vertical
            return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Bounds are recalculated only when scrolling, and only once the pager has been found.
        if (mViewPager != null) {
            mPagerTop = getTopForViewInLayout(mViewPager);
            mPagerBottom = mPagerTop + mViewPager.getHeight();
        }
    }

    /**
     * Returns the view's top relative to the scroll view's single child by adding up each parent's
     * top. For example, a pager at top 40 inside a layout at top 200 gives 240. The view must be a
     * descendant of getChildAt(0).
     */
    private int getTopForViewInLayout(View view) {
        int top = view.getTop();
        View container = getChildAt(0);
        // Go up the hierarchy until we hit the scroll view's direct child
        View parent;
        while ((parent = (View) view.getParent()) != container) {
            top += parent.getTop();
            view = parent;
        }
        return top;
    }

    static final class VerticalScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the previous y minus the current y. This accepts upward or downward finger
            // movement of more than 10 pixels that is mostly vertical.
            return Math.abs(distanceY) > 10 && Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
