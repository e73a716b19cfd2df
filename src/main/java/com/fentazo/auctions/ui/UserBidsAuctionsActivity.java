/*
 * Lists the auctions the user has bid on inside a BidAuctionsFragment, with the fragment mode
 * taken from the ARG_MODE extra; mode 2 selects the past-bids title and drawer entry. Picking an
 * auction opens UserAuctionBidsActivity with request code 100, turning mode 2 into that screen's
 * pager mode 1 and any other mode into its open mode 2. The result of that screen either sends the
 * user home, when it asks to move to upcoming auctions, or refreshes the list. Live-sale join
 * events open the live sale on success, and on failure show a registration dialog or an error
 * message.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.fentazo.auctions.AuctionListFragment2;
import com.fentazo.auctions.BidAuctionsFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.svc.api.live.LiveAuctionService;
import com.fentazo.auctions.svc.api.live.LiveSales;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.StaticNavigationHandler;
import com.fentazo.auctions.util.TenantBuildRules;

public class UserBidsAuctionsActivity extends MenuDrawerActivity implements AuctionListFragment2.AuctionListCallbacks {
    /**
     * Stays 0 when there are no extras or no ARG_MODE key, since getInt defaults to 0.
     */
    private int mode;

    @Override
    protected boolean shouldOverlayMenuDrawer() {
        // The drawer overlays the content only when the resources do not call for a static
        // sidebar.
        return !this.getResources().getBoolean(R.bool.home_menu_static_sidebar);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_home;
    }

    @Override
    protected MenuDrawerOption getSelectedMenuDrawerOption() {
        return mode == 2 ? MenuDrawerOption.USER_PAST_BIDS : MenuDrawerOption.USER_BIDS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            mode = bundle.getInt(AuctionListFragment2.ARG_MODE);
        }

        super.onCreate(savedInstanceState);

        this.setTitle(mode == 2 ? R.string.activity_user_past_bids_title : R.string.activity_user_bids_title);

        // bidsFragment is set only on first creation; after a restore from saved state it stays
        // null, and the refresh in onActivityResult is skipped.
        if (savedInstanceState == null) {
            bidsFragment = BidAuctionsFragment.newInstance(mode);
            this.onReplaceFragment(bidsFragment, false);
        }
    }

    private BidAuctionsFragment bidsFragment;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Picks the dark-icon menu variant when the branding uses a white theme.
        this.getMenuInflater().inflate(BaseApplication.getAppInstance().getBrandingController().getColorManager().isUsingWhiteTheme() ? R.menu.menu_bids_dark : R.menu.menu_bids, menu);

        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem != null) {
            final SearchView searchView = (SearchView) searchItem.getActionView();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public final boolean onQueryTextSubmit(final String query) {
                    // Collapses the search view, then opens catalog results for the query with a
                    // search-in value of 0.
                    searchItem.collapseActionView();

                    Intent searchIntent = new Intent(UserBidsAuctionsActivity.this, CatalogResultsActivity.class);
                    searchIntent.putExtra(CatalogResultsActivity.EXTRA_SEARCH_QUERY, query);
                    searchIntent.putExtra(CatalogResultsActivity.EXTRA_SEARCH_IN, 0);
                    startActivity(searchIntent);
                    return false;
                }

                @Override
                public final boolean onQueryTextChange(final String newText) {
                    return false;
                }
            });
        }

        this.colorizeToolbar();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                AnalyticsUtils.getInstance().trackEvent("UI", "ActionBar", "Search", null);
                return false;


            case R.id.menu_refresh:
                // Refreshes only when the container holds an AuctionListFragment2; the refresh is
                // tracked in analytics either way.
                final Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.fragment);
                if(fragment instanceof AuctionListFragment2) {
                    ((AuctionListFragment2)fragment).refresh();
                }
                AnalyticsUtils.getInstance().trackEvent("UI", "ActionBar", "Refresh", null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onAuctionSelected(final AuctionSummaryEntry auction) {
        Intent intent = new Intent(this, UserAuctionBidsActivity.class);
        intent.putExtra("key_auction", auction);
        // Mode 2 here (past bids) opens the child in pager mode 1; mode 0 opens it in mode 2 as a
        // single open list.
        intent.putExtra("mode", mode == 2 ? 1 : 2);
        startActivityForResult(intent, 100);
    }

    @Override
    public final void openUpcomingAuctions() {

    }

    @Override
    public final void openPastAuctions() {

    }

    @Override
    public final void onRetryRequested() {
        // Logs an upcoming-sales navigation event and then returns to the home screen.
        AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", "UpcomingSales", null);
        launchHome();
    }

    @Override
    public final void onBidRequested(final AuctionSummaryEntry auctionSummaryEntry) {
        // A bid request is handled the same way as selecting the auction.
        this.onAuctionSelected(auctionSummaryEntry);
    }

    @Override
    public final void onDetailsRequested(final AuctionSummaryEntry auction) {
        if (auction != null) {
            this.getAuctionController().openAuctionDetails(this, auction);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent counts as not moving to upcoming auctions.
        final boolean isMovingToUpcomingAuctions = data != null && data.getBooleanExtra("isMovingToUpcomingAuctions", false);
        // The redirect case returns before the refresh check, so a request to move to upcoming
        // auctions never also refreshes the list.
        if (requestCode == 100 && resultCode == RESULT_OK && isMovingToUpcomingAuctions) {
            this.onRetryRequested();
            return;
        }

        if (requestCode == 100 && resultCode == RESULT_OK && bidsFragment != null) {
            bidsFragment.refresh();
        }
    }

    /**
     * A successful room join starts the live sale screen with the join response and the auction.
     */
    public void onEventMainThread(final LiveSales.JoinRoomResponseEvent event) {
        final Intent intent = new Intent(this, LiveSalesActivity.class);
        intent.putExtra(LiveAuctionService.EXTRA_JOIN_ROOM_RESPONSE, event.joinRoomResponse);
        intent.putExtra(LiveAuctionService.EXTRA_AUCTION, event.auction);
        startActivityForResult(intent, 111);
    }

    /**
     * With a registration, declined and pending states show their own dialogs and any other state
     * shows the error. Without one, the register-to-bid dialog appears only when unified
     * registration is off and the error code is REGISTRATION-NOT-FOUND; otherwise the error is
     * shown.
     */
    public void onEventMainThread(final LiveSales.JoinRoomErrorEvent event) {
        final UserController userController = getUserController();
        final AuctionSummaryEntry auction = event.auction;

        if (userController.hasRegistration(auction.getId())) {
            final RegistrationEntry entry = userController.findRegistration(auction.getId());
            switch (entry.getPendingRegistrationState()) {
                case DECLINED: {
                    StaticNavigationHandler.showDeclinedRegistrationDialog(this);
                }
                break;

                case PENDING: {
                    StaticNavigationHandler.showPendingRegistrationDialog(this);
                }
                break;

                default: {
                    ClientErrorWrapper.showErrorCrouton(this, event.error);
                }
                break;
            }
        } else {
            if (!TenantBuildRules.getInstance().useUnifiedRegistration() && event.errorCode != null && event.errorCode.equals("REGISTRATION-NOT-FOUND")) {
                StaticNavigationHandler.showRegisterToBidDialog(this, auction);
            } else {
                ClientErrorWrapper.showErrorCrouton(this, event.error);
            }
        }
    }
}
