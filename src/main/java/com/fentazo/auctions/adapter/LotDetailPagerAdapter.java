/*
 * Supplies pages for a lot's detail pager: page 0 is a video review fragment built from the lot
 * detail, and page 1 is the bid history. Tab titles come from the public titles list, which
 * callers fill. detailFragment keeps the page-0 fragment created most recently so the hosting
 * screen can reach it through getDetailFragment.
 */
package com.fentazo.auctions.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.fentazo.auctions.BidHistoryFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.LotVideoReviewFragment;
import com.fentazo.auctions.svc.BooleanQueryValue;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.VideoMetaData;

import java.util.ArrayList;
import java.util.List;

public final class LotDetailPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    protected LotVideoReviewFragment detailFragment;
    protected AuctionLotDetailEntry lotDetail;
    protected AuctionSummaryEntry auctionSummary;
    protected VideoMetaData videoMetaData;

    /**
     * Filled by callers in page order. A position with no entry gets the title "no title".
     */
    public List<String> titles = new ArrayList<String>();

    public LotDetailPagerAdapter(FragmentManager fm, AuctionLotDetailEntry lotDetail, AuctionSummaryEntry auctionSummary) {
        super(fm);
        this.lotDetail = lotDetail;
        this.auctionSummary = auctionSummary;
        this.videoMetaData = null;
    }

    @Override
    public int getCount() {
        // The page count is fixed at two, whatever the lot data holds.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position < this.titles.size()) {
            return this.titles.get(position);
        }
        return "no title";
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // FragmentStatePagerAdapter can call getItem again when it recreates page 0, so this
            // field always points at the newest instance.
            detailFragment = LotVideoReviewFragment.newInstance(videoMetaData, lotDetail);
            return detailFragment;
        } else if (position == 1) {
            BidHistoryFragment bidHistoryFragment = new BidHistoryFragment();
            return bidHistoryFragment;
        } else if (position == 2) {

            // Builds a query URL for watched lots from the auction's lot URL, sorted by auction
            // date and then by lot number, both ascending.
            AuctionsApiUrlParamBuilder builder =
                    new AuctionsApiUrlParamBuilder(auctionSummary.getLotUrl()).
                            setWatched(BooleanQueryValue.ALWAYS_TRUE).
                            orderBy(OrderByField.AUCTION_DATE, OrderValue.ASC).
                            orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);
            // 10 = related items query
            return LotQueryFragment.
                    createInstance(builder.build(), 10);
        }
        // Any other position gets no fragment.
        return null;
    }

    public LotVideoReviewFragment getDetailFragment() {
        // Null until the pager has asked for page 0.
        return detailFragment;
    }
}
