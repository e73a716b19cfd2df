/*
 * Shows the user's watched artists as a menu-drawer screen with one ArtistQueryFragment whose
 * query asks only for watched artists. The fragment is created and added in onCreate only if the
 * container has none yet, so a fragment restored after recreation is reused. Tapping an artist
 * opens WatchedArtistLotsActivity with that artist's id, and tapping the empty-state view closes
 * the screen.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fentazo.auctions.ArtistQueryFragment;
import com.fentazo.auctions.automation.BrandedString;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.BooleanQueryValue;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.node.ArtistSummaryEntry;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.MenuDrawerActivity;

public class WatchedArtistsActivity extends MenuDrawerActivity
		implements ArtistQueryFragment.Callbacks {

	@Override
	protected MenuDrawerActivity.MenuDrawerOption getSelectedMenuDrawerOption() {
		return MenuDrawerActivity.MenuDrawerOption.WATCHED_ARTISTS;
	}

	@Override
	protected boolean shouldOverlayMenuDrawer() {
		// The drawer overlays the content unless the resource flag asks for a static sidebar,
		// which can differ by screen configuration.
		return !getResources().getBoolean(R.bool.watched_artists_menu_static_sidebar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Same branded-title step as the artist lots screen: the default title is kept unless the
		// configuration gives an artist term.
		String title = getString(R.string.activity_title_watched_artists);
		final BrandingController brandingController = BaseApplication.getAppInstance().getBrandingController();
		BrandedString brandedArtistString = brandingController.getConfigurationManager().getTitleForArtist();

		if (brandedArtistString != null) {
			title = BrandingController.transformArtistText(title, brandedArtistString);
		}

		setTitle(title);

		FragmentManager fm = getSupportFragmentManager();
		ArtistQueryFragment artistQueryFragment = (ArtistQueryFragment)fm.findFragmentById(R.id.fragmentArtistQuery);
		// Non-null only when the FragmentManager restored the fragment; adding another here would
		// stack a second list in the same container.
		if (artistQueryFragment == null) {

			String urlAuctions = AuctionsApiURLs.getArtistsURL();
			// The builder narrows the artists URL to watched artists only.
			AuctionsApiUrlParamBuilder paramBuilderArtists =
				new AuctionsApiUrlParamBuilder(urlAuctions)
					.setWatchedArtist(BooleanQueryValue.ALWAYS_TRUE);
			artistQueryFragment = ArtistQueryFragment.createInstance(paramBuilderArtists.build());

			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.fragmentArtistQuery, artistQueryFragment);
			ft.commit();
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_watched_artists;
	}

	@Override
	public final void onArtistClick(ArtistSummaryEntry entry) {
		Intent intent = new Intent(this, WatchedArtistLotsActivity.class);
		// The key must match the one WatchedArtistLotsActivity reads in onCreate, or that screen
		// gets a null artist id.
		intent.putExtra(WatchedArtistLotsActivity.ARTIST_ID_EXTRA, entry.getId());
		startActivity(intent);
	}

	@Override
	public final void onEmptyClick() {
		// With no watched artists, a tap on the empty view simply leaves this screen.
		finish();
	}

    @Override
    protected void onStart() {
        super.onStart();

		AnalyticsUtils.getInstance().trackView("WatchedArtistsScreen");
    }
}
