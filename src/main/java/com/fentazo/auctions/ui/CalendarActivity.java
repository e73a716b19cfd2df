/*
 * Hosts the calendar screen of the navigation drawer, showing an auction list fragment created
 * with argument 1 and reacting to its callbacks. Selecting an auction opens its lots, except for a
 * calendar-only auction, which shows an alert instead. The upcoming-auctions callback opens the
 * past auctions screen, and the remaining callbacks do nothing.
 */
package com.fentazo.auctions.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fentazo.auctions.AuctionListFragment2;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.MenuDrawerActivity;

public class CalendarActivity extends MenuDrawerActivity implements AuctionListFragment2.AuctionListCallbacks {

    @Override
    protected boolean shouldOverlayMenuDrawer() {
        return !getResources().getBoolean(R.bool.home_menu_static_sidebar);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_calendar;
    }

    @Override
    protected MenuDrawerOption getSelectedMenuDrawerOption() {
        return MenuDrawerOption.CALENDAR;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.activity_title_calendar);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The list is added only on a fresh start; after recreation the fragment manager has
        // already restored it, so no second copy is stacked.
        if (fragmentManager.findFragmentById(R.id.fragment) == null) {
            Fragment fragment = AuctionListFragment2.newInstance(1);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment, fragment);
            transaction.commit();
        }
    }

    @Override
    public final void openUpcomingAuctions() {
        // opens the past auctions list without a transition animation
        AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu",
                "PastSales", null);
        Intent intent = new Intent(this, PastAuctionsActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onRetryRequested() {
        // NO OP
    }

    @Override
    public final void onBidRequested(AuctionSummaryEntry auction) {
        // NO OP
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
    public final void onAuctionSelected(AuctionSummaryEntry auction) {
        // A calendar-only auction is not opened; instead a dialog explains why, and its OK button
        // has a null listener, so tapping it simply closes the dialog.
        if (auction.isCalendarOnly()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_title_unknown)
                    .setMessage(getString(R.string.calendar_dialog_auction_calendar_only))
                    .setNeutralButton(R.string.btnOK, null)
                    .show();
        } else {
            // Any other auction opens its lot list, passed under AuctionLotsActivity.ARG_AUCTION.
            Intent intent = new Intent(this, AuctionLotsActivity.class);
            intent.putExtra(AuctionLotsActivity.ARG_AUCTION, auction);
            startActivity(intent);
        }
    }
}
