/*
 * Wraps each subclass screen in a side navigation drawer. onCreate picks the default or premium
 * layout from tenant build rules and binds branding colours and icons. It then wires the toolbar
 * and drawer toggle, shows or hides each drawer entry by feature flags, and inflates the subclass
 * content into the root container. A tap on an entry goes through onClick, which closes the
 * drawer, ignores the entry already marked active, and launches the target after a 300 ms delay,
 * finishing this activity unless it is the home screen. Screens that need a registered user first
 * show a login dialog, whose request code onActivityResult matches to open that screen once login
 * returns OK.
 */
package com.fentazo.auctions.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.AuctionListFragment2;
import com.fentazo.auctions.automation.BrandedString;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.IconManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.databinding.ActivityMenudrawerDefaultBinding;
import com.fentazo.auctions.databinding.ActivityMenudrawerPremiumBinding;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.ui.BrowseActivity;
import com.fentazo.auctions.ui.CalendarActivity;
import com.fentazo.auctions.ui.FlashAuctionsActivity;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.ui.PastAuctionsActivity;
import com.fentazo.auctions.ui.SchedulePickupActivity;
import com.fentazo.auctions.ui.SellProcessActivity;
import com.fentazo.auctions.ui.UserBidsAuctionsActivity;
import com.fentazo.auctions.ui.WatchedArtistsActivity;
import com.fentazo.auctions.ui.WatchedLotsActivity;
import com.fentazo.auctions.ui.WebViewActivity;
import com.fentazo.auctions.ui.widget.MenuItemView;

/**
 * Subclasses must supply getContentView and may override getSelectedMenuDrawerOption,
 * isHomeActivity, isAuthActivity and the drawer hooks to pick the active entry and change
 * navigation behaviour.
 */
public abstract class MenuDrawerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The request codes are distinct so onActivityResult can tell which screen to open after
     * login. Keep new codes distinct from these.
     */
    public static final int WATCHED_LOTS_ACTIVITY_REQUEST = 1254;
    public static final int WATCHED_ARTISTS_ACTIVITY_REQUEST = 8527;
    public static final int USER_BIDS_ACTIVITY_REQUEST = 1459;
    public static final int USER_PAST_BIDS_ACTIVITY_REQUEST = 7412;
    /**
     * Used only inside this class for the schedule-pickup login round trip, unlike the public
     * codes above, which subclasses can also see.
     */
    private static final int SCHEDULE_PICKUP_ACTIVITY_REQUEST = 3698;

    public static final String TAG = "MenuDrawerActivity";
    /**
     * Bundle key under which mTitle is saved in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    public static final String EXTRA_SELECTED_SCREEN_TITLE = "MenuDrawerActivity.screenTitle";

    /**
     * Null when the layout has no root_drawer view. Most methods check for that, but
     * openMenuDrawer, closeMenuDrawer and isMenuDrawerVisible call it directly, so use them only
     * on layouts that have a drawer.
     */
    protected DrawerLayout mMenuDrawer;

    /**
     * Created only in setupMenuDrawer, so it stays null when there is no drawer; the lifecycle and
     * option callbacks test it before use.
     */
    private ActionBarDrawerToggle mActionBarDrawerToggle;

    private Toolbar mToolbar;

    /**
     * Title shown while the drawer is closed; the drawer callbacks swap between this and
     * mDrawerTitle.
     */
    private String mTitle;
    /**
     * Starts as the app name, but both setTitle overloads set it equal to mTitle, so after any
     * setTitle call opening the drawer no longer changes the toolbar text.
     */
    private String mDrawerTitle;

    /**
     * View id of the entry last passed through setActiveItem; onClick returns early when a tap
     * hits this id. It stays 0 until an entry is activated.
     */
    private int mSelectedMenuDrawerId;

    /**
     * Each value's number equals its declaration position, 0 to 16. setActiveItem maps each value
     * to the drawer entry it highlights.
     */
    public static enum MenuDrawerOption {
        FLASH_AUCTIONS(0),
        UPCOMING_AUCTIONS(1),
        PAST_AUCTIONS(2),
        CALENDAR(3),
        BROWSE(4),
        DEPARTMENTS(5),
        LOGIN(6),
        CONSIGN(7),
        WATCHED_LOTS(8),
        WATCHED_ARTISTS(9),
        USER_BIDS(10),
        USER_PAST_BIDS(11),
        TERMS(12),
        ABOUT_US(13),
        HELP(14),
        SCHEDULEPICKUP(15),
        PRICE_GUIDE(16);
        private int value;

        private MenuDrawerOption(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        IconManager iconManager = BaseApplication.getAppInstance().getBrandingController().getIconManager();

        // Tenants with a premium layout get a different drawer layout. Both layouts must contain
        // the same view ids, because everything below looks them up without knowing which one was
        // inflated.
        boolean isDefaultLayout = !TenantBuildRules.getInstance().hasPremiumLayout();
        if (isDefaultLayout) {
            // Data binding inflates and sets the layout in one step, which lets the layout read
            // colours and icons from the bound managers.
            ActivityMenudrawerDefaultBinding binding =
                    (ActivityMenudrawerDefaultBinding) DataBindingUtil.setContentView(this, R.layout.activity_menudrawer_default);
            binding.setColorManager(colorManager);
            binding.setIconManager(iconManager);
        } else {
            ActivityMenudrawerPremiumBinding binding =
                    (ActivityMenudrawerPremiumBinding) DataBindingUtil.setContentView(this, R.layout.activity_menudrawer_premium);
            binding.setColorManager(colorManager);
            binding.setIconManager(iconManager);
        }

        // The toolbar is optional in the layout. Without it no support action bar is set here, and
        // later getSupportActionBar calls depend on the theme providing one.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        mDrawerTitle = getString(R.string.app_name);

        // The drawer is set up only if the layout has one, but setupMenuView below runs regardless
        // and needs menu_drawer to exist.
        mMenuDrawer = (DrawerLayout) findViewById(R.id.root_drawer);
        if (mMenuDrawer != null) {
            setupMenuDrawer();
        }
        setupMenuView();

        // A subclass that attaches its own content through useDataBinding returns true; otherwise
        // the layout from getContentView is inflated into root_content.
        ViewGroup rootContent = (ViewGroup) findViewById(R.id.root_content);
        if (!useDataBinding(rootContent)) {
            View.inflate(this, getContentView(), rootContent);
        }

        // Pushing or popping a fragment re-runs the indicator logic, so the icon switches between
        // hamburger and back arrow as the back stack changes.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                showMenuDrawerIndicator();
            }

        });

        // The listener fires only on changes, so the initial state is set here. This overrides the
        // choice made in setupMenuDrawer: with an empty back stack the drawer ends up enabled even
        // when no menu option is selected.
        showMenuDrawerIndicator();

        // The white theme is applied to the toolbar before setDarkBackArrow and colorizeToolbar
        // run, so both of them act on the already-themed toolbar.
        if (colorManager.isUsingWhiteTheme()) {
            getToolbar().getContext().setTheme(R.style.AppTheme_Toolbar_White);
            getToolbar().setPopupTheme(R.style.AppTheme_Toolbar_White_Popup);
        }

        setDarkBackArrow();
        colorizeToolbar();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle must be synced after state restore so the icon matches whether the drawer was
        // left open or closed.
        if (mActionBarDrawerToggle != null) {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            mActionBarDrawerToggle.syncState();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsUtils.getInstance().trackView(TAG);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forwards configuration changes such as rotation so the toggle can recompute its
        // indicator.
        if (mActionBarDrawerToggle != null) {
            mActionBarDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    protected void setupMenuDrawer() {

        // Passing the toolbar lets its navigation icon open and close the drawer. The two strings
        // are the accessibility descriptions for the open and closed states.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(
                this,
                mMenuDrawer,
                mToolbar,
                R.string.drawer_open,
                R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Restores the screen title and invalidates the options menu, so
                // onPrepareOptionsMenu runs again and shows the refresh item.
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
                onMenuDrawerClosed();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Shows the drawer title and invalidates the menu so onPrepareOptionsMenu hides
                // refresh while the drawer is open; the open is also tracked as a UI event before
                // the subclass hook runs.
                getSupportActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
                AnalyticsUtils.getInstance().trackEvent("UI", "ViewNavigationMenu", null, null);
                onMenuDrawerOpened();
            }

            @Override
            public void onDrawerStateChanged(int state) {
                // super keeps the toggle's own state tracking; the subclass hook is called after
                // it.
                super.onDrawerStateChanged(state);
                onMenuDrawerStateChanged(state);
            }
        };

        // setDrawerListener replaces any earlier listener, so the toggle is the single receiver of
        // drawer events.
        mMenuDrawer.setDrawerListener(mActionBarDrawerToggle);

        // Screens that report a selected menu option get the drawer; others get a back arrow.
        // onCreate re-decides this by back stack right afterwards.
        if (getSelectedMenuDrawerOption() != null) {
            setMenuDrawerEnabled(true);
        } else {
            setMenuDrawerEnabled(false);
        }
    }

    protected void setupMenuView() {
        // Drawer entries are looked up inside menu_drawer. It must exist in both layouts, since
        // the lookups below do not check it for null.
        ViewGroup menuDrawer = (ViewGroup) findViewById(R.id.menu_drawer);

        // Optional wrapper around the schedule-pickup entry; it is only touched when present.
        LinearLayout layoutSchedulePickup = (LinearLayout) findViewById(R.id.layout_schedule_pickup);

        View lblFlashAuctions = menuDrawer.findViewById(R.id.lblFlashAuctions);
        // Flash auctions are hidden, not merely left without a listener, when the tenant lacks the
        // feature.
        if (TenantBuildRules.getInstance().isFlashAuctionsEnabled()) {
            lblFlashAuctions.setOnClickListener(this);
        } else {
            lblFlashAuctions.setVisibility(View.GONE);
        }

        View lblUpcomingAuctions = menuDrawer.findViewById(R.id.lblUpcomingAuctions);
        // These entries always get a listener here; whether they show is decided further down by
        // build rules, and a GONE view receives no taps.
        lblUpcomingAuctions.setOnClickListener(this);

        View lblBrowse = menuDrawer.findViewById(R.id.lblBrowse);
        lblBrowse.setOnClickListener(this);

        View lblCalendar = menuDrawer.findViewById(R.id.lblCalendar);
        lblCalendar.setOnClickListener(this);

        View lblPastAuctions = menuDrawer.findViewById(R.id.lblAuctionResults);
        lblPastAuctions.setOnClickListener(this);

        View lblDepartments = menuDrawer.findViewById(R.id.lblDepartments);
        lblDepartments.setOnClickListener(this);

        View lblAboutUs = menuDrawer.findViewById(R.id.lblAboutUs);
        lblAboutUs.setOnClickListener(this);

        View lblLogin = menuDrawer.findViewById(R.id.lblLogin);
        lblLogin.setOnClickListener(this);

        View lblConsign = menuDrawer.findViewById(R.id.lblSell);
        lblConsign.setOnClickListener(this);

        View lblWatchedLots = menuDrawer.findViewById(R.id.lblWatchedLots);
        lblWatchedLots.setOnClickListener(this);

        View lblSchedulePickup = menuDrawer.findViewById(R.id.lblSchedulePickup);

        View lblWatchedArtists = menuDrawer.findViewById(R.id.lblWatchedArtists);
        // If the tenant calls artists "make" (any letter case), the watched-artists entry gets the
        // make icon. This requires that entry to be a MenuItemView and that the singular title is
        // non-null.
        BrandedString title_for_artist = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager().getTitleForArtist();
        if (title_for_artist != null && title_for_artist.getSingular().equalsIgnoreCase("make")){
            ((MenuItemView)lblWatchedArtists).setImage(R.drawable.make);
        }

        DefaultBuildRules buildRules = DefaultBuildRules.getInstance();

        // The schedule-pickup entry is optional. When present, its visibility and that of its
        // wrapper both follow the same build-rule flag, so the wrapper never shows empty.
        if (lblSchedulePickup != null) {
            lblSchedulePickup.setOnClickListener(this);
            boolean schedule_pickup_enabled = buildRules.isSchedulePickupEnabled();
            lblSchedulePickup.setVisibility(schedule_pickup_enabled ? View.VISIBLE : View.GONE);
            if (layoutSchedulePickup != null) {
                layoutSchedulePickup.setVisibility(schedule_pickup_enabled ? View.VISIBLE : View.GONE);
            }
        }
        // Hybrid real-estate builds hide the calendar even if the calendar is enabled (see below).
        boolean isHybrid = buildRules.isRealEstateHybrid();
        if (DefaultBuildRules.getInstance().isArtistsEnabled() ) {
            lblWatchedArtists.setOnClickListener(this);
        } else {
            lblWatchedArtists.setVisibility(View.GONE);
        }
        View lblHelp = menuDrawer.findViewById(R.id.lblHelp);
        lblHelp.setOnClickListener(this);

        View lblMyBids = menuDrawer.findViewById(R.id.lblMyBids);
        // Both bid entries are optional and only usable when live sales are enabled; otherwise
        // they are removed from the layout flow.
        if (lblMyBids != null) {
            if (DefaultBuildRules.getInstance().isLiveSalesEnabled()) {
            lblMyBids.setOnClickListener(this);
            } else {
                lblMyBids.setVisibility(View.GONE);
            }
        }

        View lblMyPastBids = menuDrawer.findViewById(R.id.lblMyPastBids);
        if(lblMyPastBids != null) {
            if (DefaultBuildRules.getInstance().isLiveSalesEnabled()) {
                lblMyPastBids.setOnClickListener(this);
            } else {
                lblMyPastBids.setVisibility(View.GONE);
            }
        }

        // Looked up from the whole activity rather than from menu_drawer. The listener is set even
        // when hidden, which is harmless since a GONE view gets no clicks.
        View lblTerms = findViewById(R.id.lblTerms);
        boolean isTermsAvailable = DefaultBuildRules.getInstance().isTermsAvailable();
        lblTerms.setVisibility(isTermsAvailable ? View.VISIBLE : View.GONE);
        lblTerms.setOnClickListener(this);

        // Activate menu item
        MenuDrawerOption option = getSelectedMenuDrawerOption();
        if (option != null) {
            setActiveItem(option);
        }

        if (buildRules.isBrowseEnabled()) {
            lblBrowse.setVisibility(View.VISIBLE);
        } else {
            lblBrowse.setVisibility(View.GONE);
        }

        // Example: a calendar-enabled hybrid build evaluates true && false, so the entry is GONE.
        if (buildRules.isCalendarEnabled() && !isHybrid) {
            lblCalendar.setVisibility(View.VISIBLE);
        } else {
            lblCalendar.setVisibility(View.GONE);
        }

        if (buildRules.isDepartmentsEnabled()) {
            lblDepartments.setVisibility(View.VISIBLE);
        } else {
            lblDepartments.setVisibility(View.GONE);
        }

        if (buildRules.isConsignmentEnabled()) {
            lblConsign.setVisibility(View.VISIBLE);
        } else {
            lblConsign.setVisibility(View.GONE);
        }

        // The help divider follows the help entry, so no stray divider remains when help is
        // hidden.
        if (buildRules.isMenuDrawerHelpEnabled()) {
            lblHelp.setVisibility(View.VISIBLE);
            View dividerHelp = menuDrawer.findViewById(R.id.dividerHelp);
            if (dividerHelp != null) dividerHelp.setVisibility(View.VISIBLE);
        } else {
            lblHelp.setVisibility(View.GONE);
            View dividerHelp = menuDrawer.findViewById(R.id.dividerHelp);
            if (dividerHelp != null) dividerHelp.setVisibility(View.GONE);
        }

        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();

        // The fixed string from prepareBuildVersion is shown at the bottom of the drawer, tinted
        // like the other drawer items.
        String buildVersion = prepareBuildVersion();
        TextView lblBuildVersion = (TextView) menuDrawer.findViewById(R.id.lblBuildVersion);
        lblBuildVersion.setText(buildVersion);

        lblBuildVersion.setTextColor(colorManager.getMenuDrawerItemTintColor());
        lblBuildVersion.setVisibility(View.VISIBLE);

        View lblPriceGuide = menuDrawer.findViewById(R.id.lblPriceGuide);
        // The price-guide entry appears only when a custom URL is configured. It gets a navigate
        // icon on its right with 10 dp padding. The click itself opens the price-guide page in
        // WebViewActivity; the URL is only tested here.
        if (lblPriceGuide != null && !TextUtils.isEmpty(buildRules.customPriceGuideUrl())) {
            TextView lblMenuItem = (TextView) lblPriceGuide.findViewById(R.id.lblMenuItem);
            lblMenuItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_navigate, 0);
            lblMenuItem.setCompoundDrawablePadding(Utils.convertDpToPx(10));
            lblPriceGuide.setVisibility(View.VISIBLE);
            lblPriceGuide.setOnClickListener(this);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Both titles are set so the toolbar text stays the same whether the drawer is open or
        // closed. title must be non-null, since toString is called on it.
        mTitle = title.toString();
        mDrawerTitle = title.toString();
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        mTitle = getString(titleId);
        mDrawerTitle = getString(titleId);
        getSupportActionBar().setTitle(titleId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only mTitle is saved; mDrawerTitle is rebuilt by onCreate and later setTitle calls.
        outState.putString(EXTRA_SELECTED_SCREEN_TITLE, mTitle);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        if (state != null) {
            mTitle = state.getString(EXTRA_SELECTED_SCREEN_TITLE);
        }
        // Matches the title to the restored drawer state: drawer title if it reopened open, screen
        // title otherwise.
        if (mMenuDrawer != null && mMenuDrawer.isDrawerOpen(Gravity.LEFT)) {
            getSupportActionBar().setTitle(mDrawerTitle);
        } else {
            getSupportActionBar().setTitle(mTitle);
        }
    }

    /**
     * Called for every home-button press before the drawer toggle handles it, so a subclass sees
     * the press even when the toggle consumes it.
     */
    protected void onMenuDrawerToggleClick(MenuItem item) {
        // override this method to intercept menu drawer toggle clicking.
    }

    protected void onMenuDrawerClosed() {
        // override this method to intercept menu drawer closing.
    }

    protected void onMenuDrawerOpened() {
        // override this method to intercept menu drawer opening.
    }

    /**
     * Receives the raw DrawerLayout state from the toggle's onDrawerStateChanged; empty by
     * default.
     */
    protected void onMenuDrawerStateChanged(int newState) {

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only navigates back when the drawer is already
        // closed.
        if (mMenuDrawer != null && mMenuDrawer.isDrawerOpen(Gravity.LEFT)) {
            mMenuDrawer.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // With no drawer this counts as closed, so the refresh item stays visible.
        boolean isDrawerOpen = mMenuDrawer != null ? mMenuDrawer.isDrawerOpen(Gravity.LEFT) : false;
        MenuItem menuRefreshItem = menu.findItem(R.id.menu_refresh);
        if (menuRefreshItem != null) {
            menuRefreshItem.setVisible(!isDrawerOpen);
        }

        // Runs each time the menu is prepared, which includes every drawer open and close through
        // invalidateOptionsMenu.
        colorizeToolbar();

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMenuDrawerToggleClick(item);
        }

        // When the toggle handles the item (the hamburger tap) the event stops here; otherwise it
        // goes to the base class, which handles the back arrow.
        if (mActionBarDrawerToggle != null && mActionBarDrawerToggle.
                onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the login entry's label on every resume, so it reflects a login or logout done
        // on another screen.
        prepareLoginMenuItem();
    }

    @Override
    public void onClick(View v) {


        // The drawer is closed before the id check, so tapping the active entry still closes the
        // drawer and does nothing else.
        if (mMenuDrawer != null) {
            mMenuDrawer.closeDrawers();
        }

        int idx = v.getId();

        if (mSelectedMenuDrawerId == idx) {
            return;
        }

        switch (idx) {
            case R.id.lblUpcomingAuctions:
                AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", "UpcomingSales", null);
                launchHome();
                break;
            case R.id.lblAuctionResults:
                showPastSales();
                break;
            case R.id.lblLogin:
                // Analytics category is UserProfile for registered users and Login otherwise.
                String category = AuthController.getInstance().isRegistered() ? "UserProfile" : "Login";
                AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", category, null);
                Intent loginIntent;
                // Unregistered users on Auth0 tenants get the Lock login screen; everyone else,
                // including registered users, goes to AuthActivity.
                if (TenantBuildRules.getInstance().isFeatureAuth0Login() && !AuthController.getInstance().isRegistered()) {
                    loginIntent = BaseApplication.getAppInstance().getAuthLogin().getLock().newIntent(this);
                } else {
                    loginIntent = new Intent(this, AuthActivity.class);
                }
                startActivityWithDelay(wrapActivityIntentWithFlags(loginIntent));
                break;
            case R.id.lblMyBids:
                AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", "User bids", null);
                // Bids need a loaded profile with registrations as well as a registered login. A
                // registered user whose profile has not loaded still gets the login dialog.
                if (AuthController.getInstance().isRegistered() && getUserProfile() != null && getUserProfile().getRegistrations() != null) {
                    showUserBidsScreen();
                } else {
                    showNeedToLoginDialog(USER_BIDS_ACTIVITY_REQUEST, R.string.dialog_login_required_user_bids);
                }
                break;
            case R.id.lblMyPastBids:
                AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", "User past bids", null);
                 // Past bids only need a registered login, unlike current bids above.
                 if(AuthController.getInstance().isRegistered()) {
                    showUserPastBidsScreen();
                } else {
                    showNeedToLoginDialog(USER_PAST_BIDS_ACTIVITY_REQUEST, R.string.dialog_login_required_user_past_bids);
                }
                break;
            case R.id.lblCalendar:
                AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", "Calendar", null);
                startActivityWithDelay(wrapActivityIntentWithFlags(new Intent(this, CalendarActivity.class)));
                overridePendingTransition(0, 0);
                break;
            case R.id.lblBrowse:
                AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", "Browse", null);
                startActivityWithDelay(wrapActivityIntentWithFlags(new Intent(this, BrowseActivity.class)));
                overridePendingTransition(0, 0);
                break;
            case R.id.lblSell:
                AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", "ConsignAnItem", null);
                startActivityWithDelay(wrapActivityIntentWithFlags(new Intent(this, SellProcessActivity.class)));
                break;
            case R.id.lblWatchedLots:
                AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", "WatchedLots", null);
                if (AuthController.getInstance().isRegistered()) {
                    showWatchedLotsScreen();
                } else {
                    showNeedToLoginDialog(WATCHED_LOTS_ACTIVITY_REQUEST, R.string.dialog_login_required_watch_list);
                }
                break;
            case R.id.lblFlashAuctions:
                AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", "FlashAuctions", null);
                startActivityWithDelay(wrapActivityIntentWithFlags(new Intent(this, FlashAuctionsActivity.class)));
                overridePendingTransition(0, 0);
                break;
            case R.id.lblDepartments:
                AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", "Departments", null);
                // Departments are a web page chosen through ARG_PAGE rather than a native screen.
                Intent intent = wrapActivityIntentWithFlags(new Intent(this, WebViewActivity.class));
                intent.putExtra(WebViewActivity.ARG_PAGE, "departments");
                startActivityWithDelay(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.lblAboutUs:
                showAboutUs();
                break;
            case R.id.lblHelp:
                AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", "Help", null);
                // A tenant can supply its own help activity. Without one, the how-bidding-works
                // web page opens with the drawer enabled.
                Class helpActivityClass = DefaultBuildRules.getInstance().getHelpActivityClass();
                if (helpActivityClass != null) {
                    startActivityWithDelay(new Intent(this, helpActivityClass));
                } else {
                    intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.ARG_MENU_DRAWER_ENABLED, true);
                    intent.putExtra(WebViewActivity.ARG_PAGE, "how-bidding-works");
                    startActivityWithDelay(intent);
                }
                break;
            case R.id.lblTerms:
                AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", "Terms and Conditions", null);
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.ARG_PAGE, "terms-and-conditions-root");
                startActivityWithDelay(intent);
                break;
            case R.id.lblSchedulePickup:
                // With the external-link resource flag set, a browser opens at once: no delay, no
                // finish of this screen and no analytics event.
                boolean isExternalLink = getResources().getBoolean(R.bool.feature_schedule_pickup_external_link);
                if (isExternalLink) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.schedule_pickup_external_link))));
                } else {
                    AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", "SchedulePickup", null);
                    // Native pickup scheduling needs both a registered login and a loaded profile;
                    // otherwise the login dialog uses SCHEDULE_PICKUP_ACTIVITY_REQUEST.
                    if (AuthController.getInstance().isRegistered() && getUserProfile() != null) {
                        startActivityWithDelay(wrapActivityIntentWithFlags(new Intent(this, SchedulePickupActivity.class)));
                    } else {
                        showNeedToLoginDialog(SCHEDULE_PICKUP_ACTIVITY_REQUEST, R.string.dialog_login_required_to_schedule_pickup);
                    }
                }

                break;
            case R.id.lblWatchedArtists:
                AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", "WatchedArtists", null);
                if (AuthController.getInstance().isRegistered()) {
                    showWatchedArtistsScreen();
                } else {
                    showNeedToLoginDialog(WATCHED_ARTISTS_ACTIVITY_REQUEST, R.string.dialog_login_required_watch_artists);
                }
                break;
            case R.id.lblPriceGuide:
                // Opens the price-guide web page; this case is reachable only when setupMenuView
                // showed the entry.
                startActivityWithDelay(new Intent(this, WebViewActivity.class)
                        .putExtra(WebViewActivity.ARG_PAGE, "price-guide"));
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login reopens the requested screen. A cancelled login leaves the user
        // where they were. Auth0 logins started from the dialog use plain startActivity and never
        // arrive here.
        if (resultCode == RESULT_OK) {
            if (requestCode == WATCHED_LOTS_ACTIVITY_REQUEST) {
                showWatchedLotsScreen();
            } else if (requestCode == WATCHED_ARTISTS_ACTIVITY_REQUEST) {
                showWatchedArtistsScreen();
            } else if (requestCode == USER_BIDS_ACTIVITY_REQUEST) {
                showUserBidsScreen();
            } else if (requestCode == USER_PAST_BIDS_ACTIVITY_REQUEST) {
                showUserPastBidsScreen();
            } else if (requestCode == SCHEDULE_PICKUP_ACTIVITY_REQUEST) {
                // Unlike the other codes, this opens the activity inline because there is no
                // helper for it.
                startActivityWithDelay(wrapActivityIntentWithFlags(new Intent(this, SchedulePickupActivity.class)));
            }


        }
    }

    /**
     * Protected so subclasses can change how About Us opens.
     */
    protected void showAboutUs() {
        AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", "AboutUs", null);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(WebViewActivity.ARG_PAGE, "about-us");
        startActivityWithDelay(intent);
    }

    /**
     * The zero transition applies when this call returns, while the real start happens 300 ms
     * later in startActivityWithDelay.
     */
    protected void showPastSales() {
        AnalyticsUtils.getInstance().trackEvent("UI", "NavigationMenu", "PastSales", null);
        startActivityWithDelay(wrapActivityIntentWithFlags(new Intent(this, PastAuctionsActivity.class)));
        overridePendingTransition(0, 0);
    }

    private void showWatchedLotsScreen() {
        startActivityWithDelay(wrapActivityIntentWithFlags(new Intent(this, WatchedLotsActivity.class)));
    }

    private void showWatchedArtistsScreen() {
        startActivityWithDelay(wrapActivityIntentWithFlags(new Intent(this, WatchedArtistsActivity.class)));
    }

    private void showUserBidsScreen() {
        Intent intent = new Intent(this, UserBidsAuctionsActivity.class);
        // Current and past bids open the same activity and differ only in the ARG_MODE value
        // passed.
        intent.putExtra(AuctionListFragment2.ARG_MODE, 0);
        startActivityWithDelay(wrapActivityIntentWithFlags(intent));
        overridePendingTransition(0, 0);
    }

    private void showUserPastBidsScreen() {
        Intent intent = new Intent(this, UserBidsAuctionsActivity.class);
        intent.putExtra(AuctionListFragment2.ARG_MODE, 2);
        startActivityWithDelay(wrapActivityIntentWithFlags(intent));
        overridePendingTransition(0, 0);
    }


    /**
     * Options with no matching view in the layout leave the selection and mSelectedMenuDrawerId
     * unchanged. The lookup is activity-wide, not limited to the drawer.
     */
    public void setActiveItem(MenuDrawerOption menuDrawerOption) {

        View view = null;
        switch (menuDrawerOption) {
            case FLASH_AUCTIONS:
                view = findViewById(R.id.lblFlashAuctions);
                break;
            case UPCOMING_AUCTIONS:
                view = findViewById(R.id.lblUpcomingAuctions);
                break;
            case PAST_AUCTIONS:
                view = findViewById(R.id.lblAuctionResults);
                break;
            case BROWSE:
                view = findViewById(R.id.lblBrowse);
                break;
            case CALENDAR:
                view = findViewById(R.id.lblCalendar);
                break;
            case DEPARTMENTS:
                view = findViewById(R.id.lblDepartments);
                break;
            case LOGIN:
                view = findViewById(R.id.lblLogin);
                break;
            case CONSIGN:
                view = findViewById(R.id.lblSell);
                break;
            case WATCHED_LOTS:
                view = findViewById(R.id.lblWatchedLots);
                break;
            case USER_BIDS:
                view = findViewById(R.id.lblMyBids);
                break;
            case USER_PAST_BIDS:
                view = findViewById(R.id.lblMyPastBids);
                break;
            case WATCHED_ARTISTS:
                view = findViewById(R.id.lblWatchedArtists);
                break;
            case TERMS:
                view = findViewById(R.id.lblTerms);
                break;
            case ABOUT_US:
                view = findViewById(R.id.lblAboutUs);
                break;
            case HELP:
                view = findViewById(R.id.lblHelp);
                break;
            case SCHEDULEPICKUP:
                view = findViewById(R.id.lblSchedulePickup);
                break;
            case PRICE_GUIDE:
                view = findViewById(R.id.lblPriceGuide);
                break;
            default:

        }
        if (view != null) {
            setActiveView(view);
            mSelectedMenuDrawerId = view.getId();
        }

    }

    /**
     * Label order: no customer name gives the login label; otherwise the configured account title,
     * translated when a translation exists; otherwise the customer name or an upper-cased "my
     * account" string, depending on the tenant flag.
     */
    private void prepareLoginMenuItem() {
        // Change the Login Menu Item
        UserController userController = getUserController();
        View menuItem = findViewById(R.id.lblLogin);
        String title = null;
        String customerName = null;
        // Only the customer name on the user controller decides logged-in state here, not
        // AuthController.
        CustomerDetailRecord record = userController.customerDetails;
        if (record != null) {
            customerName = record.getName();
        }
        title = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager().getTitleForAccountMenu();

        if (menuItem instanceof MenuItemView) {
            MenuItemView menuItemView = (MenuItemView) menuItem;
            if (customerName == null) {
                menuItemView.setText(R.string.menudrawer_login);
            } else if (!TextUtils.isEmpty(title)) {
                String localizedTitle = ResourceUtils.getTranslatedString(this, title);
                menuItemView.setText(localizedTitle != null ? localizedTitle : title);
            } else {
                menuItemView.setText(TenantBuildRules.getInstance().isShowingNameInMenuDrawer() ?
                    customerName : getString(R.string.menudrawer_my_account).toUpperCase());
            }
            // Returning stops the TextView branch from also running on the same view.
            return;
        }

        if (menuItem instanceof TextView) {
            TextView menuTextView = (TextView) menuItem;
            if (customerName == null) {
                menuTextView.setText(R.string.menudrawer_login);
            } else if (title != null) {
                String localizedTitle = ResourceUtils.getTranslatedString(this, title);
                menuTextView.setText(localizedTitle != null ? localizedTitle : title);
            } else {
                menuTextView.setText(TenantBuildRules.getInstance().isShowingNameInMenuDrawer() ?
                    customerName : getString(R.string.menudrawer_my_account).toUpperCase());
            }
        }
    }

    private void setActiveView(View lblView) {

        // Only direct children of containerMenuDrawer are deselected, so an active entry must be a
        // direct child to be cleared later.
        ViewGroup menuDrawer = (ViewGroup) findViewById(R.id.containerMenuDrawer);

        for (int i = 0; i < menuDrawer.getChildCount(); i++) {
            View child = menuDrawer.getChildAt(i);
            child.setSelected(false);
        }
        lblView.setSelected(true);
    }

    private void showNeedToLoginDialog(final int requestCode, int stringRef) {
        String message = getString(stringRef);
        // The message goes through the tenant's artist terminology so it uses the tenant's word
        // for artist.
        BrandedString title_for_artist = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager().getTitleForArtist();
        if (title_for_artist != null) {
            message = BrandingController.transformArtistText(message, title_for_artist);
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.error_title_unknown)
                .setMessage(message)
                .setPositiveButton(R.string.btnLogin, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent loginIntent;
                        // Auth0 login starts without a request code, so onActivityResult cannot
                        // reopen the requested screen. AuthActivity is told to return to the
                        // caller and carries requestCode back.
                        if (TenantBuildRules.getInstance().isFeatureAuth0Login()
                                && !AuthController.getInstance().isRegistered()) {
                            startActivity(BaseApplication.getAppInstance().getAuthLogin().getLock()
                                    .newIntent(MenuDrawerActivity.this));
                        } else {
                            loginIntent = new Intent(MenuDrawerActivity.this, AuthActivity.class);
                            loginIntent.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
                            startActivityForResult(loginIntent, requestCode);
                        }
                    }
                }).setNeutralButton(R.string.btnCancel, null).show();
    }

    /**
     * Reports the view's selected flag, which setActiveView sets on the current entry.
     */
    public boolean isActiveView(View view) {
        if (view.isSelected()) {
            return true;
        }
        return false;
    }

    protected void launchHome() {
        // On the first launch of an app that starts at the auth screen, this marks data as loaded,
        // so it happens once, and brings up HomeActivity with CLEAR_TOP.
        if (!getUserController().dataLoaded && isAuthActivity() && TenantBuildRules.getInstance().isApplicationStartsWithAuthActivity()) {
            getUserController().dataLoaded = true;
            Intent home = new Intent(this, HomeActivity.class);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
        }
        // Close but skip animation
        if (!isHomeActivity()) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Defaults for plain screens; subclasses override these to change launchHome,
     * startActivityWithDelay and the drawer's initial enable state.
     */
    protected boolean isAuthActivity() { return false; }

    protected MenuDrawerOption getSelectedMenuDrawerOption() {
        return null;
    }

    protected boolean isHomeActivity() {
        return false;
    }

    /**
     * Enable or disable the activation of the Drawer when the Drawer Indicator is clicked
     *
     * @param enabled boolean To enable or disable the Drawer Indicator
     */
    protected void setActionBarDrawerIndicatorEnabled(boolean enabled) {
        if (mActionBarDrawerToggle != null) {
            mActionBarDrawerToggle.setDrawerIndicatorEnabled(enabled);
        }
    }

    /**
     * Check if the Drawer Indicator is Enabled
     *
     * @return boolean If the Drawer Indicator is Enabled so will be the activation of the Drawer when it is enabled
     */
    protected boolean isActionBarDrawerIndicatorEnabled() {
        return mActionBarDrawerToggle != null && mActionBarDrawerToggle.isDrawerIndicatorEnabled();
    }

    /**
     * Get the ActionBarDrawerToggle used by the Activity
     *
     * @return ActionBarDrawerToggle
     */
    protected ActionBarDrawerToggle getActionBarDrawerToggle() {
        return mActionBarDrawerToggle;
    }

    /**
     * Open the Navigation Drawer
     */
    protected void openMenuDrawer() {
        mMenuDrawer.openDrawer(Gravity.START);
    }

    /**
     * Close the Navigation Drawer
     */
    protected void closeMenuDrawer() {
        mMenuDrawer.closeDrawer(Gravity.START);
    }

    /**
     * Check whether the Drawer is open or not
     *
     * @return boolean Drawer was opened or not
     */
    protected boolean isMenuDrawerVisible() {
        return mMenuDrawer.isDrawerOpen(Gravity.START);
    }

    /**
     * Enable or disable menu drawer. Show back arrow if it's disabled
     * @param enabled Enable or disable
     */
    protected void setMenuDrawerEnabled(boolean enabled) {
        // When enabled the drawer is unlocked and shows the hamburger. The disabled branch below
        // then swaps in the theme up arrow and locks the drawer closed.
        if (mActionBarDrawerToggle != null) {
            mActionBarDrawerToggle.setDrawerIndicatorEnabled(enabled);
            mMenuDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        if (!enabled) {
            if (mActionBarDrawerToggle != null) {
                mActionBarDrawerToggle.setHomeAsUpIndicator(getDrawerToggleDelegate().getThemeUpIndicator());
            }

            // The toolbar is set as the support action bar again before the back arrow is
            // restyled.
            setSupportActionBar(mToolbar);
            setDarkBackArrow();
            mMenuDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // The arrow colour is reapplied on every call, so both hamburger and back arrow use the
        // navigation bar text colour.
        int color = BaseApplication.getAppInstance().getBrandingController().getColorManager().getNavigationBarTextColor();
        mActionBarDrawerToggle.getDrawerArrowDrawable().setColor(color);
    }

    protected void showMenuDrawerIndicator() {
        // Top level means an empty fragment back stack. Example: after one fragment is pushed the
        // count is 1, so the drawer locks and a back arrow shows.
        if (isTopLevel()) {
            setMenuDrawerEnabled(true);
        } else {
            setMenuDrawerEnabled(false);
        }
    }

    protected boolean isTopLevel() {
        return getSupportFragmentManager().getBackStackEntryCount() == 0;
    }

    private void startActivityWithDelay(final Intent intent) {
        // The Handler is created on the calling thread, the UI thread for every caller here. After
        // 300 ms it finishes this screen (unless home) and then starts the target, so drawer
        // navigation replaces the current screen instead of stacking on it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isHomeActivity()) {
                    // Close but skip animation
                    finish();
                    overridePendingTransition(0, 0);
                }

                startActivity(intent);
            }
        }, 300);
    }

    /**
     * Event bus callback delivered on the main thread. The login label is refreshed right away
     * only for Auth0 tenants.
     */
    public void onEventMainThread(LoginSuccessEvent event) {
        if (TenantBuildRules.getInstance().isFeatureAuth0Login()) {
            prepareLoginMenuItem();
        }
    }

    /**
     * Returns a fixed string that setupMenuView shows as the drawer's version label.
     */
    private String prepareBuildVersion() {
        return "87fec51dc";
    }

    /**
     * Returns the intent as given, so every call site currently passes its intent through
     * unchanged.
     */
    private Intent wrapActivityIntentWithFlags(Intent intent) {
        return intent;
    }

    /**
     * Always true here; subclasses can override it.
     */
    protected boolean shouldOverlayMenuDrawer() {
        return true;
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Layout resource inflated into root_content whenever useDataBinding returns false.
     */
    protected abstract int getContentView();
}
