package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fentazo.auctions.GroupSelectFragment;
import com.fentazo.auctions.PlaceBidFragment;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.Group;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.ui.widget.TimeLeftView;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.StaticNavigationHandler;
import com.fentazo.auctions.util.TenantBuildRules;


/**
 * Bid screen for one lot. It switches between PlaceBidFragment and GroupSelectFragment and keeps
 * the chosen group in group (BasePlaceBidActivity) so each return to the bid fragment shows it.
 */
public class PlaceBidActivity extends BasePlaceBidActivity implements GroupSelectFragment.Callbacks, PlaceBidFragment.PlaceBidListener {

    // private fields
    private CountDownTimer countDownTimer;

    // binding fields
    TimeLeftView timeLeftView;


    //region Lifecycle methods

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // nothing to bid on without a lot
        if (lotSummary == null) {
            return;
        }

        // Only a fresh start builds the fragment and timer. After recreation, only the group and
        // amount are read back from the saved bundle.
        if (savedInstanceState == null) {
            // data retrieved, initiate a place bid fragment
            placeBidFragment = PlaceBidFragment.newInstance2(group, lotSummary, mode == 2 ? 12 : 11);

            // the time left view is only used for timed auctions
            if (lotSummary != null && lotSummary.isTimedAuction()) {
                timeLeftView = (TimeLeftView) findViewById(R.id.timeLeftView);
                updateTimerVisibility(true);
                // No countdown when the auction is closed with no extended time, or has not
                // started. Otherwise it counts down from the lot's remaining time in 1000 ms
                // ticks, hiding itself at zero.
                if ((lotSummary.isAuctionClosed() && !lotSummary.hasExtendedTime()) || !lotSummary.getAuction().isStarted()) {
                    updateTimerVisibility(false);
                } else {
                    startCountDown();
                }
            }

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment, placeBidFragment)
                    .addToBackStack(null)
                    .commit();

        } else {
            group = savedInstanceState.getParcelable("group");
            amount = savedInstanceState.getString("amount");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (countDownTimer != null) {
            startCountDown();
        }
    }

    /** Replaces any running countdown with one from the lot's time left, in 1000 ms ticks. */
    private void startCountDown() {
        if (countDownTimer != null)
            countDownTimer.cancel();

        countDownTimer = new CountDownTimer(lotSummary.getTimeLeftInMillis(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateTimeLeft(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                updateTimerVisibility(false);
            }
        }.start();
    }

    @Override
    protected void onStop() {
        // Stopping the activity cancels the countdown so it does not tick while hidden.
        super.onStop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final ColorManager mColorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        final boolean useWhiteTheme = mColorManager.isUsingWhiteTheme();
        int menuToUse = useWhiteTheme ? R.menu.place_bid_dark : R.menu.place_bid;
        getMenuInflater().inflate(menuToUse, menu);
        // The bidding-info menu item is hidden when the tenant uses the bidding-info dialog
        // instead.
        menu.findItem(R.id.menu_bidding_info).setVisible(!TenantBuildRules.getInstance().isUsingBiddingInfoDialog());
        colorizeToolbar();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.menu_bidding_info: {
                StaticNavigationHandler.showHowBiddingWorksView(this);
                return true;
            }
        }
        return false;
    }

    //region Overrides and Implementations

    @Override
    protected final void registerBackStackListener() {
        // When backStackCount reaches 0 the activity finishes. Otherwise the top fragment is
        // rebound and, if it is the bid fragment, gets the current group again. That is how a
        // group picked on the picker shows up after going back.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager != null) {

                    int backStackCount = fragmentManager.getBackStackEntryCount();
                    if (backStackCount == 0) {
                        finish();
                    } else {
                        // take the fragment that is now on top of the back stack (the one
                        // shown: the manager lists only the added fragments, not the replaced)
                        currentFragment = fragmentManager.findFragmentById(R.id.fragment);
                        // just double check if its really a place bid fragment
                        if (currentFragment instanceof PlaceBidFragment) {
                            placeBidFragment = (PlaceBidFragment) currentFragment;
                            placeBidFragment.handleParcelable(group);
                        }
                    }
                }
        });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        currentFragment = fragment;
        if (currentFragment instanceof PlaceBidFragment) {
            placeBidFragment = (PlaceBidFragment) currentFragment;
            placeBidFragment.handleParcelable(group);
        }
    }

    @Override
    public final void onCancel() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment, GroupSelectFragment.newInstance3(lotSummary));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public final void onDismiss() {
        // no implementation
    }


    /**
     * * User selected a specific Group
     */
    @Override
    public final void onGroupSelected(Group group) {
        // Check amount+group is a valid amount
        if (!amount.isEmpty() && Double.valueOf(amount) <= 0) {
            CroutonWrapper.showAlert(this, getString(R.string.activity_placebid_bidtoosmall));
            return;
        }
        this.group = (GroupEntry) group;
        placeBidFragment.handleParcelable(this.group);
        // User selected group it returns immediately to place bid fragment
        onBackPressed();
    }

    @Override
    public final void updateBidState() {
        Intent intent = new Intent(this, GroupDetailsActivity.class);
        // A group whose name is null or the text "null" does not open group details. The activity
        // finishes in both cases.
        if (group.getName() != null && !"null".equals(group.getName())) {
            intent.putExtra("com.fentazo.auctions.ui.auctionLotSummaryEntry", lotSummary);
            intent.putExtra("com.fentazo.auctions.ui.selectedGroupEntry", group);
            startActivity(intent);
        }
        finish();
    }
    //endregion

    //endregion

    private void updateTimerVisibility(boolean show) {
        // The view is shown only on premium layouts while a countdown runs. Hiding also clears the
        // subtitle, which non-premium layouts use for the time.
        timeLeftView.setVisibility(isPremium()&& show
                ? View.VISIBLE
                : View.GONE);

        if (!show) {getSupportActionBar().setSubtitle(null);}
    }

    // premium layouts show the time in the view, others in the action bar subtitle
    private void updateTimeLeft(long millis) {
        if (isPremium()) {
            timeLeftView.setTime(millis);
            return;
        }
        getSupportActionBar()
                .setSubtitle(String.format(getString(R.string.auction_time_left),
                DateUtils.convertDateToTimeLeftString(millis)));
    }
}
