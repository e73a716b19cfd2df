package com.fentazo.auctions.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.BaseApplication;

/**
 * Base of the pager adapter of the live sale room's lot tabs (all / won / lost). The room's
 * presenter builds it through createAdapterInstance and asks it to refresh the tabs when a lot
 * closes.
 */
public abstract class LiveSalesLotsAdapter extends FragmentStatePagerAdapter {

    public LiveSalesLotsAdapter(FragmentManager fm) {
        super(fm);
    }

    /** The adapter of the room's lot tabs for the auction, its lists shown in the given mode. */
    public static LiveSalesLotsAdapter createAdapterInstance(FragmentManager fm, AuctionSummaryEntry auction, int listType) {
        return new LotQueryPagerAdapter2(fm, auction, listType);
    }

    /** Reloads the lots of every tab. */
    public abstract void refresh();

    public void refreshLots() {
        refresh();
    }

    protected String getString(int resId) {
        return BaseApplication.getAppInstance().getString(resId);
    }
}
