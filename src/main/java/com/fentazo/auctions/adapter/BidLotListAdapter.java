/*
 * Lists the user's bid lots in sections, with one header per bid group. getHeaderId maps a lot to
 * an index in groups by matching the lot's bid group id against group names, and getHeaderView
 * uses that index to render the header. getView binds each lot row with its thumbnail, title,
 * estimate or sold price, watch star, overlay, status text and countdown. Some rendering state is
 * shared by all rows: statusHelper, which is built when a row is inflated, and selectedPosition
 * and viewMode, which are compared during every bind.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.Configurations;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.LayoutBidLotListItemBinding;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.ui.widget.OverlayView;
import com.fentazo.auctions.ui.widget.OverlayViewHelper;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.LotStatusViewHelper;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;

import java.util.List;

/**
 * Adapter for Bids screen list view.
 */
public class BidLotListAdapter extends BidLotsAdapter {

    /**
     * Obtained once in the constructor from the layout inflater system service and reused for
     * every data-bound row inflation.
     */
    private LayoutInflater inflater;
    /**
     * A mutated copy of the drawable, so the watch-star color filter applied in the constructor
     * does not tint other users of the same resource.
     */
    private Drawable watchedIcon;
    private Drawable unwatchedIcon;

    protected LotStatusViewHelper statusHelper;

    /**
     * -1 means no row is selected; getView compares this value with each position to toggle the
     * selected indicator.
     */
    protected int selectedPosition = -1;

    protected Context context;
    /**
     * Chooses the overlay state in getView: mode 2 gives state 1, mode 1 gives state 2, and any
     * other mode gives -1.
     */
    protected int viewMode = -1;

    protected final OnGroupClickListener listener;
    /**
     * Indexed by getHeaderId: index 0 holds bids without a group id, the last index holds lots
     * without a bid, and named groups fall at their list position.
     */
    protected List<GroupEntry> groups;

    public BidLotListAdapter(final int viewModeToUse,
                             final Context mContext,
                             final List<AuctionLotSummaryEntry> lots,
                             final List<GroupEntry> groups,
                             final OnGroupClickListener listener) {
        super(mContext, lots, 0, 0);

        this.listener = listener;

        context = mContext;
        this.groups = groups;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        watchedIcon = context.getResources().getDrawable(R.drawable.ic_watched_white).mutate();
        watchedIcon.setColorFilter(BaseApplication.getAppInstance().getBrandingController()
                .getColorManager().getWatchStarColor(), PorterDuff.Mode.MULTIPLY);
        unwatchedIcon = context.getResources().getDrawable(R.drawable.ic_unwatched);

        viewMode = viewModeToUse;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.layotut_group_info, parent, false);
            convertView.setTag(new GroupInfoHolder(convertView));
        }
        GroupInfoHolder holder = (GroupInfoHolder)convertView.getTag();

        // The header id is used directly as a list index, so a lot whose group is not found (-1)
        // makes groups.get throw IndexOutOfBoundsException.
        final int groupPosition = (int) getHeaderId(position);
        String title;
        String quantity;
        final GroupEntry group;
        group = groups.get(groupPosition);
        // When group bidding is off, the whole header layout is hidden and the title, quantity and
        // click listener are left as they were.
        if (!TenantBuildRules.getInstance().isGroupBiddingEnabled()) {
            holder.groupLayout.setVisibility(View.GONE);
        } else {
            // An empty name selects the single-bids format with the lot count; otherwise the
            // format receives both the name and the lot count.
            if (TextUtils.isEmpty(group.getName())) {
                title = context.getString(R.string.user_bids_single, group.getLotCount());
            } else {
                title = context.getString(R.string.user_bids_group_name_and_lots,
                        group.getName(), group.getLotCount());
            }

            // For non-group bids (single bids in 'other' group) hide group details.
            boolean singleBidsGroup = TextUtils.isEmpty(group.getName());

            holder.groupShowDetails.setVisibility(singleBidsGroup ? View.GONE : View.VISIBLE);
            holder.groupQuantity.setVisibility(singleBidsGroup ? View.GONE : View.VISIBLE);

            holder.groupTitle.setText(title);

            // Set group quantity
            if (!singleBidsGroup) {
                // A missing quantity is shown as 1.
                quantity = context.getString(R.string.user_bids_group_quantity,
                        TextUtils.isEmpty(group.getQuantity()) ? 1 : group.getQuantity());
                holder.groupQuantity.setText(quantity);

                // A new listener is set on each bind, replacing the one from the recycled header,
                // so a tap reports this header's group.
                holder.groupShowDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onGroupClick(group);
                    }
                });
            }
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Lookup order: a lot with no bid maps to the last group; a bid with an empty group id
        // maps to 0; otherwise the result is the first group whose non-empty name equals the bid's
        // group id. Example: with groups ["", "G1", "G2"], a bid in "G2" gives 2, a lot without a
        // bid also gives 2, and a bid in "G9" gives -1.
        BidEntry bidEntry  = getItem(position).getBidEntry();
        if (bidEntry == null) {
            return groups.size() - 1;
        }

        if (TextUtils.isEmpty(bidEntry.getGroupId()) ) {
            return 0;
        }

        int i = 0;
        for (GroupEntry groupEntry : groups) {
            if (!TextUtils.isEmpty(groupEntry.getName()) && bidEntry.getGroupId().equals(groupEntry.getName())) {
                return i;
            }
            i++;
        }
        // Group not found in the group list.
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view without a holder tag is treated as absent, so every row returned here
        // carries a LotItemHolder.
        if (convertView == null || convertView.getTag() == null) {
            final LayoutInflater lf = inflater;
            final ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController()
                    .getColorManager();
            final LayoutBidLotListItemBinding binding = DataBindingUtil.inflate(lf,
                    R.layout.layout_bid_lot_list_item, parent, false);
            // The color manager is bound into the layout so its branded colors apply to this row.
            binding.setColorManager(colorManager);
            convertView = binding.getRoot();
            assert convertView != null;
            final LotItemHolder holder = new LotItemHolder();
            holder.thumbnail = (NetworkImageView) convertView.findViewById(R.id.imgThumbnail);
            // The thumbnail view may be missing from the layout, so it is null-checked here and
            // again wherever it is bound below.
            if (holder.thumbnail != null) {
                holder.thumbnail.setBackgroundColor(context.getResources()
                        .getColor(R.color.no_image_background));
            }
            holder.title = (TextView) convertView.findViewById(R.id.lblTitle);
            holder.artist = (TextView) convertView.findViewById(R.id.lblArtist);
            holder.description = (TextView) convertView.findViewById(R.id.lblDescription);
            holder.estimate = (TextView) convertView.findViewById(R.id.lblEstimate);
            holder.lotNumber = (TextView) convertView.findViewById(R.id.lblLotNumber);
            holder.watchIndicator = (ImageView) convertView.findViewById(R.id.imgWatchIndicator);
            // Only the initial icon; the lot's watch state replaces it on every bind.
            holder.watchIndicator.setImageDrawable(watchedIcon);
            holder.overlayThumbnail = (OverlayView) convertView.findViewById(R.id.overlayThumbnail);
            holder.bid = (TextView) convertView.findViewById(R.id.lblBid);
            holder.timeLeft = (TextView) convertView.findViewById(R.id.lblTimeLeft);
            convertView.setTag(holder);
            final AuctionLotSummaryEntry lot = getItem(position);
            final AuctionSummaryEntry auction = lot.getAuction();
            // statusHelper is rebuilt from this lot's auction only when a new row is inflated, and
            // it is then shared by all later binds. The call near the end of getView depends on
            // this, and it is safe because the first call always inflates a row.
            statusHelper = LotStatusViewHelper.instantiate(auction);
        }

        final AuctionLotSummaryEntry lot = getItem(position);
        final LotItemHolder holder = (LotItemHolder) convertView.getTag();

        // Append the production date to the title
        String title = lot.getTitle();
        String productionDate = lot.getProductionDateString();

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A null title leaves the builder empty, so the row shows blank text; a production date
        // switches to the lot_title_extended format with both values.
        if (title != null) {
            if (!TextUtils.isEmpty(productionDate)) {
                builder.append(context.getResources().getString(R.string.lot_title_extended, title, productionDate));
            } else {
                builder.append(title);
            }
        }

        holder.title.setText(builder.toString());

        String artist = lot.getArtistName();
        if (holder.artist != null) {
            holder.artist.setText(artist);
        }

        //This is to re-arrange which items we show and/or max lines.
        if (artist != null && !TextUtils.isEmpty(artist)) {
            holder.title.setMinLines(1);
            holder.title.setMaxLines(1);
            holder.artist.setVisibility(View.VISIBLE);
        } else {
            holder.title.setMinLines(2);
            holder.title.setMaxLines(2);
            holder.artist.setVisibility(View.GONE);
        }

        String thumbnail = lot.getThumbnailUrl();
        if (holder.thumbnail != null) {
            // Set on every bind, before either branch runs, so the view has a placeholder resource
            // while a remote image loads.
            holder.thumbnail.setDefaultImageResId(R.drawable.ic_placeholder);
            if (thumbnail != null) {
                // The old drawable is cleared so a recycled row does not show the previous lot's
                // image while the new URL loads.
                holder.thumbnail.setImageDrawable(null);
                Configurations configurations = BaseApplication.getAppInstance().getBrandingController()
                        .getConfigurationManager().getConfigurations();
                if (configurations != null) {
                    holder.thumbnail.setScaleType(Utils
                            .getThumbnailScaleType(configurations.isCroppingForAuctionImageDisabled()));
                }
                holder.thumbnail.setImageUrl(thumbnail, ImageLoaderWrapper.getImageLoader());
            } else {
                // With no URL, the local no-picture icon is centered without scaling.
                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.thumbnail.setLocalImageResource(R.drawable.icon_no_pic);
            }
        }

        // Show the description
        if (holder.description != null) {
            String description = lot.getTruncatedDescription();
            // A null description clears the text so a recycled row does not keep the previous
            // lot's description.
            if (description != null) {
                holder.description.setText(description);
            } else {
                holder.description.setText("");
            }
        }

        // Estimate or SoldFor
        final AuctionSummaryEntry auction = lot.getAuction();
        if (auction != null && auction.isUpcoming()) {
            // Estimate
        }
        // Upcoming auctions show an estimate; all others, including a null auction, show the sold
        // price. If only the low estimate exists, it is used as the high value too, so the range
        // string receives the same value twice. A null low estimate clears the text even if a high
        // estimate exists.
        if (auction != null && auction.isUpcoming()) {
            CurrencyValue estimateLow = lot.getEstimateLow();
            CurrencyValue estimateHigh = lot.getEstimateHigh();

            if (estimateHigh == null) {
                estimateHigh = estimateLow;
            }

            if (estimateLow != null) {
                String estimate = context.getResources().getString(
                        R.string.lot_estimate, DefaultBuildRules.getInstance().getEstimateString(estimateLow, estimateHigh));

                holder.estimate.setText(estimate);
            } else {
                holder.estimate.setText("");
            }
        } else {
            // Sold For
            CurrencyValue soldPrice = lot.getSoldPrice();
            // A sold price with an empty value counts as unsold and clears the text.
            if (soldPrice != null && !TextUtils.isEmpty(soldPrice.getValue())) {
                String soldFor = context.getResources().getString(
                        R.string.lot_soldfor, CurrencyUtils.getSimpleCurrencyString(soldPrice));
                holder.estimate.setText(soldFor);
            } else {
                holder.estimate.setText("");
            }
        }

        // Lot number
        String lotNumber = lot.getLotIdentity();
        // The lot identity is inserted into the lot_number format as given, including null.
        String lotNumberText = context.getResources().getString(R.string.lot_number, lotNumber);
        holder.lotNumber.setText(lotNumberText);

        // Selected indicator
        if (holder.selectedIndicator != null) {
            // Selecting a row hides the title when the artist view exists, and the description
            // otherwise; unselecting restores the same view and the estimate.
            if (selectedPosition == position) {
                holder.selectedIndicator.setVisibility(View.VISIBLE);
                // Hide title and description
                if (holder.artist != null) {
                    holder.title.setVisibility(View.GONE);
                } else {
                    holder.description.setVisibility(View.GONE);
                    holder.description.setVisibility(View.GONE);
                }
            } else {
                holder.selectedIndicator.setVisibility(View.GONE);
                if (holder.artist != null) {
                    holder.title.setVisibility(View.VISIBLE);
                } else {
                    holder.description.setVisibility(View.VISIBLE);
                }
                holder.estimate.setVisibility(View.VISIBLE);
            }
        }

        boolean isTimedAuction = auction != null && auction.isTimedAuction();

        // This time-left text appears only for timed auctions with extended time. The time-left
        // block below overwrites the text and visibility whenever timeLeft exists and the lot has
        // extended time.
        if (isTimedAuction && lot.hasExtendedTime()) {
            String timeLeftString = context.getString(R.string.item_review_time_left,
                    DateUtils.convertDateToTimeLeftString(lot.getTimeLeftInMillis()));
            holder.timeLeft.setText(timeLeftString);
            holder.timeLeft.setVisibility(View.VISIBLE);
        } else {
            holder.timeLeft.setVisibility(View.GONE);
        }

        // Watch indicator
        if (lot.isWatched()) {
            holder.watchIndicator.setImageDrawable(watchedIcon);
        } else {
            holder.watchIndicator.setImageDrawable(unwatchedIcon);
        }

        // Overlay state depends on the view mode
        if (holder.thumbnail != null) {
            // Maps viewMode to an overlay state (2 to 1, 1 to 2, otherwise -1) before the overlay
            // helper draws on the thumbnail.
            int state = -1;
            if (viewMode == 2) {
                state = 1;
            } else if (viewMode == 1) {
                state = 2;
            }
            OverlayViewHelper.getInstance().stateBasedOverlay(lot, holder.overlayThumbnail, holder.thumbnail, state);
        }

        // The estimate and bid views are passed here after the estimate text has been set above,
        // so anything the helper writes to them replaces that text.
        statusHelper.stateBasedStatusText(context, auction, lot, holder.estimate, holder.bid, null);

        // Time left
        if (holder.timeLeft != null) {
            if (lot.hasExtendedTime()) {

                //show end time
                String endTime = DateUtils.convertDateToTimeLeftString(lot.getExtendedEndTime());
                String endTimeString = String.format(context.getString(R.string.item_review_time_left), endTime);
                holder.timeLeft.setVisibility(View.VISIBLE);
                holder.timeLeft.setText(endTimeString);

                final TextView timeView = holder.timeLeft;
                // A recycled row may still own a running timer from its previous lot; it is
                // cancelled so two timers never write to the same view.
                if (holder.timer != null) {
                    holder.timer.cancel();
                }

                // Counts down from the lot's time left at bind time in one-second ticks. Each tick
                // re-reads lot.getTimeLeftInMillis for the text, and onFinish hides the view.
                CountDownTimer timer = new CountDownTimer(lot.getTimeLeftInMillis(), 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        String endTime = context.getString(R.string.item_review_time_left,
                                DateUtils.convertDateToTimeLeftString(lot.getTimeLeftInMillis()));
                        timeView.setText(endTime);
                    }

                    @Override
                    public void onFinish() {
                        timeView.setVisibility(View.GONE);
                    }
                };

                timer.start();
                holder.timer = timer;
            } else {
                // Without extended time, any inherited timer is cancelled; otherwise it would keep
                // updating, and finally hide, this row's view for another lot.
                if (holder.timer != null) {
                    holder.timer.cancel();
                }
                holder.timeLeft.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Per-row view cache stored as the row's tag. Its timer field owns the countdown for whichever
     * lot the row currently shows.
     */
    private final class LotItemHolder {
        NetworkImageView thumbnail;
        TextView title;
        TextView artist;
        TextView description;
        TextView estimate;
        TextView lotNumber;
        ImageView watchIndicator;
        OverlayView overlayThumbnail;
        TextView bid;
        TextView timeLeft;
        CountDownTimer timer;

        ImageView selectedIndicator;
    }

    /**
     * Caches a group header's views. groupLayout is hidden when group bidding is off, and
     * groupShowDetails carries the per-bind click listener.
     */
    protected final class GroupInfoHolder {
        public View groupLayout;
        public TextView groupTitle;
        public TextView groupQuantity;
        public View groupShowDetails;

        public GroupInfoHolder(View root) {
            groupTitle = (TextView) root.findViewById(R.id.group_info_title);
            groupQuantity = (TextView) root.findViewById(R.id.group_info_quantity);
            groupShowDetails = root.findViewById(R.id.group_info_show_details);
            groupLayout = root.findViewById(R.id.group_info_layout);
        }
    }

    /**
     * Called from a header's show-details view with that header's group; only headers of groups
     * with a non-empty name set this listener.
     */
    public interface OnGroupClickListener {
        void onGroupClick(GroupEntry group);
    }
}
