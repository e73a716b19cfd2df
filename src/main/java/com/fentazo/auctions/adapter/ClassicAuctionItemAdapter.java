/*
 * Binds auction summaries to rows of a classic auction list. getView inflates a data-binding row,
 * choosing the premium or standard layout from tenant rules. It keeps the row's children in a
 * ClassicAuctionViewHolder stored as the row tag, then fills title, thumbnail, lot and bid counts,
 * dates, location, type, badges, countdown, description and pre-bidding dates from the entry and
 * branding rules. Clickable children are tagged with their position and wired to onClick, which
 * maps the tag back to an entry through getEntryForView and forwards it to the listener.
 * setupLayout must have run, through the Context constructor or setContext, before any row is
 * bound.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.Configurations;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.RowClassicauctionItemBinding;
import com.fentazo.auctions.databinding.RowClassicauctionItemPremiumBinding;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.WebViewActivity;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.ui.widget.SlantedRectangleDrawable;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.TextViewUtils;
import com.fentazo.auctions.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Classic Adapter maps an AuctionSummaryEntry to a row in a list
 */
public class ClassicAuctionItemAdapter extends ClassicAuctionsAdapter {

    public static final String TAG = "g";

    protected Context context;
    private LayoutInflater inflater;
    /**
     * A single drawable shared as the background of every lot count view whose layout gave it a
     * background.
     */
    private SlantedRectangleDrawable slantedBackground;

    /**
     * context is assigned before setupLayout runs because setupLayout reads this.context for the
     * drawable's colour.
     */
    public ClassicAuctionItemAdapter(Context context) {
        this.context = context;
        setupLayout(context);
    }

    /**
     * Leaves context and inflater unset; setContext must be called before any row is bound.
     */
    public ClassicAuctionItemAdapter() {

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ClassicAuctionViewHolder viewHolder;
        if (convertView == null) {
            // The colour manager comes from the app's branding controller and is handed to
            // whichever binding is inflated, so row colours follow branding in both layouts.
            ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
            if (TenantBuildRules.getInstance().hasPremiumLayout()) {
                RowClassicauctionItemPremiumBinding rowClassicauctionItemPremiumBinding =
                        DataBindingUtil.inflate(inflater, R.layout.row_classicauction_item_premium, parent, false);
                rowClassicauctionItemPremiumBinding.setColorManager(colorManager);
                convertView = rowClassicauctionItemPremiumBinding.getRoot();
            } else {
                RowClassicauctionItemBinding rowClassicauctionItemBinding =
                        DataBindingUtil.inflate(inflater, R.layout.row_classicauction_item, parent, false);
                rowClassicauctionItemBinding.setColorManager(colorManager);
                convertView = rowClassicauctionItemBinding.getRoot();
            }
            assert convertView != null;

            // Views a layout lacks come back null, which is why later binding null-checks several
            // optional views such as locationView, timedBadge and prebiddingContainer.
            viewHolder = new ClassicAuctionViewHolder();
            viewHolder.thumbnailView = (NetworkImageView) convertView.findViewById(R.id.imgThumbnail);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.lblTitle);
            viewHolder.lotCountView = (TextView) convertView.findViewById(R.id.lblLotCount);
            viewHolder.bidCountView = (TextView) convertView.findViewById(R.id.lblBidCount);
            viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.lblDescription);
            viewHolder.eventDateView = (TextView) convertView.findViewById(R.id.lblEventDate);
            viewHolder.eventDateEndView = (TextView) convertView.findViewById(R.id.lblEventDateEnd);
            viewHolder.locationView = (TextView) convertView.findViewById(R.id.lblLocation);
            viewHolder.addToCalendarButton = (Button) convertView.findViewById(R.id.btnAddToCalendar);
            viewHolder.auctionTypeView = (TextView) convertView.findViewById(R.id.lblAuctionType);
            viewHolder.auctionTypeIcon = (ImageView) convertView.findViewById(R.id.imgAuctionType);
            viewHolder.timeLeftView = (TextView) convertView.findViewById(R.id.lblTimeLeft);
            viewHolder.prebiddingContainer = convertView.findViewById(R.id.prebiddingDateContainer);
            viewHolder.liveAuctionDateView = (TextView) convertView.findViewById(R.id.lblLiveAuctionDate);
            viewHolder.preBiddingDateView = (TextView) convertView.findViewById(R.id.lblPreBiddingDate);
            viewHolder.verticalDividerView = (TextView) convertView.findViewById(R.id.lblVerticalDivider);
            viewHolder.liveIndicatorView = (TextView) convertView.findViewById(R.id.lblLiveIndicator);
            viewHolder.joinLiveButton = (Button) convertView.findViewById(R.id.btnJoinLiveAuction);

            final View liveNowBadge = convertView.findViewById(R.id.live_now_badge);
            // When the live label string is empty, the top text of the live-now badge is hidden
            // instead of being shown blank.
            if (TextUtils.isEmpty(context.getResources().getString(R.string.label_live))) {
                liveNowBadge.findViewById(R.id.tv_live_now_top).setVisibility(View.GONE);
            }
            viewHolder.liveNowBadge = liveNowBadge;

            viewHolder.timedBadge = convertView.findViewById(R.id.timed_auction_badge);


            if (viewHolder.lotCountView.getBackground() != null) {// Set the background that clips the edges of the lotCountView.
                viewHolder.lotCountView.setBackground(slantedBackground);
                // The left padding is the slant's left offset plus padding_1X, so the text starts
                // past the slanted edge.
                int leftPadding = slantedBackground.getLeftOffset() + context.getResources()
                        .getDimensionPixelSize(R.dimen.padding_1X);
                viewHolder.lotCountView.setPadding(
                        leftPadding,
                        viewHolder.lotCountView.getPaddingTop(),
                        viewHolder.lotCountView.getPaddingRight(),
                        viewHolder.lotCountView.getPaddingBottom()
                );
            }

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ClassicAuctionViewHolder) convertView.getTag();
        }

        // Bind data
        AuctionSummaryEntry auctionSummaryEntry = (AuctionSummaryEntry) getItem(position);

        // Listeners and position tags are set on every bind, not only at inflation, because a
        // recycled row would otherwise report the position it showed last.
        if (viewHolder.addToCalendarButton != null) {
            viewHolder.addToCalendarButton.setOnClickListener(this);
        }

        if (viewHolder.joinLiveButton != null) {
            viewHolder.joinLiveButton.setOnClickListener(this);
            viewHolder.joinLiveButton.setTag(position);
        }

        if (auctionSummaryEntry.getTitle() != null) {
            viewHolder.titleView.setText(auctionSummaryEntry.getTitle());
        }

        if (viewHolder.secondaryButton != null) {
            viewHolder.secondaryButton.setTag(position);
        }

        if (viewHolder.addToCalendarButton != null) {
            viewHolder.addToCalendarButton.setTag(position);
        }

        if (viewHolder.liveNowBadge != null) {
            // The live-now badge needs a realtime server URL, a non-premium layout under
            // DefaultBuildRules, a non-timed auction and the tenant's row badge flag. Its
            // resulting visibility is read further down when choosing whether to show the date
            // badge, so this block must stay before that one.
            boolean isLiveNowBadgeShown = auctionSummaryEntry.getRealtimeServerUrl() != null
                    && !DefaultBuildRules.getInstance().hasPremiumLayout()
                    && !auctionSummaryEntry.isTimedAuction()
                    && TenantBuildRules.getInstance().isAuctionListRowBadgeVisible(); // tenants can turn the entire badge on or off

            viewHolder.liveNowBadge.setVisibility(isLiveNowBadgeShown ? View.VISIBLE : View.GONE);
        }

        final String imageUrl = auctionSummaryEntry.getCoverThumbnailUrl();

        viewHolder.thumbnailView.setDefaultImageResId(R.drawable.ic_placeholder);

        // With a cover URL the thumbnail gets a grey backing and a scale type chosen from the
        // cropping setting; when configurations are null the scale type already on the view is
        // kept.
        if (imageUrl != null) {
            viewHolder.thumbnailView.setBackgroundColor(context.getResources().getColor(R.color.grey_cc));
            Configurations configurations = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager().getConfigurations();
            if (configurations != null) {
                viewHolder.thumbnailView.setScaleType(Utils.getThumbnailScaleType(configurations.isCroppingForAuctionImageDisabled()));
            }
            viewHolder.thumbnailView.setImageUrl(imageUrl, ImageLoaderWrapper.getImageLoader());
        } else {
            // Without a URL every image property is set explicitly, because the view may be
            // recycled from a row that showed a loaded image.
            viewHolder.thumbnailView.setBackgroundColor(context.getResources().getColor(R.color.no_image_background));
            viewHolder.thumbnailView.setImageUrl(null, ImageLoaderWrapper.getImageLoader());
            viewHolder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            viewHolder.thumbnailView.setImageResource(R.drawable.icon_no_pic);
        }

        // price holds the lot count, which both picks the plural form and fills it in; 3 lots
        // gives the plural text filled with 3.
        int price = auctionSummaryEntry.getLotCount();

        String auctionLotCount = context.getResources()
                .getQuantityString(R.plurals.auction_lot_count, price, price);

        auctionLotCount = BrandingController.transformToHybridText(auctionLotCount);

        viewHolder.lotCountView.setText(auctionLotCount);
        // One lot in a real-estate hybrid tenant shows the view-details text in place of the
        // count. Any other positive count shows the count, and zero or fewer hides the view.
        if (price == 1 && TenantBuildRules.getInstance().isRealEstateHybrid()) {
            viewHolder.lotCountView.setText(context.getString(R.string.view_details));
            viewHolder.lotCountView.setVisibility(View.VISIBLE);
        } else if (price > 0) {
            viewHolder.lotCountView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lotCountView.setVisibility(View.GONE);
        }

        // View type 2, set through setViewType, hides the lot count whatever the branches above
        // chose.
        if (viewType == 2) {
            viewHolder.lotCountView.setVisibility(View.GONE);
        }

        // The user's registration for this auction, looked up by auction id, supplies the bid
        // count; no registration or zero bids hides the view.
        RegistrationEntry registrationEntry = BaseApplication.getAppInstance().getUserController().findRegistration(auctionSummaryEntry.getId());

        if (viewHolder.bidCountView != null) {
            if (registrationEntry != null) {
                if (registrationEntry.getBidsCount() > 0) {

                    String bidCountString = String.valueOf(registrationEntry.getBidsCount());

                    bidCountString = context.getResources().getQuantityString(R.plurals.auction_bid_count,
                            registrationEntry.getBidsCount(), bidCountString);
                    viewHolder.bidCountView.setText(bidCountString);
                    viewHolder.bidCountView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.bidCountView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.bidCountView.setVisibility(View.GONE);
            }
            // Tapping the bid count goes through onClick to onBidClicked, found by this position
            // tag.
            viewHolder.bidCountView.setOnClickListener(this);
            viewHolder.bidCountView.setTag(position);
        }

        Date eventDateStart = auctionSummaryEntry.getStartTime();

        // Upcoming live auctions show only the time string, and all other auctions show the full
        // date string; a missing start time clears the text.
        if (eventDateStart != null) {
            String convertedDate = auctionSummaryEntry.isUpcoming()
                    && auctionSummaryEntry.isLiveAuction()
                    ? DateUtils.convertDateToTimeString(eventDateStart)
                    : DateUtils.convertDateToFullString(eventDateStart);
            viewHolder.eventDateView.setText(convertedDate);
        } else {
            viewHolder.eventDateView.setText("");
        }

        if (viewHolder.locationView != null) {
            String location = auctionSummaryEntry.getLocationName();

            // A null location counts as empty. A present one is upper-cased in the default locale
            // and prefixed with " - " so it reads as a continuation of the date.
            if (location == null) {
                location = "";
            }

            if (!TextUtils.isEmpty(location)) {
                viewHolder.locationView.setText(String.format(" - %1$s", location.toUpperCase(Locale.getDefault())));
            } else {
                viewHolder.locationView.setText("");
            }
        }

        if (viewHolder.auctionTypeView != null) {
            viewHolder.auctionTypeView.setVisibility(View.VISIBLE);

            // Timed-then-live auctions are labelled as live, plain timed auctions as timed, and
            // any other type hides the label; the icon below follows the same rule.
            if (auctionSummaryEntry.isLiveAuction() || auctionSummaryEntry.isTimedThenLiveAuction()) {
                viewHolder.auctionTypeView.setText(context.getString(R.string.auction_type_live));
            } else if (auctionSummaryEntry.isTimedAuction()) {
                viewHolder.auctionTypeView.setText(context.getString(R.string.auction_type_timed));
            } else {
                viewHolder.auctionTypeView.setVisibility(View.GONE);
            }
        }

        if (viewHolder.auctionTypeIcon != null) {
            viewHolder.auctionTypeIcon.setVisibility(View.VISIBLE);

            if (auctionSummaryEntry.isLiveAuction() || auctionSummaryEntry.isTimedThenLiveAuction()) {
                viewHolder.auctionTypeIcon.setImageResource(R.drawable.live);
            } else if (auctionSummaryEntry.isTimedAuction()) {
                viewHolder.auctionTypeIcon.setImageResource(R.drawable.timed);
            } else {
                viewHolder.auctionTypeIcon.setVisibility(View.GONE);
            }
        }

        if (viewHolder.timedBadge != null) {
            final View dateFrom = viewHolder.timedBadge.findViewById(R.id.badgeDateFrom);
            final View dateTo = viewHolder.timedBadge.findViewById(R.id.badgeDateTo);
            final View badgeDivider = viewHolder.timedBadge.findViewById(R.id.badgeDivider);

            // The end date and divider are made visible before the checks because a recycled row
            // may have hidden them.
            dateTo.setVisibility(View.VISIBLE);
            badgeDivider.setVisibility(View.VISIBLE);
            // if auction start time and end time are for the same date then we don't display badgeDateTo and badgeDivider
            if (auctionSummaryEntry.isTheSameDay()) {
                dateTo.setVisibility(View.GONE);
                badgeDivider.setVisibility(View.GONE);
            }

            // Timed auctions show both start and end days. Other auctions show the badge only when
            // the live-now badge was hidden above, and a zero duration then hides the end day even
            // when isTheSameDay was false; while the live-now badge shows, the date badge is
            // hidden.
            if (auctionSummaryEntry.isTimedAuction()) {
                //Show TimedAuction badge
                viewHolder.timedBadge.setVisibility(View.VISIBLE);
                bindDateBadge(auctionSummaryEntry, dateFrom, 0);
                bindDateBadge(auctionSummaryEntry, dateTo, auctionSummaryEntry.getDurationInMillis());

            } else if(viewHolder.liveNowBadge.getVisibility() == View.GONE) {
                //Show the date badge when the live-now badge is hidden
                viewHolder.timedBadge.setVisibility(View.VISIBLE);
                bindDateBadge(auctionSummaryEntry, dateFrom, 0);
                if (auctionSummaryEntry.getDurationInMillis() == 0) {
                    dateTo.setVisibility(View.GONE);
                    badgeDivider.setVisibility(View.GONE);
                } else {
                    bindDateBadge(auctionSummaryEntry, dateTo, auctionSummaryEntry.getDurationInMillis());
                }
            } else {
                //Don't show a date badge while the live-now badge is visible
                viewHolder.timedBadge.setVisibility(View.GONE);
            }

            // tenants can turn the entire badge on or off
            if(!TenantBuildRules.getInstance().isAuctionListRowBadgeVisible()) {
                viewHolder.timedBadge.setVisibility(View.GONE);
            }

        }

        if (viewHolder.timeLeftView != null) {
            // Timed auctions replace date and location with a countdown; other auctions restore
            // those views, which a recycled timed row may have hidden.
            if (auctionSummaryEntry.isTimedAuction()) {
                viewHolder.timeLeftView.setVisibility(View.VISIBLE);
                viewHolder.locationView.setVisibility(View.GONE);
                viewHolder.eventDateView.setVisibility(View.GONE);
                Date eventStart = auctionSummaryEntry.getStartTime();
                if (eventStart != null) {
                    // The end is start plus duration, so a duration of 7,200,000 ms ends two hours
                    // after the start. DateUtils turns that end into the time-left text, and an
                    // empty result leaves the view blank instead of a label with no value.
                    Date eventDateEnd = new Date(eventStart.getTime() + auctionSummaryEntry.getDurationInMillis());
                    String timeLeft = DateUtils.convertDateToTimeLeftString(eventDateEnd);
                    String timeLeftString = "";
                    if (!timeLeft.isEmpty()) {
                        timeLeftString = context.getString(R.string.auction_time_left, timeLeft);
                    }
                    viewHolder.timeLeftView.setText(timeLeftString);
                } else {
                    viewHolder.timeLeftView.setVisibility(View.GONE);

                }
            } else {
                viewHolder.timeLeftView.setVisibility(View.GONE);
                viewHolder.locationView.setVisibility(View.VISIBLE);
                viewHolder.eventDateView.setVisibility(View.VISIBLE);
            }
        }

        final String description = auctionSummaryEntry.getTruncatedDescription();


        if (viewHolder.descriptionView != null) {
            if (description != null && !TextUtils.isEmpty(description)) {

                viewHolder.descriptionView.setVisibility(View.VISIBLE);

                // Links in the truncated HTML description start WebViewActivity with the link as
                // ARG_PAGE and ARG_TOP_LEVEL false.
                TextViewUtils
                        .setTextViewHTMLLinks(viewHolder.descriptionView, description, s -> {
                            Intent i = new Intent(context, WebViewActivity.class);
                            i.putExtra(WebViewActivity.ARG_PAGE, s);
                            i.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);
                            context.startActivity(i);
                            return null;
                        });
            } else {
                viewHolder.descriptionView.setVisibility(View.GONE);
            }

        }

        // The tenant badge flag is applied again at the end, so it hides both badges whatever the
        // branches above set.
        if (!TenantBuildRules.getInstance().isAuctionListRowBadgeVisible()) {
            viewHolder.liveNowBadge.setVisibility(View.GONE);
            if (viewHolder.timedBadge != null) {
                viewHolder.timedBadge.setVisibility(View.GONE);
            }
        }

        // Timed-then-live auctions show separate pre-bidding and live start times; all others hide
        // the container.
        if (auctionSummaryEntry.isTimedThenLiveAuction() && viewHolder.prebiddingContainer != null) {
            viewHolder.prebiddingContainer.setVisibility(View.VISIBLE);
            viewHolder.liveAuctionDateView.setText(String.format(context.getString(R.string.live_auction_begins_at),
                    DateUtils.convertDateAndTimeToFullString(auctionSummaryEntry.getLiveAuctionStartTime()).replace('-', '\0')));
            viewHolder.preBiddingDateView.setText(String.format(context.getString(R.string.prebidding_begins_at),
                    DateUtils.convertDateAndTimeToFullString(auctionSummaryEntry.getStartTime()).replace('-', '\0')));
        } else if (viewHolder.prebiddingContainer != null) {
            viewHolder.prebiddingContainer.setVisibility(View.GONE);
        }

        return convertView;
    }

    @CallSuper
    @Override
    public void onClick(View v) {
        AuctionSummaryEntry entry;
        ActionListener viewClickedHandler = onAuctionClickListener;

        if (viewClickedHandler != null && (entry = getEntryForView(v)) != null) {
            if (v.getId() == R.id.btnAddToCalendar) {
                viewClickedHandler.onAddToCalendarClicked(entry);
            } else if (v.getId() == R.id.lblBidCount) {
                viewClickedHandler.onBidClicked(entry);
            }
        }
    }

    @Nullable
    protected final AuctionSummaryEntry getEntryForView(View v) {
        Integer position = (Integer) v.getTag();
        if (position != null) {
            int pos = position;
            AuctionSummaryEntry entry = (AuctionSummaryEntry) getItem(pos);
            return entry;
        }
        return null;
    }

    @Override
    public final void setContext(Context context) {
        // context is assigned first because setupLayout reads the field rather than its argument.
        this.context = context;
        setupLayout(context);
    }

    @Override
    public final void setViewType(int viewType) {
        // Read by getView, where type 2 hides the lot count; the change shows on the next bind.
        this.viewType = viewType;
    }

    protected final void setupLayout(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The slanted background uses the text theme colour and slants downwards, with the left
        // offset that getView adds to the lot count padding.
        slantedBackground =
                new SlantedRectangleDrawable(this.context.getResources().getColor(R.color.text_theme_color), SlantedRectangleDrawable.SlantType.SLANT_DOWNWARDS);
        slantedBackground.mutate(); // This line is important because it makes sure we don't change
                                    // the entire state
    }

    /**
     * Fills a badge's day-of-week, month and day-of-month labels for the start time shifted by
     * duration, in the default time zone and locale, names upper-cased. Example: a zero duration
     * shows the start day, and 86,400,000 ms shows the day 24 hours later.
     */
    private static void bindDateBadge(AuctionSummaryEntry item, View badge, long duration) {
        final TextView lblDateDayOfWeek = (TextView) badge.findViewById(R.id.lblDateDayOfWeek);
        final TextView lblDateDayOfMonth = (TextView) badge.findViewById(R.id.lblDateDayOfMonth);
        final TextView lblMonth = (TextView) badge.findViewById(R.id.lblMonth);

        Date date = item.getStartTime();
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTimeInMillis(date.getTime() + duration);

        int dayOfMonth = dateCalendar.get(Calendar.DAY_OF_MONTH);
        String dayOfWeek = dateCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase();
        String month = dateCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()).toUpperCase();

        lblDateDayOfWeek.setText(dayOfWeek);
        lblMonth.setText(month);
        lblDateDayOfMonth.setText(String.valueOf(dayOfMonth));
    }

    // Increases performance by caching the children views
    public static final class ClassicAuctionViewHolder {
        public NetworkImageView thumbnailView;

        public TextView titleView;

        public TextView lotCountView;
        public TextView bidCountView;

        public TextView descriptionView;

        public TextView eventDateView;
        public TextView eventDateEndView;

        public TextView locationView;

        public TextView auctionTypeView;

        public TextView timeLeftView;

        public ImageView auctionTypeIcon;

        public Button addToCalendarButton;

        public Button secondaryButton;

        public View liveNowBadge;

        public View timedBadge;

        public View prebiddingContainer;

        public TextView preBiddingDateView;

        public TextView liveAuctionDateView;

        public TextView verticalDividerView;

        public TextView liveIndicatorView;

        public Button joinLiveButton;

    }

}
