/*
 * Lot list page-request listener that has the live sales screen load the requested page; only page
 * and size are passed on, not sort.
 */
package com.fentazo.auctions.ui;

import com.fentazo.auctions.ui.widget.smartrecyclerview.AuctionLotAdapter;

final class LiveSalesScrollListener implements AuctionLotAdapter.OnPageRequestListener {

    private final LiveSalesActivity activity;

    LiveSalesScrollListener(final LiveSalesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageRequested(final int page, final int size, final int sort) {
        activity.loadLotPage(page, size);
    }
}
