/*
 * Base screen for placing, submitting and deleting a bid on one auction lot, with a place-bid
 * fragment and a group-select fragment swapped on the back stack. onCreate reads the lot summary
 * and bid mode from the intent and looks up any group already used for this lot in the user's
 * registration. The fragments call back through PlaceBidListener and
 * GroupSelectFragment.Callbacks, and bids go through the shared BidController. Bus events on the
 * main thread then update the lot or show errors. A back-stack listener tracks the top fragment
 * and finishes the activity when the stack empties, and finish returns the lot summary as the
 * result.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MenuItem;

import com.fentazo.auctions.GroupSelectFragment;
import com.fentazo.auctions.PlaceBidFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.BidController;
import com.fentazo.auctions.event.BidSubmitErrorEvent;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.event.DeleteBidErrorEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.err.AuctionRegistrationRequiredException;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.job.bid.AuctionLotJob;
import com.fentazo.auctions.svc.job.bid.JobErrorWrapper;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.Group;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.TenantBuildRules;

import java.util.List;

/**
 * Dynamic place bid activity, which uses {@link com.fentazo.auctions.PlaceBidFragment}
 * to display option for maximum bid per lot
 */
public abstract class BasePlaceBidActivity extends ToolbarActivity implements GroupSelectFragment.Callbacks, PlaceBidFragment.PlaceBidListener {

    /**
     * Use this extra in the result intent to get updated instance of {@link com.fentazo.auctions.svc.node.AuctionLotSummaryEntry}
     */
    public static final String EXTRA_LOT_SUMMARY = BasePlaceBidActivity.class.getPackage() + ".LotSummary";
    public static final String EXTRA_IS_OUTBID = BasePlaceBidActivity.class.getPackage() + ".isOutbid";

    /**
     * Set by the back-stack listener when a PlaceBidFragment reaches the top of the stack, so it
     * stays null until that happens.
     */
    protected PlaceBidFragment placeBidFragment;

    protected AuctionLotSummaryEntry lotSummary;
    /**
     * Group for this bid, found from the registration in onCreate or built in onGroupNameSelected;
     * null means an individual bid.
     */
    protected GroupEntry group;
    /**
     * Shared app-wide controller, fetched when the activity object is constructed.
     */
    protected BidController bidController = BaseApplication.getAppInstance().getBidController();
    /**
     * Fragment at the top of the back stack, as last recorded by the back-stack listener.
     */
    protected Fragment currentFragment;
    /**
     * Bid mode from the intent's .mode extra; 2 marks a proxy bid, and the default is 1.
     */
    protected int mode = 1;
    /**
     * Last amount entered through onMessage or onTitle; it is copied to the lot's bid value when
     * the profile refreshes.
     */
    protected String amount;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getIntent().getExtras();
        // Without extras nothing is read, and the action bar and back-stack listener are not set
        // up either.
        if (args == null) {
            return;
        }
        lotSummary = args.getParcelable("auction_info");
        mode = args.getInt(".mode", 1);
        String auctionId = lotSummary.getAuction().getId();
        RegistrationEntry registrationEntry = getUserController().findRegistration(auctionId);
        if(registrationEntry != null) {
            // Every bid is scanned, so if several are for this lot, the group of the last one
            // wins.
            for (BidEntry bid : registrationEntry.getBids()) {
                if (bid.getLotId().equals(lotSummary.getId())) {
                    group = registrationEntry.getEitherOr().getGroup(bid.getGroupId());
                }
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Without this listener the activity would not finish when its last fragment is popped.
        registerBackStackListener();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putParcelable("group", group);
        savedState.putString("amount", amount);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Up in the toolbar acts like back and pops one fragment; true is returned for every
            // item.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CroutonWrapper.cleanup(this);
    }

    /**
     * Places a bid for the amount right away. The group's name, if any, becomes the bid's group
     * id, and mode 2 sets type "proxy" while any other mode leaves it null. The auction's
     * percentage-bidding flag is passed along with the amount.
     */
    @Override
    public final void onMessage(final String amount) {
        this.amount = amount;
        String groupId = group == null ? null : group.getName();
        BidEntry bidEntry = new BidEntry();
        bidEntry.setMaxBid(lotSummary.getAuction().isPercentageBidding(), this.amount);
        bidEntry.setType(mode == 2 ? "proxy" : null);
        if(groupId != null) {
            bidEntry.setGroupId(groupId);
        }

        bidController.placeBid(lotSummary.getAuction().getId(), lotSummary.getId(), bidEntry);
    }

    /**
     * Records the amount without placing a bid and hides the fragment's keyboard if the fragment
     * is known.
     */
    @Override
    public final void onTitle(final String amount) {
        if (placeBidFragment != null) {
            placeBidFragment.hideKeyboard();
        }
        this.amount = amount;
    }

    /**
     * Queues an AuctionLotJob for this lot in the background through the controller's job manager.
     */
    @Override
    public final void onSubmit() {
        final String lotId = lotSummary.getId();
        final String auctionId = lotSummary.getAuction().getId();
        final BidController controller = bidController;
        // queue the job only once per lot
        if (!controller.pendingLotIds.contains(lotId)) {
            // Because the id is added before the job is queued, a repeat call for the same lot
            // finds it in pendingLotIds and queues nothing.
            controller.pendingLotIds.add(lotId);
            controller.jobManager.addJobInBackground(new AuctionLotJob(auctionId, lotId));
        }
    }

    /** Deletes the user's bid on this lot; DeleteBidResponseEvent or DeleteBidErrorEvent tells the outcome. */
    @Override
    public void deleteBid() {
        final BidEntry bid = lotSummary.getBidEntry();
        // With no bid on the lot summary there is nothing to delete, so no request is made.
        if (bid != null) {
            bidController.deleteBid(lotSummary.getAuction().getId(), lotSummary.getId(), bid);
        }
    }

    /**
     * Builds a GroupEntry from the chosen name and pops back; the back-stack listener then hands
     * this group to the place-bid fragment if it is on top.
     */
    @Override
    public final void onGroupNameSelected(final String groupName) {
        group = new GroupEntry(groupName, "1", 1);
        onBackPressed();
    }

    @Override
    public void onGroupSelected(Group group) {
        //nothing to do here.
    }

    @Override
    public void onCancel() {
        //nothing to do here.
    }

    /**
     * After a profile refresh, a group-select fragment on top places its bid. A place-bid screen
     * that is on top or visible either takes the amount as the lot's bid value or, for a group bid
     * with group bidding enabled, defers to updateBidState.
     */
    @Override
    public void onEventMainThread(final UserProfileRefreshedEvent event) {
        if (currentFragment instanceof GroupSelectFragment) {
            ((GroupSelectFragment) currentFragment).placeBid();
        }
        if (currentFragment instanceof PlaceBidFragment
                || (placeBidFragment != null && placeBidFragment.isVisible())) {
            if (group == null || !TenantBuildRules.getInstance().isGroupBiddingEnabled()) {
                // update the bid value only if user is not outbid
                if (!lotSummary.isUserOutbid()) {
                    lotSummary.setBidValue(amount);
                }
            } else if (group != null) {
                updateBidState();
            }
        }
    }

    /**
     * Every finish, whether from the back stack emptying or from anywhere else, returns RESULT_OK
     * with the current lot summary under EXTRA_LOT_SUMMARY.
     */
    @Override
    public void finish() {
        // provide result to the caller
        final Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_LOT_SUMMARY, lotSummary);
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }

    /**
     * Stores the event's b value on the lot summary through setTimedAuctionBid, but only when it
     * is not null.
     */
    public void onEventMainThread(final BidSubmitResponseEvent event) {
        if(event.b != null) {
            lotSummary.setTimedAuctionBid(event.b);
        }
    }

    /**
     * A registration-required error shows the tenant's own message when one is set, and otherwise
     * the error itself. Server and job failures are shown as they are, and any other error shows
     * the generic unknown-error text.
     */
    public void onEventMainThread(final BidSubmitErrorEvent event) {
        if (event.getError() instanceof AuctionRegistrationRequiredException) {
            String message = TenantBuildRules.getInstance().errorMessageAuctionRegistrationRequired();
            if (!TextUtils.isEmpty(message)) {
                ClientErrorWrapper.showErrorCrouton(this, new Throwable(message));
            } else {
                ClientErrorWrapper.showErrorCrouton(this, event.getError());
            }
        } else if (event.getError() instanceof ServerException || event.getError() instanceof JobErrorWrapper.JobFailureException) {
            ClientErrorWrapper.showErrorCrouton(this, event.getError());
        } else {
            ClientErrorWrapper.showErrorCrouton(this, new Throwable(getString(R.string.error_unknown)));
        }
    }

    public void onEventMainThread(final DeleteBidErrorEvent event) {
        ClientErrorWrapper.showErrorCrouton(this, event.getError());
    }

    @Override
    public int getContentView() {
        return R.layout.activity_placebid;
    }

    protected void registerBackStackListener() {
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fm = getSupportFragmentManager();
                if (fm != null) {
                    // Example: with three entries, the fragment at index 2 of getFragments becomes
                    // currentFragment.
                    int entryCount = fm.getBackStackEntryCount();
                    // Popping the last entry closes the screen, which sends the result through
                    // finish.
                    if (entryCount == 0) {
                        finish();
                    } else {
                        List<Fragment> fragmentList = fm.getFragments();
                        currentFragment = fragmentList.get(entryCount - 1);
                        if (currentFragment instanceof PlaceBidFragment) {
                            placeBidFragment = (PlaceBidFragment) currentFragment;
                            // Each time a place-bid fragment comes back on top it receives the
                            // current group, which may be null.
                            placeBidFragment.handleParcelable(group);
                        }
                    }
                }
            }
        });
    }

    /**
     * Called on a profile refresh when a group is set and group bidding is enabled.
     */
    public abstract void updateBidState();

}
