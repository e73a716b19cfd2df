/*
 * Shows auction categories, loaded by a background job and an event bus, either as plain browse
 * rows or as checkable multi-select rows. onCreate builds the request URL once (optional custom
 * ordering, page size 200), and the instance is retained so the loaded list outlives activity
 * recreation. onActivityCreated refills a new adapter from the retained list and queues
 * GetCategoriesJob only when nothing has loaded yet. While started, the fragment receives response
 * and error events on the main thread, appends each page to both the adapter and its own list, and
 * re-checks pre-selected categories. Taps and load outcomes go to the host activity through
 * CategorySelectionCallbacks.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentazo.auctions.adapter.InflatingListAdapter;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.event.GetCategoriesErrorEvent;
import com.fentazo.auctions.event.GetCategoriesResponseEvent;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.job.auction.GetCategoriesJob;
import com.fentazo.auctions.svc.node.CategoriesResponse;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.FragmentLifecycleListener;
import com.fentazo.auctions.util.TenantBuildRules;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;

public class CategorySelectionFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Prefix shared by the argument keys below so they sit together in the arguments Bundle.
     */
    private static final String PREFIX = "k";
    private static final String ARG_SELECT_CATEGORIES = PREFIX + ".selectCategories";
    private static final String ARG_SELECT_AUCTION = PREFIX + ".selectAuction";
    private static final String ARG_IS_CHECKABLE = PREFIX + ".isCheckable";
    /**
     * Categories to show as checked once results arrive; rows are matched with contains, so
     * CategorySummaryEntry equality decides which rows get checked.
     */
    public ArrayList<CategorySummaryEntry> selectedCategories;
    /**
     * True selects checkmark rows and makes taps report the ListView's checked positions; false
     * gives plain rows and an empty position array.
     */
    public boolean checkable;
    public CategorySelectionCallbacks callbacks;
    public ListView listView;


    /**
     * Every category received so far, in arrival order; it is appended with the same page as the
     * adapter, so its indices equal list positions.
     */
    private ArrayList<CategorySummaryEntry> categories;
    private CategoryListAdapter adapter;
    private FragmentLifecycleListener lifecycleListener;
    /**
     * Starts equal to initialUrl and is overwritten by each response's next-page URL.
     */
    private String nextPageUrl;
    private String initialUrl;
    private ProgressBar progressBar;
    private EmptyViewLayout emptyView;
    /**
     * Null for the no-argument factory, which stores no auction id.
     */
    private String auctionId;

    /**
     * Browse mode: an empty pre-selection list, checkmarks off and no auction id.
     */
    public static CategorySelectionFragment newInstance() {
        CategorySelectionFragment f = new CategorySelectionFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_SELECT_CATEGORIES, new ArrayList<>());
        args.putBoolean(ARG_IS_CHECKABLE, false);

        f.setArguments(args);

        return f;
    }

    /**
     * Select mode: checkmarks on, and rows equal to entries of the given list are checked as pages
     * arrive.
     */
    public static CategorySelectionFragment newInstance(ArrayList<CategorySummaryEntry> selectedCategories, String auctionId) {
        CategorySelectionFragment f = new CategorySelectionFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_SELECT_CATEGORIES, selectedCategories);
        args.putString(ARG_SELECT_AUCTION, auctionId);
        args.putBoolean(ARG_IS_CHECKABLE, true);

        f.setArguments(args);

        return f;
    }

    public CategorySelectionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this object, and so categories, across activity recreation; onCreate does not run
        // again for a retained instance, which is why onActivityCreated fetches only when the list
        // is still empty.
        setRetainInstance(true);

        checkable = getArguments().getBoolean(ARG_IS_CHECKABLE);

        auctionId = getArguments().getString(ARG_SELECT_AUCTION);

        AuctionsApiUrlParamBuilder urlParam = new AuctionsApiUrlParamBuilder(
                AuctionsApiURLs.getCategoriesURL(auctionId));

        if (TenantBuildRules.getInstance().isCategoriesCustomSortOrderEnabled()) {
            // should order by preferred_order and name
            urlParam.orderBy(OrderByField.PREFERRED_ORDER, OrderValue.ASC);
            urlParam.orderBy(OrderByField.NAME, OrderValue.ASC);
        }

        // set the page size to be 200
        initialUrl = nextPageUrl = urlParam
                .setPageSize(200)
                .build();

        // Because the instance is retained, an empty list here later means no page has arrived
        // yet.
        categories = new ArrayList<>();
        // The response handler calls contains on this list, so the arguments must carry it; both
        // factories put one in.
        selectedCategories = getArguments().getParcelableArrayList(ARG_SELECT_CATEGORIES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category_list, container, false);

        listView = (ListView) v.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        emptyView = (EmptyViewLayout) v.findViewById(R.id.emptyViewLayout);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A new adapter is made for each new view and filled from the retained categories, so a
        // recreated activity shows earlier results without another request.
        adapter = new CategoryListAdapter(getActivity(), checkable);
        adapter.addItems(categories);
        listView.setAdapter(adapter);
        // Multiple-choice mode is set in both modes, so the ListView tracks checked positions even
        // for plain rows; only checkable mode reports them.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // An empty list means nothing was retained: show the progress bar, hide the list and empty
        // view, then queue the first page.
        if (categories.size() == 0) {
            // Record the url we're making a request against
            String urlRequested = initialUrl;

            // Data wasn't retained from a prior session so we fetch category content in response to
            // our activity being launched.
            if (adapter.getCount() == 0) {
                progressBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                EmptyViewLayout.Helper.hide(emptyView);
            }

            // The job runs on the categories controller's job manager; the handlers below take the
            // GetCategoriesResponseEvent and GetCategoriesErrorEvent types.
            BaseApplication.getAppInstance().getCategoriesController().jobManager.addJobInBackground(new GetCategoriesJob(urlRequested));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must implement the callbacks or attaching fails; the lifecycle listener is
        // optional and stays null if the host lacks it.
        if (!(activity instanceof CategorySelectionCallbacks)) {
            throw new IllegalStateException("Owner activity must implement CategoryQueryFragment.Callbacks");
        }

        callbacks = (CategorySelectionFragment.CategorySelectionCallbacks) activity;

        if (activity instanceof FragmentLifecycleListener) {
            lifecycleListener = (FragmentLifecycleListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Tells the host about pause only when it implements FragmentLifecycleListener.
        if (lifecycleListener != null) {
            lifecycleListener.onPauseFragment(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (lifecycleListener != null) {
            lifecycleListener.onResumeFragment(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration is paired with onStop, so this fragment takes bus events only while
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final CategorySummaryEntry category = (CategorySummaryEntry) parent.getItemAtPosition(position);

        if (checkable) {
            Checkable checkableView = (Checkable) view;

            // Sets the row to its own current state; in multiple-choice mode the ListView has
            // already toggled this position before calling the listener, so the array read next
            // includes this tap.
            checkableView.setChecked(checkableView.isChecked());

            // Maps list position to checked state; positions index categories, since item ids are
            // all zero.
            SparseBooleanArray checked = listView.getCheckedItemPositions();

            if (callbacks != null) {
                callbacks.onCategorySelected(category, checked);
            }
        } else {
            // Browse mode passes an empty array, so the host sees no checked positions.
            if (callbacks != null) {
                callbacks.onCategorySelected(category, new SparseBooleanArray());
            }
        }
    }

    /**
     * Called on the main thread with one page of results. It appends the page, re-checks
     * pre-selected rows, reveals the list and fades it in on the first page.
     */
    public void onEventMainThread(GetCategoriesResponseEvent event) {
        int prevCount = categories.size();
        CategoriesResponse response = event.response;
        Collection<CategorySummaryEntry> response_categories = response.result_page;

        // An empty page notifies the host and shows the no-categories message only when a host is
        // attached; the list is still revealed below.
        if (response_categories.size() == 0) {
            if (callbacks != null) {
                callbacks.onCategoriesEmpty();
                EmptyViewLayout.Helper.displayNoCategories(emptyView);
            }
        }

        // Add the result set to our local store
        adapter.addItems(response_categories);
        // The adapter and categories receive the same page, keeping row i and categories.get(i)
        // the same entry for the check loop.
        adapter.notifyDataSetChanged();

        // add the result set locally
        categories.addAll(response_categories);

        // Scans all loaded categories, not just the new page, and never unchecks. For example,
        // with three loaded and the second pre-selected, position 1 is checked on every page.
        for (int i = 0; i < categories.size(); i++) {
            final CategorySummaryEntry category = categories.get(i);
            if (selectedCategories.contains(category)) {
                // check only pre-selected one
                listView.setItemChecked(i, true);
            }
        }

        progressBar.setVisibility(View.GONE);
        // Show list
        listView.setVisibility(View.VISIBLE);

        // Fade in the list if this is the first page to be returned
        if (prevCount == 0) {
            // Only the first page fades in, from alpha 0 to 1 over 400 ms; prevCount was taken
            // before this page was appended.
            listView.setAlpha(0);
            listView.animate().setDuration(400).alpha(1).start();
        }

        // Stored for a later page request.
        this.nextPageUrl = response.query_info.getNextPageURL();
    }

    public void onEventMainThread(GetCategoriesErrorEvent event) {
        // The host is told only if attached; the progress bar and hidden list are left as they
        // are.
        if (callbacks != null) {
            event.getError();
            callbacks.onCategoriesError();
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "CategorySelection";
    }

    /**
     * Contract the host activity must implement; onAttach enforces it.
     */
    public interface CategorySelectionCallbacks {

        public void onCategoriesError();

        /**
         * selectedIndexes maps positions to checked state in checkable mode and is empty
         * otherwise.
         */
        public void onCategorySelected(CategorySummaryEntry category, SparseBooleanArray selectedIndexes);

        public void onCategoriesEmpty();
    }

    /**
     * Keeps its own entry list. createView picks the row layout by mode and bindView writes the
     * category name.
     */
    static final class CategoryListAdapter extends InflatingListAdapter {
        private ArrayList<CategorySummaryEntry> entries;
        private boolean showCheckmarks;

        CategoryListAdapter(Context ctx, boolean showCheckmarks) {
            super(ctx);
            this.showCheckmarks = showCheckmarks;
            entries = new ArrayList<CategorySummaryEntry>();

        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so selection must be read by position, as onItemClick does.
            return 0;
        }

        @Override
        protected View createView(LayoutInflater inflater) {
            if (showCheckmarks) {
                CheckedTextView checkableView = (CheckedTextView) inflater.inflate(R.layout.row_filter_category_item, null);
                // Width -1 is MATCH_PARENT; the row is inflated without a parent, so layout params
                // are set here with the row_height dimension.
                checkableView.setLayoutParams(new AbsListView.LayoutParams(-1, context.getResources().getDimensionPixelSize(R.dimen.row_height)));
                return checkableView;
            } else {
                TextView view = (TextView) inflater.inflate(R.layout.row_browse_category_item, null);
                view.setLayoutParams(new AbsListView.LayoutParams(-1, context.getResources().getDimensionPixelSize(R.dimen.row_height)));
                return view;
            }
        }

        @Override
        protected void bindView(Object data, View view) {
            CategorySummaryEntry category = (CategorySummaryEntry) data;


            if (showCheckmarks) {
                CheckedTextView checkableView = (CheckedTextView) view;


                checkableView.setText(category.getName());
            } else {
                TextView categoryView = (TextView) view;
                categoryView.setText(category.getName());
            }
        }

        public void addItems(Collection<CategorySummaryEntry> categories) {
            // Appends without removing duplicates, so a page delivered twice would list its
            // categories twice.
            entries.addAll(categories);
        }
    }
}
