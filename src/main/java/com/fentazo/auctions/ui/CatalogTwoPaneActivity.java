/*
 * Shows a lot list for past or browsed auctions in a two-pane layout, with lot details in a right
 * pane that can be shown or hidden. onCreate reads the title, mode, type and URL from the intent
 * and adds the list fragment once. For past auctions it also disables the menu drawer and shows
 * the jump-to-lot and lots overlays. When the details activity returns, onActivityResult either
 * refreshes the list or patches the selected row. The search box doubles as the jump-to-lot entry
 * and drives its popup through the search callbacks.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.ui.widget.DualPaneLayout;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.TenantBuildRules;

public class CatalogTwoPaneActivity extends CatalogBaseActivity {
    public static final String TAG = "CatalogTwoPaneActivity";

    public static final String EXTRA_TITLE = TAG + ".title";
    public static final String EXTRA_LOTS_MODE = TAG + ".lotsMode";
    public static final String EXTRA_LOTS_TYPE = TAG + ".lotsType";
    public static final String EXTRA_LOTS_URL = TAG + ".lotsUrl";

    private DualPaneLayout dualPaneLayout;


    private String title;
    private int lotsMode;
    private LotsType lotsType;
    private String lotsUrl;

    private Menu optionsMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read parameters
        Bundle args = getIntent().getExtras();
        // Without extras the fields keep their defaults: lotsMode 0 and a null lotsType, which
        // takes the non-past branches below.
        if (args != null) {
            title = args.getString(EXTRA_TITLE);
            if (title != null) {
                setTitle(title);
            }
            lotsMode = args.getInt(EXTRA_LOTS_MODE);
            // fromCode returns null for any code other than 1 or 2.
            lotsType = LotsType.fromCode(args.getInt(EXTRA_LOTS_TYPE));
            lotsUrl = args.getString(EXTRA_LOTS_URL);
        }

        dualPaneLayout = (DualPaneLayout) findViewById(R.id.dualPaneLayout);
        addLotQueryFragment();

        setActionBarDrawerIndicatorEnabled(false);

        if (lotsType == LotsType.PAST) {
            setMenuDrawerEnabled(false);
            showJumpToLotOverlayIfNeeded();
            showLotsOverlay();
        } else {
            setMenuDrawerEnabled(true);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The view is tracked here only while the details pane is closed; hideDetailsPane tracks
        // it again each time the pane closes.
        if (!isDetailsPaneVisible()) {
            trackPastAuctionView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // check if we came back from the details activity
        if (requestCode == 1222
                && resultCode == RESULT_OK) {
            // get list fragment
            LotQueryFragment lotQueryFragment = getLotQueryFragment();

            // With swipeable lot details the whole list reloads and the remembered selection is
            // reset to -1, instead of one row being patched.
            if (TenantBuildRules.getInstance().isFeatureLotDetailsSwipeable() && lotQueryFragment != null) {
                mLastItemSelectedPos = -1;
                lotQueryFragment.refresh();
                return;
            }

            // get the updated lot from intent
            AuctionLotSummaryEntry lot =
                    data.getParcelableExtra(LotItemReviewFragment.AUCTION_LOT_SUMMARY_ENTRY_KEY);

            // update the item in the list if everything is ok
            if (lot != null && mLastItemSelectedPos >= 0 && lotQueryFragment != null) {
                // Only a returned lot with a valid remembered position replaces that row.
                mLastItemSelected = lot;
                lotQueryFragment.updateItem(mLastItemSelectedPos, lot);
            }
        }
    }

    @Override
    public final void onLotSummaryUpdated(AuctionLotSummaryEntry lot, boolean isInLotDetails) {
        //not used in this activity
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_catalog_twopane;
    }

    /**
     * The check skips adding when the container already holds a fragment, as after recreation, so
     * lists are not stacked. Example: lotsMode 1, the past code, gives fragment mode 8, while
     * lotsMode 2 is passed through as 2.
     */
    protected void addLotQueryFragment() {
        // if it doesn't exist, add lot query fragment
        FragmentManager fm = getSupportFragmentManager();

        if (fm.findFragmentById(R.id.fragmentLotQuery) == null) {
            int fragmentMode = lotsMode;
            if (lotsMode == LotsType.PAST.code) {
                fragmentMode = 8;
            }
            LotQueryFragment lotQueryFragment = LotQueryFragment.createInstance(lotsUrl, fragmentMode);
            FragmentTransaction ft = fm.beginTransaction();
            // There is no enter animation; the fragment slides out to the right when removed.
            ft.setCustomAnimations(0, R.anim.anim_slide_out_right);
            ft.add(R.id.fragmentLotQuery, lotQueryFragment);
            ft.commit();
        }
    }

    @Override
    protected boolean isMultiPane() {
        return getResources().getBoolean(R.bool.auction_lots_details_multi_pane);
    }

    @Override
    protected boolean isDetailsPaneVisible() {
        // A missing layout counts as a hidden details pane.
        return dualPaneLayout != null && dualPaneLayout.isRightPaneVisible();
    }

    @Override
    protected void showDetailsPane() {
        if (dualPaneLayout != null) {
            dualPaneLayout.showRight();
        }
    }

    @Override
    protected void hideDetailsPane() {
        if (dualPaneLayout != null) {
            dualPaneLayout.hideRight();
        }
        trackPastAuctionView();
    }

    @Override
    protected boolean createCatalogOptionsMenu(Menu menu) {
        boolean isJumpToLotMode = false;

        int menuResourceId;
        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        // White themes use the dark menu variant.
        if (colorManager.isUsingWhiteTheme()) {
            menuResourceId = R.menu.catalog_two_pane_menu_dark;
        } else {
            menuResourceId = R.menu.catalog_two_pane_menu;
        }

        getMenuInflater().inflate(menuResourceId, menu);

        // Jump to lot is offered only for past auctions and only when the build rule enables it.
        // Otherwise the item is hidden; when it is shown, its title is rewritten by
        // transformToHybridText.
        isJumpToLotMode = DefaultBuildRules.getInstance().isJumpToLotEnabled() && lotsType == LotsType.PAST;
        MenuItem jumpToLot = menu.findItem(R.id.menu_jump_to_lot);

        if (!isJumpToLotMode) {
            if (jumpToLot != null) {
                jumpToLot.setVisible(false);

            }
        } else {
            jumpToLot.setTitle(BrandingController.transformToHybridText(jumpToLot.getTitle().toString()));
        }

        // Kept so that onOptionsItemSelected can expand the search item later.
        optionsMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Jump to lot opens the search box rather than a screen of its own; the typed text then
        // feeds the jump-to-lot popup.
        if (item.getItemId() == R.id.menu_jump_to_lot) {
            if (optionsMenu != null) {
                MenuItem searchMenu = optionsMenu.findItem(R.id.menu_search);
                if (searchMenu != null) {
                    searchMenu.expandActionView();
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSearchViewQueryTextChange(boolean newText, String text) {
        updateJumpToLotPopupText(text);
    }

    @Override
    protected void onSearchClick() {
        showJumpToLopPopup();
    }

    @Override
    protected void onSearchViewClose() {
        hideJumpToLopPopup();
    }

    @Override
    protected void navigateUp() {
        onBackPressed();
    }

    protected void trackPastAuctionView() {
        // Compares the raw mode with the past code, so tracking depends on lotsMode, not on
        // lotsType.
        if (lotsMode == LotsType.PAST.code) {
            AnalyticsUtils.getInstance().trackView("PastAuctionLotsScreen");
        }
    }

    /**
     * Maps intent codes to lot list types. fromCode gives null for unknown codes, and callers
     * compare with ==, so null never matches PAST.
     */
    public enum LotsType {
        PAST(1),
        BROWSE(2),
        ;

        int code;

        LotsType(int code) {
            this.code = code;
        }

        public static LotsType fromCode(int code) {
            switch (code) {
                case 1:
                    return PAST;
                case 2:
                    return BROWSE;
                default:
                    return null;
            }
        }
    }
}
