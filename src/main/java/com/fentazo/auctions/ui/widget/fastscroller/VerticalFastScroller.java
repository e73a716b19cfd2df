/*
 * Touch listener that lets a drag along the right edge of a RecyclerView jump the list to a
 * position proportional to the finger's y. A move whose x falls within the scroller offset of the
 * list's right edge starts dragging and shows the thumb; later moves map y to an item index and
 * move the thumb. Any non-move action ends dragging, and false is always returned so the list
 * keeps receiving events.
 */
package com.fentazo.auctions.ui.widget.fastscroller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fentazo.auctions.bidalotcoinauction.R;

public class VerticalFastScroller extends FastScroller {

    public VerticalFastScroller(Context context) {
        this(context, null);
    }

    public VerticalFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalFastScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClipChildren(false);
        LayoutInflater.from(getContext()).inflate(R.layout.view_fastscroll_vertical, this);
        thumb = (ImageView) findViewById(R.id.imgThumb);
        thumb.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View target, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && !isDragging) {
            if (target instanceof RecyclerView) {
                // Each move's current x is tested, unlike the horizontal version's recorded start,
                // so a gesture that wanders into the right band mid-drag starts scrolling.
                boolean isOnScroller = event.getX() >= target.getMeasuredWidth() - getResources()
                        .getDimension(R.dimen.scroller_touch_offset);
                if (isOnScroller) {
                    isDragging = true;
                    thumb.setVisibility(View.VISIBLE);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && isDragging) {
            float y = event.getY();
            if (recyclerView != null) {
                int itemCount = adapter.getItemCount();
                // Example: height 600 with 30 items gives 20px per item; y = 250 gives 12.5,
                // truncated to position 12.
                float ratio = y / ((float) recyclerView.getMeasuredHeight() / itemCount);
                recyclerView.getLayoutManager().scrollToPosition((int) ratio);
                thumb.setY(y);
            }
        } else {
            isDragging = false;
            thumb.setVisibility(View.GONE);
        }
        return false;
    }
}
