/*
 * Shows a paged list of auction summaries in one of four modes taken from the fragment arguments;
 * the mode picks the first-page URL, the layout, the adapter, the analytics name and the
 * empty-state message. A load records the URL as currentUrl, queues a GetAuctionsJob through the
 * app's AuctionController, and waits for a response or error event on the EventBus whose URL
 * matches currentUrl. Each loaded page is appended to the adapter and to the retained entries
 * collection, and the page's next-page URL is fetched when the endless scroll listener fires. The
 * instance is retained, so entries, currentUrl and loadError outlive the views and are replayed
 * into a new adapter when the activity is created again. The host activity must implement
 * AuctionListCallbacks, and an auction-end event, whether live or cached, restarts the list from
 * the first page.
 */
package com.fentazo.auctions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fentazo.auctions.adapter.AuctionListAdapter;
import com.fentazo.auctions.adapter.CalendarAdapter;
import com.fentazo.auctions.adapter.ClassicAuctionsAdapter;
import com.fentazo.auctions.adapter.PastAuctionsAdapter;
import com.fentazo.auctions.adapter.StickyGridAdapterWrapper;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.AuctionController;
import com.fentazo.auctions.event.GetAuctionsErrorEvent;
import com.fentazo.auctions.event.GetAuctionsResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.timed.TimedAuctionEvent;
import com.fentazo.auctions.svc.err.ClientEmptyResultsException;
import com.fentazo.auctions.svc.job.auction.GetAuctionsJob;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.QueryInfo;
import com.fentazo.auctions.svc.node.RTAuctionEnd;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CalendarUtils;
import com.fentazo.auctions.util.EndlessScrollListener;
import com.fentazo.auctions.util.TimedResponseCache;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;

public class AuctionListFragment2 extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        ClassicAuctionsAdapter.ActionListener {
    /**
     * Also serves as the prefix of ARG_MODE.
     */
    public static final String TAG = "p"; //$NON-NLS-1$: used for logging
    /**
     * Key under which newInstance stores the mode; onCreate reads it back with a default of 0.
     */
    public static final String ARG_MODE = TAG + ".mode"; //$NON-NLS-1$: Key for Bundle and extras
    // 0 = my bids, 1 = calendar, 2 = past auctions, 3 = upcoming auctions
    @SuppressWarnings("CanBeFinal")
    protected int mode;
    /**
     * Every entry loaded since the last refresh; because the instance is retained it outlives the
     * views, and onActivityCreated copies it into each new adapter.
     */
    protected Collection<AuctionSummaryEntry> entries;
    private AbsListView listView;
    protected EmptyViewLayout emptyView;
    private boolean isLoading = false;
    /**
     * Wraps the adapter so a loading row can be switched on and off; beginLoad turns it on and
     * every load outcome turns it off.
     */
    private StickyGridAdapterWrapper listAdapter;
    protected AuctionListAdapter adapter;
    /**
     * First-page URL for the mode, set once in onCreate; reloadDefaultUrl and refresh restart from
     * it.
     */
    private String defaultUrl;
    /**
     * URL of the request in flight, or after a page loads the next-page URL; events for any other
     * URL are ignored, and null or empty means there is no further page.
     */
    private String currentUrl;
    /**
     * Last failure or empty-result marker, cleared by each successful page; onResume uses it to
     * choose between loading again and showing the error again.
     */
    private Exception loadError;

    /**
     * The mode goes into the arguments so it is still there when the framework recreates the
     * fragment.
     */
    public static AuctionListFragment2 newInstance(int mode) {
        AuctionListFragment2 frag = new AuctionListFragment2();

        Bundle args = new Bundle();
        args.putInt(AuctionListFragment2.ARG_MODE, mode);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected String getAnalyticsScreenName() {
        // Only modes 0 to 3 have a name; any other value throws below.
        if (mode == 3) {
            return "UpcomingSalesScreen";
        } else if (mode == 2) {
            return "PastSalesScreen";
        } else if (mode == 1) {
            return "CalendarScreen";
        } else if (mode == 0) {
            return "MyBidsScreen";
        }

        throw new UnsupportedOperationException("ClassicAuctionQueryFragment needs an analytics name for this unknown mode");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps fields such as entries, currentUrl and loadError across configuration changes,
        // while the views are built again each time.
        setRetainInstance(true);

        Bundle b = getArguments();
        if (b != null) {
            // Without arguments mode keeps its default of 0.
            mode = b.getInt(ARG_MODE, 0);
        }
        entries = new ArrayList<>();

        // Modes 0 and 3, and any other value, all load the upcoming-auctions URL; currentUrl
        // starts equal to defaultUrl.
        if (mode == 1) {
            currentUrl = defaultUrl = AuctionsApiURLs.getCalendarURL();
        } else if (mode == 2) {
            currentUrl = defaultUrl = AuctionsApiURLs.getPastAuctionsURL();
        } else {
            currentUrl = defaultUrl = AuctionsApiURLs.getUpcomingAuctionsURL();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutRes;

        // Each layout must hold a view with id list that is an AbsListView; the empty view is
        // optional.
        if (mode == 1) {
            layoutRes = R.layout.fragment_calendar_list;
        } else if (mode == 2) {
            layoutRes = R.layout.fragment_past_item_list;
        } else {
            layoutRes = R.layout.fragment_item_list;
        }

        return inflater.inflate(layoutRes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = findListView();

        emptyView = (EmptyViewLayout) view.findViewById(R.id.emptyViewLayout);
        // Layouts without the empty view simply show no empty or error state.
        if (emptyView != null) {
            emptyView.setOnClickListener(this);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // listView was set in onViewCreated, which runs before this callback.
        listView.setSelector(R.drawable.list_selector_holo_light);
        listView.setOnItemClickListener(this);

        if (listView instanceof GridView) {

            // Local copy shadows the field with the same value.
            int mode = this.mode;
            GridView gridView = (GridView) listView;
            gridView.setVerticalSpacing(0);
            gridView.setHorizontalSpacing(0);

            //past auctions may use multiple columns when the resources allow it
            boolean multiColumn = false;
            // Only past auctions can be multi-column, and only when the boolean resource allows
            // it.
            if((mode == 2) &&
                    (getResources().getBoolean(R.bool.past_auction_multi_column)))
            {
                multiColumn = true;
            }

            //Set the column width
            int columnWidth = 0;
            if(multiColumn) {
                columnWidth = getResources().getDimensionPixelOffset(R.dimen.past_auction_min_width);
            }

            if(isMultiColumnAllowed()){
                // With a positive minimum width, AUTO_FIT lays out as many columns of that width
                // as fit and stretches them to fill the row; a zero width falls back to one
                // column.
                if (multiColumn && columnWidth > 0) {
                    gridView.setColumnWidth(columnWidth);
                    gridView.setNumColumns(GridView.AUTO_FIT);
                    gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                } else {
                    gridView.setNumColumns(1);
                    gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                }
            }
        }

        // A new adapter is made for each new view; it is cleared and filled from the retained
        // entries so pages already loaded reappear without being fetched again.
        adapter = createAdapter();
        adapter.clearEntries();
        adapter.addEntries(entries);
        adapter.notifyDataSetChanged();

        listAdapter = new StickyGridAdapterWrapper(getActivity(), adapter);
        // The loading row starts hidden; onResume decides whether to load.
        listAdapter.setLoading(false);
        listView.setAdapter(listAdapter);
    }

    /**
     * Override to control whether this fragment sets up the grid's columns.
     *
     * @return TRUE means the gridview's column count and stretch mode are configured here.
     */
    public boolean isMultiColumnAllowed() {
        return true;
    }

    /**
     * Contract the host activity must implement; onAttach enforces it.
     */
    public interface AuctionListCallbacks {
        void onAuctionSelected(AuctionSummaryEntry entry);

        void onBidRequested(AuctionSummaryEntry entry);

        void onDetailsRequested(AuctionSummaryEntry entry);

        void onRetryRequested();

        void openUpcomingAuctions();

        void openPastAuctions();
    }

    /**
     * Set in onAttach and null after onDetach.
     */
    protected AuctionListCallbacks listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity without these callbacks fails at once with
        // IllegalArgumentException.
        if (!(activity instanceof AuctionListCallbacks)) {
            throw new IllegalArgumentException("Activity must implement this fragment's callbacks");
        }

        listener = (AuctionListCallbacks) activity;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads currentUrl when there is no error and either nothing is shown yet or currentUrl is
        // a next-page URL that differs from defaultUrl; after the last page currentUrl is null, so
        // a filled list with no error loads nothing. If an error is stored and the list is empty,
        // for example after an empty first result, the first page is loaded again; with entries
        // shown the error is shown again.
        boolean reload = loadError == null && (adapter.getCount() == 0
                || currentUrl != null && !currentUrl.equals(defaultUrl));

        if (reload) {
            beginLoad(currentUrl);
        } else if (adapter.getCount() == 0) {
            reloadDefaultUrl();
        } else if (loadError != null) {
            showErrorState(loadError);
        }

        // An auction end kept in the shared cache is replayed once through the event handler,
        // which refreshes the list, and then cleared so the next resume does not refresh again.
        RTAuctionEnd rtAuctionEnd = TimedResponseCache.getInstance().getRTAuctionEnd();
        if(rtAuctionEnd != null) {
            onEventMainThread(new TimedAuctionEvent.AuctionEnd(rtAuctionEnd));
            TimedResponseCache.getInstance().setRTAuctionEnd(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listens on both the default bus and the timed-auction socket bus, and onStop leaves
        // both, so load results and auction ends reach this fragment only while it is started.
        EventBus.getDefault().register(this);
        BaseApplication.get(getActivity()).getTimedAuctionSocketEventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        BaseApplication.get(getActivity()).getTimedAuctionSocketEventBus().unregister(this);
    }

    /**
     * Any auction end, for whichever auction, clears the list and reloads from the first page.
     */
    public void onEventMainThread(TimedAuctionEvent.AuctionEnd rtAuctionEnd) {
        refresh();
    }

    //--- Begin Creatable ---//
    public AuctionListAdapter createAdapter() {
        AuctionListAdapter adapter;
        if (mode == 1) {
            adapter =  CalendarAdapter.createInstance(getActivity());
        } else if (mode == 2) {
            adapter =  PastAuctionsAdapter.newInstance(getActivity());
        } else {
            adapter = ClassicAuctionsAdapter.newInstance(getActivity());
        }

        // Only the classic adapter reports add-to-calendar, bid and details actions back to this
        // fragment.
        if (adapter instanceof ClassicAuctionsAdapter) {
            ((ClassicAuctionsAdapter) adapter).setActionListener(this);
        }

        return adapter;
    }

    public AbsListView findListView() {
        // The cast throws if the view with id list is not an AbsListView.
        return (AbsListView) findViewById(R.id.list);
    }

    //--- Begin Loadable ---//

    protected final void reloadDefaultUrl() {
        beginLoad(defaultUrl);
    }

    /**
     * currentUrl is set before the job is queued so the matching response event is recognised; the
     * empty view is hidden while loading.
     */
    private void beginLoad(String query) {
        currentUrl = query;
        listAdapter.setLoading(true);
        if (emptyView != null) {
            EmptyViewLayout.Helper.hide(emptyView);
        }
        fetchAuctions(query);
    }

    public void fetchAuctions(String query) {
        // The controller's pendingUrls set is shared app-wide; a URL already in it is not queued
        // again, and this fragment only ever adds to it.
        AuctionController c = BaseApplication.getAppInstance().getAuctionController();
        // skip URLs that are already being fetched
        if (!c.pendingUrls.contains(query)) {
            c.pendingUrls.add(query);
            c.jobManager.addJobInBackground(new GetAuctionsJob(query)) ;
        }
    }

    public void onEventMainThread(GetAuctionsResponseEvent event) {
        // Responses for other URLs, such as a page that is no longer current, are dropped.
        if (event.url.equals(currentUrl)) {
            onAuctionsLoaded(event.entries, event.queryInfo);
        }
    }

    public void onEventMainThread(GetAuctionsErrorEvent event) {
        if (event.url.equals(currentUrl)) {
            // The event's error must be an Exception for this cast to succeed.
            onLoadFailed((Exception) event.getError());
        }
    }

    /**
     * Appends the page rather than replacing what is shown.
     */
    public final void onAuctionsLoaded(Collection<AuctionSummaryEntry> entries, QueryInfo qinfo) {
        loadError = null;
        adapter.addEntries(entries);
        adapter.notifyDataSetChanged();
        // The next-page URL becomes currentUrl before the scroll listener is set, as setting it
        // calls it at once. A null or empty one ends paging.
        if (qinfo != null) {
            currentUrl = qinfo.getNextPageURL();
        }
        // A new scroll listener is installed for each loaded page.
        listView.setOnScrollListener(new EndlessScrollListener(() -> {
            // load the next page, if there is one
            if (!TextUtils.isEmpty(currentUrl)) {
                beginLoad(currentUrl);
            } else {
                // With no next page the loading row is hidden and nothing more is fetched.
                listAdapter.setLoading(false);
            }
        }, 3));

        listAdapter.setLoading(false);
        // Also kept in the retained collection so a new view can rebuild the list.
        this.entries.addAll(entries);

        // Checks the total of all pages, not this page: an empty later page after filled ones
        // shows no empty state, while an empty first page stores ClientEmptyResultsException and
        // shows the mode's no-results message.
        if (this.entries.isEmpty()) {
            loadError = new ClientEmptyResultsException();
            showErrorState(loadError);
        }
    }

    /**
     * Keeps whatever was already shown; the stored error lets onResume show it again later.
     */
    public final void onLoadFailed(Exception e) {
        loadError = e;
        Log.e(TAG, "Response error", e);
        listAdapter.setLoading(false);
        showErrorState(e);
    }
    //--- End Loadable ---//

    public void refresh() {
        // Clears both the adapter and the retained entries before starting again from the first
        // page; loadError stays until the next result arrives.
        adapter.clearEntries();
        adapter.notifyDataSetChanged();
        entries.clear();
        reloadDefaultUrl();
    }

    /**
     * Redraws the rows from current data without loading anything.
     */
    public final void refreshView() {
        adapter.notifyDataSetChanged();
    }

    @Override public void onItemClick(AdapterView<?> adapterView, View v, int position, long l) {
        // The item is read through the wrapper adapter and cast to AuctionSummaryEntry before it
        // goes to the host.
        AuctionSummaryEntry entry = (AuctionSummaryEntry) adapterView.getItemAtPosition(position);
        if (listener != null) {
            listener.onAuctionSelected(entry);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.emptyViewLayout:
                // A connectivity empty view retries the load; otherwise the mode picks a
                // destination, with calendar mode opening upcoming auctions and mode 0 reloading.
                if (emptyView.getEmptyViewType() == EmptyViewLayout.EmptyViewType.Connectivity) {
                    refresh();
                } else if (mode == 3) {
                    if (listener != null) {
                        listener.openUpcomingAuctions();
                    }
                } else if (mode == 2) {
                    if (listener != null) {
                        listener.openPastAuctions();
                    }
                } else if (mode == 1) {
                    if (listener != null) {
                        listener.openUpcomingAuctions();
                    }
                } else {
                    refresh();
                }
                break;
        }
    }

    //TODO: Pull this logic out to the appropriate listeners.
    @Override
    public final void onAddToCalendarClicked(AuctionSummaryEntry cae) {
        // A null entry is ignored; otherwise the calendar is opened with the entry's start time,
        // duration, title and shortened description, and the click is tracked by entry id.
        if (cae != null) {
            CalendarUtils.launchCalendarEvent(getActivity(),
                    cae.getStartTime(),
                    cae.getDurationInMillis(),
                    cae.getTitle(),
                    cae.getTruncatedDescription()
            );
            AnalyticsUtils.getInstance().trackAddToCalendarClickEvent(cae.getId());
        }
    }

    @Override
    public final void onBidClicked(AuctionSummaryEntry cae) {
        // The bid request needs both an entry and an attached host.
        if (cae != null && listener != null) {
            listener.onBidRequested(cae);
        }
    }

    @Override
    public final void onDetailsClicked(AuctionSummaryEntry cae) {
        listener.onDetailsRequested(cae);
    }

    /**
     * Does nothing without an empty view; an empty result gets the mode's no-results message and
     * any other error the generic error view.
     */
    protected void showErrorState(Exception error) {
        if (emptyView != null) {
            if (error instanceof ClientEmptyResultsException) {
                if (mode == 1) {
                    EmptyViewLayout.Helper.displayNoCalendarEvents(emptyView);
                } else if (mode == 2) {
                    EmptyViewLayout.Helper.displayNoPastAuctions(emptyView);
                } else {
                    EmptyViewLayout.Helper.displayZeroAuctions(emptyView);
                }
            } else {
                EmptyViewLayout.Helper.displayUnknownError(emptyView);
            }
        }
    }
}
