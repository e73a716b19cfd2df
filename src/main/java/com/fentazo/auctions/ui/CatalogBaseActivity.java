/*
 * Base screen for browsing one auction's lots. It reads the auction from the launching intent,
 * seeds search filter parameters with that auction's currency, and routes lot, bid, watch and
 * filter actions from the lot query fragment to detail screens, controllers and dialogs.
 * Subclasses decide how the details pane and options menu behave. The last selected lot and its
 * position are shared by the click handlers, the watch-status updates and submitBid, and are saved
 * across recreation. Watch results and live-sale join outcomes arrive as main-thread events, and
 * jump-to-lot search text must parse as an integer before the persistent popup is shown.
 */
package com.fentazo.auctions.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.adapter.LotQueryPagerAdapter;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.BidController;
import com.fentazo.auctions.bidding.LotController;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.event.WatchItemFailedEvent;
import com.fentazo.auctions.event.WatchItemSuccessEvent;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.api.live.LiveAuctionService;
import com.fentazo.auctions.svc.api.live.LiveSales;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.Fieldset;
import com.fentazo.auctions.ui.widget.JumpToLotPopup;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.Prefs;
import com.fentazo.auctions.util.SearchFilterParameters;
import com.fentazo.auctions.util.StaticNavigationHandler;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the lot list fragment's callback target for item clicks, place-bid clicks and watch
 * toggles, so the fragment reports user actions here instead of handling them itself.
 */
public abstract class CatalogBaseActivity extends ItemReviewBaseActivity
        implements LotQueryFragment.LotItemClickCallback,
        LotQueryFragment.PlaceBidCallback,
        LotQueryFragment.WatchLotItemCallback{

    /**
     * Prefix for every bundle and intent key below, so the keys stay distinct from keys written by
     * other classes into the same bundle.
     */
    public static final String TAG = CatalogBaseActivity.class.getSimpleName();

    /**
     * Intent extra holding the auction as a Parcelable; onCreate reads it once.
     */
    public static final String ARG_AUCTION = TAG + ".auction";
    public static final String EXTRA_FILTER_PARAMS = TAG + ".filterParams";

    /**
     * Saved-state keys, written in onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private static final String EXTRA_LAST_LOT_ITEM_SELECTED_POS = TAG + ".lastLotItemPos";
    private static final String EXTRA_LAST_LOT_ITEM_SELECTED = TAG + ".lastLotItem";

    private static final String EXTRA_JUMPTOLOT = TAG + ".jumpToLotUrl";

    /**
     * Request codes passed to startActivityForResult; each started screen gets its own value.
     */
    protected static final int ARG_LIVE_SALES = 111;

    public static final int ARG_ITEMREVIEW_REQUEST = 1222;

    protected static final int REQUEST_SEARCH_FILTERS = 300;

    /**
     * getLotItemReviewFragment looks up this id directly, while getDetailsFragmentViewId returns
     * it only as a default that subclasses may override.
     */
    private static final int FRAGMENT_LOT_DETAILS_REF = R.id.fragmentDetails;

    /**
     * Stays null when the intent has no auction extra; onCreate and onClickMenuFilters check for
     * null before using it.
     */
    protected AuctionSummaryEntry mAuction;
    /**
     * -1 means no lot has been chosen yet; it is also the fallback when restoring state that lacks
     * the key.
     */
    protected int mLastItemSelectedPos = -1;
    protected AuctionLotSummaryEntry mLastItemSelected;
    /**
     * Set only by onPlaceBidItemClick and exposed through getAuctionLotSummaryEntry, so it can
     * differ from mLastItemSelected after a plain item or watch click.
     */
    protected AuctionLotSummaryEntry mPlaceBidItemSelected;
    /**
     * Carried across recreation through the saved-state bundle.
     */
    private String mJumpToLotRequestUrl;

    protected JumpToLotPopup jumpToLotPopup;
    /**
     * Created in onCreate, then replaced by filter-screen results or restored state, and sent to
     * the filter screen on each filter click.
     */
    private SearchFilterParameters mSearchFilterParams;
    /**
     * Built lazily by showJumpToLopPopup and cleared by hideJumpToLopPopup, so the next show
     * builds a fresh instance.
     */
    private Crouton mCrouton;

    /**
     * Subclasses supply the single- or multi-pane layout behaviour and the catalog-specific menu
     * items.
     */
    protected abstract boolean isDetailsPaneVisible();
    protected abstract boolean isMultiPane();
    protected abstract void showDetailsPane();
    protected abstract void hideDetailsPane();
    protected abstract boolean createCatalogOptionsMenu(Menu menu);

    /**
     * Default details container id; subclasses with a different layout can override it.
     */
    protected int getDetailsFragmentViewId() {
        return FRAGMENT_LOT_DETAILS_REF;
    }

    @Override
    public LotItemReviewFragment getLotItemReviewFragment() {
        return (LotItemReviewFragment) getSupportFragmentManager().findFragmentById(FRAGMENT_LOT_DETAILS_REF);
    }

    @Override
    public AuctionLotSummaryEntry getAuctionLotSummaryEntry() {
        // Returns the item from the last place-bid click, not the last item clicked in general.
        return mPlaceBidItemSelected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the up arrow that onOptionsItemSelected handles under android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            mAuction = extras.getParcelable(ARG_AUCTION);
        }

        // Parameters are rebuilt on every creation; when state is restored, onRestoreInstanceState
        // later overwrites them with the saved instance.
        mSearchFilterParams = new SearchFilterParameters();
        if (mAuction != null) {
            mSearchFilterParams.setCurrency(mAuction.getCurrencyCode());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // any returned data is read as search filter parameters
        if (data != null) {
            // The extra can be absent, so parameters may be null; it is stored and passed to the
            // hook as-is.
            SearchFilterParameters parameters = data.getParcelableExtra(SearchFiltersActivity.KEY_FILTER_PARAMS);
            // Kept so the next filter-screen launch starts from the filters the user just applied.
            mSearchFilterParams = parameters;
            onSearchFiltersApplied(parameters);
        }
    }

    /**
     * Hook called after filter results return; subclasses re-run their query here.
     */
    protected void onSearchFiltersApplied(SearchFilterParameters searchFilterParams) {
        // intentionally left empty for subclasses to override
    }

    @Override
    public final boolean createOptionsMenu(Menu menu) {
        // The subclass builds the menu first; if it returns false, nothing else is added and no
        // menu is shown.
        boolean optionsCreatedOk = createCatalogOptionsMenu(menu);
        if (!optionsCreatedOk) {
            return false;
        }

        // Show refresh option.
        MenuItem item = menu.findItem(R.id.menu_refresh);
        if (item != null) {
            // A catalog screen that builds a menu containing a refresh item always has it visible.
            item.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Refresh reloads the fragment's lot list when the fragment exists, and the
                // analytics event is logged either way.
                LotQueryFragment lotQueryFragment = getLotQueryFragment();
                if (lotQueryFragment != null) {
                    lotQueryFragment.refresh();
                }
                AnalyticsUtils.getInstance().trackEvent("UI", "ActionBar", "Refresh", null);
                break;
            case R.id.menu_filters:
                onClickMenuFilters();
                break;
            case android.R.id.home:
                // Up first closes an open details pane. When the drawer indicator is on, the base
                // class handles the event. Otherwise the app navigates to the manifest parent.
                if (isDetailsPaneVisible()) {
                    onBackPressed();
                } else if (isActionBarDrawerIndicatorEnabled()) {
                    // this is the hamburger menu, handled elsewhere
                    return super.onOptionsItemSelected(item);
                } else {
                    navigateUp();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes a visible details pane before it is allowed to leave the screen.
        if (isDetailsPaneVisible()) {
            hideDetailsPane();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves selection, filters and jump-to-lot URL so a recreated activity resumes with the
        // same state.
        outState.putInt(EXTRA_LAST_LOT_ITEM_SELECTED_POS, mLastItemSelectedPos);
        outState.putParcelable(EXTRA_LAST_LOT_ITEM_SELECTED, mLastItemSelected);
        outState.putParcelable(EXTRA_FILTER_PARAMS, mSearchFilterParams);
        outState.putString(EXTRA_JUMPTOLOT, mJumpToLotRequestUrl);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The position falls back to -1; the other values stay null when they were never saved.
        if (savedInstanceState != null) {
            mLastItemSelectedPos = savedInstanceState.getInt(EXTRA_LAST_LOT_ITEM_SELECTED_POS, -1);
            mLastItemSelected = savedInstanceState.getParcelable(EXTRA_LAST_LOT_ITEM_SELECTED);
            mSearchFilterParams = savedInstanceState.getParcelable(EXTRA_FILTER_PARAMS);
            mJumpToLotRequestUrl = savedInstanceState.getString(EXTRA_JUMPTOLOT);
        }
    }

    /**
     * Returns silently when there is no lot query fragment, because the current sort order is read
     * from it.
     */
    private void onClickMenuFilters() {
        LotQueryFragment lotQueryFragment = getLotQueryFragment();
        if (lotQueryFragment == null) {
            return;
        }

        Intent filterSearch = new Intent(CatalogBaseActivity.this, SearchFiltersActivity.class);
        // The fragment's order-by string is turned into the filter screen's numeric sort index
        // before launch.
        mSearchFilterParams.setSortBy(mapToSortBy(lotQueryFragment.getOrderByValue()));
        if (mAuction != null) {
            mSearchFilterParams.setAuctionID(mAuction.getId());
            mSearchFilterParams.setIsTimedAuction(mAuction.isTimedAuction());
        }
        filterSearch.putExtra(SearchFiltersActivity.KEY_FILTER_PARAMS, mSearchFilterParams);
        // The chosen filters come back through onActivityResult.
        startActivityForResult(filterSearch, REQUEST_SEARCH_FILTERS);
    }

    /**
     * Maps a known order-by field to its index, e.g. ESTIMATE_LOW gives 2 and TIME_LEFT_ACTIVE
     * gives 4; any value matching none of them gives 0, the same as LOT_NUMBER.
     */
    private int mapToSortBy(String orderByValue) {
        int sortBy = 0;
        if(Utils.equals(orderByValue,OrderByField.LOT_NUMBER.toString())) {
            sortBy = 0;
        } else if(Utils.equals(orderByValue,OrderByField.ARTIST_NAME.toString())) {
            sortBy = 1;
        } else if(Utils.equals(orderByValue,OrderByField.ESTIMATE_LOW.toString())) {
            sortBy = 2;
        } else if(Utils.equals(orderByValue,OrderByField.ESTIMATE_HIGH.toString())) {
            sortBy = 3;
        } else if(Utils.equals(orderByValue,OrderByField.TIME_LEFT_ACTIVE.toString())) {
            sortBy = 4;
        }
        return sortBy;
    }

    @Override
    public void onLotItemClick(int position, AuctionLotSummaryEntry lot) {
        // When the tenant disables lot review, clicks are ignored and no selection is recorded.
        if (! TenantBuildRules.getInstance().isLotItemReviewEnabled()) {
            return;
        }

        // A null lot records nothing and opens nothing.
        if (lot != null) {
            mLastItemSelectedPos = position;
            mLastItemSelected = lot;

            LotQueryFragment lotQueryFragment = getLotQueryFragment();
            boolean swipeable = TenantBuildRules.getInstance().isFeatureLotDetailsSwipeable();

            // In swipeable mode on the results screen, the visible pager tab picks the fragment:
            // tab 0 uses the upcoming fragment and tab 1 the past fragment. Any other tab, or a
            // missing adapter or pager, keeps the fragment found by id.
            if (swipeable && this instanceof CatalogResultsActivity) {
                CatalogResultsActivity activity = (CatalogResultsActivity) this;
                /*
                    If we're in swipeable mode, we want to know what selected tab
                    we're currently on and which pager adapter is hooked up to the
                    currently shown results w/ filtering data etc.
                */
                LotQueryPagerAdapter pagerAdapter = activity.pagerAdapter;
                ViewPager viewPager = activity.viewPagerSearch;

                if (pagerAdapter != null && viewPager != null) {
                    int currentScreen = viewPager.getCurrentItem();

                    switch (currentScreen) {
                        case 0:
                            lotQueryFragment = pagerAdapter.getUpcomingFragment();
                            break;
                        case 1:
                            lotQueryFragment = pagerAdapter.getPastFragment();
                            break;
                    }
                }
            }

            // this is the last fallback, which is the original non-swipeable fetch
            boolean isPast = lotQueryFragment.getMode() == 8;

            // Lot review always opens in the single-pane review activity, whatever layout this
            // screen uses.
            Intent intent = new Intent(this, ItemReviewSinglePaneActivity.class);

            intent.putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE,
                    ItemReviewBaseActivity.ARG_ITEM_TYPE_LOT);
            intent.putExtra(LotItemReviewFragment.LOT_ITEM_KEY, lot);
            intent.putExtra(LotItemReviewFragment.LOT_ITEM_POSITION_KEY, position);
            intent.putExtra(LotItemReviewFragment.IS_PAST_KEY, isPast);
            // Swipeable review gets a copy of the chosen fragment's current lot list so it can
            // page between lots; requireNonNull throws a NullPointerException if no fragment was
            // found.
            if (swipeable) {
                intent.putParcelableArrayListExtra(LotItemReviewFragment.LOT_ITEMS_LIST_KEY,
                        new ArrayList<>(Objects.requireNonNull(lotQueryFragment).getLots()));
            }
            // Started for a result under ARG_ITEMREVIEW_REQUEST, so the returned intent reaches
            // onActivityResult.
            startActivityForResult(intent, ARG_ITEMREVIEW_REQUEST);
        }

    }


    @Override
    public void onPlaceBidItemClick(int position, AuctionLotSummaryEntry item) {
        // The item is recorded as both the bid item and the last selected item, so submitBid and
        // the watch updates later act on it.
        mPlaceBidItemSelected = item;
        mLastItemSelectedPos = position;
        mLastItemSelected = item;
        placeBidClick(item, false, false);
    }

    @Override
    public void onWatchLotItemClick(int position, AuctionLotSummaryEntry item) {
        // Registered users toggle the watch flag according to the item's current state; anyone
        // else gets a dialog offering login.
        if (AuthController.getInstance().isRegistered()) {
            mLastItemSelectedPos = position;
            mLastItemSelected = item;
            LotController lotController = ((BaseApplication) getApplication()).getLotController();
            if (!mLastItemSelected.isWatched()) {
                // The controller is given the position so the result events can update the same
                // list row.
                lotController.watchItem(item, position);
            } else {
                lotController.unwatchItem(item, position);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error_title_unknown)
                    .setMessage(R.string.dialog_login_required_to_watch)
                    .setPositiveButton(R.string.btnLogin, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With the tenant login feature on and the user still unregistered,
                            // the app's auth login supplies the login intent. Otherwise
                            // AuthActivity opens with the flag asking it to return to this caller.
                            if (TenantBuildRules.getInstance().isFeatureAuth0Login()
                                    && !AuthController.getInstance().isRegistered()) {
                                Intent intent = BaseApplication.getAppInstance().getAuthLogin()
                                        .getLock()
                                        .newIntent(CatalogBaseActivity.this);
                                startActivity(intent);
                            } else {
                                Intent loginScreen = new Intent(CatalogBaseActivity.this, AuthActivity.class);
                                loginScreen.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
                                startActivity(loginScreen);
                            }
                        }
                    })
                    .setNeutralButton(R.string.btnCancel, null);

            builder.show();
        }
    }

    // results of the watch / unwatch requests
    public void onEventMainThread(WatchItemSuccessEvent event) {
        LogUtil.LOGD(TAG, "(%s) WatchItemSuccessResponse", event.lotId);
        // Applies the watched state reported by the success event to the list row.
        updateLotWatchStatus(event.watched, event.lot, event.position);
    }

    public void onEventMainThread(WatchItemFailedEvent event) {
        LogUtil.LOGD(TAG, "(%s) WatchItemErrorResponse", event.lotId);
        // On failure the item is set to the opposite of the requested action, e.g. a failed watch
        // (watch true) leaves the lot shown as not watched.
        updateLotWatchStatus(!event.watch, event.lot, event.position);
    }

    protected LotQueryFragment getLotQueryFragment() {
        return (LotQueryFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentLotQuery);
    }

    @Override
    protected void onLotWatchStatusChanged(MenuItem menuItem, boolean result) {
        super.onLotWatchStatusChanged(menuItem, result);
        updateLotWatchStatus(result, mLastItemSelected, mLastItemSelectedPos);
    }

    /**
     * Does nothing when the fragment or item is null. Otherwise it mutates the item's watched flag
     * and asks the fragment to redraw that position.
     */
    protected void updateLotWatchStatus(boolean result, AuctionLotSummaryEntry item, int position) {
        LotQueryFragment lotQueryFragment = getLotQueryFragment();
        if (lotQueryFragment != null && item != null) {
            item.setItemIsWatched(result);
            lotQueryFragment.updateItem(position, item);
        }
    }

    /**
     * Returns null when the tenant defines no fieldsets; otherwise a fixed-size list view over the
     * tenant's array.
     */
    protected List<Fieldset> getFieldsets() {
        Fieldset[] fieldsets = TenantBuildRules.getInstance().getLotQueryFieldsets();
        List<Fieldset> result = null;
        if(fieldsets != null) {
            result = Arrays.asList(fieldsets);
        }
        return result;
    }

    public void showJumpToLotOverlayIfNeeded() {
        if (DefaultBuildRules.getInstance().isJumpToLotEnabled()) {
            // The popup exists only when jump-to-lot is enabled. Its click asks the lot query
            // fragment to jump to the typed lot number within this auction.
            jumpToLotPopup = new JumpToLotPopup(this);
            jumpToLotPopup.setOnClickListener(view -> {
                getLotQueryFragment().jumpToLot(jumpToLotPopup.getLotNumber(), mAuction);
            });
        }
    }

    public void showLotsOverlay() {
        if (DefaultBuildRules.getInstance().isJumpToLotEnabled()) {
            final SharedPreferences prefs = Prefs.get(this);
            // The overlay opens once per install: the preference flag is set right after launch,
            // and apply writes it asynchronously.
            if (!prefs.getBoolean("pref_overlay_has_shown_auction_lots_jump_to_lot", false)) {
                // show the overlay activity
                Intent intent = new Intent(this, OverlayActivity.class);
                startActivity(intent);

                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean("pref_overlay_has_shown_auction_lots_jump_to_lot", true);
                prefsEditor.apply();
            }
        }
    }

    public void updateJumpToLotPopupText(String value) {
        LotQueryFragment lotQueryFragment = getLotQueryFragment();
        // No popup when the fragment does not want one or the list is filtered.
        if (!lotQueryFragment.shouldShowJumpToLotPopup()) {
            return;
        }

        if(lotQueryFragment.isFiltered()) {
            return;
        }

        if (jumpToLotPopup != null) {
            try {
                // just here to check if numeric
                Integer.valueOf(value);
                jumpToLotPopup.parseText(value);

                showJumpToLopPopup();
            } catch (NumberFormatException ignored) {
                jumpToLotPopup.parseText("");
                hideJumpToLopPopup();
            }
        }
    }

    public void showJumpToLopPopup() {
        LotQueryFragment lotQueryFragment = getLotQueryFragment();
        if (!lotQueryFragment.shouldShowJumpToLotPopup()) {
            return;
        }
        if(jumpToLotPopup == null) {
            return;
        }
        // An empty search query never shows the popup, even when the other checks pass.
        if (mSearchView.getQuery().toString().isEmpty()) {
            return;
        }

        // An existing crouton is reused so repeated calls show one popup instead of stacking new
        // ones.
        if (mCrouton == null) {
            // -1 keeps the popup shown until it is hidden
            Configuration config = new Configuration.Builder()
                    .setDuration(-1)
                    .build();

            mCrouton = Crouton.make(this, jumpToLotPopup);
            mCrouton.setConfiguration(config);
        }

        mCrouton.show();
    }

    public void hideJumpToLopPopup() {
        if (mCrouton != null) {
            // Cleared after hiding so the next show builds a new crouton around the same popup
            // view.
            mCrouton.hide();
            mCrouton = null;
        }
    }

    @Override
    protected AuctionSummaryEntry getAuction() {
        return mAuction;
    }

    /**
     * Called to join the Live Sale session if possible.
     */
    protected final void joinNowIfPossible() {
        // Delegates to the auction controller with this activity and the current auction.
        getAuctionController().joinLiveSale(this, mAuction);
    }

    @CallSuper
    public void onEventMainThread(LiveSales.JoinRoomResponseEvent event) {
        // On a successful join, the live-sales screen opens with the room response and the
        // auction, started for a result under ARG_LIVE_SALES.
        Intent intent = new Intent(this, LiveSalesActivity.class);
        intent.putExtra(LiveAuctionService.ARG_ROOM, event.joinRoomResponse);
        intent.putExtra(LiveAuctionService.ARG_AUCTION, mAuction);
        startActivityForResult(intent, ARG_LIVE_SALES);
    }

    /**
     * Called when there was a problem joining a live sale.
     */
    @CallSuper
    public void onEventMainThread(LiveSales.JoinRoomErrorEvent event) {

        // join errors are not handled here for AuctionLotsActivity
        if (this instanceof AuctionLotsActivity) {
            return;
        }

        // For an existing registration, the pending state decides the response: declined and
        // pending each get a dialog, and every other state shows the event's error as a crouton.
        UserController userController = getUserController();
        if (userController.hasRegistration(mAuction.getId())) {
            switch (userController.findRegistration(mAuction.getId()).getPendingRegistrationState()) {
                case DECLINED:
                    showDeclinedRegistrationDialog();
                    break;
                case PENDING:
                    StaticNavigationHandler.showPendingRegistrationDialog(this);
                    break;
                default:
                    ClientErrorWrapper.showErrorCrouton(this, event.error );
                    break;
            }
        } else {
            // Without a registration for this auction, the error code decides between a dialog and
            // a crouton.
            handleNotRegisteredError(event);
        }
    }

    private void handleNotRegisteredError(LiveSales.JoinRoomErrorEvent event) {
        // inspect the error and decide what to do from here
        String errorCode = event.errorCode;
        boolean crouton = true;
        // An empty code, or a code other than the two below, falls through to the error crouton.
        // "REGISTRATION-NOT-FOUND" opens the register dialog, and "INVALID-ACCESS-TOKEN-ERROR"
        // opens the login dialog.
        if (!TextUtils.isEmpty(errorCode)) {
            // registration and login errors are answered with a dialog
            switch (errorCode) {
                case "REGISTRATION-NOT-FOUND":
                    crouton = false;
                    showRegisterToBidDialog();
                    break;
                case "INVALID-ACCESS-TOKEN-ERROR":
                    crouton = false;
                    showLoginRequiredDialog();
                    break;
            }
        }

        if (crouton) {
            ClientErrorWrapper.showErrorCrouton(this, event.error );
        }
    }

    /**
     * Login prompt for bidding; unlike the watch dialog, the AuthActivity path here is not asked
     * to return to the caller.
     */
    protected void showLoginRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error_title_unknown)
                .setMessage(R.string.dialog_login_required_to_bid)
                .setPositiveButton(R.string.btnLogin, (dialog, which) -> {
                    if (TenantBuildRules.getInstance().isFeatureAuth0Login()
                            && !AuthController.getInstance().isRegistered()) {
                        Intent intent = BaseApplication.getAppInstance().getAuthLogin()
                                .getLock()
                                .newIntent(this);
                        startActivity(intent);
                    } else {
                        Intent loginScreen = new Intent(this, AuthActivity.class);
                        startActivity(loginScreen);
                    }
                })
                .setNeutralButton(R.string.btnCancel, null);

        builder.show();
    }

    protected void submitBid(String maxBid, String selectedGroup) {
        BidEntry bid = new BidEntry();
        // The max bid is set from the string according to whether the auction uses percentage
        // bidding.
        bid.setMaxBid(mAuction.isPercentageBidding(), maxBid);
        if (selectedGroup != null) {
            bid.setGroupId(selectedGroup);
        }

        BidController bidController = getBidController();
        // The bid is placed only when a lot has been selected, and it is stored on that lot right
        // after the request is issued.
        if (mLastItemSelected != null) {
            bidController.placeBid(mLastItemSelected.getAuction().getId(), mLastItemSelected.getId(), bid);
            mLastItemSelected.setBidEntry(bid);
        }
    }

    private void showRegisterToBidDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error_title_unknown)
                .setMessage(R.string.dialog_not_registered)
                .setPositiveButton(R.string.btn_register_to_bid, (dialog, which) -> {
                    // if theres a custom url defined, use that else use the embedded one.
                    String customRegistrationURL = TenantBuildRules.getInstance().getFeatureAuctionRegistrationUrl();
                    // A tenant registration URL is formatted with the registration_url template
                    // and the auction id, then opened in a viewer. Without one, the in-app
                    // registration screen opens for this auction with registrationType 1.
                    if(!TextUtils.isEmpty(customRegistrationURL)) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        customRegistrationURL =
                                String.format(getString(R.string.registration_url), customRegistrationURL, mAuction.getId());
                        i.setData(Uri.parse(customRegistrationURL));
                        startActivity(i);
                    } else {
                        Intent registrationIntent = new Intent(CatalogBaseActivity.this,
                                BidderRegistrationActivity.class);
                        registrationIntent.putExtra(LiveAuctionService.ARG_AUCTION, mAuction);
                        registrationIntent.putExtra("registrationType", 1);
                        startActivity(registrationIntent);
                    }
                })
                .setNeutralButton(R.string.btnCancel, null);

        builder.show();
    }

    @Override
    protected void showDeclinedRegistrationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title resource is parsed as HTML, and the message embeds the app name.
        builder.setTitle(Html.fromHtml(getResources().getString(R.string.registration_declined_title)))
                .setMessage(
                        getString(
                                R.string.registration_declined_dialog_message,
                                getString(R.string.app_name)))
                .setNeutralButton(R.string.btnOK, null);
        builder.show();
    }

    protected void navigateUp() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent == null) {
            // Throws when the manifest declares no parent activity; otherwise NavUtils navigates
            // up to the parent.
            throw new IllegalArgumentException("Activity "
                    + getClass().getSimpleName()
                    + " does not have a parent activity name specified."
                    + " (Did you forget to add the android.support.PARENT_ACTIVITY <meta-data> "
                    + " element in your manifest?)");
        }
        NavUtils.navigateUpTo(this, upIntent);
    }
}
