package com.fentazo.auctions.adapter;

import android.widget.BaseAdapter;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the auction list adapters: holds the loaded auctions in order; subclasses draw the rows.
 */
public abstract class AuctionListAdapter extends BaseAdapter {

    private final List<AuctionSummaryEntry> entries = new ArrayList<>();

    public void addEntries(Collection<AuctionSummaryEntry> newEntries) {
        if (newEntries != null) {
            entries.addAll(newEntries);
        }
    }

    public void clearEntries() {
        entries.clear();
    }

    protected Iterator<AuctionSummaryEntry> getEntryIterator() {
        return entries.iterator();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < entries.size() ? entries.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
