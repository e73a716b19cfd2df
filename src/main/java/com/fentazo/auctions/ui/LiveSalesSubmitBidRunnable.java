/*
 * Task that, if a bid is still in flight when it runs, calls markHighestBidder and shows the
 * submitting-bid info label.
 */
package com.fentazo.auctions.ui;

import com.fentazo.auctions.bidalotcoinauction.R;

final class LiveSalesSubmitBidRunnable implements Runnable {

    private final LiveSalesActivity activity;

    LiveSalesSubmitBidRunnable(final LiveSalesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final LiveSalesActivity activity = this.activity;
        // If the bid has already settled by the time this runs, the task does nothing.
        if (activity.bidInFlight) {
            activity.markHighestBidder();
            activity.presenter.showInfoLabel(true, activity.getString(R.string.biddingroom_submittingbid));
        }
    }
}
