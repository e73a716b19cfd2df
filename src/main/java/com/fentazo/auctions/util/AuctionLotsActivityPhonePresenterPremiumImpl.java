/*
 * Shows the lots in a tabbed ViewPager instead of the single fragment container. It runs the
 * default setup first, then hides the container, attaches a ClassicAuctionPagerAdapter with
 * sliding tabs, and reacts to page changes by rebuilding the menu and switching between the
 * jump-to-lot popup and the lots overlay. updateItem sends lot changes to the adapter's lot
 * fragment.
 */
package com.fentazo.auctions.util;

import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayout;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayoutHelper;

public class AuctionLotsActivityPhonePresenterPremiumImpl extends AuctionLotsActivityPhonePresenterDefaultImpl {

    public AuctionLotsActivityPhonePresenterPremiumImpl(AuctionLotsActivity activity, AuctionSummaryEntry auctionSummaryEntry) {
        super(activity, auctionSummaryEntry);
    }

    @Override
    protected void init() {
        // super.init has already committed the container fragment and called initLiveSales;
        // mViewPager is still unset then, so the else branch of the menu logic applies until the
        // pager is attached below.
        super.init();

        mAdapter =
                new AuctionLotsActivityBasePresenter.ClassicAuctionPagerAdapter(
                        mActivity.getSupportFragmentManager(),
                        mAuction);
        mViewPager = (ViewPager) mActivity.findViewById(R.id.viewPager);

        mViewPager.setVisibility(View.VISIBLE);
        (mActivity.findViewById(R.id.fragmentLotQuery)).setVisibility(View.GONE);

        mViewPager.setAdapter(mAdapter);
        // Invalidating the menu makes createCatalogOptionsMenu run again with the new current
        // page, which hides filter, search and jump-to-lot on page 0.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mActivity.supportInvalidateOptionsMenu();
                mActivity.trackCurrentScreen();

                // Page 0 closes the jump-to-lot popup; any other page shows the lots overlay.
                if ( position == 0 ) {
                    mActivity.hideJumpToLopPopup();
                } else {
                    mActivity.showLotsOverlay();
                }
            }
        });
        mSlidingTabs = (FixedSlidingTabLayout) mActivity.findViewById(R.id.slidingTabs);

        @ColorInt
        int textColor = ContextCompat.getColor(mActivity, R.color.toolbar_sliding_tab_text_color);
        @ColorInt
        int indicatorColor = ContextCompat.getColor(mActivity, R.color.toolbar_sliding_tab_selection_color);
        // The tab colors come from resources and are applied before the tabs are bound to the
        // pager.
        FixedSlidingTabLayoutHelper.setSlidingLayoutColors(mSlidingTabs, textColor, indicatorColor);
        mSlidingTabs.setViewPager(mViewPager);

        initLiveSales();
    }

    @Override
    public void updateItem(int itemId, AuctionLotSummaryEntry lot) {
        // The container fragment is hidden in this layout, so updates go to the adapter's
        // fragment; a null fragment means the update is dropped.
        LotQueryFragment lotQueryFragment = mAdapter.getLotQueryFragment();
        if (lotQueryFragment != null) {
            lotQueryFragment.updateItem(itemId, lot);
        }
    }
}
