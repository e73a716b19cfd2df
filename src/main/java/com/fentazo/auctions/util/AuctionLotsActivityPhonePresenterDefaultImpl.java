/*
 * Sets up the phone screen that lists an auction's lots. init puts a LotQueryFragment for upcoming
 * lots into the fragmentLotQuery container and may then show a blinking live-now badge.
 * createCatalogOptionsMenu inflates a menu variant chosen by the theme, sets which items show from
 * resource flags, the fragment's filter state and the current pager page, and stores the menu that
 * updateMenuItems later edits, so it must run first. The search callbacks drive the activity's
 * jump-to-lot popup, and updateItem forwards a changed lot to whichever lot fragment is on screen.
 */
package com.fentazo.auctions.util;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.CatalogResultsActivity;

public class AuctionLotsActivityPhonePresenterDefaultImpl extends AuctionLotsActivityPhonePresenter {
    /**
     * These are page positions in CatalogResultsActivity's search pager; updateItem switches on
     * them to pick the upcoming or past fragment.
     */
    private static final int INDEX_TAB_UPCOMING = 0;
    private static final int INDEX_TAB_PAST = 1;

    public AuctionLotsActivityPhonePresenterDefaultImpl(AuctionLotsActivity activity,
                                                        AuctionSummaryEntry auctionSummaryEntry) {
        super(activity, auctionSummaryEntry);
    }

    @Override
    protected void init() {
        super.init();
        // With no auction the fragment is created with a null URL; the second argument is the
        // upcoming tab index.
        mLotQueryFragment = LotQueryFragment.createInstance(mAuction == null ? null : LotUtil
                .prepareUrlForUpcomingLots(mAuction), INDEX_TAB_UPCOMING);
        mLotQueryFragment.setAuction(mAuction);

        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container, so a repeated init leaves one
        // lot fragment there.
        ft.replace(R.id.fragmentLotQuery, mLotQueryFragment);
        ft.commit();

        initLiveSales();
    }

    @Override
    public void updateItem(int itemId, AuctionLotSummaryEntry lot) {
        // The default target is the fragment in the container. In a CatalogResultsActivity with a
        // pager, page 0 selects the upcoming fragment and page 1 the past one, while any other
        // page keeps the container fragment. If the result is null, the update is dropped.
        LotQueryFragment lotQueryFragment = (LotQueryFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.fragmentLotQuery);

        if (mActivity instanceof CatalogResultsActivity) {
            CatalogResultsActivity catalogResultsActivity = (CatalogResultsActivity) mActivity;
            if (catalogResultsActivity.viewPagerSearch != null) {
                switch (catalogResultsActivity.viewPagerSearch.getCurrentItem()) {
                    case INDEX_TAB_UPCOMING:
                        lotQueryFragment = catalogResultsActivity.pagerAdapter.getUpcomingFragment();
                        break;
                    case INDEX_TAB_PAST:
                        lotQueryFragment = catalogResultsActivity.pagerAdapter.getPastFragment();
                        break;
                }
            }
        }

        if (lotQueryFragment != null) {
            lotQueryFragment.updateItem(itemId, lot);
        }
    }

    @Override
    public void createCatalogOptionsMenu(Menu menu) {
        super.createCatalogOptionsMenu(menu);
        // Kept so that updateMenuItems can change the jump-to-lot item after the menu is built.
        this.menu = menu;

        final ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        boolean needWhiteStarts = colorManager.isUsingWhiteTheme();
        // With the white theme the auction_lots_menu_dark resource is inflated; otherwise
        // auction_lots_menu is used.
        mActivity.getMenuInflater().inflate(needWhiteStarts ? R.menu.auction_lots_menu_dark : R.menu.auction_lots_menu,
                menu);

        boolean isShowAddLotOption = BaseApplication.getAppInstance().getResources()
                .getBoolean(R.bool.show_jump_to_menu_option);

        // Jump-to-lot is offered only when the resource flag is on and the fragment has no filter.
        // This needs mLotQueryFragment, so init must have run first.
        if (isShowAddLotOption && !mLotQueryFragment.isFiltered()) {
            isShowAddLotOption = true;
        } else {
            isShowAddLotOption = false;
        }

        MenuItem jumpToLotMenuItem = menu.findItem(R.id.menu_jump_to_lot);
        // The title is passed through transformToHybridText each time the menu is built.
        jumpToLotMenuItem.setTitle(BrandingController.transformToHybridText(
                jumpToLotMenuItem.getTitle().toString()));

        jumpToLotMenuItem.setVisible(isShowAddLotOption);

        final boolean isShowRateUsOption = BaseApplication.getAppInstance().getResources()
                .getBoolean(R.bool.show_rate_us_menu_option);
        menu.findItem(R.id.menu_rateus)
                .setVisible(isShowRateUsOption);

        // Refresh is pinned to the bar only when neither jump-to-lot nor rate-us is visible. For
        // example, with the jump flag on, no filter and rate-us off, refresh becomes
        // SHOW_AS_ACTION_IF_ROOM.
        final int isShowRefreshAsAction = isShowAddLotOption || isShowRateUsOption
                ? MenuItem.SHOW_AS_ACTION_IF_ROOM
                : MenuItem.SHOW_AS_ACTION_ALWAYS;

        menu.findItem(R.id.menu_refresh)
                .setShowAsAction(isShowRefreshAsAction);

        final MenuItem filterMenuItem = menu.findItem(R.id.menu_filters);
        final MenuItem searchMenuItem = menu.findItem(R.id.menu_search);

        // The refresh mode above is already fixed from the earlier value, but page 0 still hides
        // jump-to-lot along with filter and search. With no pager, the else branch runs: the
        // search view is styled, and the filter item follows the tenant rule for timed auctions.
        if (mViewPager != null && mViewPager.getCurrentItem() == 0) {
            filterMenuItem.setVisible(false);
            searchMenuItem.setVisible(false);
            jumpToLotMenuItem.setVisible(false);
        } else {
            SearchView searchView = (SearchView) searchMenuItem.getActionView();
            styleSearchView(searchView, colorManager);
            filterMenuItem.setVisible(TenantBuildRules.getInstance().showFilterMenuForTimedAuctions());
        }

        mActivity.colorizeToolbar();
    }

    @Override
    public void onSearchViewQueryTextChange(boolean isSubmit, String newText) {
        // On page 0 typed text is not passed to the jump-to-lot popup.
        if (mViewPager!=null && mViewPager.getCurrentItem() == 0) {
            return;
        }

        mActivity.updateJumpToLotPopupText(newText);
    }

    @Override
    public void onSearchClick() {
        // Unlike the text-change and close callbacks, this one does not check the pager page.
        mActivity.showJumpToLopPopup();
    }

    @Override
    public void onSearchViewClose() {
        if (mViewPager != null && mViewPager.getCurrentItem() == 0) {
            return;
        }

        mActivity.hideJumpToLopPopup();
    }

    @Override
    public void updateMenuItems(SearchFilterParameters searchFilterParameters) {
        // A null parameter set leaves the menu unchanged.
        if (searchFilterParameters == null) {
            return;
        }

        boolean isShowAddLotOption = BaseApplication.getAppInstance().getResources()
                .getBoolean(R.bool.show_jump_to_menu_option);

        // This adds a third condition to the one in createCatalogOptionsMenu: the sort order must
        // be 0. It uses the menu stored there, so it must not run before that method.
        if (isShowAddLotOption && !mLotQueryFragment.isFiltered() && (searchFilterParameters.getSortBy()
                == 0)) {
            isShowAddLotOption = true;
        } else {
            isShowAddLotOption = false;
        }

        MenuItem jumpToLotMenuItem = menu.findItem(R.id.menu_jump_to_lot);
        jumpToLotMenuItem.setTitle(BrandingController.transformToHybridText(
                jumpToLotMenuItem.getTitle().toString()));

        jumpToLotMenuItem.setVisible(isShowAddLotOption);
    }

    /**
     * The badge shows only when live sales are enabled, the auction has a realtime server URL and
     * the join-now badge rule is on. A layout without the badge view is skipped quietly. Clicks go
     * to the activity as the listener.
     */
    protected void initLiveSales() {
        final boolean isLiveSalesEnabled = TenantBuildRules.getInstance().isLiveSalesEnabled();
        final boolean isTheAuctionLive = mAuction != null && mAuction.getRealtimeServerUrl() != null;
        if (!isLiveSalesEnabled || !isTheAuctionLive || !TenantBuildRules.getInstance().isJoinLiveAuctionNowBadgeEnabled()) {
            return;
        }

        View liveNowView = mActivity.findViewById(R.id.live_now_clickable_badge);
        if (liveNowView == null) {
            return;
        }

        liveNowView.setVisibility(View.VISIBLE);
        liveNowView.setOnClickListener(mActivity);

        Animation blinkAnimation = AnimationUtils.loadAnimation(mActivity,
                R.anim.anim_blink);

        liveNowView.startAnimation(blinkAnimation);
    }

    /**
     * Tints the search icon, the close button, and the query text and hint with the navigation bar
     * text color, finding each view by its id from com.auth0.android.lock.R.
     */
    private void styleSearchView(SearchView searchView, ColorManager colorManger) {
        final int searchButtonsColor = colorManger.getNavigationBarTextColor();
        ImageView searchIcon = (ImageView) searchView.findViewById(com.auth0.android.lock.R.id.search_button);
        searchIcon.setImageDrawable(Utils.changeDrawableTint(searchIcon.getDrawable(), searchButtonsColor));

        ImageView closeButton = (ImageView) searchView.findViewById(com.auth0.android.lock.R.id.search_close_btn);
        closeButton.setImageDrawable(Utils.changeDrawableTint(closeButton.getDrawable(), searchButtonsColor));

        final EditText searchEditText = (EditText) searchView.findViewById(com.auth0.android.lock.R.id.search_src_text);
        searchEditText.setTextColor(searchButtonsColor);
        searchEditText.setHintTextColor(searchButtonsColor);
    }
}
