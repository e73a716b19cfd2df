package com.fentazo.auctions.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.BooleanQueryValue;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.StatusField;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for the live sale lots, with an "all", a "won" and a "lost" tab.
 */
public final class LotQueryPagerAdapter2 extends LiveSalesLotsAdapter {

    private List<String> titles = new ArrayList<String>();
    private List<LotQueryFragment> fragments = new ArrayList<LotQueryFragment>();

    private AuctionSummaryEntry auctionSummary;
    private int listType;


    /**
     * With a null auctionEntry no fragments are built, so the fragment list stays empty while the
     * three titles are still added.
     */
    public LotQueryPagerAdapter2(FragmentManager fm, AuctionSummaryEntry auctionEntry, int listType) {
        super(fm);

        auctionSummary = auctionEntry;
        this.listType = listType;

        // Only create this stuff if we know the auction entry
        if(auctionSummary != null) {
            createFragments();
        }

        titles.clear();
        titles.add(getString(R.string.activity_livesales_lots_all));
        titles.add(getString(R.string.activity_livesales_live_won));
        titles.add(getString(R.string.activity_livesales_live_lost));
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Generating title based on item position
        if (position < titles.size()) {
            // Positions past the title list get a placeholder instead of an out-of-range
            // exception.
            return titles.get(position);
        } else {
            return "no title";
        }
    }


    /**
     * Creates the fragments for each view in the pager
     */
    private void createFragments() {
        for(int i = 0; i < getCount(); i++) {
            LotQueryFragment fragment = null;
            // A fresh builder per tab keeps the filters and ordering of one tab from carrying into
            // the next.
            AuctionsApiUrlParamBuilder urlParamBuilder = new AuctionsApiUrlParamBuilder(auctionSummary.getLotUrl());

            if(i == 0) {
                fragment = LotQueryFragment.createInstance(urlParamBuilder.build(), listType);
            } else if(i == 1) {
                // The won tab is limited to lots in a finished state (sold, expired, reserve not
                // met), ordered by lot number ascending.
                urlParamBuilder.setWonOnly().
                        setStatus(StatusField.SOLD).
                        setStatus(StatusField.EXPIRED).
                        setStatus(StatusField.RESERVE_NOT_MET).
                        orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);
                fragment = LotQueryFragment.createInstance(urlParamBuilder.build(), listType);
            } else if(i == 2) {
                // this is the Lost tab
                urlParamBuilder.setLostOnly().
                        setStatus(StatusField.SOLD).
                        setStatus(StatusField.EXPIRED).
                        setStatus(StatusField.RESERVE_NOT_MET).
                        orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);

                // Only the lost tab passes the extra true argument.
                fragment = LotQueryFragment.createInstance(urlParamBuilder.build(), listType, true);
            } else if(i == 3) {
                urlParamBuilder.setWatched(BooleanQueryValue.ALWAYS_TRUE).
                        orderBy(OrderByField.AUCTION_DATE, OrderValue.ASC).
                        orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);
                fragment = LotQueryFragment.createInstance(urlParamBuilder.build(), listType);
            }

            // Fragments are appended in loop order, so the list index equals the pager position
            // that getItem reads.
            fragments.add(fragment);
        }
    }

    /**
     * Refreshes the fragment of every tab.
     */
    @Override
    public void refresh(){
        // When no auction entry was given, the list is empty and this does nothing.
        for(LotQueryFragment lotsFrag: fragments) {
            lotsFrag.refresh();
        }
    }

    @Override
    public int getCount() {
        // Three, one per title, when an auction entry was given; otherwise no pages. createFragments
        // also loops up to this count, so only positions 0 to 2 ever get a fragment.
        return auctionSummary != null ? 3 : 0;
    }

}
