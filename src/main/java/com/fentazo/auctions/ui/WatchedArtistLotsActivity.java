/*
 * Shows the lots of one artist in two swipeable tabs, upcoming and past, for the artist id passed
 * in the launching intent under ARTIST_ID_EXTRA. onCreate sets a branded title, reads that id,
 * gives it to ArtistLotsPagerAdapter and binds the adapter to the ViewPager and the sliding tabs.
 * For each tab, the adapter builds a LotQueryFragment from a lots URL filtered by the artist and
 * sorted. The adapter also records which tab's fragment is on screen. onLotItemClick uses that
 * fragment to send the whole visible list to the lot detail screen when the tenant allows swiping
 * between lots.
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
import android.view.MenuItem;
import android.view.ViewGroup;

import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.automation.BrandedString;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.ActivityWatchLotListBinding;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.ui.widget.EmptyResultsInfo;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayout;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayoutHelper;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.TenantBuildRules;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Receives lot taps from the tab fragments through LotQueryFragment.LotItemClickCallback and opens
 * the single-pane lot review screen.
 */
public class WatchedArtistLotsActivity extends ToolbarActivity implements LotQueryFragment.LotItemClickCallback {

	private ArtistLotsPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private FixedSlidingTabLayout mSlidingTabs;

	public static final String TAG = "WatchedArtistLotsActivity";

	public static final String ARTIST_ID_EXTRA = TAG + ".artistId";

	/**
	 * Inner class, so getPageTitle can call the activity's getString; it holds the artist id and
	 * the fragment currently on screen.
	 */
	final class ArtistLotsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Stays null until the ViewPager first calls setPrimaryItem; onLotItemClick reads it to
		 * find the list the tapped lot came from.
		 */
		LotQueryFragment currentFragment;
		/**
		 * Null when the intent carried no ARTIST_ID_EXTRA; it is passed to setArtist as it is.
		 */
		private String artistId;

		@Override
		public final void setPrimaryItem(ViewGroup container, int position, Object object) {
			// The cast holds because getItem only ever returns LotQueryFragment instances.
			if (currentFragment != object) {
				currentFragment = (LotQueryFragment) object;
			}
			super.setPrimaryItem(container, position, object);
		}

		public ArtistLotsPagerAdapter(FragmentManager fm, String artistId) {
			super(fm);
			this.artistId = artistId;
		}

		@Override
		public final Fragment getItem(int position) {

EmptyResultsInfo emptyResultsInfo;
			
			// Position 0 is the upcoming tab and every other position falls to the past tab;
			// getCount reports 2, so only 0 and 1 occur.
			switch (position) {

			case 0:
				 emptyResultsInfo = new EmptyResultsInfo(R.string.empty_zero_lots, R.string.empty_zero_lots_more,R.drawable.icon_lots_large);
				String urlUpcomingLots = AuctionsApiURLs.getUpcomingLotsURL();
				// Upcoming lots sort by auction date ascending, so the nearest auction comes
				// first, and by lot number ascending within each auction.
				AuctionsApiUrlParamBuilder paramBuilderUpcomingLots =
					new AuctionsApiUrlParamBuilder(urlUpcomingLots)
						.setArtist(artistId)
						.orderBy(OrderByField.AUCTION_DATE, OrderValue.ASC)
						.orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);
				LotQueryFragment fragments0 = LotQueryFragment.createInstance(paramBuilderUpcomingLots.build(), 100);
                fragments0.setEmptyResultsInfo(emptyResultsInfo);

                return fragments0;
			default:
				emptyResultsInfo = new EmptyResultsInfo(R.string.empty_zero_lots, R.string.empty_zero_lots_more,R.drawable.icon_lots_large);
				String urlPastLots = AuctionsApiURLs.getPastLotsURL();
				// Past lots sort by auction date descending, so the latest finished auction comes
				// first, but lot numbers still run ascending within each auction.
				AuctionsApiUrlParamBuilder paramBuilderPastLots =
					new AuctionsApiUrlParamBuilder(urlPastLots)
						.setArtist(artistId)
						.orderBy(OrderByField.AUCTION_DATE, OrderValue.DESC)
						.orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);
				LotQueryFragment fragments1 = LotQueryFragment.createInstance(paramBuilderPastLots.build(), 200);
                fragments1.setEmptyResultsInfo(emptyResultsInfo);

				return fragments1;
			}
		}

		@Override
		public final int getCount() {
			// Must agree with the cases in getItem and getPageTitle; raising it would show past
			// lots under an empty title.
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
					// Reached only for positions outside the two tabs.
					return "";
			}
		}
	}

	@Override
	protected boolean useDataBinding(ViewGroup container) {
		// Inflates the shared watch-list layout into the given container and binds it to the
		// branding color manager.
		ActivityWatchLotListBinding activityWatchLotList = DataBindingUtil.inflate(getLayoutInflater(),
				R.layout.activity_watch_lot_list, container, true);
		activityWatchLotList.setColorManager(BaseApplication.getAppInstance()
				.getBrandingController().getColorManager());

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow behaves exactly like the back button; returning true stops
			// further menu handling.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onStart() {
        super.onStart();

		AnalyticsUtils.getInstance().trackView("WatchedArtistLotsScreen");
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts from the watched-artists title and rewrites it with transformArtistText only when
		// the branding configuration supplies an artist term; otherwise the plain string is shown.
		String title = getString(R.string.activity_title_watched_artists);
		final BrandingController brandingController = BaseApplication.getAppInstance().getBrandingController();
		BrandedString brandedArtistString = brandingController.getConfigurationManager().getTitleForArtist();

		if (brandedArtistString != null) {
			title = BrandingController.transformArtistText(title, brandedArtistString);
		}

		setTitle(title);

		// With no extras the id stays null, and both tabs query by a null artist.
		Bundle extras = getIntent().getExtras();
		String id = null;
		if (extras != null) {
			id = extras.getString(ARTIST_ID_EXTRA);
		}

		ActionBar actionBar = getSupportActionBar();
		// Shows the up arrow, which onOptionsItemSelected turns into a back press.
		actionBar.setDisplayHomeAsUpEnabled(true);
		mPagerAdapter = new ArtistLotsPagerAdapter(getSupportFragmentManager(), id);
		mViewPager = (ViewPager)findViewById(R.id.viewPager);
		mViewPager.setAdapter(mPagerAdapter);
		// Rebuilds the options menu each time the user switches tab.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				supportInvalidateOptionsMenu();
			}
		});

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
	protected int getContentView() {
		return R.layout.activity_watch_lot_list;
	}

	@Override
	public void onLotItemClick(int position, AuctionLotSummaryEntry auctionLot) {

		// Decides whether the detail screen gets just the tapped lot or the whole list to swipe
		// through.
		final boolean swipeable = TenantBuildRules.getInstance().isFeatureLotDetailsSwipeable();

		// The fragment on screen when the tap happens; it is only dereferenced in the swipeable
		// branch, where requireNonNull throws NullPointerException if no primary item was set yet.
		LotQueryFragment lotQueryFragment = mPagerAdapter.currentFragment;
		Intent intent = new Intent(this, ItemReviewSinglePaneActivity.class);
		intent.putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE, ItemReviewBaseActivity.ARG_ITEM_TYPE_LOT);
		intent.putExtra(LotItemReviewFragment.LOT_ITEM_KEY, auctionLot);

		if(swipeable){
			// Copies the visible lots into a new ArrayList because putParcelableArrayListExtra
			// accepts only an ArrayList.
			intent.putParcelableArrayListExtra(LotItemReviewFragment.LOT_ITEMS_LIST_KEY, new ArrayList<>(Objects.requireNonNull(lotQueryFragment).getLots()));
		}
		startActivity(intent);
	}
}
