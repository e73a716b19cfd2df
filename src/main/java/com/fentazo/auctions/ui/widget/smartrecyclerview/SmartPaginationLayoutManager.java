package com.fentazo.auctions.ui.widget.smartrecyclerview;

import android.support.v7.widget.GridLayoutManager;

/**
 * The grid of a paginated lot list. spanSizeLookup may be set (or replaced) at any time after
 * construction; rows take one column until it is.
 */
public class SmartPaginationLayoutManager extends GridLayoutManager {

    public SpanSizeLookup spanSizeLookup;

    public SmartPaginationLayoutManager(int spanCount, int orientation) {
        // LinearLayoutManager does not use the context.
        super(null, spanCount, orientation, false);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : 1;
            }
        });
    }
}
