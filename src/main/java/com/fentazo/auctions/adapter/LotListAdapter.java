/*
 * Feeds a ListView with auction lots, optionally putting one header row before each auction's lots
 * and a loading row for each fake entry. Header list positions are recomputed into headerPositions
 * when the data set is reported changed or invalidated. toDataPosition turns a list position into
 * a lot index by subtracting the headers before it, and item lookup, ids, view types and views all
 * go through it. attachContext must run before views are built, and setShowHeaders(true) must come
 * first, since only attachContext creates the header set. Tapping a row's watch icon flips the
 * lot's watched flag for registered users.
 */
package com.fentazo.auctions.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.RowLotItemBinding;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.ui.widget.OverlayView;
import com.fentazo.auctions.ui.widget.OverlayViewHelper;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.LotStatusViewHelper;
import com.fentazo.auctions.util.TenantBuildRules;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The Core Adapter that contains all common methods that all lot rows will need.
 */
public class LotListAdapter extends LotItemsAdapter implements View.OnClickListener {


    /**
     * View holder for lot rows.
     */
    public static final class LotRowHolder {
        public NetworkImageView thumbnail;
        public OverlayView overlay;
        public TextView artistView;
        public TextView lotTitleView;
        public TextView descriptionView;
        public TextView estimateView;
        public TextView lotNumberView;
        public ImageView watchIcon;
        public ImageView selectedIcon;
        public TextView bidView;
        public TextView timeLeftView;
        /**
         * Kept with the row so that rebinding a recycled row can cancel the countdown it started
         * for an earlier lot; see startTimeLeftCountdown.
         */
        public CountDownTimer countdownTimer;
    }

    /**
     * View holder for auction header rows.
     */
    static final class AuctionHeaderHolder {
        public TextView titleView;
        public TextView infoView;
        public TextView upcomingBadge;
    }

    public static final String TAG = "r";

    protected Context context;
    protected LayoutInflater inflater;

    /**
     * -1 means no row is selected; clearSelection resets it to that, and bindRow compares it with
     * each row's position.
     */
    protected int selectedPosition = -1;
    protected int highlightPosition = -1;

    private boolean showHeaders;
    /**
     * List positions of header rows in ascending order: the LinkedHashSet keeps the order
     * computeHeaderPositions adds them in, and toDataPosition relies on that to stop early. Null
     * when headers were off at attachContext.
     */
    private Set<Integer> headerPositions;
    /**
     * Holds the most recently inflated loading row.
     */
    private View loadingView;
    protected Drawable watchedIcon;
    protected Drawable unwatchedIcon;
    protected LotStatusViewHelper statusHelper;

    /**
     * Return the lot item searched for by position.
     * @param position Get the lot with this position/
     * @return AuctionLotSummaryEntry found with position.
     */
    @Override
    public Object getItem(int position) {
        return getLotEntry(position);
    }

    /**
     * Clear the selection.
     */
    @Override
    public final void clearSelection() {
        super.clearSelection();
        selectedPosition = -1;
    }

    /**
     * Set the highlighted lot higlight position.
     * @param position Set the highlight position to this.
     */
    @Override
    public final void setHighlightPosition(int position) {
        this.highlightPosition = position;
    }

    /**
     * Set the adapter to show the headers.
     * @param showHeaders True if headers should be shown, else false.
     */
    @Override
    public final void setShowHeaders(boolean showHeaders) {
        this.showHeaders = showHeaders;
    }

    /**
     * Attach the context and build associated objects.
     * @param context Context from the host activity/fragment
     */
    @Override
    public final void attachContext(Context context) {
        this.context = context;

        // The set exists only if headers were on before this call; otherwise it stays null, which
        // toDataPosition treats as having no headers.
        if (showHeaders) {
            headerPositions = new LinkedHashSet<Integer>();
        }

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();

        // mutate gives this drawable its own state, so the colour filter below tints only this
        // copy and not other drawables loaded from the same resource.
        watchedIcon = this.context.getResources().getDrawable(R.drawable.ic_watched_white).mutate();

        //noinspection deprecation
        watchedIcon.setColorFilter(colorManager.getWatchStarColor(), PorterDuff.Mode.MULTIPLY);

        unwatchedIcon = this.context.getResources().getDrawable(R.drawable.ic_unwatched);
    }

    /**
     * Get the AuctionLotSummaryEntry at a list position.
     */
    @Override
    public final AuctionLotSummaryEntry getLotEntry(int position) {
        // Use this to get the item to ensure all positioning is correct.
        toDataPosition(position);
        return super.getLotEntry(toDataPosition(position));
    }

    /**
     * Count the current number of items in the list.
     * @return The size of the list.
     */
    @Override
    public int getCount() {
        // Each header adds one list row on top of the lots, e.g. 4 lots across 3 auctions give 7
        // rows.
        int count = super.getCount();

        if (showHeaders) {
            count += headerPositions.size();
        }

        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        // Headers are recomputed before the list is told to redraw, so getCount and position
        // mapping already match the new data.
        if (showHeaders) {
            computeHeaderPositions();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        if (showHeaders) {
            computeHeaderPositions();
        }
        super.notifyDataSetInvalidated();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is a loading row for a fake entry, 1 a header and 0 a lot; the fake check comes
        // first and looks at the lot the position maps to.
        if (lotEntries.get(toDataPosition(position)).isFake()) {
            return 2;
        }

        if (showHeaders && headerPositions.contains(position)) {
            return 1;
        }

        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);

        // Loading rows and any unknown type are disabled; a header is clickable only if the
        // auction of the lot below it is upcoming.
        switch (type) {
            default:
            case 2:
                return false;
            case 0:
                return true;
            case 1:
                return getLotEntry(position).getAuction().isUpcoming();
        }
    }

    /**
     * Walks the lots in order, skipping fake entries without counting them, and records where each
     * header goes: a header before lot index i lands at i plus the headers already placed. With
     * auctions A, A, B, C, lot 0 gives header 0, lot 2 gives 2+1=3 and lot 3 gives 3+2=5, so the
     * rows are header, A, A, header, B, header, C.
     */
    private void computeHeaderPositions() {
        if (!showHeaders) {
            return;
        }

        headerPositions.clear();

        int index = 0;
        String lastId = null;
        AuctionLotSummaryEntry lotEntry;

        for (Iterator<AuctionLotSummaryEntry> i = lotIterator(); i.hasNext(); ) {
            lotEntry = i.next();
            if (lotEntry.isFake()) {
                continue;
            }

            AuctionSummaryEntry auctionEntry = lotEntry.getAuction();
            String id = auctionEntry.getId();

            // A header goes before the first lot and before each lot of a new auction
            if (lastId == null) {
                headerPositions.add(index);
            } else if (!lastId.equals(id)) {
                headerPositions.add(index + headerPositions.size());
            }
            lastId = id;
            index++;
        }
    }

    /**
     * Counts the headers placed before the given position; the loop stops at the first header that
     * is not, which works only because the set is ascending. With headers at 0, 3 and 5, position
     * 4 gives 4-2=2, and header position 3 gives 3-1=2, so a header maps to the first lot of its
     * auction.
     */
    @Override
    public final int toDataPosition(int position) {
        // Not in show headers mode.
        if (headerPositions == null)
            return position;

        int offset = 0;
        if (headerPositions != null) {
            for (Iterator<Integer> i = headerPositions.iterator(); i.hasNext() && i.next() < position; ) {
                offset++;
            }
        }
        return position - offset;
    }

    /**
     * A recycled row is reused only if it carries a holder tag; otherwise a new one is built.
     * Either way the lot at this list position is then bound.
     */
    protected View getRowView(int position, View convertView, ViewGroup parent) {
        if (convertView == null || convertView.getTag() == null) {
            convertView = createRowView(position, parent);
        }

        bindRow(position, convertView, getLotEntry(position));

        return convertView;
    }

    /**
     * Create a ROW View.
     */
    @SuppressLint("NewApi")
    protected View createRowView(int position, ViewGroup parent) {
        LotRowHolder holder;
        View row;

        // Inflated through data binding so the layout receives the app's colour manager; the
        // holder below caches each view lookup for bindRow.
        RowLotItemBinding rowLotItemBinding = (RowLotItemBinding) DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.row_lot_item, parent, false);
        rowLotItemBinding.setColorManager(BaseApplication.getAppInstance().getBrandingController().getColorManager());
        row = rowLotItemBinding.getRoot();

        assert row != null;
        holder = new LotRowHolder();
        holder.thumbnail = (NetworkImageView) row.findViewById(R.id.imgThumbnail);
        if (holder.thumbnail != null) {
            holder.thumbnail.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        holder.lotTitleView = (TextView) row.findViewById(R.id.lblTitle);
        holder.artistView =  (TextView) row.findViewById(R.id.lblArtist);
        holder.descriptionView = (TextView) row.findViewById(R.id.lblDescription);
        holder.estimateView = (TextView) row.findViewById(R.id.lblEstimate);
        holder.lotNumberView = (TextView) row.findViewById(R.id.lblLotNumber);
        holder.watchIcon = (ImageView) row.findViewById(R.id.imgWatchIndicator);
        holder.watchIcon.setImageDrawable(unwatchedIcon);

        holder.overlay = (OverlayView) row.findViewById(R.id.overlayThumbnail);
        holder.bidView = (TextView) row.findViewById(R.id.lblBid);
        holder.timeLeftView = (TextView) row.findViewById(R.id.lblTimeLeft);

        // This tag is what getRowView checks before reusing the row, and what bindRow casts back
        // to LotRowHolder.
        row.setTag(holder);

        AuctionLotSummaryEntry delegate = getLotEntry(position);

        // One helper is shared by the whole adapter and replaced whenever a row is created, from
        // that row's auction. bindRow replaces it again from the auction of the lot it binds, when
        // it has one. getRowView creates a row before binding, so it is set before the first bind.
        statusHelper = LotStatusViewHelper.instantiate(delegate.getAuction());
        return row;
    }

    /**
     * Bind and bitmap the row.  Set all the data.
     */
    protected void bindRow(int position, View row, AuctionLotSummaryEntry entry) {

        LotRowHolder holder = (LotRowHolder) row.getTag();

        String lotTitle = entry.getTitle();
        String lotDate = entry.getProductionDateString();

        SpannableStringBuilder extendedTitle = new SpannableStringBuilder();

        // With a production date the title uses the extended title format; the result is then
        // parsed as HTML, so markup in it is rendered.
        if (lotTitle != null) {
            if(!TextUtils.isEmpty(lotDate)) {
                extendedTitle.append(context.getResources().getString(R.string.lot_title_extended, lotTitle, lotDate));
            } else {
                extendedTitle.append(lotTitle);
            }
        }
        // Cleared first because a recycled row still shows the previous lot's estimate and bid.
        holder.estimateView.setText("");
        holder.bidView.setText("");
        holder.lotTitleView.setText(Html.fromHtml(extendedTitle.toString()));

        String artist = entry.getArtistName();
        if (holder.artistView != null) {
            holder.artistView.setText(artist);
        }

        // Without an artist the title takes two lines to fill the space; with one, title and
        // artist get one line each.
        if (artist == null || TextUtils.isEmpty(artist)) {
            holder.lotTitleView.setMinLines(2);
            holder.lotTitleView.setMaxLines(2);
            holder.artistView.setVisibility(View.GONE);
        } else {
            holder.lotTitleView.setMinLines(1);
            holder.lotTitleView.setMaxLines(1);
            holder.artistView.setVisibility(View.VISIBLE);
        }

        // Show the lot's thumbnail, or a "no picture" image when the lot has none.
        final String lotImageUrl = entry.getThumbnailUrl();

        if (holder.thumbnail != null) {
            holder.thumbnail.setDefaultImageResId(R.drawable.ic_placeholder);
            if (lotImageUrl != null) {
                // Clear the previous image - hide the old thumbnail from displaying
                // while the new one is being set.
                holder.thumbnail.setImageDrawable(null);

                if (!DefaultBuildRules.getInstance().isUsingSquareLotListRowImage()) {
                    // set the scale of the image back to the default, so that the holder fits with the image
                    holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    // set the scale type to CENTER_CROP for square row images
                    holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                // set the image url on the NetworkImageView
                holder.thumbnail.setImageUrl(lotImageUrl, ImageLoaderWrapper.getImageLoader());
            } else {
                // no image for this lot
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.thumbnail.setLocalImageResource(R.drawable.icon_no_pic);
            }
        }

        if (holder.descriptionView != null) {
            String description = entry.getTruncatedDescription();
            if (description != null) {
                holder.descriptionView.setText(description);
            } else {
                holder.descriptionView.setText("");
            }
        }


        AuctionSummaryEntry delegate = entry.getAuction();
        if (delegate != null) {
            boolean current = delegate.isUpcoming();
        }
        CurrencyValue startingPrice = entry.getStartingPrice();


        // Upcoming auctions show an estimate range, with the high bound falling back to the low
        // one; with no low estimate, a live auction may show the starting price if the tenant
        // rules allow it. Any other lot, including one with no auction, shows its sold price when
        // that has a non-empty value.
        if (delegate != null && delegate.isUpcoming()) {
            CurrencyValue currencyLow = entry.getEstimateLow();
            CurrencyValue currencyHigh = entry.getEstimateHigh();
            if (currencyHigh == null) {
                currencyHigh = currencyLow;
            }
            if (currencyLow != null) {
                String lotEstimateString = context.getResources().getString(R.string.lot_estimate,
                        DefaultBuildRules.getInstance().getEstimateString(currencyLow, currencyHigh));

                holder.estimateView.setText(lotEstimateString);
            } else {
                // check the build rules
                // start displaying the starting prices
                if(delegate.isLiveAuction() && TenantBuildRules.getInstance().shouldDisplayStartingPrice() && startingPrice != null) {
                    final String startingPriceText = String.format(context.getString(R.string.item_review_starting_price),
                            CurrencyUtils.getSimpleCurrencyString(startingPrice));
                    final String startingPriceStringFormat = String.format(startingPriceText);
                    holder.estimateView.setText(startingPriceStringFormat);
                } else {
                    holder.estimateView.setText("");
                }
            }
        } else {
            CurrencyValue currencyHigh = entry.getSoldPrice();
            if (currencyHigh != null && !TextUtils.isEmpty(currencyHigh.getValue())) {
                String lotEstimateString = context.getResources().getString(R.string.lot_soldfor,
                        CurrencyUtils.getSimpleCurrencyString(currencyHigh));
                holder.estimateView.setText(lotEstimateString);
            } else {
                holder.estimateView.setText("");
            }
        }

        String lotIdentity = entry.getLotIdentity();

        String lotNumber = context.getResources().getString(R.string.lot_number, lotIdentity);

        holder.lotNumberView.setText(lotNumber);

        // Runs only when the holder has a selected icon. The selected row swaps its title (or its
        // description when there is no artist view) and its estimate for the icon, and other rows
        // show them again.
        if (holder.selectedIcon != null) {
            if (selectedPosition == position) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                if (holder.artistView != null) {
                    holder.lotTitleView.setVisibility(View.GONE);
                } else {
                    holder.descriptionView.setVisibility(View.GONE);
                    holder.descriptionView.setVisibility(View.GONE);
                }
                holder.estimateView.setVisibility(View.GONE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
                if (holder.artistView != null) {
                    holder.lotTitleView.setVisibility(View.VISIBLE);
                } else {
                    holder.descriptionView.setVisibility(View.VISIBLE);
                }
                holder.estimateView.setVisibility(View.VISIBLE);
            }
        }

        // Timed-auction lots with extended time get a live countdown. Other rows cancel any timer
        // left from the lot this recycled row showed before, so it cannot keep rewriting the
        // hidden view.
        boolean timedBased = (delegate != null) && delegate.isTimedAuction();
        if (timedBased && entry.hasExtendedTime()) {

            final long timeLeft = entry.getTimeLeftInMillis();

            final String timeLeftString = DateUtils.convertDateToTimeLeftString(timeLeft);
            final String timeLeftText = context.getString(R.string.item_review_time_left, timeLeftString);

            holder.timeLeftView.setText(timeLeftText);
            holder.timeLeftView.setVisibility(View.VISIBLE);
            holder.countdownTimer = startTimeLeftCountdown(holder.timeLeftView, holder.countdownTimer, entry);
        } else {
            cancelTimer(holder.countdownTimer);
            holder.timeLeftView.setVisibility(View.GONE);
        }

        // The adapter is the one listener for all rows; the stored position lets onClick find the
        // lot.
        holder.watchIcon.setOnClickListener(this);
        holder.watchIcon.setTag(position);

        boolean watched = entry.isWatched();
        if (watched) {
            holder.watchIcon.setImageDrawable(watchedIcon);
        } else {
            holder.watchIcon.setImageDrawable(unwatchedIcon);
        }

        // Calls to generate CustomRule based OverlayView, with primary rule display
        if (holder.thumbnail != null) {
            // alternateOverlay is passed as 1 when set, else -1.
            OverlayViewHelper.getInstance().stateBasedOverlay(entry, holder.overlay, holder.thumbnail, alternateOverlay ? 1 : -1);
        }

        // Calls to generate CustomRule based StatusString, with primary rule display
        if (delegate != null) {
            // Re-created from this lot's auction; a lot with no auction uses the helper left by
            // the last row created or bound. It gets the estimate and bid views after they were
            // filled above, so it can overwrite them.
            statusHelper = LotStatusViewHelper.instantiate(delegate);
        }
        statusHelper.stateBasedStatusText(context, delegate, entry, holder.estimateView, holder.bidView, null);
        //Show extended time if avaialble

        if (holder.timeLeftView != null) {
            // Decides the final state of the time-left view: any lot with extended time shows its
            // extended end time, replacing the text set above, though a running countdown rewrites
            // it on its next tick.
            if (entry.hasExtendedTime()) {
                String extendedTime = DateUtils.convertDateToTimeLeftString(entry.getExtendedEndTime());
                String extendedTimeText = String.format(context.getString(R.string.item_review_time_left), extendedTime);
                holder.timeLeftView.setVisibility(View.VISIBLE);
                holder.timeLeftView.setText(extendedTimeText);
            } else {
                holder.timeLeftView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {

            // LOADING VIEW
            case 2:
                // A new loading row is inflated every time, ignoring convertView, and the latest
                // one is kept in loadingView.
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                loadingView = layoutInflater.inflate(R.layout.row_lot_item_loading, parent, false);
                return loadingView;

            // ITEM HEADER
            case 1:
                // A holder is built only for a fresh header view; a recycled one must already
                // carry an AuctionHeaderHolder.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.row_lot_item_header, parent, false);
                    assert convertView != null;
                    AuctionHeaderHolder holder = new AuctionHeaderHolder();
                    holder.titleView = (TextView) convertView.findViewById(R.id.lblAuctionTitle);
                    holder.infoView = (TextView) convertView.findViewById(R.id.lblAuctionInfo);
                    convertView.setTag(holder);
                }
                // On a header position getLotEntry yields the first lot of the auction below it,
                // and that lot's auction fills the header.
                final AuctionSummaryEntry auction = getLotEntry(position).getAuction();
                AuctionHeaderHolder holder = (AuctionHeaderHolder) convertView.getTag();
                String title = auction.getTitle();
                holder.titleView.setText(title);

                String location = auction.getLocationName();

                String startTimeString = DateUtils.convertDateToFullString(auction.getStartTime());

                // The location is left out of the info line when it is empty.
                if (TextUtils.isEmpty(location)) {
                    holder.infoView.setText(context.getString(R.string.catalog_lot_header_info, startTimeString));
                } else {
                    holder.infoView.setText(context.getString(R.string.catalog_lot_header_info_w_location, startTimeString, location));
                }

                if (holder.upcomingBadge != null) {
                    if (auction.isUpcoming()) {
                        holder.upcomingBadge.setVisibility(View.VISIBLE);
                    } else {
                        holder.upcomingBadge.setVisibility(View.GONE);
                    }
                }

                return convertView;

            // DEFAULT
            default:
            case 0:
                return getRowView(position, convertView, parent);
        }
    }

    @Override
    public long getItemId(int position) {
        // With headers, a header row shares its id with the lot below it.
        return showHeaders ? toDataPosition(position) : position;
    }

    @Override
    public void onClick(View v) {
        // The list position stored on the icon by bindRow.
        Integer position = (Integer) v.getTag();

        if(position != null) {
            AuctionLotSummaryEntry clickedEntry = getLotEntry(position);
            if (listener != null) {
                position.intValue();
            }

            // Unregistered users see no change. The icon is updated in place, so the row is not
            // rebound.
            if (AuthController.getInstance().isRegistered()) {
                ImageView watchButton = (ImageView) v;
                clickedEntry.setItemIsWatched(!clickedEntry.isWatched());

                if (clickedEntry.isWatched()) {
                    watchButton.setImageDrawable(watchedIcon);
                } else {
                    watchButton.setImageDrawable(unwatchedIcon);
                }
            }
        }
    }

    /**
     * Cancels the row's previous timer so only one countdown runs per row, then starts a new one
     * from the lot's remaining time, updating the text about once a second; e.g. 90000 ms left
     * gives about 90 updates before onFinish hides the view. The caller must keep the returned
     * timer to cancel it later.
     */
    protected final CountDownTimer startTimeLeftCountdown(final TextView textView, CountDownTimer timer, final AuctionLotSummaryEntry entry) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(entry.getTimeLeftInMillis(), 1000) {
        public void onTick(long millisUntilFinished) {
            final String timeLeftString = DateUtils.convertDateToTimeLeftString(millisUntilFinished);
            final String timeLeftMillis = context.getString(R.string.auction_time_left, timeLeftString);
            textView.setText(timeLeftMillis);
        }

        public void onFinish() {
            textView.setVisibility(View.GONE);
        }}
        .start();
        return timer;
    }

    /**
     * Accepts null, for rows that never started a timer.
     */
    protected static void cancelTimer(CountDownTimer timer) {
        if (timer != null)
            timer.cancel();
    }

    /**
     * Matches the three types getItemViewType returns: lot, header and loading.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

}
