/*
 * Row view for a lot in a timeline popup. On construction it inflates its layout into itself,
 * caches the child views, hides the fake row, and tints a mutated copy of the watch indicator icon
 * with the branding watch colour. setEntry then binds a lot: it shows the indicator only when the
 * lot is watched, loads the thumbnail by URL with a scale type chosen by the build rules, sets the
 * lot identity text, and passes the overlay and image to the overlay helper.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;

/**
 * Lot row of the timeline popup, showing the lot thumbnail, lot number and watch indicator.
 */
public class TimelinePopupItemView extends LinearLayout {

    protected NetworkImageView mLotImage;
    protected OverlayView mOverlayView;
    protected TextView mLotNumber;
    protected ImageView mWatchIndicator;
    protected Drawable mWatchIndicatorDrawable;
    protected RelativeLayout mTimelineRowContainer;

    /**
     * Alternate row hidden in init; nothing in this class makes it visible again.
     */
    protected RelativeLayout mFakeRowContainer;

    public TimelinePopupItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TimelinePopupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimelinePopupItemView(Context context) {
        super(context);
        init();
    }

    /* layout inflation and retrieval of resources */
    private void init() {
        inflate(getContext(), R.layout.row_timeline_item, this);

        mLotNumber = (TextView) findViewById(R.id.lotNumber);
        mLotImage = (NetworkImageView) findViewById(R.id.imgLotThumbnail);
        mWatchIndicator = (ImageView) findViewById(R.id.imgWatchIndicator);
        mOverlayView = (OverlayView) findViewById(R.id.overlay);
        mTimelineRowContainer = (RelativeLayout) findViewById(R.id.timelineRow);
        mFakeRowContainer = (RelativeLayout) findViewById(R.id.fakeRow);

        mFakeRowContainer.setVisibility(View.GONE);
        mTimelineRowContainer.setVisibility(View.VISIBLE);

        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // users of the same icon resource.
        mWatchIndicatorDrawable = ContextCompat.getDrawable(getContext(),
                R.drawable.ic_watch_indicator).mutate();
        // Tinting is skipped in the layout editor preview, since it depends on the running
        // application's branding controller.
        if (!isInEditMode()) {
            mWatchIndicatorDrawable.setColorFilter(BaseApplication.getAppInstance().getBrandingController()
                    .getColorManager().getWatchStarColor(), PorterDuff.Mode.SRC_ATOP);
        }
        mWatchIndicator.setImageDrawable(mWatchIndicatorDrawable);

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_base_color));
    }

    public void setEntry(final AuctionLotSummaryEntry entry) {
        // A null entry leaves whatever was bound before on screen.
        if (entry == null) {
            return;
        }

        mWatchIndicator.setVisibility(entry.isWatched() ? View.VISIBLE : View.GONE);

        // The placeholder is set before any URL handling, so it applies while loading.
        mLotImage.setDefaultImageResId(R.drawable.ic_placeholder);
        //bind info
        String thumbnailUrl = entry.getThumbnailUrl();
        // With a null URL the image view is left as it was; only the indicator, lot number and
        // overlay are updated.
        if (thumbnailUrl != null) {
            // Clearing the drawable first drops a previous lot's image when the row is rebound.
            mLotImage.setImageDrawable(null);
            // Square rows use CENTER_CROP to fill the square; otherwise CENTER_INSIDE keeps the
            // whole image visible.
            if (!DefaultBuildRules.getInstance().isUsingSquareLotListRowImage()) {
                mLotImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                mLotImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            mLotImage.setImageUrl(thumbnailUrl, ImageLoaderWrapper.getImageLoader());
        }
        mLotNumber.setText(entry.getLotIdentity());

        OverlayViewHelper.getInstance().now(mOverlayView, mLotImage, true);
    }
}
