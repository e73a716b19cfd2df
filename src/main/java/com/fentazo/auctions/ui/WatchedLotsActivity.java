/*
 * Shows the user's watched lots in two tabs, upcoming and past, on top of the catalog two-pane
 * activity. WatchedLotsPagerAdapter builds a LotQueryFragment per tab and records the one on
 * screen, and getLotQueryFragment hands that fragment to the inherited catalog code. Results
 * returned from the lot detail screen and WatchItemSuccessEvent both flow into handleItemSelected.
 * It drops lots that are no longer watched, copies the user's bid onto a lot that is still
 * watched, and reloads the list once it is empty. Submitting a search opens CatalogResultsActivity
 * with a scope chosen by searchMode.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.databinding.ActivityWatchLotListBinding;
import com.fentazo.auctions.event.WatchItemSuccessEvent;
import com.fentazo.auctions.svc.BooleanQueryValue;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.widget.EmptyResultsInfo;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayout;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayoutHelper;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.TenantBuildRules;

public class WatchedLotsActivity extends CatalogTwoPaneActivity {

	/**
	 * Like the artist lots adapter, but it filters by the watched flag instead of by artist.
	 */
	final class WatchedLotsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Typed as Fragment and cast in getLotQueryFragment; it is null until the ViewPager first
		 * picks a primary item.
		 */
		Fragment currentFragment;

		@Override
		public final void setPrimaryItem(ViewGroup container, int position, Object object) {
			if (currentFragment != object) {
				currentFragment = (Fragment) object;
			}
			super.setPrimaryItem(container, position, object);
		}

		public WatchedLotsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int position) {

			int emptyResIcon;

			// Picks the grey star icon when the blank empty-screen background is enabled,
			// otherwise the normal star icon.
			if ( DefaultBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled() ) {
				emptyResIcon = R.drawable.ico_nodata_star_grey;
			} else {
				emptyResIcon = R.drawable.ico_nodata_star;
			}

			// Built on each getItem call, so each tab fragment gets its own EmptyResultsInfo with
			// the watched-lots messages.
			EmptyResultsInfo emptyResultsInfo = new EmptyResultsInfo(
					R.string.empty_zero_watched_lots,
					R.string.empty_zero_watched_lots_more,
					emptyResIcon );

			// Position 0 gives upcoming lots and any other position gives past lots; getCount
			// limits positions to 0 and 1.
			switch (position) {

			case 0:
				String urlUpcomingLots = AuctionsApiURLs.getUpcomingLotsURL();
				// Upcoming watched lots sort by nearest auction date first, then by ascending lot
				// number.
				AuctionsApiUrlParamBuilder paramBuilderUpcomingLots =
					new AuctionsApiUrlParamBuilder(urlUpcomingLots)
						.setWatched(BooleanQueryValue.ALWAYS_TRUE)
						.orderBy(OrderByField.AUCTION_DATE, OrderValue.ASC)
						.orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);
				LotQueryFragment fragments0 = LotQueryFragment.createInstance(paramBuilderUpcomingLots.build(), 100);
                fragments0.setEmptyResultsInfo(emptyResultsInfo);

                return fragments0;
			default:
				String urlPastLots = AuctionsApiURLs.getPastLotsURL();
				// Past watched lots sort by latest auction first, then by ascending lot number.
				AuctionsApiUrlParamBuilder paramBuilderPastLots =
					new AuctionsApiUrlParamBuilder(urlPastLots)
						.setWatched(BooleanQueryValue.ALWAYS_TRUE)
						.orderBy(OrderByField.AUCTION_DATE, OrderValue.DESC)
						.orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);
				LotQueryFragment fragments1 = LotQueryFragment.createInstance(paramBuilderPastLots.build(), 200);
                fragments1.setEmptyResultsInfo(emptyResultsInfo);

				return fragments1;
			}
		}

		@Override
		public final int getCount() {
			return 2;
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return getString(R.string.watched_lots_upcoming);
				case 1:
					return getString(R.string.watched_lots_past);
				default:
					return "";
			}
		}
	}

	/**
	 * Read only when a search is submitted: 0 sends search-in value 3 and any other value sends 2;
	 * nothing here changes it from 0.
	 */
	int searchMode = 0;

	private WatchedLotsPagerAdapter mPagerAdapter;
	ViewPager mViewPager;
	private FixedSlidingTabLayout mSlidingTabs;

	@Override
	protected boolean useDataBinding(ViewGroup container) {
		ActivityWatchLotListBinding activityWatchLotList = DataBindingUtil.inflate(getLayoutInflater(),
				R.layout.activity_watch_lot_list, container, true);
		activityWatchLotList.setColorManager(BaseApplication.getAppInstance()
				.getBrandingController().getColorManager());

		return true;
	}

	@Override
	protected MenuDrawerActivity.MenuDrawerOption getSelectedMenuDrawerOption() {
		return MenuDrawerActivity.MenuDrawerOption.WATCHED_LOTS;
	}

	@Override
	public LotQueryFragment getLotQueryFragment(){
		// Returns null before onCreate builds the adapter or before the pager sets a primary item,
		// so callers check for null.
		return mPagerAdapter==null?null: (LotQueryFragment)mPagerAdapter.currentFragment;
	}

	@Override
	protected final void addLotQueryFragment() {
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_watch_lot_list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String title = getString(R.string.activity_title_watched_lots);
		setTitle(BrandingController.transformToHybridText(title));

		mPagerAdapter = new WatchedLotsPagerAdapter(getSupportFragmentManager());

		// Looks the pager up only when the field was not already set.
		if (mViewPager == null) {
			mViewPager = (ViewPager)findViewById(R.id.viewPager);
		}

		// Reset the adapter before setting the new one.
		mViewPager.setAdapter(null);
		mViewPager.setAdapter(mPagerAdapter);

		// On tab 0 the drawer indicator is always enabled, and when an action bar exists the
		// listener returns early and skips the menu rebuild; other tabs disable the indicator and
		// rebuild the menu.
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(position==0){
					if(getSupportActionBar()!=null){
						setActionBarDrawerIndicatorEnabled(true);
						return;
					}else {
						setActionBarDrawerIndicatorEnabled(true);
					}
				}else {
					setActionBarDrawerIndicatorEnabled(false);
				}

				supportInvalidateOptionsMenu();
			}
		});
		// Matches the indicator to tab 0, the page shown first.
		setActionBarDrawerIndicatorEnabled(true);

		// Give the FixedSlidingTabLayout the ViewPager
		mSlidingTabs = (FixedSlidingTabLayout) findViewById(R.id.slidingTabs);

		// Set the tab colors
		int tabTextColor = ContextCompat.getColor(this, R.color.toolbar_sliding_tab_text_color);
		int tabSelectionColor = ContextCompat.getColor(this, R.color.toolbar_sliding_tab_selection_color);

		// Set the colors
		FixedSlidingTabLayoutHelper.setSlidingLayoutColors(mSlidingTabs, tabTextColor, tabSelectionColor);

		mSlidingTabs.setViewPager(mViewPager);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refresh the user details.
		getUserController().refreshUserDetails();
	}

    @Override
    public void onEventMainThread(WatchItemSuccessEvent event){
        // A watch toggle event runs the same update as a result returned from the detail screen.
        handleItemSelected(event.lot);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1222 with RESULT_OK is handled here; every other result goes only to
        // super.
        if(requestCode == 1222
                && resultCode == RESULT_OK){

			final TenantBuildRules buildRules = TenantBuildRules.getInstance();
			boolean swipeable = buildRules.isFeatureLotDetailsSwipeable();

			if(swipeable){
				//get current pager view
				LotQueryFragment pageFragment = getLotQueryFragment();
				if(pageFragment != null){
					// Setting the position to -1 stops a later handleItemSelected from updating a
					// row by a stale position while the whole list reloads.
					mLastItemSelectedPos = -1;
					pageFragment.refresh();
				}
			}

			else {
				// In non-swipeable mode the detail screen returns the one lot it showed, which is
				// then handled like a watch event.
				AuctionLotSummaryEntry lot = data.getParcelableExtra(LotItemReviewFragment.AUCTION_LOT_SUMMARY_ENTRY_KEY);

				handleItemSelected(lot);
			}
        }
    }

    private void handleItemSelected(AuctionLotSummaryEntry lot){
		// Stored in the inherited field so that other code sees the same last-selected lot.
		mLastItemSelected = lot;
		LotQueryFragment pageFragment = getLotQueryFragment();

		//if watch status is removed, then remove it from list
		if(pageFragment != null
				&& mLastItemSelected != null
				&& !mLastItemSelected.isWatched()){

			// Removes the lot at the last selected position, because an unwatched lot no longer
			// belongs in this list.
			pageFragment.removeItem(mLastItemSelectedPos, mLastItemSelected);
		}
		else {

			// Updates the row only for a known position and lot, and only once customer details
			// are loaded.
			if (mLastItemSelectedPos >= 0 && mLastItemSelected != null) {
				UserController uc = BaseApplication.getAppInstance().getUserController();
				if (uc.customerDetails != null) {
					// The auction id comes from mAuction when it is set, otherwise from the lot's
					// own auction.
					String auctionId = mAuction == null? mLastItemSelected.getAuction().getId(): mAuction.getId();
					final RegistrationEntry registrationEntry = uc.findRegistration(auctionId);

					if(registrationEntry != null){

						// Copies each bid on this lot onto it; if several match, the last one in
						// the registration's list wins.
						for(BidEntry bidEntry : registrationEntry.getBids()){
							if(bidEntry.getLotId().equals(mLastItemSelected.getId())){
								mLastItemSelected.setBidEntry(bidEntry);
							}
						}
					}

					if (getLotQueryFragment() != null) {
						getLotQueryFragment().updateItem(mLastItemSelectedPos, mLastItemSelected);
					}
				}
			}
		}

		// After a removal empties the list, for example when the only watched lot is unwatched,
		// the fragment reloads to show the empty state or new data.
		if(pageFragment != null && pageFragment.getLots().size() == 0){
			pageFragment.refresh();
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
	}

	@Override
	protected final void trackPastAuctionView() {
		AnalyticsUtils.getInstance().trackView("WatchedLotsScreen");
	}

	@Override
	protected void onMenuDrawerStateChanged(int newState) {
		super.onMenuDrawerStateChanged(newState);
		ActionBar actionBar = getSupportActionBar();
		// State 1 resets the action bar to standard navigation mode; state 0 hides the tabs while
		// the drawer is visible and shows them again otherwise.
		if(newState == 1) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}else if(newState == 0){
			mSlidingTabs.setVisibility( isMenuDrawerVisible() ? View.GONE : View.VISIBLE );
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Depends on super having built a menu with menu_search and set mSearchView, which is used
		// here without a null check.
		super.onCreateOptionsMenu(menu);

		final MenuItem searchMenuItem = menu.findItem(R.id.menu_search);

		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public final boolean onQueryTextSubmit(String query) {
				// Collapses the search field before leaving, so it is closed when the user comes
				// back.
				searchMenuItem.collapseActionView();

				Intent intent = new Intent(WatchedLotsActivity.this, CatalogResultsActivity.class);
				intent.putExtra(CatalogResultsActivity.EXTRA_SEARCH_QUERY, query);
				if(searchMode == 0){
					intent.putExtra(CatalogResultsActivity.EXTRA_SEARCH_IN, 3);
				}
				else {
					intent.putExtra(CatalogResultsActivity.EXTRA_SEARCH_IN, 2);
				}
				startActivity(intent);
				// Returning false leaves the SearchView's default submit handling in place.
				return false;
			}

			@Override
			public final boolean onQueryTextChange(String newText) {
				return false;
			}
		});

		return true;
	}
}
