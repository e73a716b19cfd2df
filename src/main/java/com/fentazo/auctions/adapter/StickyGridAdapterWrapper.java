package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.c.a.b.a;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

/**
 * Header calls go to the wrapped adapter only when it implements StickyGridHeadersBaseAdapter;
 * otherwise there are zero headers, zero items per header and a null header view.
 */
public final class StickyGridAdapterWrapper extends a implements StickyGridHeadersBaseAdapter {

    private ListAdapter adapter;

    public StickyGridAdapterWrapper(Context context, ListAdapter adapter) {
        super(context, adapter);
        this.c = false;
        // Kept as its own reference for the instanceof checks below.
        this.adapter = adapter;
    }

    @Override
    public int getCountForHeader(int header) {
        if (adapter instanceof StickyGridHeadersBaseAdapter) {
            return ((StickyGridHeadersBaseAdapter)adapter).getCountForHeader(header);
        }

        return 0;
    }

    @Override
    public int getNumHeaders() {
        if (adapter instanceof StickyGridHeadersBaseAdapter) {
            return ((StickyGridHeadersBaseAdapter)adapter).getNumHeaders();
        }

        return 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (adapter instanceof StickyGridHeadersBaseAdapter) {
            return ((StickyGridHeadersBaseAdapter) adapter).getHeaderView(position, convertView, parent);
        }

        return null;
    }
}
