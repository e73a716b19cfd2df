/*
 * Hosts one of several account-editing fragments, chosen by the fragmentType intent extra, and
 * turns their callbacks into UserController requests. Each request replaces the fragment with a
 * progress panel through showProgress. The matching success or failure event brings the fragment
 * back with showContent; failures also show an error dialog, and card successes go back. Saving
 * user info together with an address takes two steps: the address is sent first, and the held
 * customer update follows when AddAddressSuccessEvent arrives. A UserProfileRefreshedEvent, which
 * follows refreshUserDetails, closes the screen.
 */
package com.fentazo.auctions.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.AuthListener;
import com.fentazo.auctions.AddressEditFragment;
import com.fentazo.auctions.EditCardFragment;
import com.fentazo.auctions.EditShippingAddressFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.event.AddAddressFailedEvent;
import com.fentazo.auctions.event.AddAddressSuccessEvent;
import com.fentazo.auctions.event.DeleteCreditCardErrorEvent;
import com.fentazo.auctions.event.DeleteCreditCardSuccessEvent;
import com.fentazo.auctions.event.EditCardFailedEvent;
import com.fentazo.auctions.event.EditCardSuccessEvent;
import com.fentazo.auctions.event.RegisterCreditCardFailedEvent;
import com.fentazo.auctions.event.RegisterCreditCardSuccessEvent;
import com.fentazo.auctions.event.UpdateUserFailedEvent;
import com.fentazo.auctions.event.UpdateUserSuccessEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;
import com.fentazo.auctions.util.Utils;
import com.stripe.android.model.Card;

public class UserAccountEditActivity extends ToolbarActivity implements AuthListener,
        AddressEditFragment.AddressEditListener, EditCardFragment.EditCardListener {

    /**
     * Read from the "com.fentazo.auctions.ui.UserRecord" extra; it stays null when the intent has
     * no extras.
     */
    private CustomerDetailRecord customerRecord;
    /**
     * Defaults to 0 without extras. No case matches 0, so an empty transaction is committed and
     * the container stays blank.
     */
    private int fragmentType;
    private LinearLayout loginStatusContainer;
    private TextView progressLabel;
    private FrameLayout fragmentContainer;

    /**
     * Customer update held back until its address has been saved; set only by
     * onUserInfoAndAddressUpdated and cleared by the address handlers.
     */
    private UpdateCustomerRequest pendingCustomerUpdate;

    private String cardId;

    @Override
    protected int getContentView() {
        return R.layout.activity_account_edit;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            customerRecord = extras.getParcelable("com.fentazo.auctions.ui.UserRecord");
            fragmentType = extras.getInt("fragmentType");
            cardId = extras.getString("cardId");
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Case 1 dereferences customerRecord to look up the card by cardId, so it needs the record
        // extra. Cases 4 to 6 reuse the shipping address fragment with an extra argument of 2, 3
        // or 4.
        switch (fragmentType) {
            case 1:
                EditCardFragment editCardFragment = EditCardFragment.newInstance(customerRecord.getCreditCard(cardId),
                                                                                 customerRecord.getShippingAddress());
                transaction.replace(R.id.fragment, editCardFragment);
                break;
            case 2:
                transaction.replace(R.id.fragment, EditShippingAddressFragment.newInstance(customerRecord));
                break;
            case 3:

                AddressEntry address = null;

                if(customerRecord != null){
                    // Prefers the shipping address and falls back to the home address; for
                    // example, a record with only a home address opens with that address filled
                    // in, and no record leaves the address null.
                    address = customerRecord.getShippingAddress() == null ? customerRecord.getHomeAddress() : customerRecord.getShippingAddress();
                }

                // pendingCustomerUpdate is still null here on a fresh instance, since only
                // onUserInfoAndAddressUpdated assigns it.
                AddressEditFragment addrFragment = AddressEditFragment.newInstance(pendingCustomerUpdate, address);

                transaction.replace(R.id.fragment, addrFragment);
                break;
            case 4:
                transaction.replace(R.id.fragment, EditShippingAddressFragment.newInstance(customerRecord, 2));
                break;
            case 5:
                transaction.replace(R.id.fragment, EditShippingAddressFragment.newInstance(customerRecord, 3));
                break;
            case 6:
                transaction.replace(R.id.fragment, EditShippingAddressFragment.newInstance(customerRecord, 4));
                break;
        }

        transaction.commit();

        setToolbarVisible(true);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Enables the up arrow, which onOptionsItemSelected handles by finishing the activity.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // These views are looked up after the fragment transaction and toolbar setup; showProgress
        // and showContent rely on them, so neither may run before onCreate has reached this point.
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment);
        progressLabel = (TextView) findViewById(R.id.lblProgress);
        loginStatusContainer = (LinearLayout) findViewById(R.id.containerLoginStatus);
        colorizeToolbar();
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
    public final void onRegister(final UserRegistrationRequest request) {

    }

    @Override
    public final void submitCard(final Card card) {
        showProgress(R.string.progress_registering);
        UserController userController = getUserController();

        // CardConnect merchants first get a token through Utils, with CardTokenCallback carrying
        // the card forward. Other processors register the card directly with an empty second
        // argument.
        if (userController.isCardConnect(this)) {
            Utils.generateCardConnectToken(card, new CardTokenCallback(this, card));
        } else {
            getUserController().registerCreditCard(card, "");
        }
    }

    @Override
    public final void onResetPassword(final String email) {

    }


    @Override
    public final void onLogin(String usernameText, String passwordText) {

    }

    @Override
    public final void onChangePasswordRequested(String first, String second, String third) {

    }

    @Override
    public final void onCardSubmit(EditCreditCardRequest request, String cardId) {
        showProgress(R.string.progress_registering);
        getUserController().updateCreditCard(request, cardId);
    }

    @Override
    public final void onCardDelete(String cardId) {
        // Only asks for confirmation here. Yes hands the card id to UpdateUserDataListener, and
        // the outcome comes back as a DeleteCreditCard success or error event.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog ad = builder.setMessage(getString(R.string.credit_card_delete_confirmation))
                .setPositiveButton(getString(R.string.btnYes),
                        new UpdateUserDataListener(this, cardId))
                .setNegativeButton(getString(R.string.btnCancel), dismissListener)
                .create();
        ad.show();
    }

    /**
     * Static and shared by every instance; it holds no reference to an activity and only dismisses
     * the dialog it is attached to.
     */
    final static DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
           dismissDialog(dialog);
        }
    };


    static final void dismissDialog(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public final void onUserInfoAndAddressUpdated(UpdateCustomerRequest request, AddressEntry addressEntry) {
        // Stored before the address is sent; the AddAddressSuccessEvent handler sends it next, and
        // AddAddressFailedEvent discards it.
        pendingCustomerUpdate = request;

        showProgress(R.string.progress_registering);
        UserController userController = getUserController();
        userController.addShippingAddress(addressEntry);
    }

    @Override
    public final void onUserInfoUpdated(UpdateCustomerRequest request) {
        showProgress(R.string.updating_user_information);
        UserController userController = getUserController();
        userController.updateUser(request);
    }

    @Override
    public final void onAddressUpdated(AddressEntry entry) {
        showProgress(R.string.updating_address);
        UserController userController = getUserController();
        userController.addShippingAddress(entry);
    }


    //region Progress Indication
    public final void showProgress(int i) {
        FragmentManager fm = getSupportFragmentManager();
        // While a fragment tagged "dialogs" is present, nothing changes: the fragment stays
        // visible and the label keeps its old text.
        if (fm.findFragmentByTag("dialogs") == null) {
            fragmentContainer.setVisibility(View.GONE);
            loginStatusContainer.setVisibility(View.VISIBLE);
            progressLabel.setText(i);
        }
    }

    public final void showContent() {
        loginStatusContainer.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
    }
    //endregion

    public void onEventMainThread(RegisterCreditCardSuccessEvent e) {
        // Updates the cached profile with the returned card before leaving, so earlier screens see
        // the change without a reload.
        getUserProfile().updateCreditCard(e.creditCard);
        showContent();

        // Uses the normal back handling to leave the editor after a successful card save.
        onBackPressed();
    }

    public void onEventMainThread(RegisterCreditCardFailedEvent e) {
        showContent();
        Throwable errorWrapper = e.getError();
        ClientErrorWrapper.showErrorDialog(this, errorWrapper);
    }

    public void onEventMainThread(EditCardSuccessEvent e) {
        getUserProfile().updateCreditCard(e.creditCard);
        showContent();

        onBackPressed();
    }

    public void onEventMainThread(EditCardFailedEvent e) {
        showContent();
        Throwable errorWrapper = e.getError();
        ClientErrorWrapper.showErrorDialog(this, errorWrapper);
    }

    public void onEventMainThread(DeleteCreditCardSuccessEvent e) {
        // Removes the deleted card from the cached profile before going back.
        getUserProfile().removeCreditCard(e.creditCard);
        showContent();

        onBackPressed();
    }

    public void onEventMainThread(DeleteCreditCardErrorEvent e) {
        showContent();
        Throwable errorWrapper = e.getError();
        ClientErrorWrapper.showErrorDialog(this, errorWrapper);
    }

    public void onEventMainThread(AddAddressSuccessEvent e) {
        showContent();
        // Two-step save: the address goes first, then the pending customer update.
        // pendingCustomerUpdate is cleared once sent, so a later address success only refreshes
        // the profile.
        if(pendingCustomerUpdate != null){
            showProgress(R.string.progress_updating_user_data);
            UserController userController = getUserController();
            userController.updateUser(pendingCustomerUpdate);
            pendingCustomerUpdate = null;
        } else {
            // With nothing pending, the profile is refreshed; the refreshed-profile event then
            // closes the screen. For example, a pending update follows this chain: address
            // success, updateUser, UpdateUserSuccessEvent, refreshUserDetails,
            // UserProfileRefreshedEvent, finish.
            getUserController().refreshUserDetails();
        }
    }

    public void onEventMainThread(AddAddressFailedEvent e) {
        // Dropping the pending update means a later, separate address success cannot send stale
        // user info.
        pendingCustomerUpdate = null;
        showContent();
        Throwable errorWrapper = e.getError();
        ClientErrorWrapper.showErrorDialog(this, errorWrapper);
    }

    public void onEventMainThread(UpdateUserSuccessEvent e) {
       showContent();
       // The screen closes only when the refreshed profile arrives, not on the update success
       // itself.
       getUserController().refreshUserDetails();
    }

    public void onEventMainThread(UpdateUserFailedEvent e) {
        showContent();
        Throwable errorWrapper = e.error;
        ClientErrorWrapper.showErrorDialog(this, errorWrapper);
    }

    @Override
    public void onEventMainThread(UserProfileRefreshedEvent e) {
        // Any refreshed-profile event received while the activity is listening closes it,
        // whichever request led to the refresh.
        finish();
    }
}
