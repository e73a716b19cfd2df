/*
 * Stacks every child at this group's top-left corner at the child's own measured size, and pads
 * the first child down by the height of the last child so the last child covers that top band.
 * Measuring gives each child this group's measured width exactly and an unbounded height, except
 * that from the child whose id matches the styled attribute onward the height is capped at this
 * group's height.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.ResourceStyleables;

public class StackLayout extends ViewGroup {

    /**
     * Id read from the first styled attribute, 0 when unset; the one-argument constructor skips
     * init, so it stays 0 there.
     */
    private int mViewToFillId;

    public StackLayout(Context context) {
        super(context);
    }

    public StackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceStyleables.Styleable.StackLayout, defStyle, 0);
        mViewToFillId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);

            if (i == 0) {
                // The top padding equals the last child's measured height; with a single child,
                // first and last are the same view, so it is padded by its own height.
                child.setPadding(0, getChildAt(getChildCount() - 1).getMeasuredHeight(), 0, 0);
            }
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            // The spec variable is reassigned here and never reset, so every child after the
            // matching one is also measured with the AT_MOST height.
            if (child.getId() == mViewToFillId) {
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
            }

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }
}
