package com.fentazo.auctions.ui.widget.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A bottom bar whose child views are its items, numbered from 0 in layout order. A tap selects the
 * item and tells the listener the item's number (as id and position).
 */
public class CustomBottomNavigationBar extends LinearLayout {

    public interface ItemClickListener {
        void onBottomNavigationItemClick(int itemId, int position);
    }

    private ItemClickListener mItemClickListener;
    private int mSelectedPosition = -1;

    public CustomBottomNavigationBar(Context context) {
        super(context);
    }

    public CustomBottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomBottomNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(v -> {
                setSelectedPosition(position);
                if (mItemClickListener != null) {
                    mItemClickListener.onBottomNavigationItemClick(position, position);
                }
            });
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    /** Marks the item at position as selected (the others not); nobody is told. */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == position);
        }
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }
}
