/*
 * Shows an auction list whose rows come from a ShippingPreferenceAdapter, resets AdapterHelper
 * before each refresh, and reports no analytics screen name.
 */
package com.fentazo.auctions;

import android.os.Bundle;

import com.fentazo.auctions.adapter.AuctionListAdapter;
import com.fentazo.auctions.adapter.ClassicAuctionsAdapter;
import com.fentazo.auctions.adapter.ShippingPreferenceAdapter;

public final class AuctionListFragment extends AuctionListFragment2 {

    @Override
    public final AuctionListAdapter createAdapter() {
        AuctionListAdapter adapter = new ShippingPreferenceAdapter(getContext());

        // The fragment is handed to the adapter only when the adapter is a ClassicAuctionsAdapter
        // subtype.
        if (adapter instanceof ClassicAuctionsAdapter) {
            ((ClassicAuctionsAdapter) adapter).setFragment(this);
        }

        return adapter;
    }

    @Override
    public final void refresh() {
        // The helper reset runs before the base refresh, not after it.
        AdapterHelper.reset();
        super.refresh();
    }

    @Override
    protected final String getAnalyticsScreenName() {
        return null;
    }

    public static AuctionListFragment newInstance() {
        AuctionListFragment auctionListFragment = new AuctionListFragment();
        Bundle arg = new Bundle();
        // Mode 0 is stored under the inherited ARG_MODE key.
        arg.putInt(ARG_MODE, 0);
        auctionListFragment.setArguments(arg);

        return auctionListFragment;
    }
}
