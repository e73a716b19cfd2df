/*
 * Runs the upcoming auctions home screen. It places an AuctionListFragment2 in the single fragment
 * container, wires a themed search view into the action bar, and routes list callbacks to other
 * activities. An auction tap opens the auction's lots or, for a single-lot auction on a
 * real-estate hybrid tenant, the lot review directly; a search launches CatalogResultsActivity. It
 * reports itself to CatalogBaseActivity as the single-pane home activity, so the details pane
 * hooks do nothing. Each resume refreshes the list, resets the title and flushes the timed
 * response cache.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import com.fentazo.auctions.AuctionListFragment2;
import com.fentazo.auctions.ItemListFragment;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.TimedResponseCache;
import com.fentazo.auctions.util.Utils;

public class HomeActivity extends CatalogBaseActivity implements ItemListFragment.ItemListCallbacks, AuctionListFragment2.AuctionListCallbacks
{

    public static final String TAG = "HomeActivity";

    @Override
    protected boolean shouldOverlayMenuDrawer()
    {
        // Overlaying is turned off only when the home_menu_static_sidebar resource is true, which
        // keeps the drawer as a static sidebar.
        if(getResources().getBoolean(R.bool.home_menu_static_sidebar))
        {
            return false;
        }
        return true;
    }
    
    @Override
    protected MenuDrawerOption getSelectedMenuDrawerOption()
    {
        return MenuDrawerOption.UPCOMING_AUCTIONS;
    }

    @Override
    protected boolean isHomeActivity()
    {
        return true;
    }

    /**
     * Single-pane layout: there is no details pane here, so the pane hooks below do nothing and
     * visibility is always false.
     */
    @Override
    protected boolean isMultiPane()
    {
        return false;
    }

    @Override
    protected void hideDetailsPane()
    {
        // Nothing to do here. 
    }

    @Override
    protected void showDetailsPane()
    {
        // Nothing to do here. 
    }

    @Override
    protected boolean isDetailsPaneVisible()
    {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Setup actionbar
        setTitle(R.string.activity_title_upcoming_sales);

        // Make sure to only load the first time entering the activity
        FragmentManager fragManager = getSupportFragmentManager();

        // The fragment manager restores fragments after the activity is recreated, so the list is
        // added only when the container is empty.
        if (fragManager.findFragmentById(R.id.fragment) == null) {

            AuctionListFragment2 fragment2 = AuctionListFragment2.newInstance(3);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransitionStyle(R.anim.anim_slide_out_right);
            transaction.add(R.id.fragment, fragment2);
            transaction.commit();

        }

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // An open left drawer is closed and the method returns early, which leaves the timed
        // socket service running.
        if(mMenuDrawer != null)
        {
            if(mMenuDrawer.isDrawerOpen(Gravity.LEFT))
            {
                mMenuDrawer.closeDrawer(Gravity.LEFT);
                return;
            }
        }

        // Otherwise stop the timed socket service
        BaseApplication.getAppInstance().killTimedSocketService();
    }

    @Override
    protected void onDestroy(){
    	super.onDestroy();
    }

    @Override
    public void onResume(){
    	super.onResume();
    	final FragmentManager fragManager = getSupportFragmentManager();
    	// Only an AuctionListFragment2 is refreshed. Any other fragment, or an empty container, is
    	// left as it is, and the title is set again on every resume.
    	Fragment fragment = (Fragment)fragManager.findFragmentById(R.id.fragment);
    	if (fragment instanceof AuctionListFragment2)
    		((AuctionListFragment2) fragment).refreshView();
    	setTitle(R.string.activity_title_upcoming_sales);
    	TimedResponseCache.getInstance().flush();
    }


    @Override
    public final void openUpcomingAuctions(){
        showPastSales();
    }


    @Override
    public final void openPastAuctions(){
    	// Not implemented in this activity
    }

    @Override
    protected boolean createCatalogOptionsMenu(Menu menu)
    {
        // Returning false leaves the catalog menu out, because onCreateOptionsMenu below builds
        // this screen's menu itself.
        return false;
    }
    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        final ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();

        // The menu resource depends on the branding theme. The search widget parts are tinted with
        // the navigation bar text color so they match whichever theme is active.
        int resId = colorManager.isUsingWhiteTheme() ? R.menu.default_menu_dark : R.menu.default_menu;
        getMenuInflater().inflate(resId, menu);


        // Hook up the search view
        final MenuItem searchItem = menu.findItem(R.id.menu_search);

        if (searchItem != null) {

            // When global search is off, the item is hidden but its search view is still wired up
            // below.
            if(!TenantBuildRules.getInstance().isUsingGlobalSearch()){
               searchItem.setVisible(false);
            }

            mSearchView = (SearchView) searchItem.getActionView();

            // The search button, close button and text field are each found by id and recolored
            // one at a time.
            ImageView searchIcon = (ImageView) mSearchView.findViewById(com.auth0.android.lock.R.id.search_button);
            searchIcon.setImageDrawable(Utils.changeDrawableTint(searchIcon.getDrawable(), colorManager.getNavigationBarTextColor()));

            ImageView clearSearchIcon = (ImageView) mSearchView.findViewById(com.auth0.android.lock.R.id.search_close_btn);
            clearSearchIcon.setImageDrawable(Utils.changeDrawableTint(clearSearchIcon.getDrawable(), colorManager.getNavigationBarTextColor()));
            EditText searchTV = (EditText) mSearchView.findViewById(com.auth0.android.lock.R.id.search_src_text);
            searchTV.setTextColor(colorManager.getNavigationBarTextColor());
            searchTV.setHintTextColor(colorManager.getNavigationBarTextColor());
            
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public final boolean onQueryTextSubmit(final String searchQuery)
                {
                    // Close the search view
                    searchItem.collapseActionView();

                    // Launch the results activity
                    Intent resultsIntent = new Intent(HomeActivity.this, CatalogResultsActivity.class);
                    // The query travels as EXTRA_SEARCH_QUERY. The view is collapsed first, so it
                    // is already closed when the user comes back.
                    resultsIntent.putExtra(CatalogResultsActivity.EXTRA_SEARCH_QUERY, searchQuery);
                    resultsIntent.putExtra(CatalogResultsActivity.EXTRA_SEARCH_IN, 4);
                    HomeActivity.this.startActivity(resultsIntent);

                    return false;

                }

                @Override
                public final boolean onQueryTextChange(final String query)
                {
                    // Do nothing
                    return false;
                }
            });
        }

		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            // Search only records an analytics event, then returns false so normal menu handling
            // continues.
            case R.id.menu_search:
            	
                AnalyticsUtils.getInstance().trackEvent("UI", "ActionBar", "Search", null);

                return false;
            case R.id.menu_refresh:
            	
            	FragmentManager fm = getSupportFragmentManager();
            	Fragment fragment = fm.findFragmentById(R.id.fragment);
            	
            	// A refresh reaches only an AuctionListFragment2. The analytics event is tracked
            	// and true is returned whatever fragment is shown.
            	if (fragment instanceof AuctionListFragment2)
            	{
            		((AuctionListFragment2) fragment).refresh();
            	}
            	
            	AnalyticsUtils.getInstance().trackEvent("UI", "ActionBar", "Refresh", null);
            	
            	return true;
            default:

                return super.onOptionsItemSelected(item);
        }
    }
	
    @Override
    protected LotQueryFragment getLotQueryFragment()
    {
        // Returns null when the container is empty. Otherwise the hosted fragment is cast to
        // LotQueryFragment.
        return (LotQueryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Override
    protected int getContentView()
    {
        return R.layout.activity_home;
    }

    @Override
    public final void onLotSummaryUpdated(AuctionLotSummaryEntry result, boolean isPast){
        // Nothing to do here
    }

    @Override
    public final void onAuctionSelected(AuctionSummaryEntry auction)
    {
        // A null auction is ignored, so no analytics event is tracked and nothing is started.
        if (auction != null)
        {

            AnalyticsUtils.getInstance().trackBrowseUpcomingSaleEvent(auction.getId());

            Intent intent;
            // Example: on a real-estate hybrid tenant, a one-lot auction opens
            // ItemReviewSinglePaneActivity with the auction summary. The same auction with five
            // lots, or any auction on other tenants, opens AuctionLotsActivity.
            if (TenantBuildRules.getInstance().isRealEstateHybrid() && auction.getLotCount() == 1) {
                // Single-lot auction opens the lot directly
                intent = new Intent(this, ItemReviewSinglePaneActivity.class);
                intent.putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE, ItemReviewBaseActivity.ARG_ITEM_TYPE_LOT);
                intent.putExtra(LotItemReviewFragment.AUCTION_SUMMARY_ENTRY_KEY, auction);
            } else {
                // Normal behavior
                intent = new Intent(this, AuctionLotsActivity.class);
                intent.putExtra(AuctionLotsActivity.ARG_AUCTION, auction);
            }
            startActivity(intent);
        }
    }

    @Override
    public final void onBidRequested(AuctionSummaryEntry auction)
    {
        // The bids screen gets the auction and a mode flag taken from isUpcoming().
        Intent List = new Intent(this, UserAuctionBidsActivity.class);
        List.putExtra("mode", auction.isUpcoming());
        List.putExtra("key_auction", auction);
        startActivity(List);	
    	
    }

    @Override
    public final void onDetailsRequested(AuctionSummaryEntry auction)
    {
        // joinNowIfPossible takes no argument, so the auction is handed over through the inherited
        // mAuction field, which is set first.
        mAuction = auction;
        joinNowIfPossible();
    }

    @Override
    public final void onRetryRequested()
    {

    }
    
    @Override
    public final void onItemSelected(){
    	
    	// No item is passed, so the review screen is opened with only the flash auction item type.
    	Intent detailIntent = new Intent(this, ItemReviewSinglePaneActivity.class);
        detailIntent.putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE, ItemReviewBaseActivity.ARG_ITEM_TYPE_FLASH_AUCTION);
        startActivity(detailIntent);
    }

}
