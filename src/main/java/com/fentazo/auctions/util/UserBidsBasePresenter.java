package com.fentazo.auctions.util;

import com.fentazo.auctions.BidListFragment;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.UserAuctionBidsActivity;

import java.util.List;

/**
 * Presenter of the "my bids" screen of one auction (UserAuctionBidsActivity): what a picked lot
 * opens, and how a changed lot is put back in the list.
 */
public abstract class UserBidsBasePresenter {

    protected final UserAuctionBidsActivity mActivity;
    protected final AuctionSummaryEntry mAuction;

    protected UserBidsBasePresenter(UserAuctionBidsActivity activity, AuctionSummaryEntry auction) {
        mActivity = activity;
        mAuction = auction;
    }

    /** A lot of the list was picked. */
    public abstract void onBidListItemClick(int position, AuctionLotSummaryEntry lotEntry);

    /** A lot of the list was picked; the details may swipe through lotList. */
    public abstract void onBidListItemClick(int position, AuctionLotSummaryEntry lotEntry,
                                            List<AuctionLotSummaryEntry> lotList);

    /** Shows the changed lot in its row; a negative position (no row picked) changes nothing. */
    public void updateItem(int position, AuctionLotSummaryEntry lotEntry) {
        BidListFragment fragment = mActivity.getBidListFragment();
        if (fragment != null && position >= 0 && lotEntry != null) {
            fragment.updateLot(position, lotEntry);
        }
    }
}
