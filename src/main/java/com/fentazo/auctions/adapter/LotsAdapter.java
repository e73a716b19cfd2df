package com.fentazo.auctions.adapter;

import android.widget.BaseAdapter;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over lots: the lots are set as a whole, cleared by reset, and read back by
 * position.
 */
public abstract class LotsAdapter extends BaseAdapter {

    protected final List<AuctionLotSummaryEntry> lotEntries = new ArrayList<>();

    /** Replaces the lots; the caller notifies the change. */
    public void setLots(List<AuctionLotSummaryEntry> lots) {
        lotEntries.clear();
        if (lots != null) {
            lotEntries.addAll(lots);
        }
    }

    public AuctionLotSummaryEntry getLot(int position) {
        return lotEntries.get(position);
    }

    /** Drops every lot and tells the list. */
    public void reset() {
        lotEntries.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lotEntries.size();
    }
}
