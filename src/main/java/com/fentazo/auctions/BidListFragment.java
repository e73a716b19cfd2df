package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fentazo.auctions.adapter.BidLotListAdapter;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.event.LotQueryErrorEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.TenantBuildRules;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The lots of one auction that the signed-in user has bid on ("my bids"): all of them, or only the
 * won or the lost ones (filter 0, 1, 2), under headers of their either-or bid groups (single bids
 * first). A row opens the lot through the host's BidListListener, a group header opens the group's
 * details, and the empty list offers the upcoming sales.
 */
public class BidListFragment extends LotDetailsPagerFragment
        implements AdapterView.OnItemClickListener, BidLotListAdapter.OnGroupClickListener, View.OnClickListener {

    public static final int FILTER_ALL = 0;
    public static final int FILTER_WON = 1;
    public static final int FILTER_LOST = 2;

    private static final String ARG_URL = "BidListFragment.url";
    private static final String ARG_AUCTION_ID = "BidListFragment.auctionId";
    private static final String ARG_FILTER = "BidListFragment.filter";
    private static final String ARG_OPEN = "BidListFragment.open";

    /** The host of a "my bids" list. */
    public interface BidListListener {
        void onBidListItemSelected(int position, AuctionLotSummaryEntry lotEntry);

        void onBidListItemSelectedWithList(int position, AuctionLotSummaryEntry lotEntry,
                                           List<AuctionLotSummaryEntry> lotList);

        void onMovedToUpcomingAuctions();

        void openGroupDetails(GroupEntry group, AuctionLotSummaryEntry item);
    }

    /** A host that shows a picked lot itself (the live room). */
    public interface Callback {
        void onLotSelected(AuctionLotSummaryEntry item);
    }

    private BidListListener listener;
    private Callback callback;
    private final List<AuctionLotSummaryEntry> lots = new ArrayList<AuctionLotSummaryEntry>();
    private final List<GroupEntry> groups = new ArrayList<GroupEntry>();
    private BidLotListAdapter adapter;
    private StickyGridHeadersGridView grid;
    private View emptyView;
    private View progress;
    /** The page request whose answer the list waits for; null when none. */
    private String requestUrl;
    private boolean forceRefresh;

    /** The user's lots of an auction; open tells an auction still taking bids from a closed one. */
    public static BidListFragment newInstance(AuctionSummaryEntry auction, boolean isOpen) {
        return create(auction.getLotUrl(), auction.getId(), FILTER_ALL, isOpen);
    }

    public static BidListFragment newInstanceForAuctionId(String auctionId, boolean isOpen) {
        return create(AuctionsApiURLs.getAuctionLotsUrl(auctionId), auctionId, FILTER_ALL, isOpen);
    }

    /** The user's lots of a past auction: FILTER_ALL, FILTER_WON or FILTER_LOST. */
    public static BidListFragment newFilteredInstance(AuctionSummaryEntry auction, int filter) {
        return create(auction.getLotUrl(), auction.getId(), filter, false);
    }

    public static BidListFragment newFilteredInstanceForAuctionId(String auctionId, int filter) {
        return create(AuctionsApiURLs.getAuctionLotsUrl(auctionId), auctionId, filter, false);
    }

    private static BidListFragment create(String lotsUrl, String auctionId, int filter, boolean isOpen) {
        AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(lotsUrl, true)
                .setAbsenteeBidLots(AuctionsApiUrlParamBuilder.AbsenteeBidRequestType.ALL);
        if (filter == FILTER_WON) {
            builder.setWonOnly();
        } else if (filter == FILTER_LOST) {
            builder.setLostOnly();
        }
        BidListFragment fragment = new BidListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, builder.build());
        args.putString(ARG_AUCTION_ID, auctionId);
        args.putInt(ARG_FILTER, filter);
        args.putBoolean(ARG_OPEN, isOpen);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bid_list, container, false);
        grid = (StickyGridHeadersGridView) view.findViewById(R.id.bidLotsGrid);
        emptyView = view.findViewById(R.id.bidListEmpty);
        progress = view.findViewById(R.id.bidListProgress);
        boolean open = getArguments().getBoolean(ARG_OPEN);
        ((TextView) view.findViewById(R.id.bidListEmptyTitle))
                .setText(open ? R.string.empty_no_placed_bids : R.string.empty_no_past_bids);
        ((TextView) view.findViewById(R.id.bidListEmptyMore))
                .setText(open ? R.string.empty_no_placed_bids_more : R.string.empty_no_past_bids_more);
        view.findViewById(R.id.btnBidListUpcoming).setOnClickListener(this);

        int filter = getArguments().getInt(ARG_FILTER);
        // The adapter's view mode 1 marks every lot won, 2 every lot lost.
        int viewMode = filter == FILTER_WON ? 1 : filter == FILTER_LOST ? 2 : -1;
        adapter = new BidLotListAdapter(viewMode, getActivity(), lots, groups, this);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (forceRefresh || (lots.isEmpty() && requestUrl == null)) {
            forceRefresh = false;
            refresh();
        }
    }

    @Override
    public void refresh() {
        lots.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        load(getArguments().getString(ARG_URL));
    }

    private void load(String url) {
        requestUrl = url;
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        getLotController().queryLots(url, true);
    }

    /** A page of the user's lots: added, and the next page asked for until none is left. */
    public void onEventMainThread(LotQueryResponseEvent event) {
        if (requestUrl == null || !requestUrl.equals(event.queryUrl)) {
            return;
        }
        if (event.lots != null) {
            lots.addAll(event.lots);
        }
        String next = event.pageInfo != null ? event.pageInfo.getNextPageURL() : null;
        if (next != null && event.lots != null && !event.lots.isEmpty()) {
            load(next);
            return;
        }
        requestUrl = null;
        showLots();
    }

    public void onEventMainThread(LotQueryErrorEvent event) {
        if (requestUrl == null || !requestUrl.equals(event.url)) {
            return;
        }
        requestUrl = null;
        showLots();
        if (getActivity() != null && event.getError() != null) {
            CroutonWrapper.showAlert(getActivity(), event.getError().getMessage());
        }
    }

    /**
     * Rebuilds the headers from the user's registration for the auction - single bids first, then
     * each either-or group, then, when some lot carries no bid, one more for those - and orders the
     * lots under them, as the sticky headers need each header's lots in one run.
     */
    private void showLots() {
        groups.clear();
        RegistrationEntry registration = getUserController().findRegistration(getArguments().getString(ARG_AUCTION_ID));
        BidEntry[] bids = registration != null ? registration.getBids() : new BidEntry[0];
        int singles = 0;
        int withoutBid = 0;
        for (AuctionLotSummaryEntry lot : lots) {
            BidEntry bid = lot.getBidEntry();
            if (bid == null) {
                withoutBid++;
            } else if (TextUtils.isEmpty(bid.getGroupId())) {
                singles++;
            }
        }
        groups.add(new GroupEntry("", null, singles));
        if (registration != null && registration.getEitherOr() != null) {
            List<GroupEntry> named = new ArrayList<GroupEntry>(Arrays.asList(registration.getEitherOr().getGroups()));
            Collections.sort(named, new GroupEntry.GroupEntryComparator());
            for (GroupEntry group : named) {
                group.updateLots(bids);
                groups.add(group);
            }
        }
        // A group the registration does not know yet (a bid placed since it was loaded) still
        // gets its header, as every lot needs one.
        for (AuctionLotSummaryEntry lot : lots) {
            BidEntry bid = lot.getBidEntry();
            if (bid != null && !TextUtils.isEmpty(bid.getGroupId()) && headerOf(lot) < 0) {
                GroupEntry group = new GroupEntry(bid.getGroupId(), null, 0);
                group.updateLots(bids);
                groups.add(group);
            }
        }
        if (withoutBid > 0) {
            groups.add(new GroupEntry("", null, withoutBid));
        }

        Collections.sort(lots, new Comparator<AuctionLotSummaryEntry>() {
            @Override
            public int compare(AuctionLotSummaryEntry a, AuctionLotSummaryEntry b) {
                return Long.compare(headerOf(a), headerOf(b));
            }
        });
        adapter.notifyDataSetChanged();

        progress.setVisibility(View.GONE);
        emptyView.setVisibility(lots.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The header of a lot, by BidLotListAdapter's rule (its getHeaderId). */
    private long headerOf(AuctionLotSummaryEntry lot) {
        BidEntry bid = lot.getBidEntry();
        if (bid == null) {
            return groups.size() - 1;
        }
        if (TextUtils.isEmpty(bid.getGroupId())) {
            return 0;
        }
        for (int i = 0; i < groups.size(); i++) {
            if (!TextUtils.isEmpty(groups.get(i).getName()) && bid.getGroupId().equals(groups.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AuctionLotSummaryEntry lot = adapter.getItem(position);
        if (callback != null) {
            callback.onLotSelected(lot);
        } else if (listener != null) {
            if (TenantBuildRules.getInstance().isFeatureLotDetailsSwipeable()) {
                listener.onBidListItemSelectedWithList(position, lot, getLots());
            } else {
                listener.onBidListItemSelected(position, lot);
            }
        }
    }

    @Override
    public void onGroupClick(GroupEntry group) {
        if (listener == null) {
            return;
        }
        for (AuctionLotSummaryEntry lot : lots) {
            BidEntry bid = lot.getBidEntry();
            if (bid != null && group.getName() != null && group.getName().equals(bid.getGroupId())) {
                listener.openGroupDetails(group, lot);
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBidListUpcoming && listener != null) {
            listener.onMovedToUpcomingAuctions();
        }
    }

    public List<AuctionLotSummaryEntry> getLots() {
        return new ArrayList<AuctionLotSummaryEntry>(lots);
    }

    /** Shows a changed lot in its row. */
    public void updateLot(int position, AuctionLotSummaryEntry entry) {
        if (position >= 0 && position < lots.size()) {
            lots.set(position, entry);
            adapter.notifyDataSetChanged();
        }
    }

    /** Stops waiting for the page being loaded: its answer is dropped, and the list stays as it is. */
    public void cancelEdit() {
        if (requestUrl != null) {
            requestUrl = null;
            showLots();
        }
    }

    /** With true, the list reloads from its first page when it next resumes (now, if resumed). */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        if (forceRefresh && isResumed()) {
            this.forceRefresh = false;
            refresh();
        }
    }
}
