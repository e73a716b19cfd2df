package com.fentazo.auctions.ui.widget.fastscroller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Base of the fast scrollers laid over a RecyclerView: it listens to the list's touches
 * (subclasses decide when a drag along the scroller's edge starts and where it scrolls to) and
 * shows a thumb while dragging.
 */
public abstract class FastScroller extends LinearLayout implements View.OnTouchListener {

    protected ImageView thumb;
    protected boolean isDragging;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;

    public FastScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Follows the list's touches; the list's adapter must be set first. */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.adapter = recyclerView.getAdapter();
        recyclerView.setOnTouchListener(this);
    }
}
