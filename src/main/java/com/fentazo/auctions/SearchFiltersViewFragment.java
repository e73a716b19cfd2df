/*
 * Builds the search-filter screen, whose widgets both show and edit the inherited filterParameters
 * object. onCreate takes the parameters from the fragment arguments. onCreateView then inflates
 * the layout and fills the view-type and sort-by option lists according to tenant and default
 * build rules. It also wires the vintage range bar and finally calls updateViews to push the
 * stored parameters into the widgets. Clicks and range-bar moves write the view mode, vintage
 * years and no-vintage flag straight into filterParameters, while view type and sort order are
 * copied from the adapters' selected labels only when getFilterParameters runs, so every label
 * added to a list must equal, character for character, the one compared in getFilterParameters and
 * updateViews.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.adapter.ColorOptionAdapter;
import com.fentazo.auctions.automation.BrandedString;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentFiltersBinding;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.FragmentLifecycleListener;
import com.fentazo.auctions.util.ResourceUtils;
import com.fentazo.auctions.util.SearchFilterParameters;
import com.fentazo.auctions.util.TenantBuildRules;
import com.edmodo.rangebar.RangeBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The hosting activity must implement FilterListener, which onAttach enforces;
 * FragmentLifecycleListener is optional.
 */
public class SearchFiltersViewFragment extends SearchFiltersFragment implements View.OnClickListener {

    /**
     * Set only when the activity implements FragmentLifecycleListener, otherwise null, which is
     * why onPause and onResume check it.
     */
    private FragmentLifecycleListener lifecycleListener;

    private ImageButton viewModeGridButton;
    private ImageButton viewModeListButton;
    private RecyclerView viewModeRecyclerView;
    /**
     * The label selected in this adapter decides viewType in getFilterParameters (0, 1 or 2).
     */
    private ColorOptionAdapter viewModeAdapter;

    private RecyclerView sortByRecyclerView;
    private ColorOptionAdapter sortByAdapter;

    private CheckedTextView winesWithNoVintageCheckbox;

    private RangeBar vintageRangeBar;

    /**
     * Display labels for the two ends of the vintage range; an end with no stored year shows the
     * pre-1970 or present label instead.
     */
    private String minVintage, maxVintage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, filterParameters is left as it was; the code below dereferences it,
        // so a value must exist by then.
        Bundle args = getArguments();
        if (args != null) {
            filterParameters = args.getParcelable(ARG_PARAMS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentFiltersBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_filters, container,  false);
        binding.setColorManager(BaseApplication.getAppInstance().getBrandingController().getColorManager());
        View root = binding.getRoot();

        assert root != null;

        // With the premium layout the whole view-mode row is hidden and the list and grid button
        // fields stay unassigned; the null checks below tolerate layouts that lack either button.
        if ( TenantBuildRules.getInstance().hasPremiumLayout() ) {
            View filterViewMode = root.findViewById(R.id.filter_view_mode);
            if ( filterViewMode != null ) {
                filterViewMode.setVisibility( View.GONE );
            }
        } else {
            viewModeListButton = (ImageButton)root.findViewById(R.id.btnViewModeList);
            if ( viewModeListButton != null ) {
                viewModeListButton.setOnClickListener(this);
            }
            viewModeGridButton = (ImageButton)root.findViewById(R.id.btnViewModeGrid);
            if ( viewModeGridButton != null ) {
                viewModeGridButton.setOnClickListener(this);
            }
        }

        // View Mode
        viewModeRecyclerView = (RecyclerView)root.findViewById(R.id.viewRecyclerView);
        // The insertion order is the on-screen order; these three labels map to viewType 0, 1 and
        // 2, and the hybrid-text transform must be applied here exactly as in getFilterParameters
        // and updateViews for the comparisons to match.
        ArrayList<String> viewModeList = new ArrayList<String>();

        viewModeList.add(BrandingController.transformToHybridText(getString(R.string.all_lots)));

        viewModeList.add(getString(R.string.activity_user_bids_title));
        viewModeList.add(BrandingController.transformToHybridText(getString(R.string.timeline_view_watched_lots)));

        viewModeAdapter = new ColorOptionAdapter(viewModeList, getContext());
        viewModeRecyclerView.setAdapter(viewModeAdapter);
        viewModeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // vintage range bar
        vintageRangeBar = (RangeBar) root.findViewById( R.id.rangebar_vintage);
        LinearLayout linearLayout = (LinearLayout) root.findViewById(R.id.layout_rangebar_vintage);
        TextView vintageTextView = (TextView) root.findViewById(R.id.textview_vintage_range);
        winesWithNoVintageCheckbox = (CheckedTextView)root.findViewById(R.id.checkboxWinesWithNoWintage);
        if ( winesWithNoVintageCheckbox != null ) {
            winesWithNoVintageCheckbox.setOnClickListener(this);
        }

        sortByRecyclerView = (RecyclerView)root.findViewById(R.id.sortByRecyclerView);
        // Lot number is the only unconditional entry. Each label maps to a sortBy code in
        // getFilterParameters and back in updateViews: lot number 0, artist 1, low and high
        // estimate 2 and 3, time left 4, vintage oldest-first and youngest-first 5 and 6, most
        // recently listed 7, bids low-to-high and high-to-low 8 and 9.
        ArrayList<String> sortByList = new ArrayList<String>();

        sortByList.add( BrandingController.transformToHybridText( getString( R.string.searchfilters_sortby_lotnum ) ) );

        if ( DefaultBuildRules.getInstance().isSortByArtistEnabled() ) {
            BrandedString artistBrand = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager().getTitleForArtist();
            sortByList.add(BrandingController.transformArtistText( getString(R.string.searchfilters_sortby_artist), artistBrand ) );
        }

        if ( TenantBuildRules.getInstance().isSortByEstimateEnabled() ) {
            sortByList.add(getString(R.string.searchfilters_sortby_lowestimate));
            sortByList.add(getString(R.string.searchfilters_sortby_highestimate));
        }

        if ( TenantBuildRules.getInstance().isSortByVintageEnabled() ) {
            sortByList.add(getString(R.string.searchfilters_sortby_vintage_oldestToYoungest));
            sortByList.add(getString(R.string.searchfilters_sortby_vintage_youngestToOldest));
            linearLayout.setVisibility(View.VISIBLE);
            winesWithNoVintageCheckbox.setVisibility(View.VISIBLE);

            // Stored years are read from filterParameters directly, because sortByAdapter is only
            // assigned further down. A missing year opens that end at Pre 1970 or Present.
            // getFilterParameters would also overwrite viewType and sortBy from the adapters'
            // current selection.
            if ( filterParameters.getMinVintageYear() != null ) {
                minVintage = filterParameters.getMinVintageYear();
            } else {
                minVintage = getString(R.string.pre_1970);
            }

            if ( filterParameters.getMaxVintageYear() != null ) {
                maxVintage = filterParameters.getMaxVintageYear();
            } else {
                maxVintage = getString(R.string.present);
            }

            // At this point the checkbox has not yet been set from the stored flag; updateViews
            // later sets it and calls updateVintageRangeBar again.
            updateVintageRangeBar();

            // For example, a stored minimum of "1980" and no stored maximum gives indices 2 and 5,
            // provided the resource labels equal the literals in vintageYearIndex.
            int minVintageIndex = vintageYearIndex(minVintage);
            int maxVintageIndex = vintageYearIndex(maxVintage);

            // Placed after updateVintageRangeBar has set six ticks, so indices 0 to 5 are in
            // range.
            vintageRangeBar.setThumbIndices(minVintageIndex, maxVintageIndex);

            vintageTextView.setText( getString(R.string.searchfilters_vintage_range, minVintage, maxVintage));
            vintageRangeBar.setOnRangeBarChangeListener(
                    (rangeBar, leftPinIndex, rightPinIndex) -> {

                        // Indices 0 and 5 are open ends: the label becomes pre-1970 or present and
                        // the stored minimum is cleared to null, so that side sets no bound.
                        // Indices 1 to 4 store the decade label itself as the year, e.g. a left
                        // pin at 2 stores the _1980 string.
                        switch (leftPinIndex) {
                            case 0:
                                minVintage = getString(R.string.pre_1970);
                                this.filterParameters.setMinVintageYear(null);
                                break;
                            case 1:
                                minVintage = getString(R.string._1970);
                                this.filterParameters.setMinVintageYear(minVintage);
                                break;
                            case 2:
                                minVintage = getString(R.string._1980);
                                this.filterParameters.setMinVintageYear(minVintage);
                                break;
                            case 3:
                                minVintage = getString(R.string._1990);
                                this.filterParameters.setMinVintageYear(minVintage);
                                break;
                            case 4:
                                minVintage = getString(R.string._2000);
                                this.filterParameters.setMinVintageYear(minVintage);
                                break;
                            case 5:
                                this.filterParameters.setMinVintageYear(null);
                                minVintage = getString(R.string.present);
                                break;
                        }

                        // Same mapping for the right pin, so a right pin at 0 also clears the
                        // maximum even though the label reads pre-1970.
                        switch (rightPinIndex) {
                            case 0:
                                maxVintage = getString(R.string.pre_1970);
                                this.filterParameters.setMaxVintageYear(null);
                                break;
                            case 1:
                                maxVintage = getString(R.string._1970);
                                this.filterParameters.setMaxVintageYear(maxVintage);
                                break;
                            case 2:
                                maxVintage = getString(R.string._1980);
                                this.filterParameters.setMaxVintageYear(maxVintage);
                                break;
                            case 3:
                                maxVintage = getString(R.string._1990);
                                this.filterParameters.setMaxVintageYear(maxVintage);
                                break;
                            case 4:
                                maxVintage = getString(R.string._2000);
                                this.filterParameters.setMaxVintageYear(maxVintage);
                                break;
                            case 5:
                                maxVintage = getString(R.string.present);
                                this.filterParameters.setMaxVintageYear(null);
                                break;
                        }

                        // Refreshed only after both ends are resolved, so the text never mixes an
                        // old and a new end.
                        vintageTextView.setText(getString(R.string.searchfilters_vintage_range, minVintage, maxVintage));
                    }
            );
        } else {
            // Without vintage sorting, the range bar gets no listener and minVintage and
            // maxVintage stay null.
            linearLayout.setVisibility(View.GONE);
        }

        // Time left is offered only for timed auctions, after any vintage entries.
        if (filterParameters.isTimedAuction()) {
            sortByList.add( getString( R.string.searchfilters_sortby_timeleft ) );
        }
        if(TenantBuildRules.getInstance().isSortByMostRecentlyListedEnabled()) {
            sortByList.add(getString(R.string.searchfilters_sortby_most_recently_listed));
        }
        if(TenantBuildRules.getInstance().isSortByBidsEnabled()) {
            sortByList.add(getString(R.string.searchfilters_sortby_bids_lowToHigh));
            sortByList.add(getString(R.string.searchfilters_sortby_bids_highToLow));
        }

        // The adapter is created only after the list is complete.
        sortByAdapter = new ColorOptionAdapter(sortByList, getContext());
        sortByRecyclerView.setAdapter(sortByAdapter);
        sortByRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        boolean showCategories = DefaultBuildRules.getInstance().isCategoryFilterEnabled();

        // One visibility value is used for both the title and the layout, so they are shown or
        // hidden together.
        int showCategoriesVisibility = showCategories ? View.VISIBLE : View.GONE;

        root.findViewById(R.id.textCategoriesTitle).setVisibility(showCategoriesVisibility);
        View categories = root.findViewById(R.id.categoriesLayout);
        categories.setVisibility(showCategoriesVisibility);
        // The listener is attached even when the layout is hidden; a GONE view receives no clicks.
        categories.setOnClickListener(this);

        // Set the text for the Categories button
        if ( showCategories ) {
            BrandedString categoryBranding = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager().getTitleForCategories();
            String categoriesTitle;
            // Title fallback: no branding or an empty plural uses the default resource; otherwise
            // the plural is passed to ResourceUtils.getTranslatedString, and a null result falls
            // back to the raw plural. All three results are upper-cased.
            if ( categoryBranding == null || TextUtils.isEmpty( categoryBranding.getPlural() ) ) {
                categoriesTitle = getString(R.string.searchfilters_categories).toUpperCase();
            } else {
                String translation = ResourceUtils.getTranslatedString( getContext(), categoryBranding.getPlural() );
                categoriesTitle = translation != null ? translation.toUpperCase() : categoryBranding.getPlural().toUpperCase();
            }
            ( (TextView)root.findViewById(R.id.textCategoriesTitle) ).setText(categoriesTitle);
        }

        // Must run after both adapters exist, because updateViews sets their selected items.
        updateViews(root);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.activity_title_filters);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time rather than on the first callback, since onClick relies on
        // filterListener.
        if(!(activity instanceof FilterListener)) {
            throw new IllegalStateException("Owner activity must implement SearchFiltersFragment.Callbacks");
        }
        filterListener = (FilterListener)activity;

        if ( activity instanceof FragmentLifecycleListener ) {
            lifecycleListener = (FragmentLifecycleListener)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that no later callback reaches a detached activity; onClick checks
        // filterListener for null before use.
        filterListener = null;
        lifecycleListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        if ( lifecycleListener != null ) {
            lifecycleListener.onPauseFragment(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if ( lifecycleListener != null ) {
            lifecycleListener.onResumeFragment(this);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.categoriesLayout:
                if(filterListener != null) {
                    // getFilterParameters is not called here, so viewType and sortBy carry the
                    // values last written into filterParameters, not the adapters' current
                    // selection.
                    filterListener.onParametersChanged(filterParameters);
                }
                break;
            case R.id.btnViewModeGrid:
            case R.id.btnViewModeList:
                updateViewModeButtons(view);
                break;

            case R.id.checkboxWinesWithNoWintage:
                // Both isChecked reads happen before setChecked, so the flag and the box receive
                // the same negated value. For example, an unchecked box sets the flag to true,
                // checks the box, and updateVintageRangeBar pins the bar to 0..5 and disables it.
                filterParameters.setWinesWithNoVintage( !winesWithNoVintageCheckbox.isChecked() );
                winesWithNoVintageCheckbox.setChecked(!winesWithNoVintageCheckbox.isChecked());
                updateVintageRangeBar();
                break;
        }
    }



    @Override
    public final SearchFilterParameters getFilterParameters() {

        // Labels are compared as strings; a label matching none of the three branches leaves the
        // previous viewType in place.
        String selectedViewMode = viewModeAdapter.getSelectedItem();

        if ( selectedViewMode.equals( BrandingController.transformToHybridText(getResources().getString(R.string.all_lots) ))) {
            filterParameters.setViewType(0);
        } else if(selectedViewMode.equals(getResources().getString(R.string.activity_user_bids_title))) {
            filterParameters.setViewType(1);
        } else if ( selectedViewMode.equals(BrandingController.transformToHybridText(getResources().getString(R.string.timeline_view_watched_lots) ))) {
            filterParameters.setViewType(2);
        }

        String selectedSortBy = sortByAdapter.getSelectedItem();

        // The configuration manager is null-checked here, and a null artist brand is passed on to
        // transformArtistText.
        BrandedString artistBrand = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager() == null ? null : BaseApplication.getAppInstance().getBrandingController().getConfigurationManager().getTitleForArtist();

        // The sortBy codes do not follow list order; an unmatched label leaves the previous sortBy
        // unchanged.
        if ( selectedSortBy.equals( BrandingController.transformToHybridText(getString(R.string.searchfilters_sortby_lotnum)) )) {
            filterParameters.setSortBy(0);
        } else if ( selectedSortBy.equals( BrandingController.transformArtistText( getString(R.string.searchfilters_sortby_artist), artistBrand ) ) ) {
            filterParameters.setSortBy(1);
        } else if ( selectedSortBy.equals( getString(R.string.searchfilters_sortby_lowestimate) ) ) {
            filterParameters.setSortBy(2);
        } else if ( selectedSortBy.equals( getString(R.string.searchfilters_sortby_highestimate) ) ) {
            filterParameters.setSortBy(3);
        } else if ( selectedSortBy.equals( getString(R.string.searchfilters_sortby_timeleft) ) ) {
            filterParameters.setSortBy(4);
        } else if(selectedSortBy.equals(getString(R.string.searchfilters_sortby_bids_highToLow))) {
            filterParameters.setSortBy(9);
        } else if(selectedSortBy.equals(getString(R.string.searchfilters_sortby_bids_lowToHigh))) {
            filterParameters.setSortBy(8);
        } else if(selectedSortBy.equals(getString(R.string.searchfilters_sortby_most_recently_listed))) {
            filterParameters.setSortBy(7);
        } else if(selectedSortBy.equals(getString(R.string.searchfilters_sortby_vintage_youngestToOldest))) {
            filterParameters.setSortBy(6);
        } else if(selectedSortBy.equals(getString(R.string.searchfilters_sortby_vintage_oldestToYoungest))) {
            filterParameters.setSortBy(5);
        }

        return filterParameters;
    }

    /**
     * Selects the given button and tints it with the theme colour, and greys and deselects the
     * other one. Buttons are compared by identity, so a view that is neither button changes
     * nothing. viewMode 0 means list and 1 means grid.
     */
    private void updateViewModeButtons(View targetButton) {
        int gray = getResources().getColor(R.color.text_alt_color);
        int themeColor = getResources().getColor(R.color.theme_color);
        if (targetButton == viewModeListButton) {
            viewModeListButton.setSelected(true);
            viewModeListButton.getDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            viewModeGridButton.setSelected(false);
            viewModeGridButton.getDrawable().setColorFilter(gray, PorterDuff.Mode.MULTIPLY);
            filterParameters.setViewMode(0);
        } else if (targetButton == viewModeGridButton) {
            viewModeGridButton.setSelected(true);
            viewModeGridButton.getDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            viewModeListButton.setSelected(false);
            viewModeListButton.getDrawable().setColorFilter(gray, PorterDuff.Mode.MULTIPLY);
            filterParameters.setViewMode(1);
        }
    }

    @Override
    protected final void updateViews(View view) {
        // A null view skips the whole refresh, including the adapters and the checkbox.
        if(view == null) {
            return;
        }

        if ( filterParameters.isViewModeList() ) {
            // findViewById returns the same instances held in the button fields, so the identity
            // checks in updateViewModeButtons match.
            updateViewModeButtons(view.findViewById(R.id.btnViewModeList));
        } else {
            updateViewModeButtons(view.findViewById(R.id.btnViewModeGrid));
        }

        // A viewType outside 0 to 2 leaves the adapter's selection untouched.
        switch ( filterParameters.getViewType() ) {
            case 0:
                viewModeAdapter.setSelectedItem(BrandingController.transformToHybridText(getResources().getString(R.string.all_lots)));
                break;
            case 1:
                viewModeAdapter.setSelectedItem(getResources().getString(R.string.activity_user_bids_title));
                break;
            case 2:
                viewModeAdapter.setSelectedItem(BrandingController.transformToHybridText(getResources().getString(R.string.timeline_view_watched_lots)));
                break;
        }
        viewModeAdapter.notifyDataSetChanged();

        // Reverses the mapping in getFilterParameters; a code whose option was not added to the
        // list selects a label the adapter does not show.
        switch ( filterParameters.getSortBy() ) {
            case 0:
                sortByAdapter.setSelectedItem( BrandingController.transformToHybridText(getString(R.string.searchfilters_sortby_lotnum)) );
                break;
            case 1: {
                String artistString = getString(R.string.searchfilters_sortby_artist);
                BrandedString artistBrand = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager().getTitleForArtist();
                // The brand transform is applied only when a brand exists, so with no brand the
                // plain artist resource string is selected.
                if ( artistBrand != null ) {
                    artistString = BrandingController.transformArtistText(artistString, artistBrand );
                }
                sortByAdapter.setSelectedItem( artistString );
                break;
            }
            case 2:
                sortByAdapter.setSelectedItem( getString(R.string.searchfilters_sortby_lowestimate) );
                break;
            case 3:
                sortByAdapter.setSelectedItem( getString(R.string.searchfilters_sortby_highestimate) );
                break;
            case 4:
                sortByAdapter.setSelectedItem( getString(R.string.searchfilters_sortby_timeleft) );
                break;
            case 7:
                sortByAdapter.setSelectedItem( getString(R.string.searchfilters_sortby_most_recently_listed) );
                break;
            case 9:
                sortByAdapter.setSelectedItem( getString(R.string.searchfilters_sortby_bids_highToLow));
                break;
            case 8:
                sortByAdapter.setSelectedItem( getString(R.string.searchfilters_sortby_bids_lowToHigh));
                break;
            case 5:
                sortByAdapter.setSelectedItem( getString( R.string.searchfilters_sortby_vintage_oldestToYoungest ) );
                break;

            case 6:
                sortByAdapter.setSelectedItem( getString( R.string.searchfilters_sortby_vintage_youngestToOldest ) );
                break;
        }
        sortByAdapter.notifyDataSetChanged();

        // The checkbox is set before updateVintageRangeBar so that the bar's locked or enabled
        // state follows the stored flag.
        winesWithNoVintageCheckbox.setChecked(filterParameters.isWinesWithNoVintage());
        updateVintageRangeBar();

        TextView text = (TextView) view.findViewById(R.id.lblCategories);
        TextView select = (TextView)view.findViewById(R.id.lblSelect);
        List<CategorySummaryEntry> cats = filterParameters.getCategories();
        // With no categories a grey placeholder and the select label are shown; otherwise the
        // names are joined by commas.
        if(cats == null || cats.size() == 0) {
            text.setText(R.string.searchfilters_categories_empty);
            text.setTextColor(getResources().getColor(R.color.grey_b2));
            select.setVisibility(View.VISIBLE);
        } else {
            select.setVisibility(View.GONE);
            StringBuilder sb = new StringBuilder();
            for(CategorySummaryEntry cat1 : cats) {
                sb.append(cat1.getName());
                sb.append(",");
            }
            // The list is non-empty here, so at least one comma was appended and removing the last
            // character drops the trailing one, e.g. "Red,White," becomes "Red,White".
            sb.deleteCharAt(sb.length() - 1);

            text.setText(sb.toString());
            text.setTextColor(getResources().getColor(R.color.black));
        }
    }

    // Maps a vintage label to its tick on the range bar
    private static int vintageYearIndex( String vintageYear ) {
        switch ( vintageYear ) {
            case "Pre 1970":
                return 0;
            case "1970":
                return 1;
            case "1980":
                return 2;
            case "1990":
                return 3;
            case "2000":
                return 4;
            case "Present":
                return 5;
        }

        // Any label that matches none of the six cases falls back to the leftmost tick.
        return 0;
    }

    private void updateVintageRangeBar() {

        // Six ticks give indices 0 to 5, the range used by vintageYearIndex and the range-bar
        // listener.
        vintageRangeBar.setTickCount(6);

        // While checked, the bar spans the whole range, is disabled and greyed out; unchecking
        // re-enables it but does not move the thumbs back or change the stored years.
        if ( winesWithNoVintageCheckbox.isChecked() ) {
            vintageRangeBar.setThumbIndices(0, 5);
            vintageRangeBar.setEnabled(false);
            vintageRangeBar.setConnectingLineColor(getResources().getColor(R.color.grey_99));
            vintageRangeBar.setThumbColorNormal(getResources().getColor(R.color.grey_99));
        } else {
            vintageRangeBar.setEnabled(true);
            vintageRangeBar.setConnectingLineColor(getResources().getColor(R.color.black));
            vintageRangeBar.setThumbColorNormal(getResources().getColor(R.color.black));
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        // Fixed screen name, independent of the tenant.
        return "SearchFilters";
    }
}
