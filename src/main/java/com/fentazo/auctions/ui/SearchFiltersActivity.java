/*
 * Edits search filter parameters and hands them back to the caller as an activity result.
 * SearchFiltersFragment is shown first. onParametersChanged stacks a CategorySelectionFragment,
 * whose callbacks add entries to selectedCategories or remove them. Apply returns
 * KEY_FILTER_PARAMS with RESULT_OK, and Up on an empty back stack returns RESULT_CANCELED.
 * filterParams and selectedCategories are saved in onSaveInstanceState and read back in onCreate,
 * which falls back to the intent extras. The apply button and the options menu follow whichever
 * fragment is on top, through onResumeFragment, onBackPressed and onCreateOptionsMenu.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;

import com.fentazo.auctions.CategorySelectionFragment;
import com.fentazo.auctions.SearchFiltersFragment;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.FragmentLifecycleListener;
import com.fentazo.auctions.util.SearchFilterParameters;

import java.util.ArrayList;

public class SearchFiltersActivity extends ToolbarActivity implements View.OnClickListener,
                                                                      SearchFiltersFragment.FilterListener,
                                                                      CategorySelectionFragment.CategorySelectionCallbacks,
                                                                      FragmentLifecycleListener {
    private static final String TAG = SearchFiltersActivity.class.getSimpleName();

    /**
     * One key serves as the incoming intent extra, the saved-state entry and the extra in the
     * returned result.
     */
    public static final String KEY_FILTER_PARAMS = TAG + ".filterParams";
    private static final String KEY_SELECTED_CATEGORIES = TAG + ".selectedCategories";

    private SearchFiltersFragment filtersFragment;
    private SearchFilterParameters filterParams;
    private Button applyButton;

    // private fields
    private ArrayList<CategorySummaryEntry> selectedCategories;


    @Override
    protected int getContentView() {
        return R.layout.activity_filters;
    }


    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the intent extras, so after recreation the edited parameters come
        // back instead of the caller's originals.
        Bundle args = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (args != null) {
            filterParams = args.getParcelable(KEY_FILTER_PARAMS);
            selectedCategories = args.getParcelableArrayList(KEY_SELECTED_CATEGORIES);
        }

        // When no category list was saved, the categories inside the parameters are used. Both
        // fields are then given non-null defaults, so later clear, add and reset calls need no
        // null checks.
        if (selectedCategories == null && filterParams != null) {
            selectedCategories = filterParams.getCategories();
        }

        if (filterParams == null) {
            filterParams = new SearchFilterParameters();
        }

        if (selectedCategories == null) {
            selectedCategories = new ArrayList<>();
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.fragment);
        // When the fragment was restored, filtersFragment stays null. onClick then returns the
        // activity's own filterParams, and menu_reset updates only that copy.
        if (fragment == null) {
            // Not already added, create a fragment to use
            filtersFragment = SearchFiltersFragment.create(filterParams);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.fragment, filtersFragment);
            transaction.commit();
        }
        final ColorManager mColorManager =
                BaseApplication.getAppInstance().getBrandingController().getColorManager();

        final int font = mColorManager.getBtnTextColor();

        applyButton = (Button) findViewById(R.id.btnApply);

        // The click listener and branded colours are set only when the layout contains btnApply.
        if (applyButton != null) {
            applyButton.setOnClickListener(this);
            ViewBindingAdapters.setThemedBackground(applyButton, mColorManager, null);
            applyButton.setTextColor(font);
        }

        getToolbar().setTitleTextAppearance(this, R.style.AppTheme_Toolbar_Title_SearchFilters);
        setDarkBackArrow();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is chosen by the fragment now on top, with the dark variant under the white
        // theme. Any other fragment type gets no items, but the toolbar is still colourised.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        final ColorManager mColorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        final boolean useWhiteTheme = mColorManager.isUsingWhiteTheme();
        if (currentFragment instanceof SearchFiltersFragment) {
            int menuToUse = useWhiteTheme ? R.menu.search_filters_menu_dark : R.menu.search_filters_menu;
            getMenuInflater().inflate(menuToUse, menu);
        } else if (currentFragment instanceof CategorySelectionFragment) {
            int menuToUse = useWhiteTheme ? R.menu.search_filter_categories_menu_dark : R.menu.search_filter_categories_menu;
            getMenuInflater().inflate(menuToUse, menu);
        }
        colorizeToolbar();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up with an empty back stack cancels and closes the activity; otherwise it acts
                // as Back, for example returning from the category list to the filters.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    onBackPressed();
                }
                return true;
            }
            case R.id.menu_clear: {
                // The cast assumes CategorySelectionFragment is the fragment on top.
                CategorySelectionFragment categorySelectionFragment = (CategorySelectionFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);

                // if checkable set false
                if (categorySelectionFragment.checkable &&
                        categorySelectionFragment.listView.getChildCount() > 0) {

                    if (categorySelectionFragment.selectedCategories != null)
                        categorySelectionFragment.selectedCategories.clear();

                    // remove checks
                    for (int i = 0; i < categorySelectionFragment.listView.getChildCount(); i++) {
                        // Each row unchecked here calls the callback with a null checked array,
                        // which onCategorySelected treats as "clear all" and empties
                        // selectedCategories.
                        if (categorySelectionFragment.listView.getChildAt(i) instanceof CheckedTextView) {
                            categorySelectionFragment.listView.setItemChecked(i, false);
                            // notify callback
                            if (categorySelectionFragment.callbacks != null) {
                                categorySelectionFragment.callbacks.onCategorySelected(
                                        (CategorySummaryEntry) categorySelectionFragment.listView.getItemAtPosition(i)
                                        , null);
                            }
                        }
                    }

                }
                return true;
            }
            case R.id.menu_reset: {
                // clear list
                selectedCategories.clear();

                // Clear filter params
                filterParams.reset();

                if (filtersFragment != null) {
                    filtersFragment.setFilterParameters(filterParams);
                }

                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean rc = super.onPrepareOptionsMenu(menu);
        colorizeToolbar();
        return rc;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values are written here so that onCreate can restore them ahead of the intent
        // extras.
        outState.putParcelable(KEY_FILTER_PARAMS, filterParams);
        outState.putParcelableArrayList(KEY_SELECTED_CATEGORIES, selectedCategories);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // The check runs after super.onBackPressed(), so it looks at the fragment that is now
        // shown.
        super.onBackPressed();
        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment);
        if (fragment instanceof CategorySelectionFragment) {
            applyButton.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    //
    //region Overrides and Implementations

    /**
     * Stores the filter parameters and shows the category selection fragment.
     */
    @Override
    public final void onParametersChanged(SearchFilterParameters filterParameters) {
        // The parameters are stored before the swap, so reset and apply still use them while the
        // category list is shown.
        filterParams = filterParameters;
        applyButton.setVisibility(View.GONE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Adding to the back stack lets Back or Up return to the filters fragment.
        fragmentTransaction.addToBackStack((String)null);
        // No enter animation is used; the outgoing filters fragment slides out to the left.
        fragmentTransaction.setCustomAnimations(0, R.anim.anim_slide_out_left);
        fragmentTransaction.replace(R.id.fragment,
                CategorySelectionFragment.newInstance(selectedCategories,
                        filterParams != null ? filterParams.getAuctionId() : null));
        fragmentTransaction.commit();
    }

    @Override
    public final void onCategorySelected(CategorySummaryEntry categorySummaryEntry, SparseBooleanArray checked) {

        // quick handling for clear all
        if (checked == null) {
            // A null checked array is the clear-all signal sent from menu_clear.
            selectedCategories.clear();
            return;
        }

        // Selection toggles through equals: choosing the same category twice adds it and then
        // removes it, leaving it unselected.
        if (selectedCategories.contains(categorySummaryEntry)) {
            selectedCategories.remove(categorySummaryEntry);
            return;
        }

        // add
        selectedCategories.add(categorySummaryEntry);
    }

    @Override
    public final void onCategoriesError() {
        // A load error or an empty list both return to the filters; the empty case also shows an
        // alert.
        onBackPressed();
    }

    @Override
    public final void onCategoriesEmpty() {
        onBackPressed();
        CroutonWrapper.showAlert(this, getString(R.string.category_list_empty));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (id == R.id.btnApply) {
            // The parameters come from the fragment when this activity holds it, and from its own
            // copy otherwise.
            if (filtersFragment != null) {
                filterParams = filtersFragment.getFilterParameters();
            }
            Intent intent = new Intent();
            intent.putExtra(KEY_FILTER_PARAMS, filterParams);
            // The caller receives the parameters under KEY_FILTER_PARAMS, and the screen closes.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onResumeFragment(Fragment fragment) {
        // if we are resuming to the CategorySelect fragment we should show the menu and hide the apply button
        if (fragment instanceof CategorySelectionFragment) {
            setTitle(R.string.searchfilters_categories);
            applyButton.setVisibility(View.GONE);
        } else {
            // Any other fragment coming back, such as the filters, shows the apply button again.
            applyButton.setVisibility(View.VISIBLE);
        }

        // this will trigger onPrepareOptionsMenu
        supportInvalidateOptionsMenu();
    }

    /**
     * Nothing needs to change when a fragment pauses.
     */
    @Override
    public void onPauseFragment(Fragment fragment) {
    }
    //endregion
}
