package com.fentazo.auctions.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

/**
 * Adapter of the upcoming auctions list; its rows' buttons report to an ActionListener.
 */
public abstract class ClassicAuctionsAdapter extends AuctionListAdapter implements View.OnClickListener {

    /** What a row's buttons ask for. */
    public interface ActionListener {
        void onAddToCalendarClicked(AuctionSummaryEntry entry);

        void onBidClicked(AuctionSummaryEntry entry);

        void onDetailsClicked(AuctionSummaryEntry entry);
    }

    protected ActionListener onAuctionClickListener;
    protected int viewType;
    protected Fragment fragment;

    public abstract void setContext(Context context);

    public abstract void setViewType(int viewType);

    public static ClassicAuctionsAdapter newInstance(Context context) {
        return new ClassicAuctionItemAdapter(context);
    }

    /** The adapter of the auctions the user has bid in. */
    public static ClassicAuctionsAdapter createForBids(Context context) {
        ClassicAuctionsAdapter adapter = new BidAuctionListAdapter();
        adapter.setContext(context);
        return adapter;
    }

    public void setActionListener(ActionListener listener) {
        onAuctionClickListener = listener;
    }

    public void setListener(ActionListener listener) {
        setActionListener(listener);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
