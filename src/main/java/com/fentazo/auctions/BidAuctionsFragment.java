/*
 * Shows, in a single-column grid, the auctions in which the signed-in user has placed at least one
 * bid. fetchAuctions queues a background GetAuctionsJob through the application's
 * AuctionController, and the result comes back over the default EventBus, which the fragment
 * listens to only between onStart and onStop. The response handler matches each returned auction
 * to the user's registration by auction id and keeps those with a positive bid count before
 * handing them to onAuctionsLoaded. Errors go to onLoadFailed, and an empty result shows a
 * no-past-bids or no-placed-bids message depending on the mode argument.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.fentazo.auctions.adapter.AuctionListAdapter;
import com.fentazo.auctions.adapter.ClassicAuctionsAdapter;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.AuctionController;
import com.fentazo.auctions.event.GetAuctionsErrorEvent;
import com.fentazo.auctions.event.GetAuctionsResponseEvent;
import com.fentazo.auctions.svc.err.ClientEmptyResultsException;
import com.fentazo.auctions.svc.job.auction.GetAuctionsJob;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public final class BidAuctionsFragment extends AuctionListFragment2 {

    @Override
    public final AbsListView findListView() {
        return (GridView) findViewById(R.id.bids_auctions_grid);
    }

    /**
     * Stores the mode under ARG_MODE; a mode of 2 selects the past-bids message in showErrorState,
     * and any other value selects the placed-bids message.
     */
    public static BidAuctionsFragment newInstance(int mode) {
        BidAuctionsFragment fragment = new BidAuctionsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_MODE, mode);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bids_auctions, container, false);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The isRegistered check keeps a repeated onStart from registering the same subscriber
        // twice, and the matching check in onStop avoids unregistering one that is not registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public final void onClick(View v) {
        // A tap on the empty view asks the listener to retry instead of going to the base class;
        // with no listener the tap does nothing.
        if (v.getId() != R.id.emptyViewLayout) {
            super.onClick(v);
        } else if (this.listener != null) {
            this.listener.onRetryRequested();
        }
    }

    @Override
    public final AuctionListAdapter createAdapter() {
        // Uses the bids variant of the classic adapter and makes this fragment its listener.
        ClassicAuctionsAdapter adapter = ClassicAuctionsAdapter.createForBids(getActivity());
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public final void fetchAuctions(String auctionId) {
        AuctionController auctionController = getBaseApplication().getAuctionController();
        GetAuctionsJob.IsRegistered isRegistered = GetAuctionsJob.IsRegistered.ALWAYS;
        // pendingIds holds ids already queued, so a second call for the same id while it is still
        // listed adds no duplicate job; this method itself never removes the id.
        if (!auctionController.pendingIds.contains(auctionId)) {
            auctionController.pendingIds.add(auctionId);
            auctionController.jobQueue.addJobInBackground(new GetAuctionsJob(auctionId, isRegistered));
        }
    }

    @Override
    public final void onEventMainThread(GetAuctionsResponseEvent event) {
        List<AuctionSummaryEntry> auctions = event.auctions;
        List<AuctionSummaryEntry> filtered = new ArrayList<>();
        // Keep only auctions the user has placed bids in
        for (AuctionSummaryEntry auction : auctions) {
            // Auctions with no matching registration, or whose registration has no bids, are
            // dropped; each kept auction carries its registration entry from here on.
            RegistrationEntry reg = beginLoad(auction.getId());
            if (reg != null && reg.getAllBidsCount() > 0) {
                auction.setRegistrationEntry(reg);
                filtered.add(auction);
            }
        }
        // Called even when filtering leaves the list empty.
        onAuctionsLoaded(filtered, event.queryInfo);
    }

    @Override
    public final void onEventMainThread(GetAuctionsErrorEvent event) {
        // The error is wrapped in a plain Exception before onLoadFailed sees it.
        onLoadFailed(new Exception(event.getError()));
    }

    @Override
    protected final void showErrorState(Exception ex) {
        // Nothing is shown when there is no empty view. An empty-results exception picks the
        // message by mode, while any other error falls back to the base class.
        if (this.emptyView != null) {
            if (ex instanceof ClientEmptyResultsException) {
                if (this.mode == 2) {
                    EmptyViewLayout.Helper.displayNoPastBids(this.emptyView);
                    return;
                }
                EmptyViewLayout.Helper.displayNoPlacedBids(this.emptyView);
                return;
            }
            super.showErrorState(ex);
        }
    }

    /**
     * Linear search of the current user's registrations by auction id, returning the first match
     * or null; it reads customerDetails directly, so that must be set.
     */
    private RegistrationEntry beginLoad(String auctionId) {
        for (RegistrationEntry reg : getBaseApplication().getUserController().customerDetails.getRegistrations()) {
            if (reg.getAuctionId().equals(auctionId)) {
                return reg;
            }
        }
        return null;
    }

    @Override
    public final boolean isMultiColumnAllowed() {
        // Keeps the grid to one column.
        return false;
    }

    @Override
    protected final String getAnalyticsScreenName() {
        return "BidAuctionsScreen";
    }
}
