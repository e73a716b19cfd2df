/*
 * Shows a paged grid of artist summaries that are fetched by background jobs and delivered back as
 * EventBus events on the main thread. onResume and near-bottom scrolling call loadPage, which
 * queues an ArtistPageJob. The GetArtistsResponseEvent handler then appends the page to both the
 * adapter and mItems and advances mNextUrl, while the error event records mLastError. mItems is a
 * retained mirror of the loaded rows: it refills a freshly built adapter, and it restores the
 * adapter when an unfollow fails. Events reach the fragment only between onStart and onStop.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.fentazo.auctions.adapter.ArtistsAdapter;
import com.fentazo.auctions.adapter.StickyGridAdapterWrapper;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.event.GetArtistsErrorEvent;
import com.fentazo.auctions.event.GetArtistsResponseEvent;
import com.fentazo.auctions.event.WatchArtistFailedEvent;
import com.fentazo.auctions.event.WatchArtistSuccessEvent;
import com.fentazo.auctions.svc.err.ClientEmptyResultsException;
import com.fentazo.auctions.svc.job.artist.ArtistPageJob;
import com.fentazo.auctions.svc.node.ArtistSummaryEntry;
import com.fentazo.auctions.svc.node.ArtistsResponse;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A fragment representing a list of items.
 * <p/>
 * Activities containing this fragment may implement the
 * {@link com.fentazo.auctions.ArtistQueryFragment.Callbacks} interface
 * to receive clicks.
 */
public class ArtistQueryFragment extends BaseFragment
        implements
        View.OnClickListener,
        AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener,
        ArtistsAdapter.UnfollowListener
{

    /**
     * TAG also prefixes the argument key, giving "ArtistQueryFragment.baseUrl".
     */
    public static final String
            TAG = "ArtistQueryFragment",
            ARG_BASE_URL = TAG + ".baseUrl";

    private static final int FADE_DURATION = 400;

    /**
     * mBaseUrl is the first-page URL and mNextUrl the page to fetch next; both start equal, and
     * hasMoreData treats a next URL equal to the base as nothing further to load.
     */
    private String mBaseUrl, mNextUrl;

    /**
     * Kept across view recreation by the retained instance; refills each new adapter in
     * onActivityCreated and rebuilds it after a failed unwatch.
     */
    private ArrayList<ArtistSummaryEntry> mItems;
    /**
     * Holds the artist rows; most count checks use this adapter, while the grid itself is given
     * the wrapper below.
     */
    private ArtistsAdapter mWrappedAdapter;
    /**
     * Wraps the artist adapter and carries the loading state toggled through setLoading for pages
     * after the first.
     */
    private StickyGridAdapterWrapper mAdapter;

    private Callbacks mCallbacks;
    /**
     * Null after a successful page; set to a ClientEmptyResultsException when no items remain,
     * which makes onResume reload from the base URL.
     */
    private Exception mLastError;
    /**
     * Set by loadPage and cleared by either result event, so scrolling does not queue a second job
     * while one is pending.
     */
    private boolean mLoading;

    private GridView mGridView;
    private EmptyViewLayout mEmptyView;
    private ProgressBar mProgressBar;

    /**
     * The base URL travels in the arguments Bundle, so it is still available when the system
     * recreates the fragment through the empty constructor.
     */
    public static ArtistQueryFragment createInstance(String baseUrl)
    {
        ArtistQueryFragment fragment = new ArtistQueryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BASE_URL, baseUrl);

        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ArtistQueryFragment()
    {
    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The instance and its fields survive configuration changes, so onCreate and this list
        // setup run once, while the views and adapters are rebuilt.
        setRetainInstance(true);

        Bundle args = getArguments();
        if(args != null)
        {
            // Both URLs start at the base, so the first load fetches page one.
            this.mBaseUrl = this.mNextUrl = args.getString(ARG_BASE_URL);
        }

        this.mItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_item_list, container, false);

        this.mGridView = (GridView)root.findViewById(R.id.list);

        this.mEmptyView = (EmptyViewLayout)root.findViewById(R.id.emptyViewLayout);
        this.mProgressBar = (ProgressBar)root.findViewById(R.id.progressBar);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        this.mGridView.setSelector(R.drawable.list_selector_holo_light);
        this.mGridView.setOnScrollListener(this);
        this.mGridView.setOnItemClickListener(this);

        boolean multiColumn = getResources().getBoolean(R.bool.artist_multi_column);
        int minViewWidth = getResources().getDimensionPixelOffset(R.dimen.artist_min_width);

        this.mGridView.setVerticalSpacing(0);
        this.mGridView.setHorizontalSpacing(0);

        // Auto-fit columns at least the configured width are used only when the resource enables
        // multi-column and the width is positive; otherwise a single stretched column.
        if(multiColumn && minViewWidth > 0)
        {
            this.mGridView.setColumnWidth(minViewWidth);
            this.mGridView.setNumColumns(GridView.AUTO_FIT);
            this.mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        }
        else
        {
            this.mGridView.setNumColumns(1);
            this.mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Only activities implementing the callbacks receive them.
        if (activity instanceof Callbacks)
        {
            mCallbacks = (Callbacks) activity;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // A new adapter is built each time the activity is created and is refilled from mItems, so
        // rows loaded before a rotation reappear.
        this.mWrappedAdapter = new ArtistsAdapter(getActivity());
        this.mWrappedAdapter.setListener(this);

        this.mAdapter = new StickyGridAdapterWrapper(getActivity(), mWrappedAdapter);

        this.mWrappedAdapter.addItems(this.mItems);

        this.mGridView.setAdapter(mAdapter);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // An empty-results error triggers a fresh load from the base URL, and any other error is
        // redisplayed; with no error, the next page (or the base when no next is known) loads only
        // if hasMoreData allows it.
        if(this.mLastError != null)
        {
            if(this.mLastError instanceof ClientEmptyResultsException)
            {
                loadPage(this.mBaseUrl);
                return;
            }

            showError(this.mLastError);
        }
        else
        {
            if(hasMoreData())
            {
                loadPage(this.mNextUrl != null ? this.mNextUrl : this.mBaseUrl);
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Registration is what lets the onEventMainThread handlers below receive job results.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }


    /*
    Events
     */

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.emptyViewLayout:
                if (mCallbacks != null)
                {
                    mCallbacks.onEmptyClick();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
    {
        ArtistSummaryEntry entry = (ArtistSummaryEntry)parent.getItemAtPosition(position);
        if (mCallbacks != null)
        {
            mCallbacks.onArtistClick(entry);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Example: firstVisibleItem 10 and 6 visible give 16; with 18 items, 16 + 3 = 19 > 18, so
        // the next page is requested three rows before the end.
        int lastVisibleItem = firstVisibleItem + visibleItemCount;

        if(visibleItemCount > 0)
        {
            if(lastVisibleItem + 3 > totalItemCount)
            {
                if(!mLoading && hasMoreData())
                {
                    loadPage(mNextUrl);
                }
            }
        }
    }

    @Override
    public void onUnfollowClick(final int position, final ArtistSummaryEntry entry) {

        //confirm
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_artist_unfollow_title)
                .setMessage(getString(R.string.dialog_artist_unfollow, entry.getName()))


                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    // The row leaves the adapter at once while mItems keeps the entry until the
                    // server confirms; the failure event rebuilds the adapter from mItems.
                    public void onClick(DialogInterface dialog, int which) {
                        //perform unfollow
                        mWrappedAdapter.removeItemAt(position);
                        mWrappedAdapter.notifyDataSetChanged();

                        unwatchArtist(entry);
                    }
                })
                .setNegativeButton(R.string.btnNo, null)
                .show();

    }

    private void showError(Exception error)
    {
        if(error instanceof ClientEmptyResultsException)
        {
            mEmptyView.setOnClickListener(this);
            EmptyViewLayout.Helper.displayZeroFavArtists(mEmptyView);
        }
        else
        {
            mEmptyView.setOnClickListener(this);
            EmptyViewLayout.Helper.displayUnknownError(mEmptyView);
        }
    }

    private boolean hasMoreData()
    {
        // True for the first load (nothing shown and no error), or while a next URL exists that
        // differs from the base; after a page whose query_info has no next URL, only the first
        // clause can hold.
        return (this.mLastError == null && this.mWrappedAdapter.getCount() == 0) ||
                (this.mNextUrl != null && !this.mNextUrl.equals(this.mBaseUrl));
    }

    private void loadPage(String pageUrl)
    {
        // With no rows yet, a full-screen progress bar replaces the grid; later pages show the
        // wrapper's loading state instead.
        if(this.mWrappedAdapter.getCount() == 0)
        {
            this.mProgressBar.setVisibility(View.VISIBLE);
            this.mGridView.setVisibility(View.GONE);
        }
        else
        {
            this.mAdapter.setLoading(true);
        }

        EmptyViewLayout.Helper.hide(mEmptyView);
        this.mLoading = true;

        // The job's outcome arrives as GetArtistsResponseEvent or GetArtistsErrorEvent on the main
        // thread.
        BaseApplication
                .getAppInstance()
                    .getArtistsController()
                        .jobManager
                            .addJobInBackground(new ArtistPageJob(pageUrl));
    }

    /**
     * Clears both the retained list and the adapter, then reloads from the first page.
     */
    protected void refresh()
    {

        this.mItems.clear();
        this.mWrappedAdapter.clear();
        this.mWrappedAdapter.notifyDataSetChanged();

        loadPage(this.mBaseUrl);
    }

    protected void unwatchArtist(ArtistSummaryEntry entry) {

        BaseApplication
                .getAppInstance()
                .getArtistsController().unwatchArtist(entry);
    }

    /**
     * Drops an unwatched artist from the items and reloads when none are left.
     */
    public void onEventMainThread(WatchArtistSuccessEvent response)
    {
        LogUtil.LOGD(TAG, "(%s) WatchArtistSuccessResponse", response.watchUrl);

        // Only unwatch results are handled: the first entry with a matching watch URL is dropped
        // from mItems, because the adapter row was already removed on confirmation.
        if(!response.watched)
        {
            for(int i = 0; i < this.mItems.size(); ++i)
            {
                if(response.watchUrl.equals(this.mItems.get(i).getWatchUrl()))
                {
                    this.mItems.remove(i);

                    if(this.mItems.isEmpty())
                    {
                        // Removing the last followed artist reloads the base URL, which then shows
                        // the empty state.
                        loadPage(this.mBaseUrl);
                    }
                    break;
                }
            }
        }
    }

    public void onEventMainThread(WatchArtistFailedEvent error)
    {
        LogUtil.LOGD(TAG, "(%s) WatchArtistErrorResponse", error.watchUrl);

        // Rebuilding from mItems brings back the row removed optimistically in onUnfollowClick.
        this.mWrappedAdapter.clear();
        this.mWrappedAdapter.addItems(this.mItems);
        this.mWrappedAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(GetArtistsResponseEvent response)
    {
        this.mLastError = null;
        this.mLoading = false;

        // Taken before appending, so the fade-in below runs only for the first page shown.
        int currentSize = this.mWrappedAdapter.getCount();
        ArtistsResponse pageResult = response.response;
        Collection<ArtistSummaryEntry> pageItems = pageResult.result_page;

        this.mWrappedAdapter.addItems(pageItems);
        this.mItems.addAll(pageItems);

        this.mWrappedAdapter.notifyDataSetChanged();
        this.mAdapter.setLoading(false);
        this.mProgressBar.setVisibility(View.GONE);
        this.mGridView.setVisibility(View.VISIBLE);

        if(currentSize == 0)
        {
            this.mGridView.setAlpha(0);
            this.mGridView.animate()
                    .setDuration(FADE_DURATION)
                    .alpha(1.0f)
                    .start();
        }

        // An empty list after appending counts as a ClientEmptyResultsException, which shows the
        // zero-favourites view and makes onResume retry from the base.
        if(this.mItems.isEmpty())
        {
            this.mLastError = new ClientEmptyResultsException();
            showError(this.mLastError);
        }

        // mNextUrl changes only when query_info is present; otherwise it keeps its previous value.
        if(pageResult.query_info != null)
        {
            this.mNextUrl = pageResult.query_info.getNextPageURL();
        }
    }

    public void onEventMainThread(GetArtistsErrorEvent error)
    {
        // The error object is cast to Exception for logging and later display.
        this.mLastError = (Exception) error.getError();
        this.mLoading = false;

        Log.e(TAG, "Server Error", this.mLastError);

        this.mAdapter.setLoading(false);
        this.mProgressBar.setVisibility(View.GONE);
        this.mGridView.setVisibility(View.VISIBLE);

        // With nothing loaded, the error replaces the grid via the empty view; with rows present,
        // only a short alert is shown and the rows stay.
        if(this.mAdapter.getCount() == 0)
        {
            showError(this.mLastError);
        }
        else
        {
            CroutonWrapper.showAlert(getActivity(), "Oops, unable to load next page...");
        }
    }

    /**
     * Implemented by the host activity; calls are skipped when it does not implement this.
     */
    public interface Callbacks
    {
        void onEmptyClick();

        void onArtistClick(ArtistSummaryEntry artist);
    }
}
