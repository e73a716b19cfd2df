/*
 * Defines the abstract lot-detail screen and the factories that build it. Each static newInstance
 * method packs an argument Bundle under the class-prefixed keys below and attaches it to whichever
 * concrete fragment createFragmentInstance picks. That choice is a branded class loaded by
 * reflection when it can be instantiated; otherwise it is the real-estate hybrid, premium or
 * default implementation, as set by TenantBuildRules. Implementations read these keys back when
 * they create their view. They expose the abstract load and display operations to hosts and report
 * taps and results through LotItemReviewListener.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.TenantBuildRules;

public abstract class LotItemReviewFragment extends BaseFragment implements View.OnClickListener {
    public static final String
            TAG;
    public static final String
            LOT_ITEM_KEY;
    public static final String
            LOT_ITEM_ID_KEY;
    public static final String LOT_ITEM_POSITION_KEY;
    public static final String LOT_ITEMS_LIST_KEY;
    public static final String
            URL_KEY;
    public static final String
            IS_UPCOMING_KEY;
    public static final String IS_PAST_KEY;
    public static final String IS_RELOADING_BLOCKED_KEY;

    public static final String
            AUCTION_LOT_SUMMARY_ENTRY_KEY;
    public static final String
            AUCTION_SUMMARY_ENTRY_KEY;
    public static final String BIDDING_LIVE_KEY;

    static {
        // Every key is TAG plus a suffix, so LOT_ITEM_KEY, for example, is the TAG string followed
        // by ".lotItem". This gives each key a class-specific prefix within a shared Bundle.
        TAG = "com.fentazo.auctions.LotItemReviewFragment";
        LOT_ITEM_KEY = TAG + ".lotItem";
        LOT_ITEM_ID_KEY = TAG + ".lotItemID";
        LOT_ITEM_POSITION_KEY = TAG + ".lotItemPosition";
        LOT_ITEMS_LIST_KEY = TAG + ".lotItemsList";
        URL_KEY = TAG + ".url";
        IS_UPCOMING_KEY = TAG + ".isUpcoming";
        IS_PAST_KEY = TAG + ".isPast";
        IS_RELOADING_BLOCKED_KEY = TAG + ".isReloadingBlocked";
        AUCTION_LOT_SUMMARY_ENTRY_KEY = TAG + ".auctionLotSummaryEntry";
        AUCTION_SUMMARY_ENTRY_KEY = TAG + ".auctionSummaryEntry";
        BIDDING_LIVE_KEY = TAG + ".biddingLive";
    }

    /**
     * Only the detail URL is stored, so readers get Bundle defaults, false or null, for the
     * summaries and the upcoming, past and live-bidding flags.
     */
    public static LotItemReviewFragment newInstanceWithUrl(String url) {
        LotItemReviewFragment fragment = createFragmentInstance();

        Bundle args = new Bundle();
        args.putString(URL_KEY, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The summary Parcelable is stored even when entry is null, but IS_UPCOMING_KEY is written
     * only for a non-null entry. No URL is stored, so the hybrid implementation finds its lot by
     * querying this auction's lot list.
     */
    public static LotItemReviewFragment newInstanceWithAuctionSummary(AuctionSummaryEntry entry) {
        LotItemReviewFragment fragment = createFragmentInstance();

        Bundle args = new Bundle();
        if (entry != null) {
            args.putBoolean(IS_UPCOMING_KEY, entry.isUpcoming());
        }
        args.putParcelable(AUCTION_SUMMARY_ENTRY_KEY, entry);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the lot's detail URL and, when the lot carries an auction, that auction's upcoming
     * flag. With a null entry the Bundle holds only a null lot summary.
     */
    public static LotItemReviewFragment newInstanceWithLotSummary(AuctionLotSummaryEntry entry) {
        LotItemReviewFragment fragment = createFragmentInstance();

        Bundle args = new Bundle();
        if (entry != null) {
            args.putString(URL_KEY, entry.getDetailUrl());
            AuctionSummaryEntry auction = entry.getAuction();
            if (auction != null) {
                args.putBoolean(IS_UPCOMING_KEY, auction.isUpcoming());
            }
        }
        args.putParcelable(AUCTION_LOT_SUMMARY_ENTRY_KEY, entry);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstanceWithLotSummary plus IS_PAST_KEY. That flag is written only when entry is
     * non-null, so a null entry leaves it unset whatever isPast was passed.
     */
    public static LotItemReviewFragment newInstanceWithPastFlag(AuctionLotSummaryEntry entry, boolean isPast) {
        LotItemReviewFragment fragment = createFragmentInstance();

        Bundle args = new Bundle();
        if (entry != null) {
            args.putString(URL_KEY, entry.getDetailUrl());
            args.putBoolean(IS_PAST_KEY, isPast);
            AuctionSummaryEntry auction = entry.getAuction();
            if (auction != null) {
                args.putBoolean(IS_UPCOMING_KEY, auction.isUpcoming());
            }
        }
        args.putParcelable(AUCTION_LOT_SUMMARY_ENTRY_KEY, entry);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes isPast as false and sets BIDDING_LIVE_KEY to true whether or not entry is null, so
     * every fragment from this factory opens in bidding-room mode.
     */
    public static LotItemReviewFragment newInstanceForLiveBidding(AuctionLotSummaryEntry entry) {
        LotItemReviewFragment fragment = createFragmentInstance();

        Bundle args = new Bundle();
        if (entry != null) {
            args.putString(URL_KEY, entry.getDetailUrl());
            args.putBoolean(IS_PAST_KEY, false);
            AuctionSummaryEntry auction = entry.getAuction();
            if (auction != null) {
                args.putBoolean(IS_UPCOMING_KEY, auction.isUpcoming());
            }
        }

        args.putBoolean(BIDDING_LIVE_KEY, true);

        args.putParcelable(AUCTION_LOT_SUMMARY_ENTRY_KEY, entry);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tries the branded class by reflection first. If it is missing or cannot be instantiated, the
     * exception is swallowed and the finally block picks a standard implementation: a real-estate
     * hybrid build takes precedence over a premium layout, and LotDetailFragment is the fallback.
     * The early return inside try still runs finally, but fragment is non-null then, so nothing is
     * replaced.
     */
    private static LotItemReviewFragment createFragmentInstance() {
        LotItemReviewFragment fragment = null;
        try {
            fragment = (LotItemReviewFragment) Class
                    .forName("com.fentazo.auctions.branding.LotItemReviewFragmentBrandImpl").newInstance();
            if (fragment != null) {
                return fragment;
            }
        } catch (ClassNotFoundException | java.lang.InstantiationException | IllegalAccessException e) {
            // no branded implementation, the standard one is chosen below
        } finally {
            if (fragment == null) {
                LogUtil.LOGD(TAG, "Using standard product impl");
                if (TenantBuildRules.getInstance().isRealEstateHybrid()) {
                    fragment = new LotItemReviewFragmentHybridImpl();
                } else if (TenantBuildRules.getInstance().hasPremiumLayout()) {
                    fragment = new LotItemReviewFragmentPremiumImpl();
                } else {
                    fragment = new LotDetailFragment();
                }
            }
        }
        return fragment;
    }

    /**
     * Operations a host calls without knowing which implementation createFragmentInstance
     * returned.
     */
    public abstract void showLoading();

    public abstract void showLotDetail(AuctionLotDetailEntry lotDetail);

    public abstract AuctionLotDetailEntry getLotDetail();

    public abstract void loadLotByUrl(String url);

    public abstract void clearLot();

    public abstract void showLotSummary(AuctionLotSummaryEntry lotSummary);

    public abstract boolean isBiddingLive();

    public abstract void refreshLot();

    public abstract void showErrorState();

    /**
     * Host-side callbacks. The hybrid implementation, for example, calls onDescriptionClick from
     * its click handler, passing the description view as the anchor.
     */
    public interface LotItemReviewListener {
        void onLotDetailResponse(AuctionLotDetailEntry lotDetail);

        void onLotDetailErrorResponse(Exception e);

        void onLotSummaryUpdated(AuctionLotSummaryEntry lotSummary, boolean isActive);

        void onShowGroupDetailsClick(AuctionLotDetailEntry lotDetail);

        void onPlaceBidClick(AuctionLotDetailEntry lotDetail, boolean isRealEstateHybrid);

        void onPlaceProxyBidClick(AuctionLotDetailEntry lotDetail, boolean isRealEstateHybrid);

        void onDescriptionClick(View anchorView,
                AuctionLotDetailEntry lotDetail);

        void onItemThumbnailClick(LotImageRecord[] images, ImageView anchorView, int selectedPosition);

        void onWatchArtistError(Exception e);

        void onWatchLotError(Exception e);
    }
}
