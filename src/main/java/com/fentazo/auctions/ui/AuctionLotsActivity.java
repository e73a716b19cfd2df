/*
 * Shows the lots of one auction, passed in the launching intent, and hands layout-specific work
 * such as the pager, the details pane and the menu to a presenter built in initViews. While
 * started, it listens for outbid push broadcasts and, for timed auctions, runs a one-second
 * countdown that relaunches the screen when it ends. Search filters are turned into an auctions
 * API URL for the lot query fragment. Bid, registration and profile results all feed the shared
 * selection fields mLastItemSelected and mLastItemSelectedPos, and refreshSelectedLotBid pushes
 * the updated lot back into the presenter.
 */
package com.fentazo.auctions.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.ClassicAuctionInfoFragment;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.PlaceBidFragment;
import com.fentazo.auctions.adapter.LotQueryPagerAdapter;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.databinding.ActivityLotsBinding;
import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.event.BidSubmitErrorEvent;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.BooleanQueryValue;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.api.live.LiveAuctionService;
import com.fentazo.auctions.svc.api.live.LiveSales;
import com.fentazo.auctions.svc.err.AuctionRegistrationRequiredException;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.PushNotification;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;
import com.fentazo.auctions.ui.widget.EmptyResultsInfo;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuctionLotsActivityBasePresenter;
import com.fentazo.auctions.util.AuctionLotsActivityPhonePresenter;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.SearchFilterParameters;
import com.fentazo.auctions.util.ShareUtils;
import com.fentazo.auctions.util.TenantBuildRules;

public class AuctionLotsActivity extends CatalogBaseActivity implements View.OnClickListener,
        ClassicAuctionInfoFragment.AuctionInfoListener, PlaceBidFragment.PlaceBidListener {

    public static final String TAG = "AuctionLotsActivity";
    /**
     * Last filters passed to onSearchFiltersApplied; null until filters are first applied, and
     * refreshMenuItems hands this value to the presenter as it is.
     */
    private SearchFilterParameters searchFilters;

    /**
     * Set in initViews. Several methods, including getLotQueryFragment, refreshMenuItems and the
     * bid response handler, call it without a null check, so they rely on initViews having run.
     */
    protected AuctionLotsActivityBasePresenter presenter;
    /**
     * -1 when there is no saved state, otherwise the value restored from ARG_MODE; the countdown's
     * onFinish forwards it to the relaunched screen.
     */
    public int mode; //last saved active fragment mode (list / grid)
    private Menu optionsMenu;
    /**
     * Holds the amount from onMessage until the matching BidSubmitResponseEvent writes it into the
     * selected lot.
     */
    private String bidAmount;
    /**
     * At most one countdown runs: startTimeLeftTimer cancels any previous one before creating
     * another, and onStop cancels it.
     */
    private CountDownTimer timeLeftTimer;

    /**
     * Registered in onStart with priority 100 and unregistered in onStop, so it only reacts while
     * the screen is started. Only outbid notifications are handled; other event types are left for
     * the next receivers.
     */
    private BroadcastReceiver outbidReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            PushNotification pushNotification = intent.getParcelableExtra(PushNotification
                    .ARG_NOTIFICATION);
            // Matches the event type without regard to case or surrounding whitespace.
            if (pushNotification.getEventType()
                    .trim()
                    .compareToIgnoreCase(PushNotification
                            .MSG_OUTBID_NOTIFICATION) == 0) {
                getLotQueryFragment().reloadItemIfVisible(pushNotification.getAffectedRowId());
                // Stops the ordered broadcast here, so lower-priority receivers never see an
                // outbid notification this screen has already handled.
                abortBroadcast();
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_lots;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setMenuDrawerEnabled(false);

        // The presenter is created inside initViews, so presenter-dependent steps must run after
        // it.
        initViews(savedInstanceState);
        if (presenter != null) {
            presenter.hideShareActionBarIfNeeded();
            showJumpToLotOverlayIfNeeded();
        }
    }

    /**
     * Reads the auction, sets the title, builds the presenter, restores the list/grid mode and
     * configures the share bar. Each view is looked up and skipped when absent, so layouts without
     * some share controls still work.
     */
    public void initViews(Bundle savedInstanceState) {
        // check for data in the intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAuction = extras.getParcelable(ARG_AUCTION);
            if (mAuction != null) {
                // The title format gets the lot count. For example, a count of 42 fills that
                // number into the activity_lots_title string.
                String title = String.format(getString(R.string.activity_lots_title),
                        mAuction.getLotCount());
                setTitle(BrandingController.transformToHybridText(title));
            }
        }

        // Built with whatever mAuction holds. If the intent carries no auction, that is the value
        // the base class left.
        presenter = AuctionLotsActivityPhonePresenter.instantiate(this, mAuction);

        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt(LotQueryFragment.ARG_MODE, -1);
        }
        else {
            mode = -1;
        }

        View btnShareViaFacebook = findViewById(R.id.btnShareViaFacebook);
        // Facebook sharing is hidden for users who did not sign in through Facebook. Its separator
        // is looked up by resource name, so a layout without it gives null and is skipped.
        if (btnShareViaFacebook != null && !AuthController.getInstance()
                .isFacebookUser()) {
            btnShareViaFacebook.setVisibility(View.GONE);
            View viewFacebookSep = findViewById(getResources().getIdentifier("facebookSeparator",
                    "id",
                    getPackageName()));
            if (viewFacebookSep != null) {
                viewFacebookSep.setVisibility(View.GONE);
            }
        }

        // The share label is always hidden, and the top separator is always shown when the layout
        // has it.
        View lblShare = findViewById(R.id.lblShare);
        if (lblShare != null) {
            lblShare.setVisibility(View.GONE);
        }

        View sepShareActionsTop = findViewById(getResources().getIdentifier("sepShareActionsTop",
                "id",
                getPackageName()));
        if (sepShareActionsTop != null) {
            sepShareActionsTop.setVisibility(View.VISIBLE);
        }

        // hook up share buttons
        View v = findViewById(R.id.btnShare);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.btnShareViaEmail);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.btnShareViaFacebook);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.btnShareViaGooglePlus);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.btnShareViaTwitter);
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    /**
     * Runs only for timed or timed-then-live auctions and picks the remaining time that matches
     * the auction type. It ticks once per 1000 ms, so 90,000 ms left gives about 90 ticks before
     * onFinish.
     */
    private void startTimeLeftTimer() {
        if (mAuction != null && (mAuction.isTimedAuction() || mAuction.isTimedThenLiveAuction())) {
            long timeLeft;
            if (mAuction.isTimedAuction()) {
                timeLeft = mAuction.getTimeLeftInMillis();
            }
            else {
                timeLeft = mAuction.getTimeLeftInMillisForTimeThenLiveAuction();
            }

            // Replacing the timer without cancelling would leave two countdowns updating the text
            // and both relaunching the screen.
            if (timeLeftTimer != null) {
                timeLeftTimer.cancel();
            }
            presenter.showTimeLeftView();
            timeLeftTimer = new CountDownTimer(timeLeft, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    boolean updateUI;
                    // The auction model updates its own countdown state. The view text changes
                    // only when the update reports that something visible changed.
                    if (mAuction.isTimedAuction()) {
                        updateUI = mAuction.updateTimeLeft(millisUntilFinished);
                    }
                    else {
                        updateUI = mAuction.updateTimeLeftForTimedThenLiveAuction(
                                millisUntilFinished);
                    }

                    if (updateUI && presenter != null) {
                        // Both auction types use the registration time-left string.
                        presenter.setTimerText(mAuction.getTimeLeftForRegistrationString());
                    }
                }

                // Always starts AuctionLotsActivity with the same auction and the current mode,
                // then finishes this instance, so the screen reloads for the auction's next phase.
                @Override
                public void onFinish() {
                    // we've reached the start time.  Refresh this page to continue.
                    Intent refreshIntent =
                            new Intent(getApplicationContext(), AuctionLotsActivity.class);
                    refreshIntent.putExtra(ARG_AUCTION, mAuction);
                    refreshIntent.putExtra(LotQueryFragment.ARG_MODE, mode);
                    startActivity(refreshIntent);
                    finish();
                }
            }.start();

            // The view was shown before starting; it stays visible only while the auction is
            // started, not closed and not live, and is hidden otherwise.
            if ((mAuction.isStarted() && !mAuction.isAuctionClosed()) && !mAuction.isStartedLive()
                    && presenter != null) {
                presenter.showTimeLeftView();
            }
            else if (presenter != null) {
                presenter.hideTimeLeftView();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (presenter != null) {
            // The mode saved here is the fragment's current one, which initViews reads back on
            // recreation.
            savedInstanceState.putBoolean("com.fentazo.auctions.isFragmentDetailsVisible",
                    presenter.isDetailsFragmentVisible());
            savedInstanceState.putInt(LotQueryFragment.ARG_MODE, getLotQueryFragment().getMode());
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Paired with onStop. The receiver and the timer are set up on every start, and the timer
     * restarts from the auction's current remaining time.
     */
    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter(PushNotification.class.getName());
        filter.setPriority(100);
        registerReceiver(outbidReceiver, filter);

        trackCurrentScreen();
        startTimeLeftTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unregistering matches the registration in onStart; cancelling stops ticks and a relaunch
        // while the screen is not visible.
        unregisterReceiver(outbidReceiver);
        if (timeLeftTimer != null) {
            timeLeftTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Refreshes the user's details and re-hooks presenter fragments each time the screen returns.
     * It then reapplies the selected lot's bid from the cached registration data.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserController().refreshUserDetails();

        if (presenter != null) {
            presenter.initHeaderFragmentManager();
            presenter.reattachDetailsFragment();
        }

        refreshSelectedLotBid();
    }

    /**
     * Each share button passes its own fixed integer, plus the auction, to ShareUtils.launchShare,
     * then logs the matching analytics label. The live-now badge starts joining, and any other
     * view goes to the base class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShare:
                ShareUtils.launchShare(getResources(),
                        this,
                        0,
                        mAuction,
                        null);

                AnalyticsUtils.getInstance()
                        .trackEvent("UI",
                                "ShareClick",
                                "ShareViaGeneric",
                                null);
                break;
            case R.id.btnShareViaEmail:
                ShareUtils.launchShare(getResources(),
                        this,
                        1,
                        mAuction,
                        null);

                AnalyticsUtils.getInstance()
                        .trackEvent("UI",
                                "ShareClick",
                                "ShareViaEmail",
                                null);
                break;
            case R.id.btnShareViaFacebook:
                ShareUtils.launchShare(getResources(),
                        this,
                        4,
                        mAuction,
                        null);

                AnalyticsUtils.getInstance()
                        .trackEvent("UI",
                                "ShareClick",
                                "ShareViaFacebook",
                                null);
                break;
            case R.id.btnShareViaGooglePlus:
                ShareUtils.launchShare(getResources(),
                        this,
                        3,
                        mAuction,
                        null);

                AnalyticsUtils.getInstance()
                        .trackEvent("UI",
                                "ShareClick",
                                "ShareViaGooglePlus",
                                null);
                break;
            case R.id.btnShareViaTwitter:
                ShareUtils.launchShare(getResources(),
                        this,
                        2,
                        mAuction,
                        null);

                AnalyticsUtils.getInstance()
                        .trackEvent("UI",
                                "ShareClick",
                                "ShareViaTwitter",
                                null);
                break;
            case R.id.live_now_clickable_badge:
                joinNow();
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * Inflates the lots layout directly into root, attaching it, and binds the branding color and
     * icon managers. Always returns true after inflating.
     */
    @Override
    protected boolean useDataBinding(ViewGroup root) {
        ActivityLotsBinding binding =
                DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_lots, root, true);
        binding.setColorManager(BaseApplication.getAppInstance()
                .getBrandingController()
                .getColorManager());
        binding.setIconManager(BaseApplication.getAppInstance()
                .getBrandingController()
                .getIconManager());

        return true;
    }

    /**
     * RESULT_OK with 1222 either refreshes the whole list, when lot details are swipeable, or
     * takes the returned lot and refreshes its bid. RESULT_OK with 122 selects the returned lot,
     * 100 reloads user details, and 111 refreshes the list. Anything else, including non-OK
     * results, goes to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1222 && resultCode
                == RESULT_OK) {
            if (TenantBuildRules.getInstance().isFeatureLotDetailsSwipeable()) {
                LotQueryFragment lotQueryFragment = null;
                // A CatalogResultsActivity keeps its lot fragments in a pager adapter; its current
                // page is refreshed, with a fallback to the default lookup when there is no
                // adapter.
                if (this instanceof CatalogResultsActivity) {
                    LotQueryPagerAdapter pagerAdapter = ((CatalogResultsActivity) this).pagerAdapter;
                    if (pagerAdapter != null) {
                        lotQueryFragment = pagerAdapter.currentFragment;
                    }
                    else {
                        lotQueryFragment = getLotQueryFragment();
                    }
                }
                else {
                    lotQueryFragment = getLotQueryFragment();
                }
                if (lotQueryFragment != null) {
                    // Clears the selected position so refreshSelectedLotBid does nothing until a
                    // lot is chosen again.
                    mLastItemSelectedPos = -1;
                    lotQueryFragment.refresh();
                }
            }
            else {
                AuctionLotSummaryEntry entry =
                        data.getParcelableExtra(LotItemReviewFragment.AUCTION_LOT_SUMMARY_ENTRY_KEY);

                // Keeps the previous selection when the result carries no entry, then reapplies
                // its bid.
                if (entry != null) {
                    mLastItemSelected = entry;
                }
                refreshSelectedLotBid();
            }
        }
        else if (resultCode == RESULT_OK && (
                requestCode == 122
                        || requestCode == 1222)) {
            AuctionLotSummaryEntry lotItem =
                    data.getParcelableExtra(BasePlaceBidActivity.EXTRA_LOT_SUMMARY);
            // setSelectedLot stores the lot and refreshes its bid in one step.
            setSelectedLot(lotItem);
        }
        else if (resultCode == RESULT_OK
                && requestCode == 100) {

            // 100 is the request code startRegistration uses for BidderRegistrationActivity;
            // reloading user details picks up the new registration.
            getUserController().refreshUserDetails();
        }
        else if (resultCode == RESULT_OK
                && requestCode == 111) {
            LotQueryFragment lotQueryFragment = getLotQueryFragment();
            if (lotQueryFragment != null) {
                lotQueryFragment.refresh();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends the last applied filters, which may be null, so the presenter can update the menu
     * items.
     */
    public final void refreshMenuItems() {
        presenter.updateMenuItems(searchFilters);
    }

    /**
     * Without a presenter the lots screen is logged. Without a pager nothing is logged. Page 0
     * logs the details screen, page 1 the lots screen, and other pages log nothing.
     */
    public void trackCurrentScreen() {
        if (presenter == null) {
            AnalyticsUtils.getInstance().trackView("AuctionLotsScreen");
            return;
        }
        ViewPager pager = presenter.getViewPager();

        if (pager == null) {
            return;
        }

        switch (pager.getCurrentItem()) {
            case 0:
                AnalyticsUtils.getInstance().trackView("AuctionDetailsScreen");
                break;
            case 1:
                AnalyticsUtils.getInstance().trackView("AuctionLotsScreen");
                break;
        }
    }

    @Override
    public final void showLotsTab() {
        if (presenter != null && presenter.getViewPager() != null) {
            // Page 1 is the lots page in the page-to-screen mapping of trackCurrentScreen; true
            // animates the scroll.
            presenter.getViewPager().setCurrentItem(1, true);
        }
    }

    @Override
    public final void joinNow() {
        // The progress shown here is hidden again by the join response and join error handlers.
        joinNowIfPossible();
        showJoinProgress(true);
    }

    @Override
    protected void userLoggedIn() {
        getLotQueryFragment().refresh();
    }

    @Override
    public final void onEventMainThread(LiveSales.JoinRoomResponseEvent event) {
        super.onEventMainThread(event);
        showJoinProgress(false);
    }

    /**
     * With a registration for this auction, a declined one gets its own dialog. A "timeout" error
     * message gets a dialog whose OK does nothing, and other errors show a crouton. Without a
     * registration, unified-registration tenants see the error, and others are sent into
     * registration.
     */
    @Override
    public final void onEventMainThread(LiveSales.JoinRoomErrorEvent event) {
        super.onEventMainThread(event);

        showJoinProgress(false);
        UserController userController = getUserController();

        if (userController.hasRegistration(mAuction.getId())) {
            RegistrationEntry entry = userController.findRegistration(mAuction.getId());
            RegistrationEntry.PendingRegistrationState state = entry.getPendingRegistrationState();
            switch (state) {
                case DECLINED:
                    showDeclinedRegistrationDialog();
                    break;
                default:
                    // Comparing from the literal side means a null message falls through to the
                    // crouton.
                    if ("timeout".equals(event.error.getLocalizedMessage())) {
                        new AlertDialog.Builder(this).setTitle(R.string.error_title_unknown)
                                .setMessage(R.string.bidding_room_timeout_connection_error_text)
                                .setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    }
                    else {
                        ClientErrorWrapper.showErrorCrouton(this, event.error);
                    }
                    break;
            }
        }
        else {
            if (TenantBuildRules.getInstance().useUnifiedRegistration()) {
                ClientErrorWrapper.showErrorCrouton(this, event.error);
            }
            else {
                startRegistration();
            }
        }
    }

    /**
     * Swaps the live-now badge for a spinner, or back. The clickable badge is toggled only when
     * the tenant's join-now badge feature is off. All three views must exist in the layout.
     */
    private void showJoinProgress(boolean showProgress) {
        if (showProgress) {
            findViewById(R.id.layoutLiveNowBadge).setVisibility(View.GONE);
            if (!TenantBuildRules.getInstance().isJoinLiveAuctionNowBadgeEnabled()) {
                findViewById(R.id.live_now_clickable_badge).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.progressBarLiveNowBadge).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.layoutLiveNowBadge).setVisibility(View.VISIBLE);
            if (!TenantBuildRules.getInstance().isJoinLiveAuctionNowBadgeEnabled()) {
                findViewById(R.id.live_now_clickable_badge).setVisibility(View.GONE);
            }
            findViewById(R.id.progressBarLiveNowBadge).setVisibility(View.GONE);
        }
    }

    /**
     * Needs a logged-in user, otherwise it shows the login dialog. A tenant registration URL opens
     * in a browser, formatted with that URL and the auction id. Without one,
     * BidderRegistrationActivity starts with request code 100, which onActivityResult answers by
     * reloading user details.
     */
    @Override
    public final void startRegistration() {
        if (AuthController.getInstance().isRegistered()) {
            String regUrl = TenantBuildRules.getInstance().getFeatureAuctionRegistrationUrl();

            if (!TextUtils.isEmpty(regUrl)) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                String registrationUrl = String.format(getString(R.string.registration_url),
                        regUrl,
                        mAuction.getId());
                i.setData(Uri.parse(registrationUrl));
                startActivity(i);
            }
            else {

                Intent intent = new Intent(this, BidderRegistrationActivity.class);
                intent.putExtra(LiveAuctionService.EXTRA_AUCTION, mAuction);
                intent.putExtra("registrationType", 1);
                startActivityForResult(intent,
                        100);
            }

            AnalyticsUtils.getInstance()
                    .trackEvent("App",
                            "ItemDetails",
                            "RegisterToBid",
                            null);
        }
        else {
            showLoginRequiredDialog();
        }
    }

    /**
     * Logged-in users go to the base watch handling. Others get a dialog whose login button opens
     * AuthActivity, which returns to this screen when done.
     */
    @Override
    public void onWatchLotItemClick(int favorite, final AuctionLotSummaryEntry selected) {
        if (AuthController.getInstance().isRegistered()) {
            super.onWatchLotItemClick(favorite, selected);
        }
        else {
            new AlertDialog.Builder(this).setTitle(R.string.error_title_unknown)
                    .setMessage(R.string.dialog_login_required_to_watch)
                    .setPositiveButton(R.string.btnLogin, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(AuctionLotsActivity.this, AuthActivity.class);
                            i.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
                            startActivityForResult(i, AuthActivity.REQUEST_REG_LOGIN_WATCHED_ITEMS);
                        }
                    })
                    .setNeutralButton(R.string.btnCancel, null)
                    .show();
        }
    }

    @Override
    public final void dialPhone() {
        // ACTION_DIAL opens the dialer with the tenant's number filled in; it does not place the
        // call.
        Intent dialer = new Intent(Intent.ACTION_DIAL);
        String uri = "tel:" + TenantBuildRules.getInstance().getContactPhoneNumber();
        dialer.setData(Uri.parse(uri));
        startActivity(dialer);
    }

    @Override
    public final void openTermsAndConditions() {
        // Opens the terms page in the in-app web view as a non-top-level page with the menu drawer
        // off.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(WebViewActivity.ARG_PAGE, "terms-and-conditions-root");
        intent.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);
        intent.putExtra(WebViewActivity.ARG_MENU_DRAWER_ENABLED, false);
        intent.putExtra(WebViewActivity.ARG_MENU_DRAWER_OPTION,
                MenuDrawerActivity.MenuDrawerOption.UPCOMING_AUCTIONS.getValue());
        startActivity(intent);
    }

    @Override
    public final void emailContact() {
        Intent email = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email, and the tenant
        // address is prefilled as the only recipient.
        email.setType("message/rfc822");
        String emailAddress = TenantBuildRules.getInstance().getContactEmailAddress();
        email.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });

        startActivity(Intent.createChooser(email, getString(R.string.send_email_title)));
    }

    @Override
    protected boolean isMultiPane() {
        // Read from a boolean resource, so the value follows the resource qualifiers for the
        // current configuration.
        return this.getResources().getBoolean(R.bool.auction_lots_details_multi_pane);
    }

    @Override
    protected boolean isDetailsPaneVisible() {
        return presenter != null && presenter.isDetailsPaneVisible();
    }

    @Override
    protected void showDetailsPane() {
        if (presenter != null) {
            presenter.showDetailsPane();
        }
    }

    @Override
    protected void hideDetailsPane() {
        if (presenter != null) {
            presenter.hideDetailsPane();
        }
    }

    @Override
    protected boolean createCatalogOptionsMenu(Menu menu) {
        if (presenter != null) {
            presenter.createCatalogOptionsMenu(menu);
        }
        // Kept so the jump-to-lot item can find and expand the search item later.
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Always true, so the menu is shown as created, with no per-display changes.
        return true;
    }

    /**
     * Jump-to-lot only expands the search action view and consumes the event. Refresh reloads the
     * lot list and the auction details, logs it, and still lets the base class see the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_jump_to_lot) {
            if (optionsMenu != null) {
                MenuItem menuSearch = optionsMenu.findItem(R.id.menu_search);
                if (menuSearch != null) {
                    menuSearch.expandActionView();
                }
            }
            return true;
        }
        else if (id == R.id.menu_refresh) {
            getLotQueryFragment().refresh();
            presenter.refreshClassicAuctionDetailsFragment();
            AnalyticsUtils.getInstance()
                    .trackEvent("UI",
                            "ActionBar",
                            "Refresh",
                            null);
        }

        // See whether we need to handle this in the super since it isn't something this activity
        // is interested in.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected LotQueryFragment getLotQueryFragment() {
        // Prefers the fragment held by the presenter's adapter, and uses the base lookup when
        // there is no adapter or it has no fragment yet.
        if (presenter.getAdapter() != null) {
            LotQueryFragment fragment = presenter.getAdapter().getLotQueryFragment();
            if (fragment != null) {
                return fragment;
            }
        }

        return super.getLotQueryFragment();
    }

    /**
     * Builds the lot query URL from the filters. List view sets mode 0, otherwise 4. View type 2
     * limits results to watched lots. View type 1 needs a registration or unified registration: it
     * switches to the auction lots URL with all lots ordered by bid group; without either, it
     * shows a register dialog, empties the list and returns without setting a URL.
     */
    @Override
    protected void onSearchFiltersApplied(SearchFilterParameters searchAttrs) {
        searchFilters = searchAttrs;
        LotQueryFragment fragment = getLotQueryFragment();

        if (searchAttrs.isViewModeList()) {
            fragment.setMode(0);
        }
        else {
            fragment.setMode(4);
        }

        String baseUrl = mAuction.getLotUrl();
        AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(baseUrl);

        switch (searchAttrs.getViewType()) {
            case 2: {
                builder.setWatched(BooleanQueryValue.ALWAYS_TRUE);
                break;
            }
            case 1: {
                UserController controller = ((BaseApplication) getApplication())
                        .getUserController();
                RegistrationEntry entry =
                        controller.findRegistration(mAuction.getId());

                // Any other view type keeps the auction's lot URL.
                if (entry != null || TenantBuildRules.getInstance().useUnifiedRegistration()) {
                    baseUrl = AuctionsApiURLs.getAuctionLotsUrl(mAuction.getId());

                    builder = new AuctionsApiUrlParamBuilder(baseUrl);

                    builder.setAllLots()
                            .orderBy(OrderByField.BID_GROUP, OrderValue.ASC)
                            .setFieldset(getFieldsets());
                }
                else {
                    new AlertDialog.Builder(this).setTitle(R.string.error_title_unknown)
                            .setMessage(getString(R.string.dialog_not_registered))
                            .setPositiveButton(R.string.btn_register_to_bid,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            onRegisterClick();
                                        }
                                    })
                            .setNeutralButton(R.string.btnClose, null)
                            .show();

                    // The icon choice follows the blank-background build rule for empty screens.
                    int iconResInt = DefaultBuildRules.getInstance()
                            .isBlankBackgroundForEmptyScreenEnabled()
                            ? R.drawable.ico_nodata_bids : R.drawable.ico_nodata_bids_grey;

                    fragment.setEmptyResultsInfo(new EmptyResultsInfo(R.string.empty_no_placed_bids,
                            R.string.empty_no_placed_bids_more,
                            iconResInt));
                    fragment.clearAllItems();
                    return;
                }
                break;
            }
        }

        builder.setCategories(searchAttrs.getCategories());

        // Each known sort position adds one ordering. For example, 3 sorts by high estimate
        // descending, 8 and 9 sort by current bid ascending and descending, and any other position
        // adds no explicit ordering.
        int sortByPos = searchAttrs.getSortBy();
        if (sortByPos == 0) {
            builder.orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);
        }
        else if (sortByPos == 1) {
            builder.orderBy(OrderByField.ARTIST_NAME, OrderValue.ASC);
        }
        else if (sortByPos == 2) {
            builder.orderBy(OrderByField.ESTIMATE_LOW, OrderValue.ASC);
        }
        else if (sortByPos == 3) {
            builder.orderBy(OrderByField.ESTIMATE_HIGH, OrderValue.DESC);
        }
        else if (sortByPos == 4) {
            builder.orderBy(OrderByField.TIME_LEFT_ACTIVE, OrderValue.ASC);
        }
        else if (sortByPos == 5) {
            builder.orderBy(OrderByField.VINTAGE, OrderValue.ASC);
        }
        else if (sortByPos == 6) {
            builder.orderBy(OrderByField.VINTAGE, OrderValue.DESC);
        }
        else if (sortByPos == 7) {
            builder.orderBy(OrderByField.CREATED, OrderValue.DESC);
        }
        else if (sortByPos == 9) {
            builder.orderBy(OrderByField.CURRENT_BID, OrderValue.DESC);
        }
        else if (sortByPos == 8) {
            builder.orderBy(OrderByField.CURRENT_BID, OrderValue.ASC);
        }

        // An empty bottle type list is treated like null and adds no size filter.
        if (searchAttrs.getBottleType() != null && !searchAttrs.getBottleType().isEmpty()) {
            builder.setBottleSize(searchAttrs.getBottleType());
        }

        if (searchAttrs.isIncludeMixedLots()) {
            builder.setMixedLots();
        }

        if (searchAttrs.isCardboardOnlyLots()) {
            builder.setPackageType();
        }

        if (searchAttrs.getMaxVintageYear() != null) {
            builder.setVintageRangeHigh(searchAttrs.getMaxVintageYear());
        }

        if (searchAttrs.isSingleBottleLots()) {
            builder.setSingleBottleLots();
        }

        if (searchAttrs.getMinVintageYear() != null) {
            builder.setVintageRangeLow(searchAttrs.getMinVintageYear());
        }

        if (searchAttrs.isWinesWithNoVintage()) {
            // This is needed to support no vintage wines
            builder.setVintageYearHigh("null");
            builder.setVintageYearLow("null");
        }

        // The last argument is true only when the filters differ from their defaults.
        fragment.setBaseUrl(builder.build(), "", !searchAttrs.hasDefaultValues());
    }

    /**
     * Used by the not-registered dialog's button.
     */
    final void onRegisterClick() {
        startRegistration();
    }

    @Override
    protected void onSearchViewQueryTextChange(boolean newFocus, String query) {
        // These search callbacks do nothing until the presenter exists.
        if (presenter != null) {
            presenter.onSearchViewQueryTextChange(newFocus, query);
        }
    }

    @Override
    protected void onSearchClick() {
        if (presenter != null) {
            presenter.onSearchClick();
        }
    }

    @Override
    protected void onSearchViewClose() {
        if (presenter != null) {
            presenter.onSearchViewClose();
        }
    }

    @Override
    protected void navigateUp() {
        // Up behaves like back and returns to the previous screen.
        onBackPressed();
    }

    /**
     * The selection is recorded before the feature check, so bid refreshes track the tapped lot
     * even when lot review is off. The base class handles the tap only when the presenter does not
     * take it.
     */
    @Override
    public void onLotItemClick(int position, AuctionLotSummaryEntry selected) {
        mLastItemSelected = selected;
        mLastItemSelectedPos = position;

        if (!TenantBuildRules.getInstance().isLotItemReviewEnabled()) {
            return;
        }

        if (selected != null && presenter != null) {
            if (!presenter.onItemSelected(selected)) {
                super.onLotItemClick(position, selected);
            }
        }
    }

    @Override
    public final void onCancel() {
    }

    /**
     * Auth0 tenants with no logged-in user get the login screen, without waiting for a result.
     * Otherwise AuthActivity starts with request code 123, which onActivityResult hands to the
     * base class.
     */
    @Override
    public final void onSubmit() {
        if (TenantBuildRules.getInstance().isFeatureAuth0Login() && !AuthController.getInstance()
                .isRegistered()) {
            Intent i = BaseApplication.getAppInstance()
                    .getAuthLogin()
                    .getLock()
                    .newIntent(this);
            startActivity(i);
        }
        else {
            Intent i = new Intent(this, AuthActivity.class);
            i.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
            startActivityForResult(i, 123);
        }
    }

    @Override
    public final void onDismiss() {
    }

    @Override
    public final void onTitle(String title) {
    }

    /**
     * The message is used as the bid amount. It is kept for the response handler, then the bid is
     * submitted.
     */
    @Override
    public final void onMessage(String strMessage) {
        this.bidAmount = strMessage;
        submitBid(strMessage, null);
    }

    @Override
    public final void onLotSummaryUpdated(AuctionLotSummaryEntry entry, boolean isReversion) {

    }

    /**
     * Writes the timed bid (when present), the bid entry and the submitted amount into the
     * selected lot, then redraws it at its position. mLastItemSelected must be set.
     */
    public void onEventMainThread(BidSubmitResponseEvent event) {
        BidEntry bidEntry = event.bidEntry;
        TimedAuctionBidEntry timedAuctionBidEntry = event.timedAuctionBidEntry;

        if (timedAuctionBidEntry != null) {
            mLastItemSelected.setTimedAuctionBid(timedAuctionBidEntry);
        }
        mLastItemSelected.setBidEntry(bidEntry);
        mLastItemSelected.setBidValue(bidAmount);

        presenter.updateItem(mLastItemSelectedPos, mLastItemSelected);
    }

    /**
     * A registration-required error shows the tenant's own message when one is configured; every
     * other error, or a missing message, shows the original error.
     */
    public void onEventMainThread(BidSubmitErrorEvent event) {
        if (event.getError() instanceof AuctionRegistrationRequiredException) {
            String message =
                    TenantBuildRules.getInstance().errorMessageAuctionRegistrationRequired();
            if (!TextUtils.isEmpty(message)) {
                ClientErrorWrapper.showErrorCrouton(this, new Throwable(message));
            }
            else {
                ClientErrorWrapper.showErrorCrouton(this, event.getError());
            }
        }
        else {
            ClientErrorWrapper.showErrorCrouton(this, event.getError());
        }
    }

    /**
     * Replaces the selection and reapplies its bid from the current registration data.
     */
    private void setSelectedLot(AuctionLotSummaryEntry lotItem) {
        mLastItemSelected = lotItem;
        refreshSelectedLotBid();
    }

    /**
     * Reattaches the details fragment, then reapplies the current lot so its bid comes from the
     * refreshed registrations, before the base class handles the event.
     */
    @Override
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        if (presenter != null) {
            presenter.reattachDetailsFragment();
        }
        setSelectedLot(mLastItemSelected);
        super.onEventMainThread(event);
    }

    /**
     * Takes the fresh auction and restarts the countdown, which cancels the old one first.
     */
    public void onEventMainThread(AuctionResponseEvent event) {
        mAuction = event.auction;
        startTimeLeftTimer();
    }


    public void onEventMainThread(LotQueryResponseEvent response) {
        response.pageInfo.getPageStartOffset();
    }


    /**
     * Replaces the selected lot with the full details but keeps the previous entry's detail URL.
     * mLastItemSelected must be set when the response arrives.
     */
    public void onEventMainThread(LotDetailsResponseEvent response) {
        String detailUrl = mLastItemSelected.getDetailUrl();
        mLastItemSelected = response.lotEntry;
        mLastItemSelected.setDetailUrl(detailUrl);
        refreshSelectedLotBid();
    }

    /**
     * Runs only when a position is selected and customer details are loaded. It uses the screen's
     * auction, or the lot's own when mAuction is null. Registration bids are scanned in order and
     * the last bid matching the lot id wins, so bids for lots A, B, A leave the second A. The lot
     * is redrawn even when nothing matched.
     */
    private void refreshSelectedLotBid() {
        if (mLastItemSelectedPos >= 0) {
            UserController controller = BaseApplication.getAppInstance().getUserController();

            if (controller.customerDetails == null) {
                return;
            }

            AuctionSummaryEntry auction = mAuction == null ? mLastItemSelected.getAuction() :
                    mAuction;

            RegistrationEntry registration = controller.findRegistration(auction.getId());
            if (registration != null) {
                for (BidEntry bid : registration.getBids()) {
                    if (bid.getLotId().equals(mLastItemSelected.getId())) {
                        mLastItemSelected.setBidEntry(bid);
                    }
                }
            }

            if (presenter != null) {
                presenter.updateItem(mLastItemSelectedPos, mLastItemSelected);
            }
        }
    }
}
