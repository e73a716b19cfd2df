/*
 * Renders the status line for lots of timed auctions, and for lots with a timed bid that the
 * default helper hands over. active works in two phases. First it picks a template and text color
 * from the user's standing on the lot. Then it fills the template with an amount from the lot's
 * timed bid, the user's own bid or the starting price, as a percentage or a currency depending on
 * the auction. Under the premium layout an outbid user gets a SpannableStringBuilder with colored
 * spans in place of a plain template, and passed shows the ended or passed wording.
 */
package com.fentazo.auctions.util;

import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;

public class LotStatusViewTimedAuctionHelper extends LotStatusViewHelper
{
    /**
     * Both constructors are protected; instances are created from this package, by the base
     * class's instantiate and by the default helper.
     */
    protected LotStatusViewTimedAuctionHelper(boolean isLotdetails) {
        super(isLotdetails);
    }

    protected LotStatusViewTimedAuctionHelper() {}

    @Override
    public void active(AuctionSummaryEntry item,
                       AuctionLotSummaryEntry lot, TextView biddingStatusBid,
                       TextView biddingStatus, ImageView image)
    {
        // Shows the status view and hides the bid view, except under the premium layout;
        // biddingStatus must be non-null for the rest of this method.
        setBidViewVisible(biddingStatusBid, biddingStatus, true);
        boolean hasPremiumTheme = TenantBuildRules.getInstance().hasPremiumLayout();
        String template = "";
        String finalTemplateText = null;
        SpannableStringBuilder builder = null;
        TimedAuctionBidEntry timedAuctionBidEntry = lot.getTimedAuctionBid();
        BidEntry userBid = lot.getBidEntry();

        // Winning templates take two arguments, the current amount and the user's max bid; most
        // other templates are joined to a single amount with a space further down.
        if (lot.isUserWinning())
        {
            if (TenantBuildRules.getInstance().hasPremiumLayout())
            {
                template = context.getString(R.string.lot_list_winning_bid_premium);
            }
            else
            {
                if (!isLotdetails)
                {
                    template = context.getString(R.string.lot_list_winning_bid);
                }
                else
                {
                    template = context.getString(R.string.lot_review_winning_bid);
                }
            }

            biddingStatus.setTextColor(colorManager.getOverlayBidding());
        }
        else if (lot.isUserOutbid())
        {
            // Outbid is checked after winning, so a lot flagged as both counts as winning.
            biddingStatus.setTextColor(colorManager.getOverlayOutbid());

            if (hasPremiumTheme)
            {
                // The first span covers as many characters as the plain outbid label has, so the
                // premium outbid string must begin with that label; the rest gets the premium
                // current-bid color.
                int outbidStrSize = context.getString(R.string.lot_review_outbid).length();

                builder = new SpannableStringBuilder(context.getString(R.string.lot_list_outbid_bid_premium));

                // A SPAN_INCLUSIVE_EXCLUSIVE span does not grow over text appended at its end,
                // which is why the currency branch below adds its own span for the amount.
                builder.setSpan(new ForegroundColorSpan(colorManager.getOutBidLabelColor()), 0, outbidStrSize, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.status_text_currentbid_premium)), outbidStrSize, builder.length(),  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            else
            {
                template = context.getString(R.string.lot_review_outbid);
            }
        }
        else
        {
            // The proxy wording is used only in list rows; on the details screen a proxy bidder
            // falls to the current-bid or own-bid wording.
            if (userBid != null && userBid.isProxyBid() && !isLotdetails)
            {
                biddingStatus.setTextColor(colorManager.getOverlayBidding());
                template = context.getString(R.string.lot_review_your_proxy_bid);
            }
            else if (timedAuctionBidEntry != null)
            {
                biddingStatus.setTextColor(colorManager.getOverlayCurrentBid());
                template = context.getString(R.string.lot_review_current_bid);
            }
            else if (userBid != null)
            {
                biddingStatus.setTextColor(colorManager.getOverlayBidding());
                template = context.getString(R.string.lot_review_your_bid);
            }
            else
            {
                biddingStatus.setTextColor(colorManager.getTextColorSold());
                // Tenants that show a starting price get it in grey in list rows.
                if (TenantBuildRules.getInstance().shouldDisplayStartingPrice() && !isLotdetails) {
                    biddingStatus.setTextColor(ContextCompat.getColor(context, R.color.grey_b2));
                }
                template = context.getString(R.string.lot_review_startingbid);
            }
        }

        boolean percentageBidding = item.isPercentageBidding();

        // With a timed bid, its amount is the current amount; only the winning and proxy branches
        // also use a max bid.
        if (timedAuctionBidEntry != null)
        {
            String statusBid = timedAuctionBidEntry.getAmount(percentageBidding);

            if (percentageBidding)
            {
                // Applies when the user is winning in a list row, or winning under the premium
                // layout. A winning user on the details screen without the premium layout falls to
                // the last branch and gets the winning template joined to the current amount with
                // a space.
                if (lot.isUserWinning() && !isLotdetails ||
                        lot.isUserWinning() && TenantBuildRules.getInstance().hasPremiumLayout())
                {
                    BaseApplication.getAppInstance().getUserController();
                    // The user's bid comes from UserController's lookup for this lot; if none is
                    // found, the current amount is used for both template arguments.
                    BidEntry bid = UserController.findBidForLot(lot);
                    String maxBid = bid != null ? bid.getMaxBid(percentageBidding) : statusBid;
                    String status = PercentageUtils.getPercentageString(statusBid);
                    String maxBidPercentage = PercentageUtils.getPercentageString(maxBid);
                    finalTemplateText = String.format(template, status, maxBidPercentage);
                }
                else if (userBid != null && lot.isUserOutbid() &&
                        TenantBuildRules.getInstance().hasPremiumLayout())
                {
                    // Only the premium outbid branch above creates the builder. The percentage is
                    // appended without a span, so it shows in the view's outbid text color.
                    if(null != builder) {
                        String statusBidPercentage = PercentageUtils.getPercentageString(statusBid);
                        builder.append(statusBidPercentage);
                        biddingStatus.setText(builder);
                    }
                }
                else if (userBid != null && userBid.isProxyBid() && !isLotdetails)
                {
                    finalTemplateText = String.format("%s %s", template, PercentageUtils.getPercentageString(userBid.getMaxBid(percentageBidding)));
                }
                else
                {
                    finalTemplateText = String.format("%s %s", template, PercentageUtils.getPercentageString(statusBid));
                }
            }
            else
            {

                // Pairs the timed bid's amount string with the lot's currency code so
                // CurrencyUtils can format it.
                CurrencyValue cv = new CurrencyValue(String.valueOf(statusBid), lot.getCurrencyCode());

                if (lot.isUserWinning() && !isLotdetails ||
                        lot.isUserWinning() && TenantBuildRules.getInstance().hasPremiumLayout())
                {
                    BaseApplication.getAppInstance().getUserController();
                    BidEntry bid = UserController.findBidForLot(lot);
                    // percentageBidding is false in this branch, so getMaxBid(false) is read and
                    // paired with the lot's currency code like the current amount.
                    CurrencyValue maxBid = new CurrencyValue(String.valueOf(bid != null ? bid.getMaxBid(percentageBidding) : statusBid), lot.getCurrencyCode());
                    finalTemplateText = String.format(template, CurrencyUtils.getSimpleCurrencyString(cv), CurrencyUtils.getSimpleCurrencyString(maxBid));
                }
                else if (userBid != null && lot.isUserOutbid() &&
                        TenantBuildRules.getInstance().hasPremiumLayout())
                {
                    if(null != builder){
                        String statusBidCurrency = CurrencyUtils.getSimpleCurrencyString(cv);
                        builder.append(statusBidCurrency);
                        // Colors only the appended amount, counted back from the new end, because
                        // the earlier span does not cover appended text.
                        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.status_text_currentbid_premium)), builder.length() - statusBidCurrency.length(), builder.length(),  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        biddingStatus.setText(builder);
                    }

                }
                else if (userBid != null && userBid.isProxyBid() && !isLotdetails)
                {
                    CurrencyValue maxBid = new CurrencyValue(String.valueOf(userBid.getMaxBid(percentageBidding)), lot.getCurrencyCode());
                    finalTemplateText = String.format("%s %s", template, CurrencyUtils.getSimpleCurrencyString(maxBid));
                }
                else
                {
                    finalTemplateText = String.format("%s %s", template, CurrencyUtils.getSimpleCurrencyString(cv));
                }
            }

            // Stays null on the premium outbid branch, which has already set the builder as the
            // text.
            if (finalTemplateText != null)
            {
                biddingStatus.setText(finalTemplateText);
            }
        }
        else if (userBid != null && !isLotdetails)
        {
            // Without a timed bid, a list row shows the template followed by the user's max bid.
            biddingStatus.setText(String.format("%s %s", template, percentageBidding ? PercentageUtils.getPercentageString(userBid.getMaxBid(percentageBidding)) : CurrencyUtils.getSimpleCurrencyString(userBid.getMaxBidCurrencyValue())));
        }
        else if ((lot.getStartingPrice() != null) && TenantBuildRules.getInstance().shouldDisplayStartingPrice())
        {
            // Otherwise, if the lot has a starting price and the tenant shows starting prices, the
            // template and amount go through Utils.convertHtmlString; if neither branch applies,
            // the status keeps the empty text from the reset.
            biddingStatus.setText(Utils.convertHtmlString(String.format("%s %s", template, percentageBidding ? PercentageUtils.getPercentageString(userBid.getMaxBid(percentageBidding)) : CurrencyUtils.getSimpleCurrencyString(lot.getStartingPrice()))));
        }
    }

    @Override
    public void passed(AuctionSummaryEntry item,
                       AuctionLotSummaryEntry lot, TextView biddingStatusBid,
                       TextView biddingStatus, ImageView image)
    {

        // Same text and color as ended in the base class; biddingStatus must be non-null.
        setBidViewVisible(biddingStatusBid, biddingStatus, true);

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
