/*
 * Shows and edits one bidding group within an auction lot, and turns the fragment's save, delete
 * and cancel actions into background jobs. onCreate reads the lot summary and group entry from the
 * intent and hands both to GroupDetailsFragment, which calls back through Callbacks. Each action
 * queues a job on the bid controller's job manager only if the auction id is not already in the
 * matching pending set. Deletion completes in two steps: a delete response triggers a user profile
 * refresh, and the refreshed event then returns RESULT_OK and finishes.
 */
package com.fentazo.auctions.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.Window;

import com.fentazo.auctions.GroupDetailsFragment;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.BidController;
import com.fentazo.auctions.event.DeleteGroupErrorEvent;
import com.fentazo.auctions.event.DeleteGroupResponseEvent;
import com.fentazo.auctions.event.SetQuantityErrorEvent;
import com.fentazo.auctions.event.SetQuantityResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.job.group.CancelGroupJob;
import com.fentazo.auctions.svc.job.group.DeleteGroupJob;
import com.fentazo.auctions.svc.job.group.GroupBidJob;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.EitherOrEntry;
import com.fentazo.auctions.svc.node.Group;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.util.BaseApplication;

public class GroupDetailsActivity extends ToolbarActivity implements GroupDetailsFragment.Callbacks{
    /**
     * Set by a successful delete response and read when the profile refresh arrives, so a refresh
     * caused by a quantity change does not close the screen.
     */
    private boolean groupDeleted = false;

    private GroupEntry groupEntry;

    private AuctionLotSummaryEntry lotSummary;

    /**
     * Obtained once when the activity is constructed. Its job manager runs the group jobs, and its
     * pending id sets stop duplicate requests for the same auction.
     */
    private final BidController bidController = BaseApplication.getAppInstance().getBidController();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added to the window, so this call
        // runs before super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Without a bundle the activity throws at once. A missing key only leaves that field null.
        if(extras != null){
            lotSummary = extras.getParcelable("com.fentazo.auctions.ui.auctionLotSummaryEntry");
            groupEntry = extras.getParcelable("com.fentazo.auctions.ui.selectedGroupEntry");
        }else{
            throw new RuntimeException("You have to pass AuctionLotSummaryEntry to GroupDetailsActivity");
        }


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fm.beginTransaction();
        
        fragmentTransaction.replace(R.id.fragment, GroupDetailsFragment.newInstance(groupEntry, lotSummary));
        fragmentTransaction.commit();
        
        groupDeleted = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home goes through onBackPressed so the normal back handling applies. Every item, home or
        // not, is reported as handled and never reaches super.
        if (id == android.R.id.home) 
        {        
            onBackPressed();
        }

        return true;
    }

    @Override
    protected int getContentView()
    {
        return R.layout.activity_placebid;
    }

    @Override
    public final void onGroupSaved(final Group group) {
        String auctionId = lotSummary.getAuction().getId();
        // The saved group is cast to GroupEntry and wrapped as the single option of an
        // EitherOrEntry, which is the form GroupBidJob takes.
        EitherOrEntry entry = new EitherOrEntry(new GroupEntry[]{(GroupEntry) group});
        // Only one pending group bid request per auction
        if (!bidController.pendingGroupBidAuctionIds.contains(auctionId)) {
            // The id is recorded before the job is queued, so a second save while it is still
            // recorded queues nothing.
            bidController.pendingGroupBidAuctionIds.add(auctionId);
            bidController.jobManager.addJobInBackground(new GroupBidJob(auctionId, entry));
        }
    }

    @Override
    public final void onGroupDeleted(final Group group) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        // Nothing is deleted until the user confirms. The delete button queues the job, and cancel
        // only dismisses the dialog.
        adb.setMessage(getString(R.string.dialog_message_delete_group))

                .setPositiveButton(getString(R.string.btnDelete), new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        String auctionId = lotSummary.getAuction().getId();
                        GroupEntry entry = (GroupEntry) group;
                        // Only one pending delete request per auction
                        if (!bidController.pendingDeleteGroupAuctionIds.contains(auctionId)) {
                            bidController.pendingDeleteGroupAuctionIds.add(auctionId);
                            bidController.jobManager.addJobInBackground(new DeleteGroupJob(auctionId, entry));
                        }
                    }
                })
                .setNegativeButton(getString(R.string.btnCancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = adb.create();
        alertDialog.show();
    }

    @Override
    public final void onContinue()
    {
        finish();
    }

    @Override
    public final void onLotClicked(AuctionLotSummaryEntry lot)
    {
        Intent detailIntent = new Intent(this, ItemReviewSinglePaneActivity.class);
        detailIntent.putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE, ItemReviewBaseActivity.ARG_ITEM_TYPE_LOT);
        detailIntent.putExtra(LotItemReviewFragment.LOT_ITEM_KEY, lot);
        detailIntent.putExtra(LotItemReviewFragment.IS_PAST_KEY, false);

        // The lot review always opens as a current lot, with IS_PAST_KEY set to false, under
        // request code 0.
        startActivityForResult(detailIntent, 0);
    }

    /**
     * Refreshes the user first and marks the deletion. Finishing waits for
     * UserProfileRefreshedEvent, so the caller gets RESULT_OK only after the profile has been
     * refreshed.
     */
    public void onEventMainThread(DeleteGroupResponseEvent event) {
        getUserController().refreshUserDetails();
        groupDeleted = true;
    }

    @Override
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        setProgressBarIndeterminateVisibility(false);
        // Only a completed delete closes the screen. Refreshes after a quantity change just clear
        // the progress indicator.
        if (groupDeleted) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onEventMainThread(DeleteGroupErrorEvent event) {
        setProgressBarIndeterminateVisibility(false);
    }

    /**
     * A quantity change also refreshes the user, but groupDeleted stays false, so the activity
     * remains open.
     */
    public void onEventMainThread(SetQuantityResponseEvent event) {
        getUserController().refreshUserDetails();
    }

    public void onEventMainThread(SetQuantityErrorEvent event) {
        setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public final void onGroupCancelled(final Group group) {
        // Groups of any other Group type are ignored. For a GroupEntry, its lots are copied into a
        // BidEntry array sized to the list; for example, three lots give a three-element array for
        // CancelGroupJob.
        if(group instanceof GroupEntry){
            final GroupEntry groupEntry = (GroupEntry)group;
            BidEntry[] bids = groupEntry.getLots().toArray(new BidEntry[groupEntry.getLots().size()]);
            String auctionId = lotSummary.getAuction().getId();
            // Only one pending cancel request per auction
            if (!bidController.pendingCancelGroupAuctionIds.contains(auctionId)) {
                bidController.pendingCancelGroupAuctionIds.add(auctionId);
                bidController.jobManager.addJobInBackground(new CancelGroupJob(auctionId, bids));
            }
        }
    }
}
