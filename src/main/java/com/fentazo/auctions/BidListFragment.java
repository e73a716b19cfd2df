package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;

import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.util.TenantBuildRules;

import java.util.List;

/**
 * The lots of one auction that the signed-in user has bid on ("my bids"): all of them, or only the
 * won or the lost ones (filter 0, 1, 2). A row click goes to the host's BidListListener (or, in
 * the live room, its Callback) instead of the plain lot-click callback.
 */
public class BidListFragment extends LotDetailsPagerFragment {

    public static final int FILTER_ALL = 0;
    public static final int FILTER_WON = 1;
    public static final int FILTER_LOST = 2;

    /** The host of a "my bids" list. */
    public interface BidListListener {
        void onBidListItemSelected(int position, AuctionLotSummaryEntry lotEntry);

        void onBidListItemSelectedWithList(int position, AuctionLotSummaryEntry lotEntry,
                                           List<AuctionLotSummaryEntry> lotList);

        void onMovedToUpcomingAuctions();

        void openGroupDetails(GroupEntry group, AuctionLotSummaryEntry item);
    }

    /** The live room as host: a picked lot is shown in the room. */
    public interface Callback {
        void onLotSelected(AuctionLotSummaryEntry item);
    }

    private BidListListener listener;
    private Callback callback;
    private boolean forceRefresh;
    /** The lot whose bid the user went to edit from this list; its row is reloaded on return. */
    private AuctionLotSummaryEntry editedLot;

    /** The user's lots of an auction; open tells an auction still taking bids from a closed one. */
    public static BidListFragment newInstance(AuctionSummaryEntry auction, boolean isOpen) {
        return create(auction.getLotUrl(), isOpen ? LotQueryFragment.MODE_AUCTION_LOTS
                : LotQueryFragment.MODE_AUCTION_RESULTS, FILTER_ALL);
    }

    public static BidListFragment newInstanceForAuctionId(String auctionId, boolean isOpen) {
        return create(AuctionsApiURLs.getAuctionLotsUrl(auctionId), isOpen ? LotQueryFragment.MODE_AUCTION_LOTS
                : LotQueryFragment.MODE_AUCTION_RESULTS, FILTER_ALL);
    }

    /** The user's lots of a past auction, filtered: FILTER_ALL, FILTER_WON or FILTER_LOST. */
    public static BidListFragment newFilteredInstance(AuctionSummaryEntry auction, int filter) {
        return create(auction.getLotUrl(), LotQueryFragment.MODE_AUCTION_RESULTS, filter);
    }

    public static BidListFragment newFilteredInstanceForAuctionId(String auctionId, int filter) {
        return create(AuctionsApiURLs.getAuctionLotsUrl(auctionId), LotQueryFragment.MODE_AUCTION_RESULTS, filter);
    }

    private static BidListFragment create(String lotsUrl, int mode, int filter) {
        AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(lotsUrl, true)
                .setAbsenteeBidLots(AuctionsApiUrlParamBuilder.AbsenteeBidRequestType.ALL);
        if (filter == FILTER_WON) {
            builder.setWonOnly();
        } else if (filter == FILTER_LOST) {
            builder.setLostOnly();
        }
        BidListFragment fragment = new BidListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BASE_URL, builder.build());
        args.putInt(ARG_MODE, mode);
        args.putString(ARG_SEARCH_TERM, null);
        args.putBoolean(ARG_ALL_LOST, filter == FILTER_LOST);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = activity instanceof BidListListener ? (BidListListener) activity : null;
        callback = activity instanceof Callback ? (Callback) activity : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        callback = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (forceRefresh) {
            forceRefresh = false;
            editedLot = null;
            refresh();
        } else if (editedLot != null) {
            reloadItemIfVisible(editedLot.getId());
            editedLot = null;
        }
    }

    @Override
    protected void onLotClick(int position, AuctionLotSummaryEntry item) {
        if (callback != null) {
            callback.onLotSelected(item);
        } else if (listener != null) {
            if (TenantBuildRules.getInstance().isFeatureLotDetailsSwipeable()) {
                listener.onBidListItemSelectedWithList(position, item, getLots());
            } else {
                listener.onBidListItemSelected(position, item);
            }
        } else {
            super.onLotClick(position, item);
        }
    }

    @Override
    public void onPlaceBidItemClick(int position, AuctionLotSummaryEntry entry) {
        editedLot = entry;
        super.onPlaceBidItemClick(position, entry);
    }

    /** Forgets the lot the user went to edit, so its row is not reloaded on return. */
    public void cancelEdit() {
        editedLot = null;
    }

    /** With true, the list reloads from its first page when it next resumes (or now, if resumed). */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        if (forceRefresh && isResumed()) {
            this.forceRefresh = false;
            refresh();
        }
    }

    public void updateLot(int position, AuctionLotSummaryEntry entry) {
        updateItem(position, entry);
    }
}
