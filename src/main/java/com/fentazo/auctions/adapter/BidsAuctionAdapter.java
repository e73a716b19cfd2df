package com.fentazo.auctions.adapter;

import android.view.View;

/**
 * Base of the adapter of the auctions the user has bid in: a row is opened by a click on the
 * whole row (the list's item click), it has no buttons of its own.
 */
public abstract class BidsAuctionAdapter extends ClassicAuctionsAdapter {

    @Override
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public void onClick(View v) {
    }
}
