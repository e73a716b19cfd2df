package com.fentazo.auctions.adapter.lots;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

import java.util.List;

/**
 * One lot review page per lot of a list, so the lots can be swiped through. currentReviewFragment
 * is the page on screen.
 */
public class LotItemPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private final List<AuctionLotSummaryEntry> items;

    public LotItemReviewFragment currentReviewFragment;

    public LotItemPagerAdapter(FragmentManager fm, Context context, List<AuctionLotSummaryEntry> items) {
        super(fm);
        this.context = context;
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        return LotItemReviewFragment.newInstanceWithLotSummary(items.get(position));
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getTitle();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof LotItemReviewFragment) {
            currentReviewFragment = (LotItemReviewFragment) object;
        }
    }
}
