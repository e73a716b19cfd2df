/*
 * Two-tab pager of lot search results, upcoming and past, each tab a LotQueryFragment for the same
 * search query. The constructor creates both fragments once, and getItem returns them from the
 * list. instantiateItem then resets the base URL on whichever fragment the FragmentPagerAdapter
 * hands back, which can be a fragment restored by the FragmentManager rather than the one in the
 * list. setPrimaryItem records the visible tab in currentFragment.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.util.DefaultBuildRules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LotQueryPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private List<String> titles = new ArrayList<String>();
    public List<LotQueryFragment> fragments = new ArrayList<LotQueryFragment>();
    private String query = null;
    private boolean searchFlag;
    public LotQueryFragment currentFragment;

    public LotQueryPagerAdapter(Context context, FragmentManager fm, String query) {
        super(fm);
        this.query = query;
        this.searchFlag = false;
        this.fragments.clear();

        // createFragments reads query and searchFlag, so both must be assigned before this call.
        createFragments();

        // Title order must match fragment order: index 0 is upcoming and index 1 is past.
        titles.add(context.getString(R.string.watched_lots_upcoming).toUpperCase());
        titles.add(context.getString(R.string.watched_lots_past).toUpperCase());

    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position < titles.size()) {
            return this.titles.get(position);
        }
        return "no title";
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public LotQueryFragment getUpcomingFragment() {
        return fragments.get(0);
    }

    public LotQueryFragment getPastFragment() {
        return fragments.get(1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LotQueryFragment f = (LotQueryFragment) super.instantiateItem(container, position);
        // Position 0 gets the upcoming endpoint and position 1 the past one, matching
        // createFragments.
        f.setBaseUrl(buildUrl(this.query, (position == 0) ), this.query, false);
        return f;
    }

    private void createFragments() {
        // Each index below getCount needs a branch here, because f is used without a null check.
        for(int i = 0; i < getCount(); i++) {
            LotQueryFragment f = null;
            // 2 = upcoming watched lots, 3 = past watched lots
            if (i == 0) {
                f = LotQueryFragment.createInstance(buildUrl(query, true), 2, query);
            } else if (i == 1) {
                f = LotQueryFragment.createInstance(buildUrl(query, false), 3, query);
            }
            // searchFlag is set to false in the constructor before this runs.
            f.setSearchTerms(query, searchFlag);
            fragments.add(f);
        }
    }

    /**
     * Picks the upcoming or past lots endpoint, then adds the search query and the global search
     * fieldsets. The URL for a given query and flag is the one createFragments and instantiateItem
     * both use.
     */
    public static String buildUrl(String query, boolean upcoming) {
        String href = upcoming ? AuctionsApiURLs.getUpcomingLotsURL() : AuctionsApiURLs.getPastLotsURL();
        AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(href, true);
        builder.setSearchQuery(query);
        builder.setFieldset(Arrays.asList(DefaultBuildRules.getInstance().getGlobalSearchFieldsets()));
        return builder.build();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        // Tracks the fragment the pager currently shows, so callers can act on the visible tab.
        if (currentFragment != object)
        {
            currentFragment = ((LotQueryFragment)object);
        }
        super.setPrimaryItem(container, position, object);
    }
}
