/*
 * Shows past auctions in a single-pane catalog screen and routes each selected auction to its next
 * screen. onCreate puts one AuctionListFragment2 into R.id.fragment, and that fragment reports
 * back through the AuctionListCallbacks methods. A selected auction opens either a one-lot review
 * screen or the two-pane lot catalog, which gets a lots URL built from the auction's lot URL. A
 * bid request opens UserAuctionBidsActivity. isMultiPane and isDetailsPaneVisible return false,
 * and the pane and menu hooks do nothing.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.fentazo.auctions.AuctionListFragment2;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.TenantBuildRules;

public class PastAuctionsActivity extends CatalogBaseActivity
        implements AuctionListFragment2.AuctionListCallbacks {
    public static final String TAG = "PastAuctionsActivity";

    @Override
    protected boolean shouldOverlayMenuDrawer() {
        // The menu drawer overlays the content unless the resource flag for a static home sidebar
        // is set; when home_menu_static_sidebar is true, this returns false.
        return !getResources().getBoolean(R.bool.home_menu_static_sidebar);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_past_auctions;
    }

    @Override
    protected MenuDrawerActivity.MenuDrawerOption getSelectedMenuDrawerOption() {
        return MenuDrawerActivity.MenuDrawerOption.PAST_AUCTIONS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.activity_title_past_auctions);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager restores the list fragment into R.id.fragment, so
        // this check keeps a second list from being added on top of it.
        if (fragmentManager.findFragmentById(R.id.fragment) == null) {
            AuctionListFragment2 listFragment = AuctionListFragment2.newInstance(2);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment, listFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public final void onAuctionSelected(AuctionSummaryEntry e) {
        Intent intent;

        TenantBuildRules rules = TenantBuildRules.getInstance();

        /**
         * Handle RealEstate hybrid flow
         */
        if (rules.isRealEstateHybrid() && e.getLotCount() == 1) {
            // Only a real-estate hybrid tenant's auction with exactly one lot skips the lot list
            // and opens that lot's review directly; the same auction with 0 or 2 lots takes the
            // catalog branch below.
            intent = new Intent(this, ItemReviewSinglePaneActivity.class);
            intent.putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE, ItemReviewBaseActivity.ARG_ITEM_TYPE_LOT);
            intent.putExtra(LotItemReviewFragment.AUCTION_SUMMARY_ENTRY_KEY, e);

        } else {
            // The title string is passed through BrandingController.transformToHybridText before
            // the catalog screen shows it.
            intent = new Intent(this, CatalogTwoPaneActivity.class);
            intent.putExtra(CatalogTwoPaneActivity.EXTRA_TITLE,
                    BrandingController.transformToHybridText(getString(R.string.activity_title_past_lots)));

            // The lot list mode depends only on DefaultBuildRules.showsHeaderForPastAuctionLots();
            // either code is passed unchanged to CatalogTwoPaneActivity.
            int lotListMode = DefaultBuildRules.getInstance().showsHeaderForPastAuctionLots()
                    ? 200
                    : 11;
            intent.putExtra(CatalogTwoPaneActivity.EXTRA_LOTS_MODE, lotListMode);
            intent.putExtra(CatalogTwoPaneActivity.EXTRA_LOTS_TYPE, CatalogTwoPaneActivity.LotsType.PAST.code);

            // The builder starts from the auction's own lot URL, and its built string becomes the
            // lots URL extra, so the catalog loads this auction's lots.
            AuctionsApiUrlParamBuilder lotsUrlBuilder = new AuctionsApiUrlParamBuilder(
                    e.getLotUrl(), true);
            intent.putExtra(CatalogTwoPaneActivity.EXTRA_LOTS_URL, lotsUrlBuilder.build());
            // The auction entry goes along with the URL, so the catalog screen gets both the lot
            // source and the auction it belongs to.
            intent.putExtra(CatalogTwoPaneActivity.ARG_AUCTION, e);
        }

        // Both branches assign the intent, so startActivity is always given one.
        startActivity(intent);
    }

    @Override
    public final void onRetryRequested() {}

    @Override
    public final void onLotSummaryUpdated(AuctionLotSummaryEntry e, boolean isActiveAuction) {}

    @Override
    public final void openPastAuctions() {
        showAboutUs();
    }

    @Override
    public final void onBidRequested(AuctionSummaryEntry e) {
        // The auction and mode are passed under the literal keys "key_auction" and "mode" rather
        // than shared constants, so any change to them must match what UserAuctionBidsActivity
        // reads.
        Intent intent = new Intent(this, UserAuctionBidsActivity.class);
        intent.putExtra("key_auction", e);
        intent.putExtra("mode", 1);
        startActivity(intent);
    }

    @Override
    protected boolean isMultiPane() {
        // This screen has a single pane, so the details pane is reported hidden and the show and
        // hide hooks below do nothing.
        return false;
    }

    @Override
    protected boolean isDetailsPaneVisible() {
        return false;
    }

    @Override
    protected void showDetailsPane() {}

    @Override
    protected void hideDetailsPane() {}

    @Override
    protected boolean createCatalogOptionsMenu(Menu menu) {
        // Returning false means no catalog options menu is created for this screen.
        return false;
    }

    @Override
    public final void onDetailsRequested(AuctionSummaryEntry e) {}

    @Override
    public final void openUpcomingAuctions() {
        AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", "PastSales", null);
        Intent intent = new Intent(this, PastAuctionsActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
