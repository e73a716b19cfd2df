/*
 * Common base for the app's activities: it colors the status bar from branding, keeps the user
 * profile fresh, and reacts to session and clock events posted on the default EventBus. It reads
 * the shared controllers held by BaseApplication, so the application must already exist when an
 * activity is constructed. While an activity is resumed it is registered on the bus, and its
 * onEventMainThread handlers turn events into UI steps such as logout and re-login or the
 * date-settings dialog. Subclasses hook in through onUserProfileAvailable, onUserProfileError and
 * getToolbar, and fragments ask it to replace, add or show content through the navigation
 * callbacks.
 */
package com.fentazo.auctions.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fentazo.auctions.bidding.AuctionController;
import com.fentazo.auctions.bidding.BidController;
import com.fentazo.auctions.bidding.GcmController;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.event.GetCurrentTimeUtcDismissDialogEvent;
import com.fentazo.auctions.event.GetCurrentTimeUtcShowDialogEvent;
import com.fentazo.auctions.event.SessionErrorEvent;
import com.fentazo.auctions.event.UserProfileRefreshErrorEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.job.GetCurrentTimeUtcJob;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.ui.AuthActivity;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity implements BaseFragment.NavigationRequestListener {

    /**
     * One hour in milliseconds (60 × 60 × 1000); onStart treats a profile older than this as
     * stale.
     */
    private static final int MAX_AGE_OF_USER_PROFILE = 3600000;
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * The single date/time warning dialog of this activity, kept so a new one can replace it and
     * onDestroy can dismiss it.
     */
    private AlertDialog dateAlertDialog;

    /**
     * Captured once at construction; the profile, its refresh and the time-check flag are all
     * reached through this controller.
     */
    private UserController mUserController;

    public BaseActivity() {
        // The application singleton is set in BaseApplication.onCreate, and the platform creates
        // the Application before any activity, so it is available here.
        mUserController = BaseApplication.getAppInstance().getUserController();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Handled items fall through to return true; any other id goes to the superclass so the
        // framework and subclasses can still handle it.
        switch (id) {
            case R.id.menu_rateus:
                try {
                    String appPackageName = getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens this package's store listing through the market scheme; if no
                    // installed app handles that URI, startActivity throws and the dialog below is
                    // shown instead.
                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    new AlertDialog.Builder(this).setTitle(R.string.error_title_unknown).setMessage(R.string.no_google_play).setNeutralButton(R.string.btnOK, null).show();
                }
                break;
            case R.id.menu_help:
                // The help screen is chosen per tenant build; when none is configured the item is
                // still consumed and nothing opens.
                Class helpActivityClass = TenantBuildRules.getInstance().getHelpActivityClass();
                if (helpActivityClass != null) {
                    startActivity(new Intent(this, helpActivityClass));
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        // Without a color manager the status bar keeps its theme color.
        if (colorManager != null) {
            setStatusBarColor(colorManager.getStatusBarColor());
        }
        Log.v("NAW_MANAGEMENT", getClass().getSimpleName() + " was created");

        // Every created activity adds its own listener, so a foreground transition triggers the
        // refresh once per listener added. onDestroy removes it.
        Foreground.get(getApplication()).addListener(mForegroundListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the forced-English locale is reapplied before the screen is
        // shown again.
        configureLanguageSupport();
        // Push registration is attempted only for a registered user; logout unregisters the
        // device.
        if (AuthController.getInstance().isRegistered()) {
            getGcmController().registerDevice();
        }
        // Registering here and unregistering in onPause limits event delivery to the resumed
        // activity, so only the foreground screen reacts to session errors or shows the time
        // dialog.
        EventBus.getDefault().register(this);

        // The application checks a started flag, so calling this on each resume does not start the
        // socket service twice.
        BaseApplication.getAppInstance().startTimedSocketServiceIfNeeded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsUtils.getInstance().activityStarts(this);
        //check that UserProfile is not stale
        if(AuthController.getInstance().isRegistered()) {
            CustomerDetailRecord customerDetails = mUserController.customerDetails;
            Date now = new Date();
            // With no profile the timestamp stays 0, but the null check below already marks it
            // stale. Example: fetched at 10:00:00 and now 11:00:00.001 gives a gap of 3,600,001
            // ms, which exceeds the limit and refreshes; exactly one hour later does not.
            long lastUpdate = customerDetails != null ?
                    customerDetails._timestampOfRequest.getTime() : 0;

            final boolean isStale = customerDetails == null
                    || now.getTime() > (lastUpdate + MAX_AGE_OF_USER_PROFILE);

            if (isStale) {
                LogUtil.LOGI(TAG, "userProfile is stale; refreshing...");
                mUserController.refreshUserDetails();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsUtils.getInstance().activityStops(this);
    }

    @Override
    protected void onDestroy() {
        // Clears pending crouton messages and any open time dialog so neither is left attached to
        // a destroyed activity.
        CroutonWrapper.cleanup(this);
        dismissDeviceTimeAlertDialog();
        // Balances the addListener call in onCreate.
        Foreground.get(getApplication()).removeListener(mForegroundListener);

        super.onDestroy();
    }

    /**
     * Local credentials and user data are cleared first, then any error text is shown, then the
     * user is sent to log in again.
     */
    public void onEventMainThread(SessionErrorEvent errorEvent) {
        logout();

        Throwable error = errorEvent.getError();
        // A null error, or a null or empty message, shows no text.
        String msg = error != null ? error.getMessage() : "";
        if (msg != null && !msg.isEmpty()) {
            CroutonWrapper.showText(this, errorEvent.getError().getMessage());
        }

        // The Auth0 lock screen is used only when that login feature is on and the user is not
        // registered; otherwise AuthActivity opens.
        if (TenantBuildRules.getInstance().isFeatureAuth0Login() && !AuthController.getInstance().isRegistered()) {
            startActivity(BaseApplication.getAppInstance().getAuthLogin().getLock().newIntent(this));
        } else {
            Intent i = new Intent(this, AuthActivity.class);
            startActivity(i);
        }
    }

    protected void logout() {
        // Tokens, local user data and the push registration are all dropped; an override should
        // keep these steps.
        AuthController.getInstance().clearTokens();
        getUserController().clearUserData();
        getGcmController().unregisterDevice();
    }

    /**
     * Profile refresh outcomes arrive from the bus and are forwarded to the overridable hooks
     * below.
     */
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        onUserProfileAvailable(event.customerDetailRecord);
    }

    public void onEventMainThread(UserProfileRefreshErrorEvent event) {
        onUserProfileError(event.error);
    }

    public UserController getUserController() {
        // Reads the controllers from the Application on each call rather than from the
        // constructor-time field; both come from the same BaseApplication.
        return ((BaseApplication)getApplication()).getUserController();
    }

    public BidController getBidController() {
        return ((BaseApplication)getApplication()).getBidController();
    }

    public GcmController getGcmController() {
        return ((BaseApplication)getApplication()).getGcmController();
    }

    public AuctionController getAuctionController() {
        return ((BaseApplication)getApplication()).getAuctionController();
    }

    public Toolbar getToolbar() {
        // Returning null makes setDarkBackArrow do nothing; activities with a toolbar override
        // this.
        return null;
    }

    /**
     * Provides the userProfile record if already downloaded
     * @return {@code CustomerDetailRecord} or {@code null}
     */
    protected CustomerDetailRecord getUserProfile() {
        // Null until a profile has been loaded into the controller.
        return mUserController.customerDetails;
    }

    /**
     * Callback to notify that userProfile is now available to use
     * @param record:      loaded userProfile record
     */
    protected void onUserProfileAvailable(final CustomerDetailRecord record) {
        // do nothing if not overridden
    }

    protected void onUserProfileError(Throwable e) {
        LogUtil.LOGE(TAG, e, "Failed to retrieve User Profile");
    }

    @Override
    public void onReplaceFragment(Fragment fragment, boolean transition) {
        // Both calls target the container with id fragment, so an activity using them needs that
        // view in its layout.
        FragmentUtils.commitFragment(getSupportFragmentManager(), R.id.fragment, fragment, transition);
    }

    @Override
    public void onAddFragment(Fragment fragment, boolean transition) {
        FragmentUtils.addFragment(getSupportFragmentManager(), R.id.fragment, fragment, transition);
    }

    @Override
    public void showDialogFragment(BaseDialogFragment dialogFragment) {
        // All dialog fragments shown this way share the tag "dialogs".
        dialogFragment.show(getSupportFragmentManager(), "dialogs");
    }

    @Override
    public void onStartActivity(Intent intent) {
        startActivity(intent);
    }

    public void setStatusBarColor(int color) {
        //Explicitly set proper color for StatusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
        //sets bg or fg color for status bar text based on icons color setting
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
            boolean usingLightStatusBar = colorManager.isUsingLightStatusBar();
            if (usingLightStatusBar) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    protected void setDarkBackArrow() {
        if (getToolbar() != null) {
            // AppCompat's vector-from-resources support is switched on before the back arrow is
            // loaded and tinted with the branding navigation text color.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
            Drawable drawable = ContextCompat.getDrawable(this, com.auth0.android.lock.R.drawable.abc_ic_ab_back_material);
            // SRC_ATOP keeps the arrow's shape and replaces its color.
            drawable.setColorFilter(colorManager.getNavigationBarTextColor(), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        }
    }

    public void colorizeToolbar() {
        Utils.colorizeToolbar(this);
    }

    public boolean isPremium() {
        return TenantBuildRules.getInstance().hasPremiumLayout();
    }

    protected boolean useDataBinding(ViewGroup container) {
        return false;
    }

    // If feature "MultiLanguage" is enabled, user can choose own preferable language.
    // If not, only English is allowed (to be default).
    public void configureLanguageSupport() {
        if (!TenantBuildRules.getInstance().isSupportingMultiLanguage()) {
            // The configuration is copied so only the locale changes; both the JVM default and the
            // base context's resources switch to English when multi-language is off.
            Configuration config = new Configuration(getBaseContext().getResources().getConfiguration());
            Locale.setDefault(Locale.ENGLISH);
            config.setLocale(Locale.ENGLISH);
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Added in onCreate of each activity; on return to foreground it refreshes the profile for
     * registered users and queues a server UTC time check.
     */
    private Foreground.Listener mForegroundListener = new Foreground.Listener() {
        @Override
        public void onBecameForeground() {
            //refresh userDetails
            if (AuthController.getInstance().isRegistered()) {
                mUserController.refreshUserDetails();
            }
            //refresh time
            UserController userController = mUserController;
            // timeCheckPending lives on the shared controller, so while it is true no further time
            // job is queued, even with several activities listening.
            if (!userController.timeCheckPending) {
                userController.timeCheckPending = true;
                userController.jobManager.addJobInBackground(new GetCurrentTimeUtcJob());
            }
        }

        @Override
        public void onBecameBackground() {
            // no-op
        }
    };

    /**
     * The time job's outcome reaches the UI through these two events: one opens the warning
     * dialog, the other closes it.
     */
    public void onEventMainThread(GetCurrentTimeUtcShowDialogEvent event) {
        showDeviceTimeAlertDialog();
    }

    public void onEventMainThread(GetCurrentTimeUtcDismissDialogEvent event) {
        dismissDeviceTimeAlertDialog();
    }

    public void showDeviceTimeAlertDialog() {
        // Dismissing the previous dialog first keeps at most one warning on screen.
        if (dateAlertDialog != null) {
            dateAlertDialog.dismiss();
        }
        // Not cancelable, so it closes only through the Settings button, which opens the system
        // date settings, or through a dismiss event.
        dateAlertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.dialog_message_date_time_error))
                .setCancelable(false)
                .setPositiveButton(R.string.btnSettings, (d, which) -> {
                    startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                    d.dismiss();
                })
                .show();
    }

    public void dismissDeviceTimeAlertDialog() {
        // Does nothing when no dialog has been shown; the field is kept, so a later call dismisses
        // the same dialog again.
        if (dateAlertDialog != null) {
            dateAlertDialog.dismiss();
        }
    }
}
