package com.fentazo.auctions.adapter;

import android.content.Context;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

import java.util.Iterator;

/**
 * Base of the lot list adapters: list positions may differ from lot positions (toDataPosition,
 * for header rows), one row may be highlighted, and rows may get the alternate overlay. create
 * gives the standard lot list.
 */
public abstract class LotItemsAdapter extends LotsAdapter {

    /** Told of a lot's actions in a row (its watch button). */
    public interface LotItemListener {
        void onWatchClicked(int position, AuctionLotSummaryEntry lot);
    }

    /** True to draw the rows' image overlays in their alternate style. */
    protected boolean alternateOverlay;
    protected LotItemListener listener;

    /** The standard lot list, ready for context. */
    public static LotItemsAdapter create(Context context) {
        LotItemsAdapter adapter = new LotListAdapter();
        adapter.attachContext(context);
        return adapter;
    }

    public abstract void attachContext(Context context);

    public abstract void setShowHeaders(boolean showHeaders);

    public abstract void setHighlightPosition(int position);

    public void setAlternateOverlay(boolean alternateOverlay) {
        this.alternateOverlay = alternateOverlay;
    }

    public void setListener(LotItemListener listener) {
        this.listener = listener;
    }

    /** Clears the selected row. */
    public void clearSelection() {
        notifyDataSetChanged();
    }

    /** The lot at a lot (data) position. */
    public AuctionLotSummaryEntry getLotEntry(int position) {
        return lotEntries.get(position);
    }

    /** The lot position of a list position; the same here. */
    public int toDataPosition(int position) {
        return position;
    }

    @Override
    public AuctionLotSummaryEntry getLot(int position) {
        return getLotEntry(position);
    }

    protected Iterator<AuctionLotSummaryEntry> lotIterator() {
        return lotEntries.iterator();
    }
}
