/*
 * Base class that turns a lot's state into a status line, made of a status TextView, an optional
 * bid TextView and an image. instantiate picks the timed or default subclass from the auction.
 * stateBasedStatusText is the entry point: it stores the context, loads the branding ColorManager,
 * resets the views, then calls at most one handler, chosen by the lot's flags in a fixed order of
 * precedence. The handlers read context and colorManager from fields, so they must run after
 * stateBasedStatusText has set them; setContext alone does not load colorManager. Subclasses
 * supply active and passed and may override now.
 */
package com.fentazo.auctions.util;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;

public abstract class LotStatusViewHelper
{
    /**
     * Set on each stateBasedStatusText call and read by the handlers; colorManager stays null
     * until the first such call.
     */
    protected ColorManager colorManager;
    protected Context context;
    /**
     * True for the lot-details screen, false for list rows; it chooses between list and details
     * templates.
     */
    protected boolean isLotdetails;

    protected LotStatusViewHelper(boolean isLotdetails) {
        this.isLotdetails = isLotdetails;
    }

    protected LotStatusViewHelper() {
        isLotdetails = false;
    }

    /**
     * Timed auctions get the timed helper and all others the default helper, with the flag passed
     * through.
     */
    public static LotStatusViewHelper instantiate(AuctionSummaryEntry item, boolean isLotdetail)
    {
        if (item.isTimedAuction())
        {
            return new LotStatusViewTimedAuctionHelper(isLotdetail);
        }
        else
        {
            return new LotStatusViewDefaultHelper(isLotdetail);
        }
    }

    /**
     * Same choice as above, with the flag left false.
     */
    public static LotStatusViewHelper instantiate(AuctionSummaryEntry item)
    {
        if (item.isTimedAuction())
        {
            return new LotStatusViewTimedAuctionHelper();
        }
        else
        {
            return new LotStatusViewDefaultHelper();
        }
    }

    /**
     * Passes null as the bid view, so setBidViewVisible skips it and only the status view and
     * image are reset and set.
     */
    public void stateBasedStatusText(Context context, AuctionSummaryEntry item, AuctionLotSummaryEntry lot, TextView biddingStatus, ImageView image)
    {
        this.context = context;
        stateBasedStatusText(context, item, lot, null, biddingStatus, image);
    }

    public void stateBasedStatusText(Context context, AuctionSummaryEntry item,
                                     AuctionLotSummaryEntry lot, TextView biddingStatusBid,
                                     TextView biddingStatus, ImageView image)
    {
        this.context = context;
        // Fetched again on every call, so the next render picks up whatever ColorManager the
        // branding controller returns then.
        colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();

        // The reset runs first so a reused view keeps no text, color or image from an earlier lot.
        // A state that matches no branch below leaves the status view empty and invisible.
        resetViewState(biddingStatusBid, biddingStatus, image);

        // The order sets precedence: a subject-to status wins over live, live over sold, sold over
        // active, and active over passed. For example, a lot that is sold and won, with no
        // subject-to status and not live, goes to won.
        if (lot.hasStatusSubjectTo())
        {
            subjectTo(item, lot, biddingStatus);
        }
        else if (lot.isLive())
        {
            now(item, lot, biddingStatusBid, biddingStatus, image);
        }
        else if (lot.isSold())
        {
            if (lot.isWon())
            {
                won(item, lot, biddingStatusBid, biddingStatus, image);
            }
            else if (lot.isLost())
            {
                lost(item, lot, biddingStatusBid, biddingStatus, image);
            }
            else
            {
                sold(item, lot, biddingStatusBid, biddingStatus, image);
            }
        }
        else if (lot.isActive())
        {
            active(item, lot, biddingStatusBid, biddingStatus, image);
        }
        else if (lot.isPassed())
        {
            // Passed lots of timed auctions go to ended; passed lots of other auctions go to the
            // subclass's passed.
            if (!lot.isTimedAuction())
            {
                passed(item, lot, biddingStatusBid, biddingStatus, image);
            }
            else
            {
                ended(item, lot, biddingStatusBid, biddingStatus, image);
            }
        }
    }

    /**
     * Shows the status view and the bid view in turn. visible true gives the bid view GONE and the
     * status VISIBLE; false gives the bid view VISIBLE and the status INVISIBLE, which hides it
     * but keeps its space. A null view is skipped.
     */
    public void setBidViewVisible(TextView biddingStatusBid, TextView status, boolean visible)
    {
        if (biddingStatusBid != null)
        {
            biddingStatusBid.setVisibility(visible ? View.GONE : View.VISIBLE);
            // the premium layout always shows the bid view
            if (TenantBuildRules.getInstance().hasPremiumLayout())
            {
                biddingStatusBid.setVisibility(View.VISIBLE);
            }
        }

        if (status != null)
        {
            status.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void resetViewState(TextView biddingStatusBid, TextView status, ImageView image)
    {
        setBidViewVisible(biddingStatusBid, status, false);

        if (status != null)
        {
            // Clears the previous lot's text and sets the default color to the branding's status
            // bar color.
            status.setText("");
            status.setTextColor(BaseApplication.getAppInstance().getBrandingController().getColorManager().getStatusBarColor());
        }
        if (image != null)
        {
            // Resource id 0 clears the drawable; the image is also taken out of the layout.
            image.setImageResource(0);
            image.setVisibility(View.GONE);
        }
    }

    abstract public void active(AuctionSummaryEntry item, AuctionLotSummaryEntry lot, TextView biddingStatusBid, TextView biddingStatus, ImageView image);

    /**
     * Shows the sold price; unlike won and lost, this handler checks biddingStatus and
     * colorManager for null.
     */
    public void sold(AuctionSummaryEntry item, AuctionLotSummaryEntry lot, TextView biddingStatusBid,
                      TextView biddingStatus, ImageView image)
    {
        setBidViewVisible(biddingStatusBid, biddingStatus, true);

        if (biddingStatus != null && colorManager != null)
        {
            biddingStatus.setTextColor(colorManager.getTextColorSold());
        }

        String status = null;
        CurrencyValue value = lot.getSoldPrice();
        // A structured sold price is formatted as currency, otherwise the raw sold-price string is
        // used. If both are null, the view is still made visible but keeps the empty text from the
        // reset.
        if (value != null)
        {
            status = CurrencyUtils.getSimpleCurrencyString(value);
        }
        else
        {
            status = lot.getSoldPriceValue();
        }

        if (status != null)
        {
            if (biddingStatus != null)
            {
                String template;
                // The short template is for list rows outside the premium layout; details screens
                // and the premium layout use the details template.
                if (!isLotdetails && !TenantBuildRules.getInstance().hasPremiumLayout())
                    template = context.getString(R.string.lot_review_soldfor);
                else
                    template = context.getString(R.string.lot_review_soldfor_details);

                String output = String.format(template, status);

                if (output != null)
                {
                    biddingStatus.setText(output);
                }
            }
        }

    }

    /**
     * biddingStatus must be non-null here. With no sold price the lost color is set but the text
     * stays empty.
     */
    public void lost(AuctionSummaryEntry item, AuctionLotSummaryEntry lot, TextView biddingStatusBid,
                      TextView biddingStatus, ImageView image)
    {
        setBidViewVisible(biddingStatusBid, biddingStatus, true);

        biddingStatus.setTextColor(colorManager.getOverlayLost());

        if (lot.getSoldPrice() == null) {
            return;
        }

        String template;
        if (!isLotdetails && !TenantBuildRules.getInstance().hasPremiumLayout())
            template = context.getString(R.string.lot_review_soldfor);
        else
            template = context.getString(R.string.lot_review_details_soldfor);

        String output = String.format(template, CurrencyUtils.getSimpleCurrencyString(lot.getSoldPrice()));

        if (output != null)
        {
            // The template goes through Html.fromHtml, so it may carry markup.
            biddingStatus.setText(Html.fromHtml(output));
        }
    }

    /**
     * Same shape as lost, but with the won color and the purchased templates; biddingStatus must
     * be non-null.
     */
    public void won(AuctionSummaryEntry item, AuctionLotSummaryEntry lot, TextView biddingStatusBid,
                     TextView biddingStatus, ImageView image)
    {
        setBidViewVisible(biddingStatusBid, biddingStatus, true);

        biddingStatus.setTextColor(colorManager.getOverlayWon());

        if (lot.getSoldPrice() == null) {
            return;
        }

        String template;
        if (!isLotdetails && !TenantBuildRules.getInstance().hasPremiumLayout())
            template = context.getString(R.string.lot_review_purchasedfor);
        else
            template = context.getString(R.string.lot_review_details_purchased);

        String output = String.format(template, CurrencyUtils.getSimpleCurrencyString(lot.getSoldPrice()));

        if (output != null)
        {
            biddingStatus.setText(Html.fromHtml(output));
        }

    }

    abstract public void passed(AuctionSummaryEntry item, AuctionLotSummaryEntry lot, TextView biddingStatusBid, TextView biddingStatus, ImageView image);

    /**
     * Does nothing, so a subclass that keeps this leaves a live lot's status empty and invisible
     * after the reset.
     */
    public void now(AuctionSummaryEntry item, AuctionLotSummaryEntry lot, TextView biddingStatusBid,
                    TextView biddingStatus, ImageView image)
    {
        // special overlay that can be implemented by subclasses
    }
    
    /**
     * Handles passed lots of timed auctions: the ended wording, or the passed wording under the
     * premium layout.
     */
    public void ended(AuctionSummaryEntry item, AuctionLotSummaryEntry lot, TextView biddingStatusBid,
                    TextView biddingStatus, ImageView image)
    {
        setBidViewVisible(biddingStatusBid, biddingStatus, true);

        if (biddingStatus != null)
        {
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
    
    /**
     * Handles lots with a subject-to status whatever their other flags. biddingStatus must be
     * non-null, and the bid view keeps the state set by the reset.
     */
    private void subjectTo(AuctionSummaryEntry item, AuctionLotSummaryEntry lot, TextView biddingStatus)
    {
        // The user's standing picks both the color and the template, and the template receives the
        // formatted sold price.
        biddingStatus.setTextColor(lot.isUserWinning() ? colorManager.getOverlayBidding() : colorManager.getOverlayLost());
        String text = String.format(context.getString(lot.isUserWinning() ? R.string.lot_review_subjectto_highest_bidder : R.string.lot_review_subjectto_not_highest_bidder), CurrencyUtils.getSimpleCurrencyString(lot.getSoldPrice()));

        biddingStatus.setText(new SpannableStringBuilder(text));
        // Needed because the reset left the status view invisible and this handler does not call
        // setBidViewVisible.
        biddingStatus.setVisibility(View.VISIBLE);
    }
    
    /**
     * Sets only the context; colorManager keeps its current value.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
