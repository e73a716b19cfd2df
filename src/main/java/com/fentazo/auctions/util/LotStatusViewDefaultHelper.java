/*
 * Renders the bidding status line for lots in auctions that are not timed. It fills in the
 * abstract active and passed handlers of LotStatusViewHelper and overrides now. Two cases go to a
 * fresh LotStatusViewTimedAuctionHelper, which re-runs the base state dispatch on the same views:
 * lots carrying a timed bid, and passed lots of timed-then-live auctions. Other cases pick text
 * and color from the tenant's premium layout rule, the lot-details flag and whether the user holds
 * a bid.
 */
package com.fentazo.auctions.util;

import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;

public class LotStatusViewDefaultHelper extends LotStatusViewHelper
{

    /**
     * isLotdetails is true on the lot-details screen; several branches below switch wording or
     * skip text because of it.
     */
    public LotStatusViewDefaultHelper(boolean isLotdetails) {
        super(isLotdetails);

    }

    public LotStatusViewDefaultHelper() {
        super();
    }

    @Override
    public void active(AuctionSummaryEntry item, AuctionLotSummaryEntry lot,
                       TextView biddingStatusBid, TextView biddingStatus, ImageView image)
    {
        BidEntry userBid = lot.getBidEntry();
        TimedAuctionBidEntry timedAuctionBidEntry = lot.getTimedAuctionBid();

        boolean percentageBidding = item.isPercentageBidding();
        // Timed bids are rendered by the timed auction helper
        if ((userBid != null && userBid.isTimedBid()) || timedAuctionBidEntry != null)
        {
            // The delegate gets the same flag and re-runs the whole state dispatch with a null bid
            // view, so it resets the status view and routes the lot to the timed helper's
            // handlers; biddingStatusBid is not touched on this path.
            LotStatusViewHelper helper = new LotStatusViewTimedAuctionHelper(isLotdetails);
            helper.stateBasedStatusText(context, item, lot, biddingStatus, image);
        }
        else if (userBid != null && !isLotdetails && !TenantBuildRules.getInstance().hasPremiumLayout())
        {
            // Only a list row outside the premium layout shows the user's own or proxy bid; on the
            // details screen without the premium layout a bid falls to the last branch and the
            // status stays hidden.
            setBidViewVisible(biddingStatusBid, biddingStatus, true);
            if (biddingStatus != null)
            {
                String status = getMaxBidValue(percentageBidding, userBid);
                if (userBid.isProxyBid())
                {
                    biddingStatus.setText(context.getString(R.string.bid_lots_your_proxy_bid, status));
                }
                else
                {
                    biddingStatus.setText(context.getString(R.string.bid_lots_your_bid, status));
                }
                biddingStatus.setTextColor(colorManager.getOverlayBidding());
            }
        }
        else if (userBid != null && TenantBuildRules.getInstance().hasPremiumLayout())
        {
            // The premium layout shows the bid in both list and details, and the template goes
            // through Html.fromHtml, so it may carry markup.
            setBidViewVisible(biddingStatusBid, biddingStatus, true);
            if (biddingStatus != null)
            {
                biddingStatus.setText(Html.fromHtml(context.getString(R.string.bid_lots_bidding, getMaxBidValue(percentageBidding, userBid))));
                biddingStatus.setTextColor(colorManager.getOverlayWon());
            }
        }
        else
        {
            // With no bid the status view is made invisible and keeps the empty text left by the
            // reset.
            setBidViewVisible(biddingStatusBid, biddingStatus, false);
        }
    }

    private String getMaxBidValue(boolean percentageBidding, BidEntry userBid)
    {
        // In percentage auctions the string from getMaxBid(true) is formatted by PercentageUtils;
        // otherwise the max bid's CurrencyValue is formatted as a currency string.
        return percentageBidding ? PercentageUtils.getPercentageString(userBid.getMaxBid(percentageBidding)) : CurrencyUtils.getSimpleCurrencyString(userBid.getMaxBidCurrencyValue());
    }

    @Override
    public void passed(AuctionSummaryEntry item,
                       AuctionLotSummaryEntry lot, TextView biddingStatusBid,
                       TextView biddingStatus, ImageView image)
    {
        setBidViewVisible(biddingStatusBid, biddingStatus, true);

        if (item.isTimedThenLiveAuction()) {
           // Built with the no-argument constructor, so the delegate uses list wording whatever
           // this helper's flag is.
           LotStatusViewHelper helper = new LotStatusViewTimedAuctionHelper();
           helper.stateBasedStatusText(context, item, lot, biddingStatus, image);
        } else if (biddingStatus != null)
        {
            // Other auctions show the ended text in the sold color, or the passed text under the
            // premium layout.
            biddingStatus.setTextColor(colorManager.getTextColorSold());
            if (!TenantBuildRules.getInstance().hasPremiumLayout())
            {
                biddingStatus.setText(context.getString(R.string.lot_review_ended));
            }
            else
            {
                biddingStatus.setText(context.getString(R.string.lot_review_passed));
            }
        }

    }

    @Override
    public void now(AuctionSummaryEntry item,
                     AuctionLotSummaryEntry lot, TextView biddingStatusBid,
                     TextView biddingStatus, ImageView image)
    {
        // Live lots show the live-now label in place of any bid amount.
        setBidViewVisible(biddingStatusBid, biddingStatus, true);
        if (biddingStatus != null)
        {
            biddingStatus.setTextColor(colorManager.getOverlayNow());
            biddingStatus.setText(context.getString(R.string.label_livenow));
        }
       
    }

}
