/*
 * Hosts sign-in, a three-step registration and account management in one activity. Fragments call
 * its listener methods. Those methods swap the fragment container for a progress panel and hand
 * the work to the user controller or to background jobs. Results arrive in onEventMainThread
 * handlers, which restore the main view and then show an error, move to the next screen or end the
 * flow. The registration request is built up across saveCustomer, saveAddress and saveCard, and it
 * is kept in the saved state together with the blurred-background flag. finishAndReturn ends the
 * flow by either returning a result to the caller or opening the home screen.
 */
package com.fentazo.auctions.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentazo.auctions.AdapterHelper;
import com.fentazo.auctions.AuthListener;
import com.fentazo.auctions.BidderRegistrationSuccessFragment;
import com.fentazo.auctions.ChangePasswordDialogFragment;
import com.fentazo.auctions.ProfileUpdateListener;
import com.fentazo.auctions.RegistrationSecondStepFragment;
import com.fentazo.auctions.RegistrationThirdStepFragment;
import com.fentazo.auctions.SignInFragment;
import com.fentazo.auctions.UserAccountInfoFragment;
import com.fentazo.auctions.UserProfileFragment;
import com.fentazo.auctions.UserProfileOptionsFragment;
import com.fentazo.auctions.UserStateFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.event.AddAddressFailedEvent;
import com.fentazo.auctions.event.AddAddressSuccessEvent;
import com.fentazo.auctions.event.EditCardFailedEvent;
import com.fentazo.auctions.event.EditCardSuccessEvent;
import com.fentazo.auctions.event.LoginErrorEvent;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.event.RegisterCreditCardFailedEvent;
import com.fentazo.auctions.event.RegisterCreditCardSuccessEvent;
import com.fentazo.auctions.event.UpdateUserFailedEvent;
import com.fentazo.auctions.event.UpdateUserSuccessEvent;
import com.fentazo.auctions.event.UserChangePasswordErrorEvent;
import com.fentazo.auctions.event.UserChangePasswordSuccessEvent;
import com.fentazo.auctions.event.UserProfileRefreshErrorEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.event.UserRegistrationFailedEvent;
import com.fentazo.auctions.event.UserRegistrationSuccessEvent;
import com.fentazo.auctions.event.UserResetPasswordErrorEvent;
import com.fentazo.auctions.event.UserResetPasswordSuccessEvent;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.job.user.RefreshUserDetailsJob;
import com.fentazo.auctions.svc.job.user.UpdateCreditCardJob;
import com.fentazo.auctions.svc.job.user.UserChangePasswordJob;
import com.fentazo.auctions.svc.job.user.UserResetPasswordJob;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.ProcessedAppImageCache;
import com.fentazo.auctions.util.RegistrationRequestHelper;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;
import com.stripe.android.model.Card;

import java.io.File;

/**
 * Sign in screen
 */
public class AuthActivity extends MenuDrawerActivity implements SignInFragment.SignInListener,
        UserAccountInfoFragment.UserAccountInfoListener,
        UserProfileOptionsFragment.ProfileOptionsListener,
        ProfileUpdateListener,
        UserStateFragment.UserStateListener,
        AdapterHelper.Callbacks,
        AuthListener {

    public static final String TAG = AuthActivity.class.getSimpleName();
    /**
     * Intent extra keys are prefixed with the class name. ARG_RETURN_TO_CALLER makes
     * finishAndReturn finish with RESULT_OK instead of opening home. ARG_REFRESH_TOKEN clears the
     * stored tokens and shows sign-in during onCreate.
     */
    public static final String ARG_RETURN_TO_CALLER = TAG + ".argReturnToCaller";
    public static final String ARG_REFRESH_TOKEN = TAG + ".argRefreshToken";
    /** Request code of a sign-in started through intentForAuth; its result returns to the caller. */
    public static final int REQUEST_CODE = 123;
    /** Request code of a sign-in asked for to watch lots. */
    public static final int REQUEST_REG_LOGIN_WATCHED_ITEMS = 124;

    /** The intent that signs in and then returns to the caller. */
    public static Intent intentForAuth(final android.content.Context context) {
        return new Intent(context, AuthActivity.class).putExtra(ARG_RETURN_TO_CALLER, true);
    }
    /**
     * Saved-state key of the blurred flag, so a recreated activity applies the blurred background
     * again.
     */
    private static final String STATE_IS_BLURRED = TAG + ".isBlurred";

    /**
     * Read from the intent in onCreate. It decides where finishAndReturn goes and makes isTopLevel
     * return false.
     */
    private boolean returnToCaller;
    private View loginStatusContainer;
    private View fragmentContainer;
    /**
     * Headless fragment that is looked up by tag before a new one is added, so recreation reuses
     * the instance the fragment manager restored.
     */
    private AdapterHelper loginFragment;
    private TextView progressLabel;
    /**
     * Mirrors the background state. setBackgroundBlurred sets it, and so does the non-registered
     * branch of onCreate, before the check at the end of onCreate applies it.
     */
    private boolean blurred;
    /**
     * Profile update held while an address is being added. AddAddressSuccessEvent sends it and
     * clears it, and AddAddressFailedEvent drops it, so it is never sent after a failed address.
     */
    private UpdateCustomerRequest pendingUpdateRequest;

    /**
     * Filled in across the registration steps. It is saved under "arg_user_registration_request"
     * and restored in onCreate, so a recreated activity keeps the data already entered.
     */
    UserRegistrationRequest registrationRequest;

    @Override
    protected MenuDrawerActivity.MenuDrawerOption getSelectedMenuDrawerOption() {
        return MenuDrawerActivity.MenuDrawerOption.LOGIN;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set from ARG_REFRESH_TOKEN. When true, the tokens are cleared only after the initial
        // fragment has been committed.
        boolean doInvalidateToken = false;

        Bundle intentArgs = getIntent().getExtras();
        if (intentArgs != null) {
            returnToCaller = intentArgs.getBoolean(ARG_RETURN_TO_CALLER);
            doInvalidateToken = intentArgs.getBoolean(ARG_REFRESH_TOKEN);
        }

        // Restored before the initial fragment is chosen, so the blurred check at the end of
        // onCreate applies the saved background again.
        if (savedInstanceState != null) {
            blurred = savedInstanceState.getBoolean(STATE_IS_BLURRED);
            registrationRequest = savedInstanceState.getParcelable("arg_user_registration_request");
        }

        // init actionbar
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // init views
        fragmentContainer = findViewById(R.id.fragment);
        loginStatusContainer = findViewById(R.id.containerLoginStatus);
        progressLabel = (TextView) findViewById(R.id.lblProgress);

        // remove progress view
        showMainView();

        // get v4 support library fragment manager
        final FragmentManager fm = getSupportFragmentManager();

        // Find (or add and commit) the headless login fragment
        loginFragment = (AdapterHelper) fm.findFragmentByTag(AdapterHelper.TAG);
        // A new instance is added only when none is found. This keeps a single headless fragment
        // across configuration changes.
        if (loginFragment == null) {
            loginFragment = new AdapterHelper();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(loginFragment, AdapterHelper.TAG);
            ft.commit();
        }

        // After recreation the container already holds the restored fragment, so this block runs
        // only while the container is empty.
        if (fm.findFragmentById(R.id.fragment) == null) {
            // no current fragment, add one

            BaseFragment displayedFragment = null;
            // instantiate the appropriate fragment
            final FragmentTransaction ft = fm.beginTransaction();

            AuthController authController = AuthController.getInstance();
            // Registered users get the profile screen with a blurred background. A headless
            // UserStateFragment is added in the same transaction unless one already exists.
            // Everyone else gets the sign-in fragment.
            if (authController.isRegistered()) {
                // If user is registered, go to his/her profile.
                if (fm.findFragmentByTag(UserStateFragment.TAG) == null) {
                    Log.d(TAG, "Instantiating User state fragment");
                    ft.add(new UserStateFragment(), UserStateFragment.TAG);
                }

                displayedFragment = UserProfileFragment.createInstance();
                setBackgroundBlurred(true);
            } else {
                if (DefaultBuildRules.getInstance().isFacebookLoginEnabled()) {
                    displayedFragment = SignInFragment.createInstance();
                } else {
                    displayedFragment = SignInFragment.createInstance();
                    // Only the flag is set here. The blurred image itself is applied by the check
                    // at the end of onCreate.
                    blurred = true;
                    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }

            ft.add(R.id.fragment, displayedFragment);
            ft.commit();
        }

        // Runs after the initial fragment has been committed, so a sign-in fragment is then shown
        // through onReplaceFragment over whatever was just added.
        if (doInvalidateToken) {
            AuthController.getInstance().clearTokens();
            onReplaceFragment(SignInFragment.createInstance(), true);
            setBackgroundBlurred(true);
        }

        // Applies a flag restored from saved state or set in the non-registered branch. A false
        // value leaves the layout's own background in place.
        if (blurred) {
            setBackgroundBlurred(blurred);
        }

        showMenuDrawerIndicator();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up first pops the fragment back stack. Only when nothing was popped does it fall back to
        // drawer handling (top level) or act like Back. The event is consumed in every Up case.
        if (id == android.R.id.home) {
            if (!getSupportFragmentManager().popBackStackImmediate()) {
                if (isTopLevel()) {
                    super.onOptionsItemSelected(item);
                } else {
                    onBackPressed();
                }
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_auth;
    }

    @Override
    protected boolean isAuthActivity() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A dialog fragment under the "dialogs" tag is dismissed instead of leaving the screen. On
        // both paths the main view is shown afterwards and the unblurred background is restored.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialogs");
        if (fragment != null && fragment instanceof android.support.v4.app.DialogFragment) {
            android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) fragment;
            dialog.dismiss();
        } else {
            super.onBackPressed();
        }

        showMainView();
        setBackgroundBlurred(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the flag and the partial registration request before the superclass saves the
        // fragments.
        outState.putBoolean(STATE_IS_BLURRED, blurred);
        outState.putParcelable("arg_user_registration_request", registrationRequest);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onLogin(String username, String password) {
        // Progress is shown before the GCM controller is prepared and the login starts. The result
        // arrives as LoginSuccessEvent or LoginErrorEvent.
        showProgress(R.string.progress_signingin);
        getGcmController().prepareForLogin();
        getUserController().login(AuthActivity.this, username, password);
    }

    @Override
    public final void onChangePasswordRequested(String oldPassword, String newPassword, String confirmNewPassword) {
        showProgress(R.string.changing_password);
        getUserController();
        // The job is queued on the application's job manager, and its outcome arrives as
        // UserChangePasswordSuccessEvent or UserChangePasswordErrorEvent.
        UserChangePasswordJob.UserChangePasswordRequest request = new UserChangePasswordJob.UserChangePasswordRequest(
                oldPassword, newPassword, confirmNewPassword);
        UserChangePasswordJob job = new UserChangePasswordJob(request);
        BaseApplication.getAppInstance().getJobManager().addJobInBackground(job);
    }

    @Override
    public final void onResetPassword(String email) {
        showProgress(R.string.reset_password_progress);
        getUserController();
        // Queued the same way. Success shows a toast and goes back, and failure shows an error
        // dialog.
        UserResetPasswordJob.UserResetPasswordRequest request = new UserResetPasswordJob.UserResetPasswordRequest(email);
        UserResetPasswordJob userResetPasswordJob = new UserResetPasswordJob(request);
        BaseApplication.getAppInstance().getJobManager().addJobInBackground(userResetPasswordJob);
    }

    @Override
    public final void onUserInfoAndAddressUpdated(final UpdateCustomerRequest profileUpdate, AddressEntry address) {
        // A two-step update: the profile change goes out only from the AddAddressSuccessEvent
        // handler, after the address has been added.
        pendingUpdateRequest = profileUpdate;
        showProgress(R.string.progress_registering);
        getUserController().addShippingAddress(address);
    }

    @Override
    public final void onUserInfoUpdated(final UpdateCustomerRequest profileUpdate) {
        showProgress(R.string.updating_user_information);
        // On success the user details are reloaded. On failure an error dialog is shown.
        getUserController().updateUser(profileUpdate);
    }

    @Override
    public final void onAddressUpdated(AddressEntry address) {
        showProgress(R.string.updating_address);
        getUserController().addShippingAddress(address);
    }

    @Override
    public final void onRegister(UserRegistrationRequest request) {
        showProgress(R.string.progress_registering);

        UserController controller = BaseApplication.getAppInstance().getUserController();
        // Copies the listed fields into a fresh request and leaves the title unset when it is
        // blank. Other fields of the incoming request, such as addresses or card, are not copied.
        UserRegistrationRequest registrationRequest = new UserRegistrationRequest();

        if (!com.stripe.android.util.StripeTextUtils.isBlank(request.title)) {
            registrationRequest.title = request.title;
        }
        registrationRequest.given_name = request.given_name;
        registrationRequest.family_name = request.family_name;
        registrationRequest.password = request.password;
        registrationRequest.email_address = request.email_address;
        registrationRequest.phone_number = request.phone_number;
        registrationRequest.opt_in_marketing = request.opt_in_marketing;

        controller.registerUser(registrationRequest, "");
    }

    @Override
    public final void onLogout() {
        logout();
        // After logout the home screen is opened with FLAG_ACTIVITY_CLEAR_TOP.
        final Intent mainIntent = new Intent(AuthActivity.this, HomeActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
    }

    @Override
    public final void onShippingClicked() {
        final Intent intent = new Intent(AuthActivity.this, ShippingPreferencesActivity.class);
        startActivity(intent);
    }

    @Override
    public final void onSavedSearchesClicked() {
        Intent savedSearchesIntent = new Intent(AuthActivity.this, SavedSearchesActivity.class);
        startActivity(savedSearchesIntent);
    }


    /**
     * When a fragment tagged "dialogs" is present, the panel is left as it is. Otherwise the
     * fragment container is hidden and the panel shows the given string resource.
     */
    private void showProgress(int textId) {
        // check if progress dialog currently displayed
        final FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("dialogs") == null) {
            // not currently displayed, show progress indicator
            fragmentContainer.setVisibility(View.GONE);
            loginStatusContainer.setVisibility(View.VISIBLE);
            progressLabel.setText(textId);
        }
    }

    /**
     * The inverse of showProgress. Most result handlers call it to leave the progress state.
     */
    public final void showMainView() {
        loginStatusContainer.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onProfileRefreshed(CustomerDetailRecord userRecord) {
        Log.i(TAG, "Received new user record info");
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Only the profile options fragment receives the fresh record. Any other fragment in the
        // container ignores it.
        if (f instanceof UserProfileOptionsFragment) {
            ((UserProfileOptionsFragment) f).displayUser(userRecord);
        }
    }

    @Override
    public final void onProfileError(Throwable ex) {
        Log.e(TAG, "Failed to get user record info : " + ex);
    }

    @Override
    public void onEventMainThread(LoginSuccessEvent event) {
        // A successful login leaves the activity at once through finishAndReturn.
        trackLoginEvent("LoginViaEmail");
        finishAndReturn();
    }

    public void onEventMainThread(LoginErrorEvent event) {
        showMainView();
        ClientErrorWrapper.showErrorCrouton(this, event.getError());
    }

    public void onEventMainThread(RegisterCreditCardSuccessEvent event) {
        // The card from the event is handed to the profile returned by getUserProfile, and the
        // progress panel is removed.
        getUserProfile().updateCreditCard(event.creditCard);
        showMainView();
    }

    public void onEventMainThread(RegisterCreditCardFailedEvent event) {
        showMainView();
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    public void onEventMainThread(EditCardSuccessEvent event) {
        getUserProfile().updateCreditCard(event.creditCard);
        showMainView();
    }

    public void onEventMainThread(EditCardFailedEvent event) {
        showMainView();
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    public void onEventMainThread(AddAddressSuccessEvent event) {
        showMainView();

        // This is the second half of onUserInfoAndAddressUpdated. A bare onAddressUpdated call, with no
        // held update, stops here.
        if (pendingUpdateRequest != null) {
            final UpdateCustomerRequest request = pendingUpdateRequest;
            // Cleared before the update is sent, so a later address success does not send it a
            // second time.
            pendingUpdateRequest = null;
            showProgress(R.string.progress_updating_user_data);
            getUserController().updateUser(request);
        }
    }

    public void onEventMainThread(AddAddressFailedEvent event) {
        pendingUpdateRequest = null;
        showMainView();
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    public void onEventMainThread(UpdateUserSuccessEvent event) {
        showMainView();
        // Reloads the user details after the update. The resulting UserProfileRefreshedEvent
        // finishes the activity unless a profile, account info or change-password fragment is
        // showing.
        getUserController().refreshUserDetails();
    }

    public void onEventMainThread(UpdateUserFailedEvent event) {
        showMainView();
        ClientErrorWrapper.showErrorDialog(this, event.error);
    }

    @Override
    public void onEventMainThread(UserProfileRefreshErrorEvent event) {
        showMainView();
        ClientErrorWrapper.showErrorCrouton(this, event.error);
    }

    public void onEventMainThread(UserRegistrationSuccessEvent event) {
        showMainView();
        // Without tenant auto-login, the server's AuthObject decides the outcome. If auto-login is
        // allowed and a message exists, the message appears in a non-cancelable dialog whose OK
        // goes to AuthCancelListener. If it is allowed with no message, registration completes
        // now. If it is disallowed, the message dialog's OK goes to AuthRetryListener. With tenant
        // auto-login, registration completes directly.
        if (!TenantBuildRules.getInstance().isUsingAutoLoginAfterRegistration()) {
            AuthObject authObject = event.authObject;

            if (!authObject.disallowAutoLogin()) {
                if (authObject.hasMessage()) {
                    new AlertDialog.Builder(this)
                            .setMessage(authObject.getMessage())
                            .setCancelable(false)
                            .setPositiveButton(R.string.btnOK, new AuthCancelListener(this))
                            .show();
                } else {
                    handleRegistrationComplete();
                }
            } else {
                new AlertDialog.Builder(this)
                        .setMessage(authObject.getMessage())
                        .setCancelable(false)
                        .setPositiveButton(R.string.btnOK, new AuthRetryListener(this))
                        .show();
            }
        } else {
            handleRegistrationComplete();
        }
    }

    /**
     * Tenant rules pick one of three outcomes. Non-unified registration with an account-creation
     * message shows the success fragment with argument 1. Non-unified registration without that
     * message tracks analytics and login and then preloads the profile. Unified registration
     * tracks both and shows the success fragment with argument 0.
     */
    final void handleRegistrationComplete() {

        if (!TenantBuildRules.getInstance().useUnifiedRegistration()
                && TenantBuildRules.getInstance().isUsingAccountCreationMessage()) {
            // show "success" view
            getSupportFragmentManager().executePendingTransactions();

            setResult(RESULT_OK);
            onReplaceFragment(BidderRegistrationSuccessFragment.newInstance(1), false);
        } else if (!TenantBuildRules.getInstance().useUnifiedRegistration()) {
            trackRegistrationAnalytics();

            AuthController authController = AuthController.getInstance();
            showMainView();
            trackLoginEvent(authController.isFacebookUser() ? "LoginViaFacebook"
                    : "LoginViaEmail");

            // registration seems successful, so we can preload profile
            getUserController().jobManager.addJobInBackground(new RefreshUserDetailsJob());
        } else {
            // show "success" view
            getSupportFragmentManager().executePendingTransactions();
            setResult(RESULT_OK);
            trackLoginEvent(AuthController.getInstance().isFacebookUser() ? "LoginViaFacebook"
                    : "LoginViaEmail");
            trackRegistrationAnalytics();
            onReplaceFragment(BidderRegistrationSuccessFragment.newInstance(0), false);
        }
    }

    public void onEventMainThread(UserResetPasswordSuccessEvent event) {
        showMainView();
        Toast.makeText(this, R.string.reset_password_success, Toast.LENGTH_LONG).show();
        // Back then leaves the reset screen, and onBackPressed also restores the unblurred
        // background.
        onBackPressed();
    }

    public void onEventMainThread(UserResetPasswordErrorEvent event) {
        showMainView();
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    public void onEventMainThread(UserChangePasswordSuccessEvent event) {
        showMainView();
        Toast.makeText(this, R.string.change_password_success, Toast.LENGTH_LONG).show();
        onBackPressed();
    }

    public void onEventMainThread(UserChangePasswordErrorEvent event) {
        showMainView();
        // The title passed depends on one tenant feature rule: the change-password string when the
        // rule holds, an empty string otherwise.
        ClientErrorWrapper.showErrorDialog(this,
                TenantBuildRules.getInstance().isFeatureAuth0Login() ? getString(R.string.change_password) : "",
                event.getError());
    }

    @Override
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Screens that show or edit the account stay open when the profile refreshes. From any
        // other fragment, including sign-in and registration, a refresh ends the flow.
        if (f instanceof UserProfileOptionsFragment
                || f instanceof UserAccountInfoFragment
                || f instanceof ChangePasswordDialogFragment) {
            return;
        }
        finishAndReturn();
    }

    public void onEventMainThread(UserRegistrationFailedEvent event) {
        showMainView();
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }


    /**
     * When blurred is true, a processed image file from ProcessedAppImageCache is loaded into the
     * background view, and the current image stays if no file is returned. When false, the
     * bg_login drawable is restored. The flag is stored in both cases so it is kept in the saved
     * state.
     */
    private void setBackgroundBlurred(boolean blurred) {
        ImageView background = (ImageView) findViewById(R.id.imgBackground);
        if (blurred) {

            final File file =
                    ProcessedAppImageCache.getProcessedImageFile(this, 1);
            if (file != null) {
                ImageLoaderWrapper.getImageLoader().displayImage(file, background, false);
            }

        } else {
            background.setImageResource(R.drawable.bg_login);
        }
        this.blurred = blurred;
    }

    @Override
    public final void saveCustomer(String emailAddress, String password, UpdateCustomerRequest dbUpdate) {
        // Reuses a request restored from saved state or left from an earlier pass. Its current
        // shipping address is handed to step two so that screen can show it.
        if (registrationRequest == null) {
            registrationRequest = new UserRegistrationRequest();
        }
        registrationRequest = RegistrationRequestHelper.adaptRegistrationRequest(registrationRequest, dbUpdate);
        registrationRequest.password = password;
        registrationRequest.email_address = emailAddress;

        onReplaceFragment(RegistrationSecondStepFragment.createWithAddress(registrationRequest.shipping_address), true);
    }

    @Override
    public final void saveAddress(String given_name, String family_name, AddressEntry address) {
        // Expects saveCustomer to have run or a request to have been restored, since
        // registrationRequest is created only there.
        registrationRequest.shipping_address = address;

        // The names are replaced only when both are given. Otherwise the values from the first
        // step stay.
        if (given_name != null && family_name != null) {
            registrationRequest.given_name = given_name;
            registrationRequest.family_name = family_name;
        }

        onReplaceFragment(RegistrationThirdStepFragment.createWithAddress(address), true);
    }

    @Override
    public final void saveCard(AddressEntry address, Card card, String ccType) {
        registrationRequest.preferred_payment_method = ccType;
        registrationRequest.billing_address = address;
        registrationRequest.card = card;

        showProgress(R.string.progress_registering);

        // With card-connect, the card is tokenized first and the result goes to
        // AuthCardTokenCallback. Otherwise the completed request is registered at once.
        if (getUserController().isCardConnect(AuthActivity.this)) {
            Utils.generateCardConnectToken(card, new AuthCardTokenCallback(this));
        } else {
            getUserController().registerUser(registrationRequest, "");
        }
    }


    @Override
    public final void finishEditing() {
        finishAndReturn();
    }

    /**
     * Sends an "App"/"UserEvent" analytics event labelled with the login method.
     */
    private static void trackLoginEvent(final String loginFrom) {
        AnalyticsUtils.getInstance().trackEvent("App", "UserEvent",
                loginFrom, null);
    }

    /**
     * Records the registration as facebook or email. A user that is neither kind is not tracked.
     */
    private static void trackRegistrationAnalytics() {
        AuthController authController = AuthController.getInstance();
        if (authController.isFacebookUser()) {
            AnalyticsUtils.getInstance().trackRegistration("facebook");
        } else if (authController.isRegularUser()) {
            AnalyticsUtils.getInstance().trackRegistration("email");
        }
    }

    /**
     * With returnToCaller set, it reports RESULT_OK to the starting activity and finishes.
     * Otherwise it opens home with CLEAR_TOP and finishes as well.
     */
    final void finishAndReturn() {
        if (returnToCaller) {
            setResult(RESULT_OK);
            finish();
        } else {
            final Intent mainIntent = new Intent(AuthActivity.this, HomeActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            finish();
        }
    }

    @Override
    protected boolean isTopLevel() {
        // When started for a result the screen is never top level, so Up acts as Back instead of
        // opening the drawer.
        if (returnToCaller) {
            return false;
        } else
            return super.isTopLevel();
    }

    @Override
    public final void onCardEditRequested(CreditCardEntry creditCard) {
        getUserController();
        // Queues the card update on the application's job manager without showing the progress
        // panel.
        UpdateCreditCardJob job = new UpdateCreditCardJob(creditCard);
        BaseApplication.getAppInstance().getJobManager().addJobInBackground(job);
    }

    @Override
    public final void onCardSelected(CustomerDetailRecord userRecord, String cardId) {
        // The fragment type selects the editor screen: 1 card, 2 personal information and
        // address, 6 identification references, 3 add a card. Only the card editor gets a
        // cardId. The others receive null.
        openUserAccountEditor(userRecord, 1, cardId);
    }

    @Override
    public final void onProfileEditRequested(CustomerDetailRecord userRecord) {
        openUserAccountEditor(userRecord, 6, null);
    }

    @Override
    public final void onShippingAddressEditRequested(CustomerDetailRecord userRecord) {
        openUserAccountEditor(userRecord, 2, null);
    }

    @Override
    public final void onAddCreditCardRequested(CustomerDetailRecord userRecord) {
        openUserAccountEditor(userRecord, 3, null);
    }

    /**
     * Puts the record under "com.fentazo.auctions.ui.UserRecord" next to the "fragmentType" and
     * "cardId" extras and opens the editor.
     */
    private void openUserAccountEditor(CustomerDetailRecord userRecord, int fragmentType,
                                       String cardId) {
        Intent intent = new Intent(this, UserAccountEditActivity.class);
        intent.putExtra("fragmentType", fragmentType);
        intent.putExtra("com.fentazo.auctions.ui.UserRecord", userRecord);
        intent.putExtra("cardId", cardId);
        startActivity(intent);
    }
}
