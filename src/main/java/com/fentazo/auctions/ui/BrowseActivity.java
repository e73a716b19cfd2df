/*
 * Hosts the browse screen of the navigation drawer: it starts with a category selection fragment
 * and turns selections made in the hosted fragments into other screens. Choosing a category builds
 * an upcoming-lots query and opens the two-pane catalogue for it. Choosing an auction opens its
 * lots, a bid request opens the user's bids for that auction, and a lot tap opens the single-pane
 * item review. The remaining list callbacks do nothing here.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseBooleanArray;

import com.fentazo.auctions.AuctionListFragment2;
import com.fentazo.auctions.CategorySelectionFragment;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.MenuDrawerActivity;

import java.util.ArrayList;

public class BrowseActivity extends MenuDrawerActivity implements LotQueryFragment.LotItemClickCallback, CategorySelectionFragment.CategorySelectionCallbacks, AuctionListFragment2.AuctionListCallbacks {

        @Override
        protected boolean shouldOverlayMenuDrawer() {
            // A true home_menu_static_sidebar resource keeps the drawer beside the content instead
            // of over it.
            return !getResources().getBoolean(R.bool.home_menu_static_sidebar);
        }

        @Override
        protected int getContentView() {
            return R.layout.activity_browse;
        }

        @Override
        protected MenuDrawerOption getSelectedMenuDrawerOption() {
            return MenuDrawerOption.BROWSE;
        }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.activity_title_browse);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment itself, so one is added only
        // on a fresh start, which avoids stacking two.
        if (fragmentManager.findFragmentById(R.id.fragment) == null) {
            Fragment fragment = CategorySelectionFragment.newInstance();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment, fragment);
            transaction.commit();
        }
    }

    @Override
    public final void openUpcomingAuctions() {
        // NO OP
    }

    @Override
    public final void onRetryRequested() {
        // NO OP
    }

    @Override
    public final void onBidRequested(AuctionSummaryEntry auction) {
        Intent intent = new Intent(this, UserAuctionBidsActivity.class);
        // The auction is passed under the literal key "key_auction", which the receiving activity
        // has to read with the same string.
        intent.putExtra("key_auction", auction);
        startActivity(intent);
    }

    @Override
    public final void openPastAuctions() {
        // NO OP
    }

    @Override
    public final void onDetailsRequested(AuctionSummaryEntry auction) {
        // NO OP
    }


    @Override
    public final void onCategorySelected(CategorySummaryEntry selectedEntry, SparseBooleanArray checkedIds) {
        // The query starts from the upcoming-lots URL, and only the selected entry is used as the
        // category filter; checkedIds is not read.
        AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(AuctionsApiURLs.getUpcomingLotsURL(), true);
        ArrayList<CategorySummaryEntry> list = new ArrayList<CategorySummaryEntry>();
        list.add(selectedEntry);
        builder.setCategories(list);
        Intent intent = new Intent(this, CatalogTwoPaneActivity.class);
        intent.putExtra(CatalogTwoPaneActivity.EXTRA_TITLE, selectedEntry.getName());
		// The lots mode is 200 when the build rules show a header for past-auction lots, and 1
		// otherwise.
		intent.putExtra(CatalogTwoPaneActivity.EXTRA_LOTS_MODE, DefaultBuildRules.getInstance().showsHeaderForPastAuctionLots() ? 200 : 1);
        intent.putExtra(CatalogTwoPaneActivity.EXTRA_LOTS_TYPE, CatalogTwoPaneActivity.LotsType.BROWSE.code);
        // The built URL carries the single-category filter, so the catalogue is given that
        // category's upcoming-lots query.
        intent.putExtra(CatalogTwoPaneActivity.EXTRA_LOTS_URL, builder.build());
        startActivity(intent);
    }

    @Override
    public final void onCategoriesEmpty() {
        // NO OP
    }

    @Override
    public final void onCategoriesError() {
        // NO OP
    }

    @Override
    public final void onAuctionSelected(AuctionSummaryEntry auction) {
        Intent intent = new Intent(this, AuctionLotsActivity.class);
        intent.putExtra(AuctionLotsActivity.ARG_AUCTION, auction);
        startActivity(intent);
    }

    @Override
    public void onLotItemClick(int itemType, AuctionLotSummaryEntry auctionLotSummary) {
        // A null lot opens nothing; itemType is not read, and every lot opens with the lot item
        // type.
        if (auctionLotSummary != null) {
            Intent intent = new Intent(this, ItemReviewSinglePaneActivity.class);
            intent.putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE, ItemReviewBaseActivity.ARG_ITEM_TYPE_LOT);
            intent.putExtra(LotItemReviewFragment.LOT_ITEM_KEY, auctionLotSummary);
            startActivity(intent);
        }
    }
}
