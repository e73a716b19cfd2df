/*
 * Colors and titles the tab strip of a LiveSalesActivity, then binds the strip to one of two
 * inherited view pagers chosen by mIsAllLotsVisible. The pagers, adapter and tab layout come from
 * LiveSalesBasePresenter and must exist before setupTabs runs. setMode and setMenuItemVisibility
 * do nothing here.
 */
package com.fentazo.auctions.util;

import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;

import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.LiveSalesActivity;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayoutHelper;

import java.util.List;

public class LiveSalesPresenterDefaultImpl extends LiveSalesBasePresenter {
    public LiveSalesPresenterDefaultImpl(final LiveSalesActivity activity,
                                         final AuctionSummaryEntry auctionSummaryEntry) {
        super(activity, auctionSummaryEntry);
    }

    @Override
    public void setupTabs() {
        // Keeps the resource id in the inherited field; the two ints below are resolved color
        // values passed to the helper.
        mTabIndicatorColorId = R.color.toolbar_bidding_room_sliding_tab_selection_color;
        int textColor = ContextCompat.getColor(liveSalesActivity,
                R.color.toolbar_bidding_room_sliding_tab_text_color);
        int indicatorColor = ContextCompat.getColor(liveSalesActivity,
                                                      R.color.toolbar_bidding_room_sliding_tab_selection_color);
        FixedSlidingTabLayoutHelper.setSlidingLayoutColors(mSlidingTabLayout, textColor,
                                                           indicatorColor);
        fillTabTitles();

        // Selection is read from whichever pager is about to be attached, so the highlighted tab
        // matches that pager's current page.
        mSlidingTabLayout.setSelection((mIsAllLotsVisible ? mLotsViewPager : mViewPager).getCurrentItem());
        if (mIsAllLotsVisible) {
            mViewPager.setVisibility(View.GONE);
            mLotsViewPager.setVisibility(View.VISIBLE);
            mSlidingTabLayout.setViewPager(mLotsViewPager);
        } else {
            mViewPager.setVisibility(View.VISIBLE);
            mLotsViewPager.setVisibility(View.GONE);
            mSlidingTabLayout.setViewPager(mViewPager);
        }
    }

    protected void fillTabTitles() {
        // With all lots visible the titles list is left untouched; otherwise it is cleared and
        // refilled with three titles, two of them passed through transformToHybridText.
        if (!mIsAllLotsVisible) {
            List<String> tabTitles = mAdapter.titles;
            tabTitles.clear();
            tabTitles.add(BrandingController
                    .transformToHybridText(liveSalesActivity.getString(R.string.activity_livesales_current_lot)));
            tabTitles.add(liveSalesActivity.getString(R.string.activity_livesales_bidhistory));
            tabTitles.add(BrandingController
                    .transformToHybridText(liveSalesActivity.getString(R.string.activity_livesales_watchedlots)));
        }
    }

    @Override
    public void setMode(int mode) {

    }

    @Override
    public void setMenuItemVisibility(Menu menu) {

    }
}
