/*
 * Runs the saved-search screens as a stack of fragments in one activity. The list fragment is
 * added first; create and edit replace it with an AddSavedSearchFragment, and a save is queued as
 * a background SaveSearchJob. When onSaveSearchSuccess is called, the stack is popped. Showing
 * results starts CatalogResultsActivity for a result, and a result that reports a saved search
 * also pops the stack. Up and Back share one rule: pop when more than one entry is stacked,
 * otherwise finish.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.fentazo.auctions.AddSavedSearchFragment;
import com.fentazo.auctions.SavedSearchListFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.job.search.SaveSearchJob;
import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.MenuDrawerActivity;

/**
 * Hosts the saved search list and the screens to create and edit saved searches.
 */

public class SavedSearchesActivity extends MenuDrawerActivity implements AddSavedSearchFragment.AddSavedSearchListener,
                                                                         SavedSearchListFragment.SavedSearchListListener {

    /**
     * onActivityResult inspects only results carrying this code, which is the one used when the
     * results screen is started.
     */
    private static final int REQUEST_CODE = 101;

    @Override
    protected int getContentView() {
        return R.layout.activity_base;
    }

    @Override
    public void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        setTitle(getString(R.string.activity_saved_searches_title));
        // The menu drawer is turned off for this screen.
        setMenuDrawerEnabled(false);

        // The list fragment is added on first create only; on recreation the fragment manager restores it.
        if (savedInstance == null) {
            onAddFragment(SavedSearchListFragment.newInstance(), true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Any result other than RESULT_OK, including a cancel, is ignored before the request code
        // is checked.
        if (responseCode != RESULT_OK) {
            return;
        }

        // A RESULT_OK reply that carries no Intent is ignored, because there is no flag to read
        // from it.
        if (requestCode == REQUEST_CODE && data != null) {
            // When the results screen reports it saved a search, popBackStack() is called on the fragment
            // manager, the same call Back uses to leave the current screen.
            boolean isSavedSearch = data.getBooleanExtra(CatalogResultsActivity.EXTRA_IS_SAVED_SEARCH, false);
            if(isSavedSearch)
                getSupportFragmentManager().popBackStack();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up follows the same rule as onBackPressed: popBackStack() when more than one screen is stacked, finish() otherwise.
        // Change both together.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // With a back stack count of 2, the top entry is popped; with 1 or 0, the activity
        // finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    //
    //region Implementation
    @Override
    public final void showCreateSearch() {
        // The create screen is an AddSavedSearchFragment with no arguments, which replaces the
        // current fragment.
        onReplaceFragment(AddSavedSearchFragment.newInstance(), true);
    }

    @Override
    public final void onSearchEdit(SavedSearchEntry e) {
        // Edit uses the same fragment as create, but with arguments: the entry under "edit_search"
        // and "is_edit_mode" set to true. These literal keys must match what the fragment reads.
        AddSavedSearchFragment fragment = AddSavedSearchFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putParcelable("edit_search", e);
        bundle.putBoolean("is_edit_mode", true);
        fragment.setArguments(bundle);
        onReplaceFragment(fragment, true);
    }

    @Override
    public final void onSearchSave(SavedSearchEntry e) {
        // The save is only queued on the search controller's job manager, and this returns at
        // once; the screen is left only when onSaveSearchSuccess is called.
        BaseApplication.getAppInstance().getSearchController().jobManager
                .addJobInBackground(new SaveSearchJob(e));
    }

    @Override
    public final void onShowResults(SavedSearchEntry e) {
        Intent intent = new Intent(this, CatalogResultsActivity.class);
        intent.putExtra(CatalogResultsActivity.EXTRA_SAVED_SEARCH_ENTRY, e);
        intent.putExtra(CatalogResultsActivity.EXTRA_SEARCH_QUERY, e.getSearchTerm());
        // The results screen starts with the saved-search flag false; onActivityResult pops the
        // stack only when the returned intent sets this flag to true.
        intent.putExtra(CatalogResultsActivity.EXTRA_IS_SAVED_SEARCH, false);
        intent.putExtra(CatalogResultsActivity.EXTRA_SEARCH_IN, 0);

        // Starting it for a result with REQUEST_CODE is what routes its reply to onActivityResult.
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public final void onSaveSearchSuccess() {
        // Popping goes back to the previous entry, for example from the add screen to the list.
        getSupportFragmentManager().popBackStack();
    }
    //endregion

}
