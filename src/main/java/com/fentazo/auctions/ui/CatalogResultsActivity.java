/*
 * Shows lot search results for a text query, either as one lot list or, when the search type is 4,
 * as a tabbed pager of lists. initViews restores the auction, search type, query and saved-search
 * state from the saved bundle or the launching intent, and onSaveInstanceState writes back the
 * same keys. Every new query, whether it comes from initViews, onNewIntent or the toolbar search
 * box, goes through loadResults, which builds the request URL and hands it to the fragments.
 * onSearchFiltersApplied rebuilds the URL for the single list from the chosen filters.
 * applySavedSearch keeps savedSearchEntry matched to the current query before each fragment
 * receives it.
 */
package com.fentazo.auctions.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.adapter.LotQueryPagerAdapter;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.event.SaveSearchErrorEvent;
import com.fentazo.auctions.svc.BooleanQueryValue;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.fentazo.auctions.ui.widget.EmptyResultsInfo;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayout;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayoutHelper;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuctionLotsActivityPhonePresenter;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.SearchFilterParameters;
import com.fentazo.auctions.util.TenantBuildRules;

import java.util.ArrayList;

public class CatalogResultsActivity extends AuctionLotsActivity implements LotQueryFragment.SavedSearchesCallback {

    public static final String TAG2 = "CatalogResultsActivity";
    /**
     * The extras keys are prefixed with TAG2 and serve both as intent extras and as saved-state
     * keys, so a restored bundle and a launching intent are read the same way.
     */
    public static final String EXTRA_SEARCH_IN = TAG2 + ".searchIn";
    public static final String EXTRA_SEARCH_QUERY = TAG2 + ".searchQuery";

    public static final String EXTRA_SAVED_SEARCH_ENTRY = TAG2 + ".savedSearchEntry";
    public static final String EXTRA_IS_SAVED_SEARCH = TAG2 + ".isSavedSearch";
    public ViewPager viewPagerSearch;
    public LotQueryPagerAdapter pagerAdapter;
    private String searchQuery;
    private LinearLayout pagerContainer;
    private FixedSlidingTabLayout slidingTabs;
    private String currentQueryText;
    private SavedSearchEntry savedSearchEntry;
    /**
     * Search type code as loadResults reads it: 1 and 2 search past lots, 0 and 3 search upcoming
     * lots, 2 and 3 add the watched filter, and 4 shows the tabbed pager. The value -1 lasts only
     * until initViews reads a bundle.
     */
    private int searchType = -1;
    private boolean isSavedSearch = false;
    /**
     * Lets only the first onNewIntent that finds a saved search entry mark the results as a saved
     * search; later ones clear the flag.
     */
    private boolean newIntentHandled = false;
    private AuctionSummaryEntry auctionSummary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {

        // With no saved state the intent extras are read instead, since both use the same keys.
        if (null == savedInstanceState) {
            savedInstanceState = getIntent().getExtras();
        }

        if (savedInstanceState != null) {
            auctionSummary = savedInstanceState.getParcelable(ARG_AUCTION);
            // getInt returns 0 when the key is absent, so a bundle without a search type selects
            // the upcoming-lots URL rather than the generic lots URL.
            searchType = savedInstanceState.getInt(EXTRA_SEARCH_IN);
            isSavedSearch = savedInstanceState.getBoolean(EXTRA_IS_SAVED_SEARCH, false);
            savedSearchEntry = savedInstanceState.getParcelable(EXTRA_SAVED_SEARCH_ENTRY);
            searchQuery = savedInstanceState.getString(EXTRA_SEARCH_QUERY);
        }

        // The presenter is built from the restored auction, which is null when the bundle carried
        // none.
        presenter = AuctionLotsActivityPhonePresenter.instantiateDefault(this, auctionSummary);

        setTitle(R.string.activity_title_search);

        // Nothing loads when no query was passed; results then wait for a query from the search
        // box or a new intent.
        if (searchQuery != null) {
            loadResults(searchQuery);
        }

    }


    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        searchQuery = newIntent.getStringExtra(EXTRA_SEARCH_QUERY);
        if (savedSearchEntry != null) {
            // The entry's term is updated first so that applySavedSearch finds it matching the new
            // query and keeps the entry instead of replacing it.
            savedSearchEntry.setSearchTerm(searchQuery);
            if (!newIntentHandled) {
                isSavedSearch = true;
                newIntentHandled = true;
            } else {
                isSavedSearch = false;
            }
        }
        setTitle(searchQuery);
        loadResults(searchQuery);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes every key that initViews reads, so a recreated activity rebuilds the same search.
        outState.putParcelable(EXTRA_SAVED_SEARCH_ENTRY, savedSearchEntry);
        outState.putString(EXTRA_SEARCH_QUERY, searchQuery);
        outState.putBoolean(EXTRA_IS_SAVED_SEARCH, isSavedSearch);
        outState.putInt(EXTRA_SEARCH_IN, searchType);
        outState.putParcelable(ARG_AUCTION, auctionSummary);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean useDataBinding(ViewGroup contentView) {
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_lot_results;
    }

    @Override
    public final void trackCurrentScreen() {
        AnalyticsUtils.getInstance().trackView("SearchResultsScreen");
    }

    /**
     * Builds the lot query URL for the given text and shows it. Example: with no auction and
     * searchType 3, the base is the upcoming-lots URL, filtered to watched lots and ordered by
     * auction date then lot number. With searchType 1 it is the past-lots URL, ordered by
     * relevance only if the build rule enables it.
     */
    private void loadResults(String query) {

        searchQuery = query;

        String baseUrl;

        // Inside an auction its own lot URL is used, whatever the search type.
        if (auctionSummary != null) {
            baseUrl = auctionSummary.getLotUrl();
        } else {
            if ((searchType == 1) || (searchType == 2)) {
                baseUrl = AuctionsApiURLs.getPastLotsURL();
            } else if ((searchType == 0) || (searchType == 3)) {
                baseUrl = AuctionsApiURLs.getUpcomingLotsURL();
            } else {
                baseUrl = AuctionsApiURLs.getLotsURL();
            }
        }

        AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(baseUrl);
        builder.setSearchQuery(query);

        // Watched searches sort by date and lot number. The others use relevance ordering only
        // when the build rule allows it; otherwise no order is added.
        if ((searchType == 2) || (searchType == 3)) {
            builder.setWatched(BooleanQueryValue.ALWAYS_TRUE)
                    .orderBy(OrderByField.AUCTION_DATE, OrderValue.ASC)
                    .orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);
        } else {
            if (DefaultBuildRules.getInstance().isUsingRelevanceSearchOrderParameter()) {
                builder.orderBy(OrderByField.RELEVANCE, OrderValue.DESC)
                        .orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);
            }
        }

        pagerContainer = (LinearLayout) findViewById(R.id.containerViewPager);
        // Any type other than 4 uses one list fragment and hides the tab pager container.
        if (searchType != 4) {
            if (pagerContainer != null) {
                pagerContainer.setVisibility(View.GONE);
            }

            String url = builder.build();

            FragmentManager fm = getSupportFragmentManager();

            // Mode 2 is the same mode that onSearchFiltersApplied sets for list view.
            LotQueryFragment fragment = LotQueryFragment.createInstance(url, 2, this.searchQuery);

            fragment.setSearchTerms(this.searchQuery, false);
            applySavedSearch(fragment);
            FragmentTransaction ft = fm.beginTransaction();
            // replace swaps out the fragment of any earlier query, so each search leaves one list
            // in the container.
            ft.replace(R.id.fragmentLotQuery, fragment);
            ft.commit();
        } else if (pagerAdapter != null) {
            // point every tab at the new query; the first tab gets its own url
            int index = 0;
            for (LotQueryFragment pageFragment : pagerAdapter.fragments) {
                // Each page is refreshed right after its URL changes so that it refetches with the
                // new query.
                pageFragment.setBaseUrl(LotQueryPagerAdapter.buildUrl(searchQuery, index == 0), searchQuery, false);
                pageFragment.refresh();
                index++;
            }
            // Only the upcoming tab receives the saved search entry.
            applySavedSearch(pagerAdapter.getUpcomingFragment());
        } else {
            // On the first pager search the views are looked up and the adapter is created once;
            // later type-4 searches take the branch above.
            viewPagerSearch = (ViewPager) findViewById(R.id.viewPagerSearch);

            pagerContainer.setVisibility(View.VISIBLE);

            slidingTabs = (FixedSlidingTabLayout) findViewById(R.id.slidingTabs);

            pagerAdapter = new LotQueryPagerAdapter(this, getSupportFragmentManager(), searchQuery);

            // Clearing the adapter first detaches whatever adapter the pager held before the new
            // one is attached.
            viewPagerSearch.setAdapter(null);
            viewPagerSearch.setAdapter(pagerAdapter);

            int tabTextColor = ContextCompat.getColor(this, R.color.toolbar_sliding_tab_text_color);
            int selectedIndicatorColor = ContextCompat.getColor(this, R.color.toolbar_sliding_tab_selection_color);
            FixedSlidingTabLayoutHelper.setSlidingLayoutColors(slidingTabs, tabTextColor, selectedIndicatorColor);

            BaseApplication app = BaseApplication.getAppInstance();
            ColorManager colorManager = app.getBrandingController().getColorManager();

            slidingTabs.setBackgroundColor(colorManager.getToolbarColor());
            slidingTabs.setViewPager(viewPagerSearch);
            applySavedSearch(pagerAdapter.getUpcomingFragment());
        }
    }

    @Override
    protected LotQueryFragment getLotQueryFragment() {
        // Finds the list that the single-list path of loadResults places in R.id.fragmentLotQuery,
        // or null if nothing has been added there.
        return (LotQueryFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentLotQuery);
    }

    @Override
    protected void onSearchViewQueryTextChange(boolean newText, String text) {
        currentQueryText = text;
    }

    @Override
    protected boolean isMultiPane() {
        return getResources().getBoolean(R.bool.auction_lots_details_multi_pane);
    }

    @Override
    protected void navigateUp() {
        onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.auction_lots_menu, menu);

        final MenuItem search = menu.findItem(R.id.menu_search);
        if (search != null) {
            SearchView searchView = (SearchView) search.getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public final boolean onQueryTextSubmit(String query) {
                    // Submitting collapses the search box and reruns loadResults; returning false
                    // leaves the default submit handling in place.
                    search.collapseActionView();
                    searchQuery = query;
                    loadResults(query);
                    return false;
                }

                @Override
                public final boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
        }
        // The tabbed view hides the filters item, and jump to lot is hidden for every search type.
        if (searchType == 4) {
            menu.findItem(R.id.menu_filters).setVisible(false);
        }

        menu.findItem(R.id.menu_jump_to_lot).setVisible(false);

        return true;
    }

    /**
     * Rebuilds the single list's URL from the filter screen's choices (view mode, view type,
     * categories and sort order), then passes it to the list fragment along with the current
     * query.
     */
    @Override
    protected void onSearchFiltersApplied(SearchFilterParameters filters) {
        LotQueryFragment fragment = getLotQueryFragment();

        // List view uses mode 2; any other view mode uses mode 5.
        if (filters.isViewModeList()) {
            fragment.setMode(2);
        } else {
            fragment.setMode(5);
        }

        // todo: what to use for baseUrl if root type is unknown?
        String baseUrl = AuctionsApiURLs.getLotsURL();

        AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(baseUrl);
        if (searchQuery != null) {
            builder.setSearchQuery(searchQuery);
        }

        switch (filters.getViewType()) {
            case 1: {

                //check if we are registered to bid
                if (((BaseApplication) getApplication()).getUserController().findRegistration(auctionSummary.getId()) == null) {

                    // With no registration for this auction, a dialog offers registration, the
                    // list switches to the no-bids empty state and is cleared, and the method
                    // returns without setting a new URL.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle(R.string.error_title_unknown)
                            .setMessage(getString(R.string.dialog_not_registered))
                            .setPositiveButton(R.string.btn_register_to_bid, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
                                    startRegistration();
                                }
                            })
                            .setNeutralButton(R.string.btnClose, null);
                    dialogBuilder.show();

                    // The build rule picks between the two empty-state images.
                    int imgRes = DefaultBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled() ? R.drawable.ico_nodata_bids : R.drawable.ico_nodata_bids_grey;
                    fragment.setEmptyResultsInfo(new EmptyResultsInfo(R.string.empty_no_placed_bids, R.string.empty_no_placed_bids_more, imgRes));
                    fragment.clearAllItems();
                    return;
                }

                String bidUrl = AuctionsApiURLs.getAuctionLotsUrl(auctionSummary.getId());
                // A new builder on the auction's lots URL replaces the one above. It orders by bid
                // group and requests the fieldsets, and the categories and sort below are added to
                // it.
                builder = new AuctionsApiUrlParamBuilder(bidUrl)
                        .orderBy(OrderByField.BID_GROUP, OrderValue.ASC)
                        .setFieldset(getFieldsets());

            }
            break;

            case 2: {
                // The watched view keeps the search query and adds the watched filter.
                builder.setWatched(BooleanQueryValue.ALWAYS_TRUE);

            }
            break;


            default:
                break;
        }

        //set categories
        ArrayList<CategorySummaryEntry> categories = filters.getCategories();
        builder.setCategories(categories);

        //set sort
        switch (filters.getSortBy()) {
            // Sort codes 0 to 9 each map to one ordering, and any other code adds none. Example:
            // code 3 orders by high estimate descending, and code 8 orders by current bid
            // ascending.
            case 0:
                builder.orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);
                break;
            case 1:
                builder.orderBy(OrderByField.ARTIST_NAME, OrderValue.ASC);
                break;
            case 2:
                builder.orderBy(OrderByField.ESTIMATE_LOW, OrderValue.ASC);
                break;
            case 3:
                builder.orderBy(OrderByField.ESTIMATE_HIGH, OrderValue.DESC);
                break;
            case 4:
                builder.orderBy(OrderByField.TIME_LEFT_ACTIVE, OrderValue.ASC);
                break;
            case 5:
                builder.orderBy(OrderByField.VINTAGE, OrderValue.ASC);
                break;
            case 6:
                builder.orderBy(OrderByField.VINTAGE, OrderValue.DESC);
                break;
            case 7:
                builder.orderBy(OrderByField.CREATED, OrderValue.DESC);
                break;
            case 9:
                builder.orderBy(OrderByField.CURRENT_BID, OrderValue.DESC);
                break;
            case 8:
                builder.orderBy(OrderByField.CURRENT_BID, OrderValue.ASC);
                break;
        }

        // apply filters to url, update query


        String url = builder.build();

        // The saved search entry is matched to the query before the new URL reaches the fragment.
        applySavedSearch(fragment);

        // The last argument is true only when at least one category is selected.
        fragment.setBaseUrl(url, searchQuery, !categories.isEmpty());

    }

    @Override
    public final void onSavedSearchSaved() {
        // The launching intent is reused as the result, carrying the saved entry and a true saved
        // flag back to the caller once this activity finishes.
        Intent intent = getIntent();
        intent.putExtra(EXTRA_SAVED_SEARCH_ENTRY, savedSearchEntry);
        intent.putExtra(EXTRA_IS_SAVED_SEARCH, true);
        setResult(RESULT_OK, intent);
    }

    @Override
    public final void onViewSavedSearchesClick() {
        startActivity(new Intent(this, SavedSearchesActivity.class));
    }

    /**
     * Runs only when the tenant enables saved searches. An entry kept for a different term is
     * discarded: with an entry for "coins" and the query "silver", a new unsaved entry for
     * "silver" replaces it and the saved flag drops to false. When the terms match, the entry and
     * flag pass through unchanged.
     */
    private void applySavedSearch(@NonNull LotQueryFragment fragment) {
        if (TenantBuildRules.getInstance().isSavedSearchesEnabled()) {
            if (savedSearchEntry == null || !savedSearchEntry.getSearchTerm().equals(searchQuery)) {
                savedSearchEntry = new SavedSearchEntry(null, searchQuery);
                isSavedSearch = false;
            }
            fragment.setSavedSearchEntry(savedSearchEntry, isSavedSearch);
        }
    }

    /**
     * Shows the error carried by a failed save-search event as a crouton.
     */
    public void onEventMainThread(SaveSearchErrorEvent obj) {
        ClientErrorWrapper.showErrorCrouton(this, obj.getError());
    }

    /**
     * Both overlay hooks are no-ops on this screen.
     */
    @Override
    public void showLotsOverlay() {
    }

    @Override
    public void showJumpToLopPopup() {
    }

}
