package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

/**
 * Base of the adapters of the user's bid lots: a grid of lots under sticky headers (the lots'
 * either-or bid groups). Subclasses give each lot its header and draw headers and rows.
 */
public abstract class BidLotsAdapter extends ArrayAdapter<AuctionLotSummaryEntry>
        implements StickyGridHeadersSimpleAdapter {

    public BidLotsAdapter(Context context, List<AuctionLotSummaryEntry> lots, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId, lots);
    }

    @Override
    public abstract long getHeaderId(int position);

    @Override
    public abstract View getHeaderView(int position, View convertView, ViewGroup parent);
}
