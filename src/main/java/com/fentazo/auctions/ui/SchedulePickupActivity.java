/*
 * Runs the schedule-pickup form and submits it as a background SchedulePickupJob. The fragment's
 * state is set through three booleans. On submit it is set to (false, false, true), and then one
 * of the two onEventMainThread handlers sets the final state: (false, true, false) on
 * ConsignItemSuccessEvent or (true, false, false) on ConsignItemErrorEvent. Each of these steps
 * also hides the soft keyboard.
 */
package com.fentazo.auctions.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fentazo.auctions.SchedulePickupFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.event.ConsignItemErrorEvent;
import com.fentazo.auctions.event.ConsignItemSuccessEvent;
import com.fentazo.auctions.svc.job.SchedulePickupJob;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.MenuDrawerActivity;

public class SchedulePickupActivity extends MenuDrawerActivity implements SchedulePickupFragment.SchedulePickupListener {

    private SchedulePickupFragment pickupFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.menudrawer_schedulepickup));
        // A new fragment replaces the container on every create, including recreation, so
        // pickupFragment always points at the instance the event handlers update.
        pickupFragment = SchedulePickupFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContainer, pickupFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_schedule_pickup;
    }

    @Override
    protected MenuDrawerOption getSelectedMenuDrawerOption() {
        return MenuDrawerOption.SCHEDULEPICKUP;
    }

    @Override
    public final void onPickupClosed() {
        finish();
    }

    @Override
    public final void onSchedulePickup(AddressEntry address, UpdateCustomerRequest customerRequest, String description) {
        getBidController().jobManager
                .addJobInBackground(new SchedulePickupJob(address, customerRequest, description));
        // This state holds only until the job's success or error event arrives and one of the
        // handlers below replaces it.
        pickupFragment.setState(false, false, true);
        hideKeyboard();
    }

    public void onEventMainThread(ConsignItemSuccessEvent event) {
        pickupFragment.setState(false, true, false);
        hideKeyboard();
    }

    public void onEventMainThread(ConsignItemErrorEvent event) {
        // The error's message is shown as an alert before the form's state is set back.
        CroutonWrapper.showAlert(this, event.getError().getMessage());
        pickupFragment.setState(true, false, false);
        hideKeyboard();
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left alone.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
