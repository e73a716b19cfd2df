/*
 * Feeds a RecyclerView with auction lot rows, optionally preceded by an auction details header row
 * and a lot count row, or with an empty-state row when there are no lots. getItemViewType and
 * getHeaderCount decide which of these rows exist, from the tenant's premium layout rule and
 * viewMode, and getDataPosition shifts adapter positions past them to index lots.
 * createRowViewHolder inflates a holder per row type and prepares the shared watch icons, and
 * bindRowViewHolder fills each lot row from its AuctionLotSummaryEntry, including a per-row
 * countdown. Countdown timers are tracked in timedHolders and cancelled on recycle or detach, and
 * onClick toggles a lot's watched flag from its watch icon.
 */
package com.fentazo.auctions.adapter.lots;

import android.databinding.DataBindingUtil;
import android.graphics.PorterDuff;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.ClassicAuctionInfoFragment;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.databinding.RowLotItemBinding;
import com.fentazo.auctions.databinding.RowLotItemPremiumBinding;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.ui.widget.OverlayView;
import com.fentazo.auctions.ui.widget.OverlayViewHelper;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.LotStatusViewHelper;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;

import java.util.HashSet;
import java.util.Set;

public class LotListAdapter extends LotListAdapterBase implements View.OnClickListener {

    /**
     * Holds the views of one lot row; the premium and standard layouts do not have to contain
     * every id, so each lookup may yield null and binding checks the optional ones before use.
     */
    public final class LotItemViewHolder extends LotViewHolder {
        public NetworkImageView thumbnail;
        public TextView estimate;

        public TextView bid;

        public OverlayView overlay;
        public View divider;
        public TextView title;
        public TextView description;
        public TextView lotNumber;
        public TextView timeLeft;
        public TextView artist;
        public TextView startingPrice;
        public ImageView watchIndicator;
        /**
         * Timer owned by this row, cancelled before a new one is assigned on rebind and when the
         * row is recycled or the adapter detaches.
         */
        public CountDownTimer countDownTimer;

        public LotItemViewHolder(View view) {
            super(view);

            // The holder's constructor reads statusDrawable, so createRowViewHolder assigns it
            // before building any holder.
            thumbnail = (NetworkImageView) view.findViewById(R.id.imgThumbnail);
            if (null != thumbnail) {
                thumbnail.setBackgroundColor(view.getContext().getResources().getColor(R.color.transparent));
            }
            title = (TextView) view.findViewById(R.id.lblTitle);
            artist = (TextView) view.findViewById(R.id.lblArtist);
            description = (TextView) view.findViewById(R.id.lblDescription);
            estimate = (TextView) view.findViewById(R.id.lblEstimate);
            lotNumber = (TextView) view.findViewById(R.id.lblLotNumber);
            startingPrice = (TextView) view.findViewById(R.id.lblStartingPrice);
            watchIndicator = (ImageView) view.findViewById(R.id.imgWatchIndicator);
            if (null != watchIndicator) {
                watchIndicator.setImageDrawable(statusDrawable);
            }
            overlay = (OverlayView) view.findViewById(R.id.overlayThumbnail);

            bid = (TextView) view.findViewById(R.id.lblBid);
            timeLeft = (TextView) view.findViewById(R.id.lblTimeLeft);
            divider = view.findViewById(R.id.divider);
        }
    }

    /**
     * Row showing how many lots the auction has.
     */
    public final class LotCountViewHolder extends LotViewHolder {
        public TextView countView;

        public LotCountViewHolder(View view) {
            super(view);
            countView = (TextView) view.findViewById(R.id.lblLotCount);
        }
    }

    /**
     * Set once the auction info fragment has been committed, so later binds of the header row do
     * not replace it again.
     */
    protected boolean fragmentShown;

    // Rows whose time left countdown was started, so their timers can be cancelled.
    private final Set<LotItemViewHolder> timedHolders = new HashSet<>();


    @Override
    public void onBindViewHolder(LotViewHolder holder, int position) {
        // Both RecyclerView callbacks delegate to the public row methods so the creation and
        // binding logic can be called directly as well.
        bindRowViewHolder((LotViewHolder) holder, position);
    }

    @Override
    public LotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       return createRowViewHolder(parent, viewType);
    }

    // view types: 1 header, 3 lot count, 10 empty, 11 full empty, 0 lot item
    @Override
    public int getItemViewType(int position) {
        // The header row exists only at position 0 for standard layouts outside viewMode 6; the
        // type is also recorded in selectedPositions. In premium layout or viewMode 6, position 0
        // falls through to the empty check below.
        if (position == 0 && !TenantBuildRules.getInstance().hasPremiumLayout() && viewMode != 6) {
            selectedPositions.add(1);
            return 1;
        }
        else if (lots.size()  == 0) {
            if (viewMode == 2)
                return 10;
            else
                return 11;
        }

        // The lot count row follows the header only under the same layout and viewMode conditions.
        if ((position == 1) && (viewMode != 6) && !TenantBuildRules.getInstance().hasPremiumLayout()) {
            selectedPositions.add(3);
            return 3;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // Null lots count as zero, so the total is then just the header rows.
        return (lots == null ? 0 : lots.size()) + getHeaderCount();
    }

    @Override
    protected int getHeaderCount() {
        // Premium layout adds one extra row only when there are no lots, which becomes the empty
        // row; for example premium with zero lots gives the base headers plus 1. The standard
        // layout adds two rows, header and lot count, except in viewMode 6 where the count is
        // dropped below.
        int count = TenantBuildRules.getInstance().hasPremiumLayout() ?  (lots.size() == 0 ? 1 : 0) : 2;
        if(!TenantBuildRules.getInstance().hasPremiumLayout()){
            if (viewMode == 6)
                return super.getHeaderCount();
            else {
                return super.getHeaderCount() + count;
            }
        }   else
            return super.getHeaderCount() + count;
    }
    @Override
    protected int getDataPosition(int position) {
        // Removes this adapter's extra header rows from the base mapping; for example in the
        // standard layout outside viewMode 6 the first lot sits two rows further down than the
        // base alone places it.
        return super.getDataPosition(position) - getHeaderCount();
    }

    public LotViewHolder createRowViewHolder(ViewGroup parent, int viewType) {
        LotViewHolder holder;

        ColorManager colorManager = BaseApplication.getAppInstance()
                .getBrandingController().getColorManager();

        // Recreated on every holder creation; mutate() gives this drawable its own state so the
        // watch star tint does not spread to other users of the same resource.
        placeholderDrawable = context.getResources().getDrawable(R.drawable.ic_watched_white).mutate();
        placeholderDrawable.setColorFilter(colorManager.getWatchStarColor(), PorterDuff.Mode.MULTIPLY);
        statusDrawable = context.getResources().getDrawable(R.drawable.ic_unwatched);

        if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_lot_count, parent, false);
            holder = new LotCountViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_lot_auctiondetails_header, parent, false);
            holder = new FragmentViewHolder(view);
        }
        else if (viewType == 10) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_lot_empty_view, parent, false);
            holder = new EmptyViewHolder(view);
        } else if (viewType == 11) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_lot_empty_view_full, parent, false);
            holder = new EmptyViewHolder(view);
        } else {
            // Lot rows are inflated through data binding so the layout can read its colors from
            // the ColorManager set on the binding.
            if (TenantBuildRules.getInstance().hasPremiumLayout()){
                RowLotItemPremiumBinding rowLotItemPremiumBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.row_lot_item_premium, parent, false);
                rowLotItemPremiumBinding.setColorManager(colorManager);
                holder = new LotItemViewHolder(rowLotItemPremiumBinding.getRoot());
            }else {
                RowLotItemBinding rowLotItemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.row_lot_item, parent, false);
                rowLotItemBinding.setColorManager(colorManager);
                holder = new LotItemViewHolder(rowLotItemBinding.getRoot());
            }
        }

        return holder;
    }

    public void bindRowViewHolder(LotViewHolder holder, int position) {

        if (holder instanceof LotListAdapterBase.FragmentViewHolder) {

            // show the auction info fragment only once
            if (fragmentManager != null && auctionSummary != null && fragmentShown == false && viewMode == 2) {
                fragmentShown = true;
                auctionInfoFragment = ClassicAuctionInfoFragment.newInstance(auctionSummary);

                fragmentManager.beginTransaction().replace(R.id.fragmentContainer, auctionInfoFragment).commit();
            }
        }
        else if (holder instanceof LotCountViewHolder) {

            // Uses the base class count, which excludes the header rows, as both the plural
            // selector and the formatted number.
            if (super.getItemCount() > 0) {
                ((LotCountViewHolder) holder).countView.setText(BrandingController.transformToHybridText(String.format(context.getResources().getQuantityString(R.plurals.auction_lot_count, super.getItemCount(), super.getItemCount()))));
            }
        } else
        if (holder instanceof EmptyViewHolder) {
            // The empty layout is only filled when a load error is recorded; a plain empty list
            // shows the inflated layout unchanged.
            if (lastException != null)
                bindEmptyView(((EmptyViewHolder) holder).emptyLayout);

        } else {
            int dataPosition = getDataPosition(position);
            // Guards the lookup below, since an empty list still produces rows through the header
            // count.
            if (lots == null || lots.size() == 0) {
                return;
            }
            LotItemViewHolder lotItemViewHolder = (LotItemViewHolder) holder;
            final AuctionLotSummaryEntry lot = lots.get(dataPosition);
            lotItemViewHolder.position = dataPosition;

            // Placeholder rows are rendered by the holder itself and skip the rest of the binding.
            if (lotItemViewHolder.showFakeRow(lot.isFake())) {
                return;
            }

            if (viewMode == 6) {
                if (null != lotItemViewHolder.divider) {
                    lotItemViewHolder.divider.setVisibility(View.GONE);
                }
            }
            AuctionSummaryEntry auctionSummary = lot.getAuction();

            final boolean premiumLayout = TenantBuildRules.getInstance().hasPremiumLayout();
            // lot number
            final String lotIdentity = lot.getLotIdentity();

            String localizedLotNumber = BrandingController.transformToHybridText(context.getResources()
                    .getString(R.string.lot_number_premium, lotIdentity));

            lotItemViewHolder.lotNumber.setText(localizedLotNumber);

            // Title
            String title = lot.getTitle();
            String productionDate = lot.getProductionDateString();
            // A production date is merged into the title through the lot_title_extended format; a
            // null title leaves the text empty even when a date exists.
            SpannableStringBuilder titleBuilder = new SpannableStringBuilder();
            if (title != null) {
                if (!TextUtils.isEmpty(productionDate)) {
                    titleBuilder.append(context.getResources().getString(R.string.lot_title_extended, title, productionDate));
                } else {
                    titleBuilder.append(title);
                }
            }
            lotItemViewHolder.title.setText(titleBuilder.toString());

            // Artist
            String artist = lot.getArtistName();
            if (null != lotItemViewHolder.artist) {
                lotItemViewHolder.artist.setText(artist);

                // In the standard layout a present artist name takes the second line, so the title
                // is capped at one line; otherwise the title may use two lines and the artist view
                // is hidden.
                if (artist != null && !TextUtils.isEmpty(artist)
                        && !TenantBuildRules.getInstance().hasPremiumLayout()) {
                    lotItemViewHolder.title.setMinLines(1);
                    lotItemViewHolder.title.setMaxLines(1);

                    lotItemViewHolder.artist.setVisibility(View.VISIBLE);
                } else {
                    lotItemViewHolder.title.setMinLines(1);
                    lotItemViewHolder.title.setMaxLines(2);

                    lotItemViewHolder.artist.setVisibility(View.GONE);
                }
            }
            // Thumbnail
            String thumbnailUrl = lot.getThumbnailUrl();
            if (null != lotItemViewHolder.thumbnail) {
                lotItemViewHolder.thumbnail.setErrorImageResId(R.drawable.icon_no_pic);
                lotItemViewHolder.thumbnail.setDefaultImageResId(R.drawable.ic_placeholder);
                // The error and default images are set before the URL so a failed or pending load
                // falls back to them.
                lotItemViewHolder.thumbnail.setImageUrl(thumbnailUrl, ImageLoaderWrapper.getImageLoader());
            }
            // Description
            if (null != lotItemViewHolder.description) {
                String description = lot.getTruncatedDescription();
                if (description != null) {
                    lotItemViewHolder.description.setText(description);
                } else {
                    lotItemViewHolder.description.setText("");
                }
            }
            String estimatedValue = Utils.getEstimateValueText(lot);

            // Estimate
            if (auctionSummary != null && auctionSummary.isUpcoming() && lot.isBiddingAvailable()) {
                if (estimatedValue != null) {
                    if (lotItemViewHolder.estimate != null) {
                        if (!TextUtils.isEmpty(estimatedValue)) {
                            lotItemViewHolder.estimate.setText(getEstimateText(estimatedValue));
                            lotItemViewHolder.estimate.setVisibility(View.VISIBLE);
                        } else {
                            lotItemViewHolder.estimate.setText("");
                            lotItemViewHolder.estimate.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (lotItemViewHolder.estimate != null) {
                        lotItemViewHolder.estimate.setText("");
                        lotItemViewHolder.estimate.setVisibility(View.GONE);
                    }
                }
            } else {
                if (lotItemViewHolder.estimate != null) {
                    lotItemViewHolder.estimate.setText("");
                    lotItemViewHolder.estimate.setVisibility(View.GONE);
                }
            }

            // For the premium layout this block decides the final state and overrides the one
            // above: an upcoming auction shows any non-null estimate, even without bidding, and
            // any other auction hides it.
            if (auctionSummary != null && auctionSummary.isUpcoming() && premiumLayout) {
                if (estimatedValue != null &&
                        lotItemViewHolder.estimate != null) {
                        lotItemViewHolder.estimate.setText(getEstimateText(estimatedValue));
                        lotItemViewHolder.estimate.setVisibility(View.VISIBLE);

                } else if (lotItemViewHolder.estimate != null) {
                        lotItemViewHolder.estimate.setText("");
                        lotItemViewHolder.estimate.setVisibility(View.GONE);
                }
            }else {
                if (premiumLayout) {
                    if (lotItemViewHolder.estimate != null)
                        lotItemViewHolder.estimate.setVisibility(View.GONE);
                }
            }

            boolean isTimedAuction = (null != auctionSummary) && auctionSummary.isTimedAuction();
            // Only timed auctions with an extended end get a live countdown; every other row
            // cancels a timer left over from a previous bind of the recycled holder and hides the
            // text.
            if (isTimedAuction && lot.hasExtendedTime()) {

                long timeLeftInMillis = lot.getTimeLeftInMillis();
                String extendedText = context.getString(R.string.item_review_time_left, DateUtils.convertDateToTimeLeftString(timeLeftInMillis));
                lotItemViewHolder.timeLeft.setText(extendedText);
                lotItemViewHolder.timeLeft.setVisibility(View.VISIBLE);

                TextView timerText = lotItemViewHolder.timeLeft;
                if (null != lotItemViewHolder.countDownTimer) {
                    lotItemViewHolder.countDownTimer.cancel();
                }

                // Refreshes the text about every 30 seconds from the lot's remaining time;
                // onFinish does nothing, so the last text stays after the countdown ends.
                CountDownTimer timer = new CountDownTimer(lot.getTimeLeftInMillis(), 30000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        timerText.setText(context.getString(R.string.item_review_time_left,
                                DateUtils.convertDateToTimeLeftString(millisUntilFinished)));
                    }

                    @Override
                    public void onFinish() {
                    }
                };
                timer.start();
                lotItemViewHolder.countDownTimer = timer;
                // Recorded so onDetachedFromRecyclerView can cancel timers of rows that were never
                // recycled.
                timedHolders.add(lotItemViewHolder);
            } else {
                if (null != lotItemViewHolder.countDownTimer) {
                    lotItemViewHolder.countDownTimer.cancel();
                }
                if (null != lotItemViewHolder.timeLeft) {
                    lotItemViewHolder.timeLeft.setVisibility(View.GONE);
                }
            }

            // Runs after the timer block and overwrites its text using getExtendedEndTime; it also
            // shows the text for lots with extended time outside timed auctions, which the block
            // above had hidden.
            if (null != lotItemViewHolder.timeLeft) {
                if (lot.hasExtendedTime()) {
                    String timeLeft = DateUtils.convertDateToTimeLeftString(lot.getExtendedEndTime());
                    String extendedText = String.format(context.getString(R.string.item_review_time_left), timeLeft);
                    lotItemViewHolder.timeLeft.setVisibility(View.VISIBLE);
                    lotItemViewHolder.timeLeft.setText(extendedText);
                } else {
                    lotItemViewHolder.timeLeft.setVisibility(View.GONE);
                }
            }

            // Watch indicator
            if (TenantBuildRules.getInstance().isLotListWatchIndicatorClickable()) {
                lotItemViewHolder.watchIndicator.setOnClickListener(this);
                int dataPositionTag = getDataPosition(position);
                lotItemViewHolder.watchIndicator.setTag(dataPositionTag);
            }

            // A watched lot shows the tinted star; if the icon is not clickable it is swapped for
            // statusDrawable, so non-clickable icons are visible only for watched lots. Unwatched
            // lots always get statusDrawable and stay visible only when clickable.
            if (lot.isWatched()) {
                lotItemViewHolder.watchIndicator.setVisibility(View.VISIBLE);
                lotItemViewHolder.watchIndicator.setImageDrawable(placeholderDrawable);

                if (!TenantBuildRules.getInstance().isLotListWatchIndicatorClickable()) {
                    lotItemViewHolder.watchIndicator.setImageDrawable(statusDrawable);
                }
            } else {
                if (!TenantBuildRules.getInstance().isLotListWatchIndicatorClickable()) {
                    lotItemViewHolder.watchIndicator.setVisibility(View.GONE);
                }
                lotItemViewHolder.watchIndicator.setImageDrawable(statusDrawable);
            }

            if (lotItemViewHolder.thumbnail != null && lotItemViewHolder.overlay != null) {
                // Premium rows clear the overlay unless the lot is live; otherwise the helper
                // draws a state overlay, passing 1 in viewMode 1 and -1 in every other mode.
                if (TenantBuildRules.getInstance().hasPremiumLayout() && !lot.isLive()) {
                    lotItemViewHolder.overlay.clearState();
                } else {
                    OverlayViewHelper.getInstance().stateBasedOverlay(lot, lotItemViewHolder.overlay, lotItemViewHolder.thumbnail,
                            ((viewMode == 1) ? 1 : -1));
                }
            }

            // Created lazily from the auction of the first bound lot and reused for every later
            // row.
            if (statusViewHelper == null) {
                statusViewHelper = LotStatusViewHelper.instantiate(lot.getAuction());
            }

            // Fills the bid text; its visibility is read below to decide the starting price, so
            // this call must come first.
            statusViewHelper.stateBasedStatusText(context, auctionSummary, lot, null, lotItemViewHolder.bid, null);

            CurrencyValue startingPriceCurrency = lot.getStartingPrice();

            if (null != auctionSummary && null != lotItemViewHolder.startingPrice
                    && TenantBuildRules.getInstance().shouldDisplayStartingPrice()) {

                String startingBidString = context.getString(R.string.lot_list_starting_bid, CurrencyUtils.getSimpleCurrencyString(startingPriceCurrency));
                lotItemViewHolder.startingPrice.setText(Utils.convertHtmlString(startingBidString));

                // Live auctions hide the starting price once the lot is live or closed to bidding,
                // and otherwise show it only when a price exists and the user has no absentee bid
                // on the lot.
                if (lot.getAuction().isLiveAuction()) {
                    BaseApplication.getAppInstance().getUserController();
                    BidEntry myBid = UserController.findBidForLot(lot);
                    if (lot.isLive() || !lot.isBiddingAvailable()) {
                        lotItemViewHolder.startingPrice.setVisibility(View.GONE);
                    } else {
                        if (startingPriceCurrency != null) {
                            int visibility = myBid == null || !myBid.isAbsenteeBid() ? View.VISIBLE : View.GONE;
                            lotItemViewHolder.startingPrice.setVisibility(visibility);
                        } else {
                            lotItemViewHolder.startingPrice.setVisibility(View.GONE);
                        }
                    }
                } else if (lot.getAuction().isTimedAuction() || lot.getAuction().isTimedThenLiveAuction()) {
                    // For timed auctions the starting price gives way to a visible bid line;
                    // active lots show it whenever a price exists.
                    if (lotItemViewHolder.bid.getVisibility() == View.VISIBLE) {
                        lotItemViewHolder.startingPrice.setVisibility(View.GONE);
                    } else if (lot.isActive()) {
                        if (startingPriceCurrency != null) {
                            lotItemViewHolder.startingPrice.setVisibility(View.VISIBLE);
                        } else {
                            lotItemViewHolder.startingPrice.setVisibility(View.GONE);
                        }
                    } else if (!lot.isBiddingOpen() && lot.getTimedAuctionBid() != null) {
                        int visibility = !lot.isBiddingAvailable() && startingPriceCurrency != null ? View.VISIBLE : View.GONE;
                        lotItemViewHolder.startingPrice.setVisibility(visibility);
                    } else if (startingPriceCurrency != null) {
                        int visibility = lot.getTimedAuctionBid() == null && lot.isUserWinning() ? View.VISIBLE : View.GONE;
                        lotItemViewHolder.startingPrice.setVisibility(visibility);
                    } else {
                        lotItemViewHolder.startingPrice.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onViewRecycled(LotViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops the countdown of a row leaving the screen so it no longer updates a view bound to
        // another lot.
        if (holder instanceof LotItemViewHolder) {
            LotItemViewHolder lotItemViewHolder = (LotItemViewHolder) holder;
            if (null != lotItemViewHolder.countDownTimer) {
                lotItemViewHolder.countDownTimer.cancel();
            }
            timedHolders.remove(lotItemViewHolder);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cancels the timers of rows still bound when the adapter is detached, then forgets them.
        for (LotItemViewHolder timedHolder : timedHolders) {
            if (null != timedHolder.countDownTimer) {
                timedHolder.countDownTimer.cancel();
            }
        }
        timedHolders.clear();
    }

    private String getEstimateText(String estimatedValue) {
        // Premium layouts use their own estimate format; both take the estimate text as the single
        // argument.
        return context.getString(TenantBuildRules.getInstance().hasPremiumLayout() ? R.string.lot_estimate_premium : R.string.lot_estimate, estimatedValue);
    }

    @Override
    public void onClick(View v) {
        // The tag is the data position set in bindRowViewHolder; views without a tag are ignored.
        Integer idx = (Integer) v.getTag();
        if (idx != null) {
            AuctionLotSummaryEntry entry = lots.get(idx);
            // The listener runs before the flag flips, so it receives the entry in its pre-click
            // watched state.
            if (null != watchLotListener) {
                watchLotListener.onWatchLotItemClick(idx, entry);
            }
            // Only registered users toggle the watched flag locally and swap the icon to match the
            // new state.
            if (AuthController.getInstance().isRegistered()) {
                ImageView image = (ImageView) v;
                entry.setItemIsWatched(!entry.isWatched());
                if (entry.isWatched()) {
                    image.setImageDrawable(placeholderDrawable);
                } else {
                    image.setImageDrawable(statusDrawable);
                }
            }
        }
    }

}
