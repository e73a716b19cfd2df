/*
 * A list adapter that draws one row per past auction, from an AuctionSummaryEntry. initialize must
 * run before getView, because getView uses the context and inflater it stores. getView inflates a
 * data-bound layout only when no recycled view is given, and caches the child views in a holder
 * stored as the view's tag. It then binds the title, thumbnail, lot count, auction type, date
 * badge and description. bindDateBadge fills one badge with the start time plus an offset, so
 * timed auctions can show both a start and an end date.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.Configurations;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.RowPastAuctionItemBinding;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.ServerDateFormat;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class PastAuctionRowAdapter extends PastAuctionsAdapter {

    protected Context context;
    protected LayoutInflater layoutInflater;

    private ServerDateFormat serverDateFormat;

    /**
     * Holds the child views looked up once per inflated row. auctionType, auctionTypeIcon,
     * auctionBadge and description may be null when the layout lacks them, and getView checks each
     * of those before use.
     */
    public static final class PastAuctionViewHolder {
        public TextView title;
        public TextView auctionType;
        public TextView lotCount;
        public NetworkImageView thumbnail;
        public ImageView auctionTypeIcon;
        public View auctionBadge;
        public TextView description;
    }

    @Override
    public final void initialize(Context context) {
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.serverDateFormat = new ServerDateFormat();
    }

    /* (non-Javadoc)
         * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
    @Override
    public final View getView(int position, View view, ViewGroup parent) {

        PastAuctionViewHolder holder;

        // A null view means no row is available for reuse, so only then is the layout inflated and
        // the holder built; otherwise the holder comes back from the tag.
        if (view == null) {

            ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();

            //Setup layout
            RowPastAuctionItemBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.row_past_auction_item, parent, false);
            // Gives the layout's binding expressions access to the branding color manager.
            binding.setColorManager(colorManager);

            view = binding.getRoot();

            //Setup view holder for performance
            holder = new PastAuctionViewHolder();
            holder.thumbnail = (NetworkImageView) view.findViewById(R.id.imgThumbnail);
            holder.thumbnail.setBackgroundColor(context.getResources().getColor(R.color.no_image_background));
            holder.thumbnail.setDefaultImageResId(R.drawable.ic_placeholder);
            holder.title = (TextView) view.findViewById(R.id.lblTitle);
            //May be absent from the current layout
            holder.auctionTypeIcon = (ImageView) view.findViewById(R.id.imgAuctionType);
            holder.auctionType = (TextView) view.findViewById(R.id.lblAuctionType);
            holder.lotCount = (TextView) view.findViewById(R.id.lblLotCount);
            holder.auctionBadge = view.findViewById(R.id.auctionBadge);
            // The badge is made visible once, at creation; the tenant rule checked during binding
            // may hide it again.
            if (holder.auctionBadge != null) {
                holder.auctionBadge.setVisibility(View.VISIBLE);
            }

            holder.description = (TextView) view.findViewById(R.id.lblDescription);

            //Set the holder
            view.setTag(holder);

        } else {
            holder = (PastAuctionViewHolder) view.getTag();
        }

        AuctionSummaryEntry auctionSummary = (AuctionSummaryEntry)this.getItem(position);
        String title = auctionSummary.getTitle();
        holder.title.setText(title);

        String thumbnailUrl = auctionSummary.getCoverThumbnailUrl();
        // Set the no-image background if there is no thumbnail url.
        if (thumbnailUrl != null) {
            // Clears the no-image background and the previous image, so a recycled row does not
            // show the last auction's picture while the new URL loads.
            holder.thumbnail.setBackgroundDrawable(null);
            holder.thumbnail.setImageDrawable(null);

            Configurations auctionConfigs = BaseApplication.getAppInstance().getBrandingController()
                    .getConfigurationManager().getConfigurations();
            // Without configurations, the scale type is left as it was, which on a recycled row
            // may be the CENTER_INSIDE set by the no-thumbnail branch.
            if (auctionConfigs != null) {
                boolean isCroppingDisabled =
                        auctionConfigs.isCroppingForAuctionImageDisabled();
                holder.thumbnail.setScaleType(Utils.getThumbnailScaleType(isCroppingDisabled));
            }
            holder.thumbnail.setImageUrl(thumbnailUrl, ImageLoaderWrapper.getImageLoader());

        } else {
            holder.thumbnail.setBackgroundColor(context.getResources().getColor(R.color.no_image_background));
            // With no URL, the row shows a centered local no-picture icon on a colored background,
            // and null is passed as the URL before the local resource is set.
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.thumbnail.setImageUrl(null, ImageLoaderWrapper.getImageLoader());
            holder.thumbnail.setLocalImageResource(R.drawable.icon_no_pic);
        }

        int numItems = auctionSummary.getLotCount();
        // getQuantityString picks the plural form for numItems and also formats numItems into it,
        // so a count of 1 and a count of 12 can use different wording.
        String lotCount = context.getResources().getQuantityString(R.plurals.auction_lot_count, numItems, numItems);
        lotCount = BrandingController.transformToHybridText(lotCount);
        holder.lotCount.setText(lotCount);
        // A zero lot count hides the label entirely.
        if (numItems > 0) {
            holder.lotCount.setVisibility(View.VISIBLE);
        } else {
            holder.lotCount.setVisibility(View.GONE);
        }

        if (holder.auctionType != null) {
            // Visibility is reset to VISIBLE first, because a recycled row may have been hidden by
            // the last else branch.
            holder.auctionType.setVisibility(View.VISIBLE);
            // Live and timed-then-live both read as live, and this test runs before
            // isTimedAuction, so live wins if both flags are set. Neither flag set hides the
            // label.
            if (auctionSummary.isLiveAuction() || auctionSummary.isTimedThenLiveAuction()) {
                holder.auctionType.setText(context.getString(R.string.auction_type_live));
            }
            else if (auctionSummary.isTimedAuction()) {
                holder.auctionType.setText(context.getString(R.string.auction_type_timed));
            }
            else {
                holder.auctionType.setVisibility(View.GONE);
            }
        }
        if (holder.auctionTypeIcon != null) {
            holder.auctionTypeIcon.setVisibility(View.VISIBLE);
            if (auctionSummary.isLiveAuction() || auctionSummary.isTimedThenLiveAuction()) {
                holder.auctionTypeIcon.setImageResource(R.drawable.live);
            }
            else if (auctionSummary.isTimedAuction()) {
                holder.auctionTypeIcon.setImageResource(R.drawable.timed);
            }
            else {
                holder.auctionTypeIcon.setVisibility(View.GONE);
            }
        }

        if (holder.auctionBadge != null) {
            // Timed auctions show start and end badges: the end badge uses getDurationInMillis as
            // its offset from the start time. Other auctions hide the end badge and divider, which
            // must be hidden again here because the row may be recycled from a timed auction.
            if (auctionSummary.isTimedAuction()) {
                // Timed auction - Add a from/to date badge
                View dateBadgeView = holder.auctionBadge.findViewById(R.id.badgeDateFrom);
                View dateToBadgeView = holder.auctionBadge.findViewById(R.id.badgeDateTo);
                View dateBadgeSeparator = holder.auctionBadge.findViewById(R.id.badgeDivider);
                dateBadgeView.setVisibility(View.VISIBLE);
                dateToBadgeView.setVisibility(View.VISIBLE);
                dateBadgeSeparator.setVisibility(View.VISIBLE);
                bindDateBadge(auctionSummary, dateBadgeView, 0);
                bindDateBadge(auctionSummary, dateToBadgeView, auctionSummary.getDurationInMillis());
            }
            else {
                // Other auctions - Add a single date badge
                View dateBadgeView = holder.auctionBadge.findViewById(R.id.badgeDateFrom);
                View dateToBadgeView = holder.auctionBadge.findViewById(R.id.badgeDateTo);
                View dateBadgeSeparator = holder.auctionBadge.findViewById(R.id.badgeDivider);
                dateBadgeView.setVisibility(View.VISIBLE);
                dateToBadgeView.setVisibility(View.GONE);
                dateBadgeSeparator.setVisibility(View.GONE);
                bindDateBadge(auctionSummary, dateBadgeView, 0);
            }

            // The tenant rule is applied after the badge is bound, so a hidden badge still has its
            // dates filled in.
            if (TenantBuildRules.getInstance().isAuctionListRowBadgeVisible() == false)
                holder.auctionBadge.setVisibility(View.GONE);
        }

        String description = auctionSummary.getTruncatedDescription();
        if (holder.description != null) {
            // A null or empty description hides the view; otherwise the text is parsed as HTML, so
            // markup in it renders as styled text.
            if (TextUtils.isEmpty(description)) {
                holder.description.setVisibility(View.GONE);
            } else {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(Html.fromHtml(description));
            }
        }

        return view;
    }

    /**
     * Finds the three labels inside the given badge and shows the date of the start time plus
     * addTimeInMillis. For example, an offset of 86,400,000 ms moves the badge one day past the
     * start.
     */
    private static void bindDateBadge(AuctionSummaryEntry auctionSummary,
                                      final View holder,
                                      long addTimeInMillis) {
        TextView dayOfWeek = (TextView)holder.findViewById(R.id.lblDateDayOfWeek);
        TextView dayOfMonth = (TextView)holder.findViewById(R.id.lblDateDayOfMonth);
        TextView month = (TextView)holder.findViewById(R.id.lblMonth);

        Date startTime = auctionSummary.getStartTime();
        // Calendar.getInstance uses the device's default time zone, so the day shown can differ
        // between devices for the same instant.
        Calendar calendar = Calendar.getInstance();
        long dateInMillis = startTime.getTime() + addTimeInMillis;
        calendar.setTimeInMillis(dateInMillis);

        int dayOfMonthNum = calendar.get(Calendar.DAY_OF_MONTH);
        // Short day and month names come from the default locale and are upper-cased.
        String dayOfWeekStr = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase();
        String monthStr = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()).toUpperCase();

        dayOfWeek.setText(dayOfWeekStr);
        month.setText(monthStr);
        dayOfMonth.setText(String.valueOf(dayOfMonthNum));
    }
}
