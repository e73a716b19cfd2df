/*
 * Wraps a ListAdapter for a sticky-header grid. When headers are enabled and the wrapped adapter
 * implements StickyGridHeadersBaseAdapter, the header count, each header's item count and the
 * header views pass straight through. Otherwise the wrapper reports no headers. setStickyHeaders
 * switches between the two modes and notifies, so the grid rebuilds its layout.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.c.a.b.a;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

public final class StickyGridAdapterWrapper extends a implements StickyGridHeadersBaseAdapter {

    /**
     * Kept here so the header queries can check and cast the wrapped adapter.
     */
    private ListAdapter adapter;
    /** False shows the items without section headers. */
    private boolean stickyHeaders = true;

    public StickyGridAdapterWrapper(Context context, ListAdapter adapter) {
        super(context, adapter);
        this.c = false;
        this.adapter = adapter;
    }

    public void setStickyHeaders(boolean stickyHeaders) {
        this.stickyHeaders = stickyHeaders;
        // Notifying makes the grid ask again for the header count and layout under the new mode.
        notifyDataSetChanged();
    }

    @Override
    public int getCountForHeader(int header) {
        if (stickyHeaders && adapter instanceof StickyGridHeadersBaseAdapter) {
            return ((StickyGridHeadersBaseAdapter)adapter).getCountForHeader(header);
        }

        // Zero here goes with getNumHeaders returning zero, so in this mode the grid shows no
        // sections.
        return 0;
    }

    @Override
    public int getNumHeaders() {
        if (stickyHeaders && adapter instanceof StickyGridHeadersBaseAdapter) {
            return ((StickyGridHeadersBaseAdapter)adapter).getNumHeaders();
        }

        return 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (stickyHeaders && adapter instanceof StickyGridHeadersBaseAdapter) {
            return ((StickyGridHeadersBaseAdapter) adapter).getHeaderView(position, convertView, parent);
        }

        // Null is returned only when headers are off or the wrapped adapter has none, and then
        // getNumHeaders reports zero.
        return null;
    }
}
