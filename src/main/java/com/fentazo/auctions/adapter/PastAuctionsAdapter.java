package com.fentazo.auctions.adapter;

import android.content.Context;

/**
 * Adapter of the past auctions (results) list.
 */
public abstract class PastAuctionsAdapter extends AuctionListAdapter {

    public abstract void initialize(Context context);

    public static PastAuctionsAdapter newInstance(Context context) {
        PastAuctionsAdapter adapter = new PastAuctionRowAdapter();
        adapter.initialize(context);
        return adapter;
    }
}
