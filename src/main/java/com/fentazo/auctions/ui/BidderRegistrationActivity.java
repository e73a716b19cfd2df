/*
 * Runs a two-step bidder sign-up for one auction: a first fragment collects customer details and a
 * shipping address, then a payment fragment replaces it on the back stack and submits the
 * registration. Data from each step is gathered into a single AuctionRegistrationRequest, which
 * survives recreation through the saved-state bundle. Card, registration and profile work is
 * handed to the user and bid controllers. Their outcome comes back as bus events handled in the
 * onEventMainThread methods, which swap the progress panel back for the content and then either
 * show the error or leave the screen. Progress stays up until a user profile exists, and only then
 * is the first fragment added.
 */
package com.fentazo.auctions.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fentazo.auctions.AddressEditFragment;
import com.fentazo.auctions.BidderRegistrationFragment;
import com.fentazo.auctions.EditCardFragment;
import com.fentazo.auctions.RegistrationPaymentFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.BidController;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.event.AuctionRegistrationFailedEvent;
import com.fentazo.auctions.event.AuctionRegistrationSuccessEvent;
import com.fentazo.auctions.event.DeleteCreditCardErrorEvent;
import com.fentazo.auctions.event.DeleteCreditCardSuccessEvent;
import com.fentazo.auctions.event.EditCardFailedEvent;
import com.fentazo.auctions.event.EditCardSuccessEvent;
import com.fentazo.auctions.event.RegisterCreditCardFailedEvent;
import com.fentazo.auctions.event.RegisterCreditCardSuccessEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.api.live.LiveAuctionService;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.job.auction.RegisterAuctionJob;
import com.fentazo.auctions.svc.job.user.RefreshUserDetailsJob;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.AuctionRegistrationRequest;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;
import com.stripe.android.model.Card;

import io.card.payment.CreditCard;

/**
 * Bidder registration in two steps: customer info and shipping address first, then payment information.
 */
public class BidderRegistrationActivity extends ToolbarActivity implements
        BidderRegistrationFragment.FirstStepCallbacks,
        RegistrationPaymentFragment.PaymentStepCallbacks,
        AddressEditFragment.AddressEditListener,
        EditCardFragment.EditCardListener {

    /**
     * Bundle key under which the partly filled registration request is saved and restored across
     * recreation.
     */
    private static final String KEY_REGISTRATION_REQUEST = "registration_request";

    /**
     * Fragment currently in the container; onActivityResult checks its type to route a scanned
     * card, so it has to be updated whenever a fragment is added or replaced.
     */
    private Fragment mActiveFragment;
    /**
     * Collects the first-step customer data and address, then the card, auction and pickup
     * choices, before it is queued as one registration job.
     */
    private AuctionRegistrationRequest mRegistrationRequest;
    /**
     * Auction being registered for, read from the launch intent; onRegistrationSubmitted and the
     * success handler dereference it.
     */
    private AuctionSummaryEntry mAuction;
    private View mContainer;
    private View mProgressView;
    private TextView mProgressMessage;
    private int mRegistrationType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before super.onCreate sets the content view, or
        // the platform throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.bidder_registration));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Restoring the request keeps data from the first step when the activity is recreated
        // while the payment step is showing.
        if (savedInstanceState != null) {
            mRegistrationRequest = savedInstanceState.getParcelable(KEY_REGISTRATION_REQUEST);
        } else {
            mRegistrationRequest = new AuctionRegistrationRequest();
        }

        mContainer = findViewById(R.id.fragment); // main container containing all fragments
        mProgressView = findViewById(R.id.registration_progress_container);
        mProgressMessage = (TextView) findViewById(R.id.registration_progress_message);

        // The first fragment is built from the profile, so without one progress stays up until
        // onUserProfileAvailable calls showRegistrationFragment.
        if (getUserProfile() == null) {
            showProgress(R.string.registration_progress_hint);
        } else {
            showRegistrationFragment();
        }

        mAuction = getIntent().getParcelableExtra(LiveAuctionService.EXTRA_AUCTION_SUMMARY);

        // An intent without this extra counts as type 1, so success then only refreshes the
        // profile and closes the screen.
        mRegistrationType = getIntent().getIntExtra("registrationType", 1);

        colorizeToolbar();
    }

    /**
     * Shows the content and adds the first-step fragment only when the container is empty; after
     * recreation the fragment manager has already restored whichever fragment was showing, and
     * that one becomes mActiveFragment instead. Because of this check, the method can run from
     * both onCreate and onUserProfileAvailable without adding a duplicate.
     */
    private void showRegistrationFragment() {
        showContent();

        FragmentManager fragmentManager = getSupportFragmentManager();
        mActiveFragment = fragmentManager.findFragmentById(R.id.fragment);
        if (mActiveFragment == null) {
            mActiveFragment = BidderRegistrationFragment.newInstance(getUserProfile());
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment, mActiveFragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts like Back, so from the payment step it pops back to the first step; the keyboard
        // is hidden first so it does not linger over the earlier fragment.
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard();
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A card-scanner result is passed on only when the active fragment is an
        // AddressEditFragment; otherwise it is dropped.
        if (resultData != null && resultData.hasExtra("io.card.payment.scanResult")) {
            CreditCard scannedCard = resultData.getParcelableExtra("io.card.payment.scanResult");
            if (mActiveFragment instanceof AddressEditFragment) {
                ((AddressEditFragment) mActiveFragment).onCardScanned(scannedCard);
            }
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_REGISTRATION_REQUEST, mRegistrationRequest);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_bidder_registration;
    }

    @Override
    public final void onFirstStepComplete(UpdateCustomerRequest request, AddressEntry shippingAddress) {
        // Stored on the request straight away so that onSaveInstanceState keeps them even before
        // the payment step finishes.
        this.mRegistrationRequest.updateCustomerRequest = request;
        this.mRegistrationRequest.shippingAddress = shippingAddress;

        mActiveFragment = RegistrationPaymentFragment.newInstance(request, shippingAddress);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment, mActiveFragment);
        // The back-stack entry lets Back return from payment to the first step, with that fragment
        // restored.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public final void submitCard(Card card) {
        hideKeyboard();
        showProgress(R.string.registration_progress_hint);
        // With card-connect processing, a token is generated first, with a BidderCardTokenCallback
        // built from this activity and the card; otherwise the card is registered directly with an
        // empty token string. The progress shown above is cleared by the RegisterCreditCard
        // success and failure handlers.
        if (getUserController().isCardConnect(this)) {
            BidderCardTokenCallback callback = new BidderCardTokenCallback(this, card);
            Utils.generateCardConnectToken(card, callback);
        } else {
            getUserController().registerCreditCard(card, "");
        }
    }

    @Override
    protected void onUserProfileAvailable(CustomerDetailRecord profile) {
        super.onUserProfileAvailable(profile);
        showRegistrationFragment();
    }

    @Override
    public final void onRegistrationSubmitted(CreditCardEntry card, String paymentMethod,
                                        UpdateCustomerRequest customerRequest, String pickupLocation) {
        showProgress(R.string.registration_progress_hint);

        // A null card leaves creditCardId null; the billing address is cleared on every
        // submission.
        this.mRegistrationRequest.creditCardId = card != null ? card.getCreditCardId() : null;
        this.mRegistrationRequest.billingAddress = null;
        this.mRegistrationRequest.auctionId = mAuction.getId();

        //User profile updated in the second step posted to the request
        this.mRegistrationRequest.updateCustomerRequest = customerRequest;
        // The second-step customer request replaces the first-step one, and the payment method is
        // written onto it, so customerRequest must not be null.
        this.mRegistrationRequest.updateCustomerRequest.preferred_payment_method = paymentMethod;
        this.mRegistrationRequest.pickup_location = pickupLocation;
        BidController bidController = getBidController();
        AuctionRegistrationRequest request = this.mRegistrationRequest;
        // queue the registration job only once per auction
        if (!bidController.pendingRegistrations.contains(request.auctionId)) {
            bidController.pendingRegistrations.add(request.auctionId);
            RegisterAuctionJob job = new RegisterAuctionJob(request);
            bidController.jobManager.addJobInBackground(job);
        }
    }

    @Override
    public final void onCardSubmit(EditCreditCardRequest card, String creditCardId) {
        showProgress(R.string.registration_progress_hint);
        // The outcome arrives as EditCardSuccessEvent or EditCardFailedEvent, and both handlers
        // hide the progress again.
        getUserController().updateCreditCard(card, creditCardId);
    }

    @Override
    public final void onCardDelete(String creditCardId) {
        // Nothing is deleted until Yes is tapped; that button gets a BidderUserDataUpdateListener
        // holding the card id, and No uses the shared DismissDialogListener.dismissListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.credit_card_delete_confirmation))
                .setPositiveButton(getString(R.string.btnYes),
                        (new BidderUserDataUpdateListener(this, creditCardId)))
                .setNegativeButton(getString(R.string.btnNo),
                        DismissDialogListener.dismissListener);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Static helper that only dismisses the given dialog and keeps no reference to an activity.
     */
    static final void dismissDialog(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }

    public void onEventMainThread(AuctionRegistrationSuccessEvent event) {
        // registration type 2 goes on to the live sale
        if(mAuction.getRealtimeServerUrl() != null
                && mRegistrationType == 2) {
            Intent intent = new Intent(this, LiveSalesActivity.class);
            intent.putExtra(LiveAuctionService.EXTRA_AUCTION_SUMMARY, mAuction);
            startActivity(intent);
            // RESULT_OK and finish close this screen behind the live sale, but the profile refresh
            // below is still started.
            setResult(RESULT_OK);
            finish();
        }

        // With Auth0 login, the refresh job is queued only when the user controller is not already
        // refreshing; otherwise refreshUserDetails is called directly. The
        // UserProfileRefreshedEvent handler then closes the screen with RESULT_OK.
        if(TenantBuildRules.getInstance().isFeatureAuth0Login()) {
            UserController userController = getUserController();
            if (!userController.refreshing) {
                userController.jobManager.addJobInBackground(new RefreshUserDetailsJob(true));
            }
        } else {
            getUserController().refreshUserDetails();
        }
    }

    @Override
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        showContent();
        setResult(RESULT_OK);
        this.finish();
    }

    public void onEventMainThread(AuctionRegistrationFailedEvent event) {
        showContent();
        // Both the event and its error are checked, so a failure without an error object restores
        // the content without an alert.
        if (event != null && event.getError() != null) {
            CroutonWrapper.showAlert(this, event.getError().getMessage());
        }
    }

    public void onEventMainThread(EditCardSuccessEvent event) {
        // The changed card is applied to the cached profile, which must not be null here, and
        // onBackPressed then leaves the card screen.
        getUserProfile().updateCreditCard(event.creditCard);
        showContent();
        onBackPressed();
    }

    public void onEventMainThread(EditCardFailedEvent event) {
        showContent();
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    public void onEventMainThread(RegisterCreditCardSuccessEvent event) {
        // As with an edit, the new card goes into the cached profile before Back leaves the card
        // screen.
        getUserProfile().updateCreditCard(event.creditCard);
        showContent();
        onBackPressed();
    }

    public void onEventMainThread(RegisterCreditCardFailedEvent event) {
        showContent();
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    public void onEventMainThread(DeleteCreditCardSuccessEvent event) {
        // The deleted card id is removed from the cached profile before stepping back.
        getUserProfile().removeCreditCard(event.creditCardId);
        showContent();
        onBackPressed();
    }

    public void onEventMainThread(DeleteCreditCardErrorEvent event) {
        showContent();
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    public final void showContent() {
        mProgressView.setVisibility(View.GONE);
        mContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Progress replaces the content only when no fragment tagged "dialogs" is present; otherwise
     * the call does nothing and the content stays visible.
     */
    public final void showProgress(int messageId) {
        if (getSupportFragmentManager().findFragmentByTag("dialogs") == null) {
            mContainer.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
            mProgressMessage.setText(messageId);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = null;
        try {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the catch logs that and any
            // other failure, so hiding the keyboard never stops the navigation that follows.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
