/*
 * Hosts the lot review screen's menu, navigation and bidding entry points for concrete subclasses
 * that supply the lot fragment, auction and lot summary. Menu creation reads the fragment's
 * isBiddingLive flag to choose the watch icon, and lot detail callbacks call invalidateOptionsMenu
 * to rebuild it. The watch item, place bid buttons and auth flow branch on login state, network
 * state and tenant build rules. Login and place bid screens are started for result with request
 * codes 123 and 122, and onActivityResult uses those codes to refresh the fragment.
 */
package com.fentazo.auctions.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.fentazo.auctions.ItemReviewFragment;
import com.fentazo.auctions.LotDescriptionFragment;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.svc.api.live.LiveAuctionService;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.Lot360ImagesRecord;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.EmailUtil;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.StaticNavigationHandler;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Reusable component activity
 */
public abstract class ItemReviewBaseActivity extends MenuDrawerActivity implements LotItemReviewFragment.LotItemReviewListener {

    /**
     * Assigned only in onCreateOptionsMenu when the menu has a search item, so it stays null until
     * then; the query listener reads it to pass the iconified state to the text change hook.
     */
    protected SearchView         mSearchView;

    public static final String TAG = ItemReviewBaseActivity.class.getName();

    /**
     * Intent extra key naming the kind of item under review; the two values below are built by
     * appending a fragment name or tag to TAG with no separator.
     */
    public static final String   ARG_ITEM_TYPE = TAG + ".ItemType";
    public static final String   ARG_ITEM_TYPE_LOT = TAG + LotItemReviewFragment.class.getSimpleName();
    public static final String   ARG_ITEM_TYPE_FLASH_AUCTION = TAG + ItemReviewFragment.TAG;

    // request codes
    public static final int ARG_PLACEBID_REQUEST = 122;
    /**
     * 122 and 123 let onActivityResult tell a finished place bid screen from a finished login
     * screen.
     */
    public static final int ARG_AUTH_REQUEST = 123;

    /**
     * Every caller in this class checks the result for null before using it, so an implementation
     * may return null while no lot fragment is attached.
     */
    public abstract LotItemReviewFragment getLotItemReviewFragment();

    /**
     * Defaults to null; the search submit passes this value as the auction for catalog results, so
     * subclasses override it to scope searches.
     */
    protected AuctionSummaryEntry getAuction() {
        return null;
    }

    /**
     * Defaults to null; onBackPressed returns it to the caller, and checkForUserRegistrationStatus
     * falls back to it when the fragment has no loaded lot detail.
     */
    public  AuctionLotSummaryEntry getAuctionLotSummaryEntry(){
       return null;
    }
    
    /**
     * requestWindowFeature has to run before the window's content is set, which is why it comes
     * ahead of the superclass onCreate that subclasses build on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // reqest progress bar before super
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onBackPressed() {
        // hand the current lot back to the previous screen
        Intent intent = getIntent();
        // The launching intent is reused as the result, with only the current lot summary added,
        // so the previous screen can read the possibly updated lot under
        // AUCTION_LOT_SUMMARY_ENTRY_KEY.
        Bundle bundle = new Bundle();
        bundle.putParcelable(LotItemReviewFragment.AUCTION_LOT_SUMMARY_ENTRY_KEY, getAuctionLotSummaryEntry());
        intent.putExtras(bundle);
        // The result is set before super.onBackPressed finishes the activity; a result set after
        // finishing would not be delivered.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        
    }

    
    protected void initWatchActionBarItem(MenuItem menuItem) {

        LotItemReviewFragment fragment = getLotItemReviewFragment();

        if (fragment != null) {

            // The fragment's isBiddingLive flag is what selects the watched icon here, and the
            // menu_watch handler toggles against the same flag.
            setActionBarItemWatchIcon(menuItem, fragment.isBiddingLive());
        }
    }
    
    private void setActionBarItemWatchIcon(MenuItem menuItem, boolean isWatched) {

        // initialize the menu item with the item watched state
        boolean whiteTheme = BaseApplication.getAppInstance().getBrandingController().getColorManager()
                .isUsingWhiteTheme();

        // Four icons are possible: the dark variants are used under the white theme so the icon
        // stays visible against a light action bar.
        if (isWatched) {
            menuItem.setIcon(whiteTheme ? R.drawable.icon_menu_watched_dark : R.drawable.icon_menu_watched);
        } else {
            menuItem.setIcon(whiteTheme ? R.drawable.icon_menu_watch_dark : R.drawable.icon_menu_watch);
        }
    }

    /**
     * Builds the shared menu on top of whatever the subclass inflates; the watch icon, share and
     * search items are each handled only when present in that menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base createOptionsMenu returns false, so a subclass that does not override it gets
        // no menu at all.
        if (!createOptionsMenu(menu)) {
            return false;
        }

        MenuItem menuItem = menu.findItem(R.id.menu_watch);
        if(menuItem != null) {
            initWatchActionBarItem(menuItem);
        }

        menuItem = menu.findItem(R.id.menu_share);
        if(menuItem != null) {

            // With sharing enabled the share item is shown and search is hidden, so the two never
            // appear together; with sharing disabled only share is hidden and search keeps its
            // inflated visibility.
            if (DefaultBuildRules.getInstance().isShareActionBarItemEnabled()) {
                menuItem.setVisible(true);
                menuItem = menu.findItem(R.id.menu_search);
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }
            } else {
                menuItem.setVisible(false);
            }
        }

        // Get the SearchView

        getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem != null) {
            mSearchView = (SearchView) searchItem.getActionView();

            mSearchView.setQueryHint(getResources().getString(R.string.actionbar_search_hint));
            // Submitting a query opens catalog results; each text change forwards the query and
            // the iconified state to onSearchViewQueryTextChange.
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(final String query) {

                    // The action view is collapsed first, so returning to this screen shows the
                    // search icon rather than the open field.
                    searchItem.collapseActionView();

                    // The results screen receives the raw query together with getAuction, which is
                    // null unless a subclass scopes the search to an auction.
                    Intent intent = new Intent(ItemReviewBaseActivity.this, CatalogResultsActivity.class);

                    intent.putExtra(CatalogBaseActivity.ARG_AUCTION, getAuction());
                    intent.putExtra(CatalogResultsActivity.EXTRA_SEARCH_QUERY, query);

                    startActivity(intent);

                    // Returning false leaves the SearchView free to run its default submit
                    // handling as well.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newQuery) {

                    final String query = newQuery;
                    final boolean iconified = mSearchView.isIconified();
                    // The iconified flag is read at the time of each change, so the hook can tell
                    // typing in an open field from a cleared, collapsed one.
                    onSearchViewQueryTextChange(iconified, query);
                    return false;
                }
            });

            // Losing focus is treated as closing the search view and gaining focus as opening it;
            // onSearchClick is also reached from the expand click listener below, so overrides may
            // see it more than once.
            mSearchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
				if (!hasFocus) {
					onSearchViewClose();
				} else {
					onSearchClick();
				}
			});

            mSearchView.setOnSearchClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onSearchClick();
                }
            });
        }

        return true;
    }

    /**
     * Subclasses inflate their menu here and return true; returning false makes
     * onCreateOptionsMenu skip all further setup and hide the menu.
     */
    protected boolean createOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Empty by default; called both when the search icon is clicked and when the query field gains
     * focus.
     */
    protected void onSearchClick() {
        // hook for after the search mag has been selected

    }

    /**
     * Empty by default; called when the query field loses focus.
     */
    protected void onSearchViewClose() {
        // hook for when the search view is about to close

    }

    /**
     * Empty by default; receives every query change along with whether the search view is
     * iconified.
     */
    protected void onSearchViewQueryTextChange(boolean isIconified, String newQuery) {
        // hook for after the text has changed

    }

    /**
     * Handles refresh, search, share and watch; other items go to the superclass, and all handled
     * items except search are consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LotItemReviewFragment fragment = getLotItemReviewFragment();

        switch (item.getItemId()) {
        case R.id.menu_refresh:
            // reset the view
        {
            // In swipeable lot detail builds the fragment is fetched again through the single pane
            // cast, so other activity types only record the refresh event; otherwise the fragment
            // from the top of the method is used.
            if(TenantBuildRules.getInstance().isFeatureLotDetailsSwipeable()) {

                if (this instanceof ItemReviewSinglePaneActivity) {

                    ItemReviewSinglePaneActivity singlePaneActivity = (ItemReviewSinglePaneActivity) this;

                    fragment = singlePaneActivity.getLotItemReviewFragment();

                    if (fragment != null) {
                        fragment.showLoading();
                    }
                }

            } else if (fragment != null) {
                fragment.showLoading();
            }

            AnalyticsUtils.getInstance().trackEvent("UI", "ActionBar", "Refresh", null);
        }
        return true;
        case R.id.menu_search:
            AnalyticsUtils.getInstance().trackEvent("UI", "ActionBar", "Search", null);
            // Search is only tracked and left unconsumed, so the menu framework continues its
            // normal handling of the item.
            return false;
        // Share follows the same swipeable branching as refresh, but calls clearLot on the
        // fragment.
        case R.id.menu_share:
            // share item
        {
            if(TenantBuildRules.getInstance().isFeatureLotDetailsSwipeable()) {

                if (this instanceof ItemReviewSinglePaneActivity) {

                    ItemReviewSinglePaneActivity singlePaneActivity = (ItemReviewSinglePaneActivity) this;

                    fragment = singlePaneActivity.getLotItemReviewFragment();

                    if (fragment != null) {
                        fragment.clearLot();
                    }
                }

            } else if (fragment != null) {
                fragment.clearLot();
            }
        }
        return true;
        // Does nothing without a fragment, yet the break still reaches the final return true, so
        // the item is consumed either way.
        case R.id.menu_watch:
            if (fragment != null) {
                boolean isRegistered = AuthController.getInstance().isRegistered();
                boolean connected = Utils.isNetworkAvailable(this);
                // Three outcomes: a registered user on a network toggles the watch state, a
                // connected but unregistered user gets a login dialog, and an offline user gets a
                // network alert.
                if (isRegistered && connected) {
                    // The icon flips before the fragment call, to the opposite of the current
                    // flag; for example, with isBiddingLive true the icon becomes unwatched, then
                    // showErrorState runs and an unwatch event is tracked.
                    onLotWatchStatusChanged(item, !fragment.isBiddingLive());
                    if (fragment.isBiddingLive()) {
                        fragment.showErrorState();
                        AnalyticsUtils.getInstance().trackUnwatchLotEvent();
                    } else {
                        // A missing lot detail only skips the confirmation message; refreshLot and
                        // the watch analytics still run, and Html.fromHtml renders any markup in
                        // the title.
                        AuctionLotDetailEntry lotDetail = fragment.getLotDetail();
                        if (lotDetail != null) {
                            CroutonWrapper.showText(this,
                                    getString(R.string.details_watch_item_success,
                                            Html.fromHtml(lotDetail.getTitle())));
                        }
                        fragment.refreshLot();
                        AnalyticsUtils.getInstance().trackWatchLotEvent();
                    }
                } else if (connected) {
                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.error_title_unknown)
                            .setMessage(getString(R.string.dialog_login_required_to_watch))
                            .setPositiveButton(R.string.btnLogin, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface di, int e) {
                                    // Mirrors startAuthActivity: the Auth0 lock screen is started
                                    // without a result, so only the AuthActivity path comes back
                                    // through onActivityResult to refresh the lot.
                                    if (TenantBuildRules.getInstance().isFeatureAuth0Login()
                                            && !AuthController.getInstance().isRegistered()) {
                                        Intent loginIntent = BaseApplication.getAppInstance()
                                                .getAuthLogin().getLock().newIntent(ItemReviewBaseActivity.this);
                                        startActivity(loginIntent);
                                    } else {
                                        Intent intent = new Intent(ItemReviewBaseActivity.this, AuthActivity.class);
                                        intent.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
                                        startActivityForResult(intent, ARG_AUTH_REQUEST);
                                    }
                                }
                            }).setNeutralButton(R.string.btnCancel, null).create();
                    dialog.show();
                } else {
                    CroutonWrapper.showAlert(this, R.string.error_no_network);
                }
            }
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Empty by default; called after AuthActivity returns RESULT_OK and the fragment has been
     * redrawn.
     */
    protected void userLoggedIn() {
    }

    @Override
    public void onItemThumbnailClick(LotImageRecord[] lotImageRecords, ImageView imageView, int position) {

        // The records are copied into an ArrayList so they can be passed as a single extra
        // together with the tapped position.
        ArrayList<LotImageRecord> images = new ArrayList<LotImageRecord>(lotImageRecords.length);
        for (LotImageRecord record : lotImageRecords) {
            images.add(record);
        }

        Intent intent = new Intent(this, ImageReviewActivity.class);
        intent.putExtra(ImageReviewActivity.EXTRA_IMAGES, images);
        intent.putExtra(ImageReviewActivity.EXTRA_POSITION, position);

        // Screen coordinates and size of the thumbnail are handed to the image screen, which
        // receives them under the four string keys below.
        int locationOnScreen[] = new int[2];
        imageView.getLocationOnScreen(locationOnScreen);
        final int leftPos = locationOnScreen[0];

        final int width = imageView.getWidth();
        final Drawable drawable = imageView.getDrawable();
        // Height the image would have if scaled to the view width; for a 300 px wide view and a
        // 600 by 400 drawable this gives 300 / 600 * 400 = 200.
        final int imageHeight = (int) ((float) imageView.getWidth() / drawable.getIntrinsicWidth() * drawable
                .getIntrinsicHeight());
        final int heightDiff = imageHeight - imageView.getHeight();
        // The top is shifted up by the overflow; with a 200 px image height in a 150 px tall view,
        // heightDiff is 50 and the top moves 50 px above the view.
        final int topPos = locationOnScreen[1] - heightDiff;

        // These literal keys must match the ones the image screen reads back.
        intent.putExtra("com.fentazo.auctions.leftPos", leftPos);
        intent.putExtra("com.fentazo.auctions.topPos", topPos);
        intent.putExtra("com.fentazo.auctions.width", width);
        intent.putExtra("com.fentazo.auctions.height", imageHeight);

        // overridePendingTransition(0, 0) right after the launch removes the default window
        // transition for this start.
        startActivity(intent);
        // turn off animation
        overridePendingTransition(0, 0);

    }

    /**
     * A null entry is ignored; otherwise a description dialog is shown with the clicked view's
     * screen y coordinate.
     */
    @Override
    public void onDescriptionClick(View view, AuctionLotDetailEntry entry) {
        // handle the on click, this is a default action

        if (entry != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            LotDescriptionFragment fragment = LotDescriptionFragment.newInstance(entry, location[1]);
            fragment.show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Rebuilding the menu re-runs onCreateOptionsMenu, so the watch icon is set again from the
     * fragment's current flag.
     */
    @Override
    public void onLotDetailResponse(AuctionLotDetailEntry entry) {
        // refresh the menu in case the status changed
        invalidateOptionsMenu();
    }

    /**
     * Invalidated on error too, which puts back the icon that matches the fragment's flag.
     */
    @Override
    public void onLotDetailErrorResponse(Exception exception) {
        invalidateOptionsMenu();
    }

    /**
     * Artist watch errors are deliberately ignored here.
     */
    @Override
    public void onWatchArtistError(Exception exception) {
    }

    /**
     * Called before the fragment changes state; the default only swaps the icon, and subclasses
     * may override it.
     */
    protected void onLotWatchStatusChanged(MenuItem item, boolean toWatched) {
        setActionBarItemWatchIcon(item, toWatched);
    }

    /**
     * Invalidating after the alert resets the icon that the watch handler changed ahead of the
     * request.
     */
    @Override
    public void onWatchLotError(Exception exception) {
        CroutonWrapper.showAlert(this, R.string.details_watch_item_error);
        invalidateOptionsMenu();
    }

    /**
     * The listener's isFromAuction lands in placeBidClick's showAuctionMenu slot, and false in its
     * isFromAuction slot, which later becomes mode 1.
     */
    @Override
    public void onPlaceBidClick(AuctionLotDetailEntry lotDetailEntry, boolean isFromAuction) {
        placeBidClick(lotDetailEntry, isFromAuction, false);
    }

    /**
     * Same as the direct bid path but passes true as the last argument, which
     * checkForUserRegistrationStatus turns into mode 2.
     */
    @Override
    public void onPlaceProxyBidClick(AuctionLotDetailEntry lotDetailEntry, boolean isFromAuction) {
        placeBidClick(lotDetailEntry, isFromAuction, true);
    }

    @Override
    public void onShowGroupDetailsClick(AuctionLotDetailEntry auctionLotDetailEntry) {
        BidEntry bidEntry = auctionLotDetailEntry.getBidEntry();
        UserController userController = getUserController();

        // The group comes from the first registration the user holds for the lot's auction,
        // matched by the bid's group id.
        GroupEntry group = userController.customerDetails
                .getRegistrations(auctionLotDetailEntry.getAuction().getId())[0].getEitherOr().getGroup(
                        bidEntry.getGroupId());
        // When no matching group is found, a placeholder GroupEntry is built from the bid's group
        // id, so the details screen always receives a group.
        if (group == null) {
            group = new GroupEntry(bidEntry.getGroupId(), "1", 1);
        }
        Intent intent = new Intent(this, GroupDetailsActivity.class);
        intent.putExtra("com.fentazo.auctions.ui.auctionLotSummaryEntry", auctionLotDetailEntry);
        intent.putExtra("com.fentazo.auctions.ui.selectedGroupEntry", group);
        startActivity(intent);

    }

    /**
     * The lot's 360 records are copied into a parcelable list, and the tapped index becomes the
     * starting position.
     */
    public void on360ImageDisplayClick(AuctionLotDetailEntry entry, int index) {
        Lot360ImagesRecord[] images360 = entry.get360ImagesRecords();

        ArrayList<Lot360ImagesRecord> images = new ArrayList<Lot360ImagesRecord>(images360.length);
        Collections.addAll(images, images360);

        Intent intent = new Intent(this, Lot360ImagesRecordsActivity.class);
        intent.putParcelableArrayListExtra(Lot360ImagesRecordsActivity.EXTRA_RECORDS, images);
        intent.putExtra(Lot360ImagesRecordsActivity.EXTRA_SELECTED_POSITION, index);

        startActivity(intent);
    }

    public void onRequestConditionReportClick(AuctionLotDetailEntry entry) {

        AuctionSummaryEntry auction = entry.getAuction();

        String email = auction.getContactConditionReportEmail();
        String auctionTitle = auction.getTitle();
        String lotNumber = entry.getLotNumber();

        // Auctions without a condition report contact email make this a silent no-op.
        if (email == null) {
            return;
        }

        // The lot number and auction title fill both the subject and body formats; the last
        // argument is passed as an empty string.
        EmailUtil.sendEmail(this, email,
                getString(R.string.request_condition_report_email_subject_format, lotNumber, auctionTitle),
                getString(R.string.request_condition_report_email_text_format, lotNumber, auctionTitle),
                                       "");
    }

    /**
     * Two results are handled: a login under ARG_AUTH_REQUEST and a placed bid under
     * ARG_PLACEBID_REQUEST, each only with RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LotItemReviewFragment fragment = getLotItemReviewFragment();

        if (requestCode == ARG_AUTH_REQUEST && resultCode == RESULT_OK) {
            // user logged in, refresh
            if (fragment != null) {
                // The already loaded detail is shown again so login dependent parts of the lot
                // view can be redrawn; the early return skips the bid check below.
                fragment.showLotDetail(fragment.getLotDetail());
            }
            userLoggedIn();
            return;
        }

        if (requestCode == ARG_PLACEBID_REQUEST && resultCode == RESULT_OK) {
            // The bid screen sends back an updated lot summary, which the fragment then displays.
            AuctionLotSummaryEntry auctionLotSummaryEntry = data
                    .getParcelableExtra(BasePlaceBidActivity.EXTRA_LOT_SUMMARY);
            if (fragment != null) {
                fragment.showLotSummary(auctionLotSummaryEntry);
            }
        }
    }

    /**
     * Used when the user hits the place bid button. This examines the
     * registration state of the user. Approved, pending or unregistered users
     * are passed to the PlaceBidActivity, except that a pending registration on
     * a single-lot timed real estate auction shows the pending registration
     * dialog, and a not yet started one shows an alert. If the user is
     * declined, it displays a dialog instead. It also determines whether the
     * place bid is for direct bid or proxy bid
     * 
     * Implementing class can override this
     */
    protected void checkForUserRegistrationStatus(RegistrationEntry.PendingRegistrationState pendingState,
            boolean isFromAuction) {
        // NONE, APPROVED and PENDING fall through to the same path; only a pending timed
        // single-lot case is diverted to a dialog.
        switch (pendingState) {
        case NONE:
        case APPROVED:
        case PENDING:
            AuctionSummaryEntry auction;
            // Prefers the auction from the fragment's loaded detail and falls back to the summary
            // entry from getAuctionLotSummaryEntry.
            if (getLotItemReviewFragment() != null && getLotItemReviewFragment().getLotDetail() != null) {
                auction = getLotItemReviewFragment().getLotDetail().getAuction();
            } else {
                auction = getAuctionLotSummaryEntry().getAuction();
            }
            // True only in a real estate hybrid build for an auction with exactly one lot that is
            // timed; for example, a timed auction with a lot count of 2 never takes either early
            // exit below.
            boolean isTimedLot = TenantBuildRules.getInstance().isRealEstateHybrid() && auction != null
                    && auction.getLotCount() == 1 && auction.isTimedAuction();
            if (isTimedLot && pendingState == RegistrationEntry.PendingRegistrationState.PENDING) {
                StaticNavigationHandler.showPendingRegistrationDialog(this);
                return;
            } else if (isTimedLot && !auction.isStarted() && !auction.isTimedThenLiveAuction()) {
                // This alert is reached for a timed single lot that has not started and is not a
                // timed-then-live auction; a pending state on such a lot is caught first by the
                // dialog above.
                CroutonWrapper.showAlert(this, R.string.auction_not_started_yet);
                return;
            }
            // Started for result so that onActivityResult can show the updated lot summary under
            // ARG_PLACEBID_REQUEST.
            final Intent placeBidIntent = new Intent(this, PlaceBidActivity.class);
            // The same auction_info key carries either the full lot detail or the summary entry,
            // matching the source used for the auction above.
            if (getLotItemReviewFragment() != null && getLotItemReviewFragment().getLotDetail() != null) {
                placeBidIntent.putExtra("auction_info", getLotItemReviewFragment().getLotDetail());
            } else {
                placeBidIntent.putExtra("auction_info", getAuctionLotSummaryEntry());
            }
            // 2 = proxy bid, 1 = direct bid
            placeBidIntent.putExtra(".mode", ((isFromAuction) ? 2 : 1));
            startActivityForResult(placeBidIntent, ARG_PLACEBID_REQUEST);
            break;
        // A declined registration shows the contact dialog; any other state falls to default and
        // does nothing.
        case DECLINED:
            showDeclinedRegistrationDialog();
            break;
        default:
            break;
        }

    }

    /**
     * Builds a declined registration dialog whose contact buttons depend on which tenant contact
     * details are configured.
     */
    protected void showDeclinedRegistrationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.registration_declined_title);

        builder.setMessage(getString(R.string.registration_declined_dialog_message, getString(R.string.app_name)))
                .setNeutralButton(R.string.btnOK, null);

        boolean hasPhone = TenantBuildRules.getInstance().getContactPhoneNumber() != null;
        boolean hasEmail = TenantBuildRules.getInstance().getContactEmailAddress() != null;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                callContactUsNumber();
            }
        };

        DialogInterface.OnClickListener emailListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendContactUsEmail();
            }
        };

        // Phone and email give Contact Us as the positive button and email as the negative one;
        // phone only gives just the call button; email only puts the email button in the positive
        // slot; neither leaves only OK.
        if (hasPhone || hasEmail) {
            builder.setPositiveButton(hasPhone ? R.string.registration_contact_us : R.string.registration_contact_us_email,
                    hasPhone ? listener : emailListener);

            if (hasPhone && hasEmail) {
                builder.setNegativeButton(R.string.registration_contact_us_email, emailListener);
            }
        }
        builder.show();
    }

    /**
     * ACTION_DIAL opens the dialer with the tenant number filled in and does not place the call.
     */
    protected void callContactUsNumber() {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                + TenantBuildRules.getInstance().getContactPhoneNumber()));
        startActivity(intent);
    }

    protected void sendContactUsEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type steers the chooser toward email apps, with the tenant contact
        // address as the only recipient.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[] { TenantBuildRules.getInstance().getContactEmailAddress() });
        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email_title)));
    }

    /**
     * the user tried to bid. if logged in, proceed to the place bid activity
     * or to bidder registration, otherwise go to the login screen or present a
     * login dialog.
     * 
     * @param entry
     *            the item associated with the bid
     * @param showAuctionMenu
     *            go directly to the login screen when not logged in
     * @param isFromAuction
     *            whether the bid is a proxy bid
     */
    protected void placeBidClick(AuctionLotSummaryEntry entry, boolean showAuctionMenu, boolean isFromAuction) {
        // Logged in users go through these checks in order: registration bypass, an existing
        // registration for the auction, unified registration, an external registration URL, and
        // finally in-app bidder registration.
        if (AuthController.getInstance().isRegistered()) {
            String auctionId = entry.getAuction().getId();
            UserController userController = getUserController();
            // Checked before the bypass rule is read, although the bypass branch does not use it.
            boolean hasRegistered = userController.hasRegistration(auctionId);

            if (DefaultBuildRules.getInstance().isBypassingBidderRegistration()) {
                // Does not require bidder registeration
                RegistrationEntry.PendingRegistrationState regState = RegistrationEntry.PendingRegistrationState.APPROVED;
                this.checkForUserRegistrationStatus(regState, isFromAuction);
                return;
            } else if (hasRegistered) {
                // Check the registration state
                RegistrationEntry.PendingRegistrationState regState = userController.findRegistration(auctionId)
                        .getPendingRegistrationState();
                // The stored registration's pending state decides whether the user reaches the bid
                // screen, a pending dialog or the declined dialog.
                this.checkForUserRegistrationStatus(regState, isFromAuction);
                return;
            } else if (TenantBuildRules.getInstance().useUnifiedRegistration()) {
                // Unified registration treats the user as having no pending state, which
                // checkForUserRegistrationStatus handles like an approved one.
                this.checkForUserRegistrationStatus(RegistrationEntry.PendingRegistrationState.NONE, isFromAuction);
                return;
            } else if (!TextUtils.isEmpty(TenantBuildRules.getInstance().getFeatureAuctionRegistrationUrl())) {
                // The registration_url format gets the tenant base URL and the auction id, and the
                // resulting page opens in a browser.
                final Intent browser = new Intent(Intent.ACTION_VIEW);
                browser.setData(Uri.parse(String.format(this.getString(R.string.registration_url), TenantBuildRules
                        .getInstance().getFeatureAuctionRegistrationUrl(), entry.getAuction().getId())));
                this.startActivity(browser);
            } else {
                // Register this user
                final Intent placeBidIntent = new Intent(this, BidderRegistrationActivity.class);
                placeBidIntent.putExtra(LiveAuctionService.EXTRA_AUCTION_SUMMARY, entry.getAuction());
                // The registration screen receives the auction summary and a fixed
                // registrationType of 0.
                placeBidIntent.putExtra("registrationType", 0);
                this.startActivity(placeBidIntent);
            }
            // Only the external URL and in-app registration branches reach this event, since the
            // earlier branches return first.
            AnalyticsUtils.getInstance().trackEvent("App", "ItemDetails", "RegisterToBid", null);
        } else { // not logged in
            // Not logged in: with showAuctionMenu set the login screen opens directly, otherwise a
            // dialog asks first.
            if (showAuctionMenu) {
                // go directly to the login screen
                this.startAuthActivity();
            } else {
                final AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.error_title_unknown)
                        .setMessage(R.string.dialog_login_required_placebid)
                        .setPositiveButton(R.string.btnLogin,
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startAuthActivity();
                                    }
                                }).setNeutralButton(R.string.btnCancel, null).create();
                dialog.show();
            }
        }

    }

    /**
     * starts the auth ui
     */
    protected void startAuthActivity() {
        // Auth0 lock login is used only when that feature is on and the user is not registered;
        // otherwise AuthActivity is started for result under ARG_AUTH_REQUEST so onActivityResult
        // can refresh the lot.
        if (TenantBuildRules.getInstance().isFeatureAuth0Login()
                && !AuthController.getInstance().isRegistered()) {
            Intent loginIntent = BaseApplication.getAppInstance().getAuthLogin().getLock()
                    .newIntent(this);
            startActivity(loginIntent);
        } else {
            Intent intent = new Intent(this, AuthActivity.class);
            intent.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
            startActivityForResult(intent, ARG_AUTH_REQUEST);
        }
    }

}
