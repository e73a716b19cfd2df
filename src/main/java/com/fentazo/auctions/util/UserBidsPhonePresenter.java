package com.fentazo.auctions.util;

import android.content.Intent;

import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.CatalogBaseActivity;
import com.fentazo.auctions.ui.ItemReviewBaseActivity;
import com.fentazo.auctions.ui.ItemReviewSinglePaneActivity;
import com.fentazo.auctions.ui.UserAuctionBidsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone layout of the "my bids" screen: a picked lot opens its details full screen
 * (ItemReviewSinglePaneActivity), whose result comes back to the activity's onActivityResult.
 */
public class UserBidsPhonePresenter extends UserBidsBasePresenter {

    public UserBidsPhonePresenter(UserAuctionBidsActivity activity, AuctionSummaryEntry auction) {
        super(activity, auction);
    }

    @Override
    public void onBidListItemClick(int position, AuctionLotSummaryEntry lotEntry) {
        onBidListItemClick(position, lotEntry, null);
    }

    @Override
    public void onBidListItemClick(int position, AuctionLotSummaryEntry lotEntry,
                                   List<AuctionLotSummaryEntry> lotList) {
        if (lotEntry == null || !TenantBuildRules.getInstance().isLotItemReviewEnabled()) {
            return;
        }
        Intent intent = new Intent(mActivity, ItemReviewSinglePaneActivity.class);
        intent.putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE, ItemReviewBaseActivity.ARG_ITEM_TYPE_LOT);
        intent.putExtra(LotItemReviewFragment.LOT_ITEM_KEY, lotEntry);
        intent.putExtra(LotItemReviewFragment.LOT_ITEM_POSITION_KEY, position);
        intent.putExtra(LotItemReviewFragment.IS_PAST_KEY, lotEntry.getAuction() != null
                && lotEntry.getAuction().isAuctionClosed());
        if (lotList != null) {
            intent.putParcelableArrayListExtra(LotItemReviewFragment.LOT_ITEMS_LIST_KEY, new ArrayList<>(lotList));
        }
        mActivity.startActivityForResult(intent, CatalogBaseActivity.ARG_ITEMREVIEW_REQUEST);
    }
}
