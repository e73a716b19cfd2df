/*
 * Touch listener that lets a drag along the bottom edge of a RecyclerView jump the list to a
 * position proportional to the finger's x. The first move of a gesture records its starting y; if
 * that lies within the scroller offset of the list's bottom, dragging begins and the thumb and
 * background appear. Later moves map x to an item index and move the thumb there, and any non-move
 * action resets all state. It always returns false, so the list still handles every event.
 */
package com.fentazo.auctions.ui.widget.fastscroller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fentazo.auctions.bidalotcoinauction.R;

public class HorizontalFastScroller extends FastScroller {

    private View background;
    /**
     * -1 means no gesture start recorded; reset on any non-move action.
     */
    private float touchStartY = -1;

    public HorizontalFastScroller(Context context) {
        this(context, null);
    }

    public HorizontalFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalFastScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClipChildren(false);
        LayoutInflater.from(getContext()).inflate(R.layout.view_fastscroll, this);
        thumb = (ImageView) findViewById(R.id.imgThumb);
        thumb.setVisibility(View.GONE);
        background = findViewById(R.id.background);
        background.setVisibility(View.GONE);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public boolean onTouch(View target, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && !isDragging) {
            if (target instanceof RecyclerView) {
                // Only the first move's y is kept, so a gesture that starts above the band never
                // activates even if it later moves into it.
                if (touchStartY == -1) {
                    touchStartY = event.getY();
                }
                // Example: a list 800px tall with an offset of 48 needs the gesture to start at y
                // of 752 or more.
                boolean isOnScroller =
                        touchStartY >= target.getMeasuredHeight() -
                                getResources().getDimension(R.dimen.scroller_touch_offset);
                if (isOnScroller) {
                    isDragging = true;
                    thumb.setVisibility(View.VISIBLE);
                    background.setVisibility(View.VISIBLE);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && isDragging) {
            float x = event.getX();
            if (recyclerView != null) {
                int itemCount = adapter.getItemCount();
                // Example: width 1000 with 50 items gives 20px per item; x = 430 gives 21.5,
                // truncated to position 21.
                float ratio = x / ((float) recyclerView.getMeasuredWidth() / itemCount);
                recyclerView.getLayoutManager().scrollToPosition((int) ratio);
                thumb.setX(x);
            }
        } else {
            isDragging = false;
            thumb.setVisibility(View.GONE);
            background.setVisibility(View.GONE);
            touchStartY = -1;
        }
        return false;
    }
}
