/*
 * Shows a footer summarising one auction lot: title and artist, lot number, thumbnail and the
 * current bid. The layout is inflated once through data binding in the constructors. After that,
 * updateAuctionInfoFooterContainer refreshes every field from a summary entry.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.ViewAuctioninfoFooterBinding;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.PercentageUtils;

import java.math.BigDecimal;

public class AuctionLotInfoFooterView extends FrameLayout {

    private TextView mTitle;
    private TextView mSubtitle;
    private TextView mLotNumber;
    private TextView mCurrentBid;
    private NetworkImageView mNetworkImageView;
    private OverlayView mOverlayView;

    public AuctionLotInfoFooterView(Context context) {

        this(context, null);
    }

    public AuctionLotInfoFooterView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public AuctionLotInfoFooterView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {

        // Inflated with attachToRoot true into this FrameLayout; the binding gets its color
        // manager from the application's branding controller before the child views are looked up.
        ViewAuctioninfoFooterBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.view_auctioninfo_footer, this, true);
        binding.setColorManager(BaseApplication.getAppInstance().getBrandingController().getColorManager());

        mTitle = (TextView)findViewById(R.id.lblFooterTitle);
        mSubtitle = (TextView)findViewById(R.id.lblFooterDescription);
        mLotNumber = (TextView)findViewById(R.id.lblImageLotNumber);
        mNetworkImageView = (NetworkImageView)findViewById(R.id.imgBottomLotThumbnail);
        mOverlayView = (OverlayView)findViewById(R.id.overlayBottomThumbnail);
        mCurrentBid = (TextView)findViewById(R.id.lblFooterBid);
    }

    public void updateAuctionInfoFooterContainer(AuctionLotSummaryEntry auctionLotSummaryEntry, String nonEmptyLotNumber, BigDecimal currentBid) {

        // Each helper reads the entry without a null check, so a null entry fails here.
        updateAuctionInfoFooterTitle(auctionLotSummaryEntry);
        updateAuctionInfoFooterLotNumber(nonEmptyLotNumber);
        updateAuctionInfoFooterImage(auctionLotSummaryEntry);
        updateAuctionInfoFooterCurrentBid(auctionLotSummaryEntry, currentBid);
    }

    private void updateAuctionInfoFooterTitle(AuctionLotSummaryEntry auctionLotSummaryEntry) {

        mTitle.setText(auctionLotSummaryEntry.getTitle());

        String description = auctionLotSummaryEntry.getArtistName();
        // With no artist name the subtitle is hidden and the title may use two lines; otherwise
        // title and subtitle get one line each.
        if ((description == null) || TextUtils.isEmpty(description)) {
            mSubtitle.setVisibility(GONE);
            mTitle.setMaxLines(2);
        }
        else {
            mSubtitle.setVisibility(VISIBLE);
            mSubtitle.setMaxLines(1);
            mTitle.setMaxLines(1);
        }
        mSubtitle.setText(auctionLotSummaryEntry.getArtistName());
    }

    private void updateAuctionInfoFooterImage(AuctionLotSummaryEntry auctionLotSummaryEntry) {

        // The placeholder resource is set before the URL.
        mNetworkImageView.setDefaultImageResId(R.drawable.ic_placeholder);
        mNetworkImageView.setImageUrl(auctionLotSummaryEntry.getThumbnailUrl(), ImageLoaderWrapper.getImageLoader());

        // lot status if it exists
        OverlayViewHelper.getInstance().now(mOverlayView, mNetworkImageView, false);
    }

    private void updateAuctionInfoFooterLotNumber(String nonEmptyLotNumber) {

        // String.valueOf returns a String argument unchanged, and turns null into the text "null".
        final String lotNumberDisplay = String.valueOf(nonEmptyLotNumber);
        mLotNumber.setText(lotNumberDisplay);
    }

    public void updateAuctionInfoFooterCurrentBid(AuctionLotSummaryEntry auctionLotSummaryEntry, BigDecimal currentBid) {

        // Percentage-bidding auctions show a percentage string; all others show a currency string,
        // and either one fills the bidding_room_current_bid format string.
        String currentBidString = auctionLotSummaryEntry.getAuction().isPercentageBidding()
                                          ? PercentageUtils.getPercentageString(currentBid)
                                          : getCurrencyString(auctionLotSummaryEntry, currentBid);
        mCurrentBid.setText(String.format(getContext().getString(R.string.bidding_room_current_bid), currentBidString));
    }

    private String getCurrencyString(AuctionLotSummaryEntry auctionLotSummaryEntry, BigDecimal currentBid) {

        if (auctionLotSummaryEntry == null) {
            return null;
        }

        // The amount is passed as the bid's string form with the lot's currency code; a null bid
        // becomes the text "null".
        CurrencyValue currentBidCurrencyValue = new CurrencyValue(String.valueOf(currentBid),
                                                                     auctionLotSummaryEntry.getCurrencyCode());
        return CurrencyUtils.getSimpleCurrencyString(currentBidCurrencyValue);
    }
}
