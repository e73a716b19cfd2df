/*
 * Shows the signed-in user's bids for one auction, with layout and behaviour chosen by an integer
 * mode read from the launching intent before super.onCreate. Mode 1 builds a pager of three
 * filtered bid lists titled all, won and lost; other modes put one BidListFragment in the fragment
 * container, passing mode 2 as its open flag. Row taps record the last selected lot and its
 * position in inherited fields, and onActivityResult, onResume and the bid-submit event later use
 * them to reload that lot's bid and push it back through the presenter. For open timed auctions, a
 * countdown timer started in onStart and cancelled in onStop forces a list refresh when time runs
 * out. Back navigation and the move-to-upcoming callback both finish with RESULT_OK and a boolean
 * extra telling the caller what to do next.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.fentazo.auctions.BidListFragment;
import com.fentazo.auctions.GroupDetailsFragment;
import com.fentazo.auctions.LotDetailsPagerFragment;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.PlaceBidFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.LotController;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.databinding.ActivityUserAuctionBidsBinding;
import com.fentazo.auctions.databinding.ActivityUserAuctionPastBidsBinding;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.Group;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayout;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayoutHelper;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.UserBidsBasePresenter;
import com.fentazo.auctions.util.UserBidsPhonePresenter;

import java.util.List;

public class UserAuctionBidsActivity extends CatalogBaseActivity
        implements BidListFragment.BidListListener,
        PlaceBidFragment.PlaceBidListener,
        GroupDetailsFragment.Callbacks {
    /**
     * 1 means the past-bids pager, 2 means a single open list, and 0 is the default when the
     * intent has no extras or no mode key.
     */
    private int mode;

    // UI
    private ViewPager viewPager;
    private FixedSlidingTabLayout slidingTabs;

    private String auctionId;
    /**
     * Parcelable from the key_auction extra and may be null, in which case fragments are built
     * from the key_auction_id extra instead.
     */
    AuctionSummaryEntry auctionSummary;

    /**
     * Non-null only from onStart until onStop or cancelCountDown, and only for timed auctions that
     * have not closed.
     */
    private CountDownTimer countDownTimer;

    private UserBidsBasePresenter presenter;

    @Override
    protected int getContentView() {
        return mode == 1 ? R.layout.activity_user_auction_past_bids : R.layout.activity_user_auction_bids;
    }

    @Override
    protected boolean useDataBinding(ViewGroup contentFrame) {
        // Inflates the same layout getContentView picks, attached straight to contentFrame, and
        // gives the binding the branding color manager so the layout can read its colors.
        if (mode == 1) {
            ActivityUserAuctionPastBidsBinding mBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_user_auction_past_bids, contentFrame, true);
            mBinding.setColorManager(BaseApplication.getAppInstance().getBrandingController().getColorManager());
        } else {
            ActivityUserAuctionBidsBinding mBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_user_auction_bids, contentFrame, true);
            mBinding.setColorManager(BaseApplication.getAppInstance().getBrandingController().getColorManager());
        }
        return true;
    }

    @Override
    protected MenuDrawerActivity.MenuDrawerOption getSelectedMenuDrawerOption() {
        return mode == 1 ? MenuDrawerActivity.MenuDrawerOption.USER_PAST_BIDS : MenuDrawerActivity.MenuDrawerOption.USER_BIDS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = this.getIntent().getExtras();
        mode = 0;
        if (bundle != null) {
            mode = bundle.getInt("mode", 0);
        }

        // Mode is assigned first so that the layout, binding and drawer overrides, which all
        // branch on mode, already see it if the base class calls them during its onCreate.
        super.onCreate(savedInstanceState);

        this.setTitle(mode == 1 ? R.string.activity_user_past_bids_title : R.string.activity_user_bids_title);

        if (mode != 1) {
            this.auctionSummary = this.getIntent().getParcelableExtra("key_auction");
        }

        // Skipped when restoring from saved state, so the fragment the fragment manager restores
        // is kept instead of being replaced by a fresh one.
        if (savedInstanceState == null && mode != 1) {

            // If neither the summary nor an auction id extra is present, no list fragment is added
            // at all.
            if (this.auctionSummary != null || this.getIntent().hasExtra("key_auction_id")) {
                // Mode 2 gives an open list (isOpen true); mode 0 gives false.
                boolean isOpen = mode == 2;
                this.onReplaceFragment(this.auctionSummary != null ?
                                BidListFragment.newInstance(this.auctionSummary, isOpen) : BidListFragment.newInstanceForAuctionId(this.getIntent().getStringExtra("key_auction_id"),
                                isOpen),
                        false);
            }
        }

        // if it's a view pager...
        if (mode == 1) {
            this.viewPager = (ViewPager) this.findViewById(R.id.viewPager);
            // Changing tabs cancels any pending edit in the fragment held in R.id.fragment and
            // marks it for a forced refresh.
            this.viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(final int position) {
                    final Fragment fragment = getBidListFragment();
                    if (fragment != null) {
                        ((BidListFragment) fragment).cancelEdit();
                        ((BidListFragment) fragment).setForceRefresh(true);
                    }
                }
            });

            final BidsPagerAdapter adapter = new BidsPagerAdapter(this.getSupportFragmentManager());
            this.viewPager.setAdapter(adapter);
            // With three pages, a limit of 3 keeps every tab's fragment alive instead of
            // rebuilding it on each swipe.
            this.viewPager.setOffscreenPageLimit(3);

            // Read here because the earlier read is skipped in mode 1; the pager adapter needs it
            // to build its pages.
            this.auctionSummary = this.getIntent().getParcelableExtra("key_auction");

            this.slidingTabs = (FixedSlidingTabLayout) findViewById(R.id.slidingTabs);

            final int tabTextColor = ContextCompat.getColor(this, R.color.toolbar_sliding_tab_text_color);
            final int tabSelectionColor = ContextCompat.getColor(this, R.color.toolbar_sliding_tab_selection_color);

            FixedSlidingTabLayoutHelper.setSlidingLayoutColors(this.slidingTabs, tabTextColor, tabSelectionColor);
            this.slidingTabs.setViewPager(this.viewPager);
        }

        // Created after auctionSummary is settled for every mode, so it can receive null when only
        // an auction id was passed.
        presenter = new UserBidsPhonePresenter(this, auctionSummary);

        setActionBarDrawerIndicatorEnabled(false);

        setMenuDrawerEnabled(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // mLastItemSelected is inherited and stays null until a row has been acted on, so nothing
        // is refreshed before a first selection.
        if (mLastItemSelected != null) {
            refreshSelectedLot();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only timed auctions that are still open get a timer, since closed or untimed ones have
        // no deadline to reach.
        if (this.auctionSummary != null && this.auctionSummary.isTimedAuction() && !this.auctionSummary.isAuctionClosed()) {
            final long millisInFuture = this.auctionSummary.getTimeLeftInMillis();
            // Drops any earlier timer so at most one runs at a time.
            this.cancelCountDown();
            // The 5000 ms tick interval has no effect because onTick is empty; only onFinish
            // matters. For example, with 90000 ms left the list is flagged for refresh about 90
            // seconds later.
            this.countDownTimer = new CountDownTimer(millisInFuture, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    final Fragment fragment = getBidListFragment();
                    if (fragment != null) {
                        ((BidListFragment) fragment).setForceRefresh(true);
                    }
                }
            };
            this.countDownTimer.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        this.cancelCountDown();
    }

    /**
     * Clearing the field makes repeated calls, as from onStop after onStart, harmless.
     */
    private void cancelCountDown() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When lot details are swipeable, the selected position is reset and the whole fragment is
        // refreshed; otherwise the lot entry returned in the result, if any, becomes the selected
        // lot and only that row is refreshed.
        if (requestCode == 1222 && resultCode == RESULT_OK) {
            if (TenantBuildRules.getInstance().isFeatureLotDetailsSwipeable()) {
                final LotDetailsPagerFragment fragment = (LotDetailsPagerFragment) this.getBidListFragment();
                if (fragment != null) {
                    // A position of -1 makes later refreshSelectedLot calls skip the registration
                    // lookup.
                    mLastItemSelectedPos = -1;
                    fragment.refresh();
                }
            } else{
                AuctionLotSummaryEntry entry = data.getParcelableExtra(LotItemReviewFragment.AUCTION_LOT_SUMMARY_ENTRY_KEY);
                if (entry != null) mLastItemSelected = entry;

                refreshSelectedLot();
            }
        }

        // 9999 is the request code openGroupDetails uses, so the selected lot is refreshed after
        // group details close, whatever their result code.
        if (requestCode == 9999) {
            refreshSelectedLot();
        }
    }

    @Override
    protected boolean createCatalogOptionsMenu(final Menu menu) {
        return false;
    }

    @Override
    protected boolean isDetailsPaneVisible() {
        return false;
    }

    @Override
    protected boolean isMultiPane() {
        return false;
    }

    @Override
    protected boolean shouldOverlayMenuDrawer() {
        return true;
    }

    @Override
    protected LotQueryFragment getLotQueryFragment() {
        return super.getLotQueryFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes through onBackPressed, so the caller gets the same result
        // as for the back key.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void showDetailsPane() {
        //NOOP
    }

    @Override
    protected void hideDetailsPane() {
        //NOOP
    }

    /**
     * The lot and position are stored before the presenter is called so that later refreshes and
     * bid events update this row.
     */
    @Override
    public final void onBidListItemSelected(int position, final AuctionLotSummaryEntry lotEntry) {
        this.mLastItemSelected = lotEntry;
        this.mLastItemSelectedPos = position;
        presenter.onBidListItemClick(position, lotEntry);
    }

    @Override
    public final void onBidListItemSelectedWithList(final int position, final AuctionLotSummaryEntry lotEntry,
                                                    final List<AuctionLotSummaryEntry> lotList) {
        mLastItemSelected = lotEntry;
        mLastItemSelectedPos = position;
        presenter.onBidListItemClick(position, lotEntry,lotList);
    }

    @Override
    public void onWatchLotItemClick(int position, AuctionLotSummaryEntry lotEntry) {
        mLastItemSelectedPos = position;
        mLastItemSelected = lotEntry;
        final LotController lotController = ((BaseApplication) getApplication()).getLotController();
        // Toggles on the lot's current watched flag, passing the row position to the controller
        // along with the lot.
        if (!mLastItemSelected.isWatched()) {
            lotController.watchLot(lotEntry, position);
        } else {
            lotController.unwatchLot(lotEntry, position);
        }
    }

    @Override
    protected void updateLotWatchStatus(final boolean watched, final AuctionLotSummaryEntry entry, int position) {
        final BidListFragment fragment = getBidListFragment();
        if (fragment != null && entry != null) {
            entry.setItemIsWatched(watched);
            fragment.updateLot(position, entry);
        }
    }

    @Override
    public void onPlaceBidItemClick(int position, AuctionLotSummaryEntry lotEntry) {
        this.mLastItemSelected = lotEntry;
        this.mLastItemSelectedPos = position;
        // Started without a request code, so when the user comes back, onResume refreshes the lot
        // recorded here.
        final Intent placeBidIntent = new Intent(UserAuctionBidsActivity.this, PlaceBidActivity.class);
        placeBidIntent.putExtra("auction_info", lotEntry);
        startActivity(placeBidIntent);
    }

    @Override
    public final void onLotClicked(AuctionLotSummaryEntry lotEntry) {

    }

    /**
     * The true extra makes UserBidsAuctionsActivity send the user home instead of refreshing its
     * list.
     */
    @Override
    public final void onMovedToUpcomingAuctions() {
        Intent intent = new Intent();
        intent.putExtra("isMovingToUpcomingAuctions", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void openGroupDetails(final GroupEntry group, final AuctionLotSummaryEntry item) {
        final Intent intent = new Intent(this, GroupDetailsActivity.class);
        intent.putExtra("com.fentazo.auctions.ui.selectedGroupEntry", group);
        intent.putExtra("com.fentazo.auctions.ui.auctionLotSummaryEntry", item);
        // Request code 9999 is matched in onActivityResult to refresh the selected lot.
        startActivityForResult(intent, 9999);
    }

    @Override
    public final void onGroupSaved(final Group group) {
        //no-op
    }

    @Override
    public final void onGroupDeleted(final Group group) {
        //no-op
    }

    @Override
    public final void onGroupCancelled(final Group group) {
        //no-op
    }

    @Override
    public final void onDismiss() {
        //no-op
    }

    @Override
    public void onBackPressed() {
        // Always RESULT_OK with the flag set to false, so the caller refreshes its list instead of
        // navigating away.
        Intent intent = new Intent();
        intent.putExtra("isMovingToUpcomingAuctions", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onContinue(){
        //no-op
    }

    @Override
    public final void onCancel() {
        //no-op
    }

    @Override
    public final void onSubmit() {
        //no-op
    }

    @Override
    public final void onTitle(final String title) {
        //no-op

    }

    @Override
    public final void onMessage(final String bidError) {
        // Routes the bid error text to the inherited submitBid with no second argument.
        submitBid(bidError, null);
    }

    @Override
    public final void onLotSummaryUpdated(AuctionLotSummaryEntry entry, final boolean fromCountDown) {

    }

    /**
     * Returns null when the container holds nothing or a fragment of another type.
     */
    public final BidListFragment getBidListFragment() {
        final Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment instanceof BidListFragment) {
            return (BidListFragment) fragment;
        }
        return null;
    }

    /**
     * Builds the three tabs of mode 1, each a BidListFragment filtered by its position.
     */
    public final class BidsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        public BidsPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(final int position) {
            // Positions 0 to 2 map to the filter mode of the same number; any other position keeps
            // 0.
            int fragMode = 0;
            switch (position) {
                case 0:
                    fragMode = 0;
                    break;
                case 1:
                    fragMode = 1;
                    break;
                case 2:
                    fragMode = 2;
                    break;
            }

            // When there is no summary, the id extra is also stored in auctionId as a side effect
            // of building the fragment.
            return auctionSummary != null ?
                    BidListFragment.newFilteredInstance(auctionSummary, fragMode) : BidListFragment.newFilteredInstanceForAuctionId(auctionId = getIntent().getStringExtra("key_auction_id"), fragMode);
        }

        @Override
        public final CharSequence getPageTitle(final int position) {
            switch (position) {
                case 0:
                    return UserAuctionBidsActivity.this.getString(R.string.activity_livesales_lots_all);
                case 1:
                    return UserAuctionBidsActivity.this.getString(R.string.activity_livesales_live_won);
                case 2:
                    return UserAuctionBidsActivity.this.getString(R.string.activity_livesales_live_lost);
            }
            // An empty title is returned for positions outside 0 to 2.
            return "";
        }

        @Override
        public final int getCount() {
            return 3;
        }
    }

    /**
     * Attaches the submitted bid to the last selected lot and redraws that row through the
     * presenter. This expects mLastItemSelected to have been set by an earlier row action.
     */
    public void onEventMainThread(final BidSubmitResponseEvent event) {
        final BidEntry bid = event.bidEntry;
        mLastItemSelected.setBidEntry(bid);
        presenter.updateItem(mLastItemSelectedPos,mLastItemSelected);
    }

    /**
     * With a non-negative position, looks up the user's registration for the lot's auction and
     * copies onto the lot each bid whose lot id matches, so the last match wins. It returns early,
     * without updating, when there are no customer details or no registration. With a negative
     * position the lookup is skipped but the row update still runs.
     */
    private void refreshSelectedLot() {
        if (mLastItemSelectedPos >= 0) {
            final UserController userController = BaseApplication.getAppInstance().getUserController();
            if (userController.customerDetails == null) {
                return;
            }

            final RegistrationEntry registration = userController.findRegistration(mLastItemSelected.getAuction().getId());
            if (registration == null) {
                return;
            }

            for (BidEntry bidEntry : registration.getBids()) {
                if (bidEntry.getLotId().equals(mLastItemSelected.getId())) {
                    mLastItemSelected.setBidEntry(bidEntry);
                }
            }
        }
        //Brute force update
        presenter.updateItem(mLastItemSelectedPos,mLastItemSelected);
    }
}
