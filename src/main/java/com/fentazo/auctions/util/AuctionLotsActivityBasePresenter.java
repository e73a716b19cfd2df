/*
 * Base presenter for the auction lots screen. The constructor stores the activity and auction and
 * runs init, which, for timed or timed-then-live auctions, finds the TimeLeftView and shows the
 * remaining time. Later calls update, relabel, hide or show that view, and do nothing if it was
 * never found. Menu items and share views are hidden according to DefaultBuildRules. The inner
 * pager adapter supplies an auction details page at index 0 and a lot query page at index 1 and
 * remembers which fragments exist.
 */
package com.fentazo.auctions.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.ClassicAuctionInfoFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayout;
import com.fentazo.auctions.ui.widget.TimeLeftView;

public abstract class AuctionLotsActivityBasePresenter {

    /**
     * Runs from the base constructor, so a subclass override executes before the subclass's own
     * fields are initialized. A live auction, or a null auction, leaves mTimeLeftView null.
     */
    protected void init() {
        if (mAuction == null) {
            return;
        }

        if (mAuction.isTimedAuction()) {
            initTimeLeftStatusBar(mAuction.getTimeLeftInMillis());
        } else if (mAuction.isTimedThenLiveAuction()) {
            // Timed-then-live auctions use their own time-left computation.
            initTimeLeftStatusBar(mAuction.getTimeLeftInMillisForTimeThenLiveAuction());
        }
    }

    protected void initTimeLeftStatusBar(long timeLeft) {
        // The view is looked up only here. A layout without timeLeftView keeps it null, and every
        // later time-bar call becomes a no-op.
        mTimeLeftView = (TimeLeftView) mActivity.findViewById(R.id.timeLeftView);
        if (mTimeLeftView == null) {
            return;
        }

        mTimeLeftView.setTime(timeLeft);
        mTimeLeftView.setVisibility(View.VISIBLE);

    }

    public void updateTimeLeftView(long timeLeft) {
        if (mTimeLeftView != null) {
            mTimeLeftView.setTime(timeLeft);
        }
    }

    /** Shows text (e.g. the time left to register) in the time bar instead of the time. */
    public void setTimerText(String text) {
        if (mTimeLeftView != null) {
            mTimeLeftView.setRawText(text);
        }
    }

    public void hideTimeLeftView() {
        if (mTimeLeftView != null) {
            mTimeLeftView.setVisibility(View.GONE);
        }
    }

    public void showTimeLeftView() {
        if (mTimeLeftView != null) {
            mTimeLeftView.setVisibility(View.VISIBLE);
        }
    }

    protected AuctionLotsActivity mActivity;
    protected TimeLeftView mTimeLeftView;
    protected LotQueryFragment mLotQueryFragment;
    protected ClassicAuctionInfoFragment mAuctionDetailsFragment;
    protected AuctionSummaryEntry mAuction;

    protected FixedSlidingTabLayout mSlidingTabs;


    protected ViewPager mViewPager;
    protected ClassicAuctionPagerAdapter mAdapter;
    /**
     * Pager indices that match getAuctionInfoFragmentPosition and getLotQueryFragmentPosition in
     * the adapter.
     */
    protected static final int PAGE_AUCTION_DETAILS = 0;
    protected static final int PAGE_AUCTION_LOTS = 1;


    public AuctionLotsActivityBasePresenter(AuctionLotsActivity activity, AuctionSummaryEntry auction) {
        mActivity = activity;
        mAuction = auction;

        init();
    }

    /**
     * Only hides items, never shows them, and skips any item the menu lacks.
     */
    public void createCatalogOptionsMenu(Menu submenu) {
        if (!DefaultBuildRules.getInstance().isJumpToLotEnabled()) {
            MenuItem jumpItem = submenu.findItem(R.id.menu_jump_to_lot);
            if (jumpItem != null) {
                jumpItem.setVisible(false);
            }
        }

        if (!DefaultBuildRules.getInstance().isLotFilteringEnabled()) {
            MenuItem filterItem = submenu.findItem(R.id.menu_filters);
            if (filterItem != null) {
                filterItem.setVisible(false);
            }
        }
    }

    public class ClassicAuctionPagerAdapter extends FragmentPagerAdapter {
        private AuctionSummaryEntry mAuctionSummary;
        /**
         * Slots for live fragments, sized from getCount in the constructor. instantiateItem fills
         * them and destroyItem clears them.
         */
        private Fragment[] mFragments;

        public ClassicAuctionPagerAdapter(FragmentManager fragmentManager,
                                          AuctionSummaryEntry auctionSummaryEntry) {
            super(fragmentManager);
            mAuctionSummary = auctionSummaryEntry;
            mFragments = new Fragment[getCount()];
        }

        @Override
        public int getCount() {
            return 2;
        }

        public int getLotQueryFragmentPosition() {
            return 1;
        }

        public int getAuctionInfoFragmentPosition() {
            return 0;
        }

        @Override
        public Fragment getItem(int index) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
            // The lots page queries the upcoming lots of this auction.
            switch (index) {
                case PAGE_AUCTION_DETAILS:
                    return ClassicAuctionInfoFragment.newInstance(mAuctionSummary);
                case PAGE_AUCTION_LOTS:
                    return LotQueryFragment.createInstance(LotUtil.prepareUrlForUpcomingLots(mAuctionSummary), 0);
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records the fragment returned by the base class, which may be one restored from the
            // FragmentManager rather than a new one from getItem.
            mFragments[position] = (Fragment) super.instantiateItem(container, position);
            return mFragments[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Cleared so that the getters below return null for pages that are not attached.
            mFragments[position] = null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case PAGE_AUCTION_DETAILS:
                    return mActivity.getString(R.string.auction_lots_header_details);
                case PAGE_AUCTION_LOTS:
                    return BrandingController.transformToHybridText(mActivity.getString(R.string.auction_lots_header_lots));
            }
            // Positions other than 0 and 1 get an empty title.
            return "";
        }

        public LotQueryFragment getLotQueryFragment() {
            // Returns null until the lots page has been instantiated.
            return (LotQueryFragment) mFragments[getLotQueryFragmentPosition()];
        }

        public ClassicAuctionInfoFragment getAuctionInfoFragment() {
            return (ClassicAuctionInfoFragment) mFragments[getAuctionInfoFragmentPosition()];
        }
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public ClassicAuctionPagerAdapter getAdapter() {
        return mAdapter;
    }

    public void updateItem(int position, AuctionLotSummaryEntry item) {
        // Requires mLotQueryFragment to be non-null.
        mLotQueryFragment.updateItem(position, item);
    }

    /**
     * Only replaces the reference; the time bar set up in init is not rebuilt.
     */
    public void setAuction(AuctionSummaryEntry auction) {
        mAuction = auction;
    }

    public boolean isDetailsFragmentVisible() {
        return false;
    }

    public abstract void updateMenuItems(SearchFilterParameters searchFilterParameters);

    public void refreshClassicAuctionDetailsFragment() {
        if (mAuctionDetailsFragment != null) {
            mAuctionDetailsFragment.reloadAuction();
        }
    }

    public void hideShareActionBarIfNeeded() {
        View containerSharing = mActivity.findViewById(R.id.containerSharing);
        View lblShare = mActivity.findViewById(R.id.lblShare);
        // Hides both views only when sharing is disabled and both are present in the layout.
        if (!DefaultBuildRules.getInstance().isAuctionShareEnabled() && containerSharing != null && lblShare != null) {
            containerSharing.setVisibility(View.GONE);
            lblShare.setVisibility(View.GONE);
        }
    }

    public void reattachDetailsFragment() {

        // Fetches the details fragment from the pager adapter when none is cached, then reloads
        // it. With neither available, nothing happens.
        if (mAuctionDetailsFragment == null && mAdapter != null) {
            mAuctionDetailsFragment = mAdapter.getAuctionInfoFragment();
        }
        if (mAuctionDetailsFragment != null) {
            mAuctionDetailsFragment.reloadAuction();
        }
    }

    /**
     * From here on, the methods are empty or return false by default, and subclasses override what
     * their layout supports.
     */
    public void showDetailsPane() {

    }

    public void hideDetailsPane() {

    }

    public boolean isDetailsPaneVisible() {
        return false;
    }

    public boolean onItemSelected(AuctionLotSummaryEntry entry) {
        return false;
    }

    public void initHeaderFragmentManager() {

    }

    public void onSearchClick() {

    }

    public void onSearchViewQueryTextChange(boolean isQueryEmpty, String query) {

    }

    public void onSearchViewClose() {

    }
}
