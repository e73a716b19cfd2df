/*
 * Shows the user's auctions in a list fragment and lets them set a shipping preference for one
 * auction by tapping it. A tap reaches onAuctionSelected, which opens a dialog of shipping
 * options. The choice is written into the user's registration for that auction, which is created
 * when none exists, and the registration is sent by a background job. When an
 * UpdateAuctionRegistrationSuccessEvent reaches onEventMainThread, the list is refreshed; the
 * other list callbacks do nothing on this screen.
 */
package com.fentazo.auctions.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import com.fentazo.auctions.AuctionListFragment;
import com.fentazo.auctions.AuctionListFragment2;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.event.UpdateAuctionRegistrationSuccessEvent;
import com.fentazo.auctions.svc.job.user.UpdateRegistrationEntryJob;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.MenuDrawerActivity;

public class ShippingPreferencesActivity extends MenuDrawerActivity
        implements AuctionListFragment2.AuctionListCallbacks {

    /**
     * Kept after onCreate so the registration-success handler can refresh the same instance that
     * was placed in the container.
     */
    private AuctionListFragment preferencesFragment;

    @Override
    protected int getContentView() {
        return R.layout.activity_base;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.activity_shippingpreferences_title));

        // With the drawer disabled, the home item is handled in onOptionsItemSelected, which
        // closes the screen instead.
        setMenuDrawerEnabled(false);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        preferencesFragment = AuctionListFragment.newInstance();

        // Uses replace, so whatever R.id.fragment already holds is swapped for the new list each
        // time onCreate runs.
        transaction.replace(R.id.fragment, preferencesFragment);
        transaction.commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onAuctionSelected(final AuctionSummaryEntry auction) {
        // Builds the option list from R.array.shipping_options_array; whichButton in the item
        // listener is the index of the tapped row in that array.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog ad = builder.setTitle(getString(R.string.preferred_shipping_method))
                .setItems(R.array.shipping_options_array,
                  new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int whichButton) {
                           // Reuses any stored registration so its other fields are sent back
                           // unchanged; a fresh entry carries only the auction id.
                           RegistrationEntry registration = BaseApplication.getAppInstance().getUserController().findRegistration(auction.getId());
                           if (registration == null) {
                               registration = new RegistrationEntry();
                               registration.setAuctionId(auction.getId());
                           }

                           // Only the second option maps to a shipping method; any other choice clears it
                           switch (whichButton) {
                               case 1:
                                   registration.setShippingMethod("local-pickup");
                                   break;
                               default:
                                   registration.setShippingMethod(null);
                           }

                           // The job runs off the main thread; its success is expected back as
                           // UpdateAuctionRegistrationSuccessEvent, which triggers the list
                           // refresh.
                           UpdateRegistrationEntryJob job = new UpdateRegistrationEntryJob(registration.getAuctionId(), registration);
                           BaseApplication.getAppInstance().getJobManager().addJobInBackground(job);
                       }
                   })
                .setNeutralButton(getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
                    // Left empty because an AlertDialog dismisses itself after a button click.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                }).create();

        ad.show();
    }

    /**
     * Reloads the list so the changed shipping preference shows once the background job reports
     * success.
     */
    public void onEventMainThread(UpdateAuctionRegistrationSuccessEvent e) {

        preferencesFragment.refresh();
    }

    /**
     * This and the following list callbacks have no effect on this screen.
     */
    @Override
    public final void onDetailsRequested(AuctionSummaryEntry auction) {

    }

    @Override
    public final void onBidRequested(AuctionSummaryEntry auction) {

    }

    @Override
    public final void openPastAuctions() {

    }

    @Override
    public final void openUpcomingAuctions() {

    }

    @Override
    public final void onRetryRequested() {

    }
}
