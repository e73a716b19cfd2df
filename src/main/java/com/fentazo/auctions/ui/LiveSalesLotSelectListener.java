/*
 * Reacts to the lot list's selection changing by showing the newly selected lot's details in the
 * live sales screen. With the premium layout, it also titles the screen with the lot's number.
 */
package com.fentazo.auctions.ui;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.ui.widget.smartrecyclerview.AuctionLotAdapter;
import com.fentazo.auctions.util.TenantBuildRules;

final class LiveSalesLotSelectListener implements AuctionLotAdapter.OnItemChangedListener {

    private final LiveSalesActivity activity;

    LiveSalesLotSelectListener(final LiveSalesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChanged(final int position, final AuctionLotSummaryEntry lotSummary) {
        final LiveSalesActivity activity = this.activity;
        // Null and fake summaries are ignored.
        if (lotSummary != null
                && !lotSummary.isFake()) {
            final String identity = lotSummary.getLotIdentity();
            // currentLotIdentity is refreshed from currentLot first, so details open only when the
            // selected lot differs from the current one; the title still updates either way.
            activity.currentLotIdentity = activity.currentLot.getLotIdentity();
            if (!identity.equals(activity.currentLotIdentity)) {
                activity.presenter.showLotDetails(lotSummary);
            }
            if (TenantBuildRules.getInstance().hasPremiumLayout()) {
                activity.setTitle(activity.getString(R.string.bid_lots_number, identity));
            }
        }
    }
}
