/*
 * Shows auction lots in a paged RecyclerView grid and keeps them current while the screen is
 * visible. loadPage records the outgoing URL in requestUrl and hands it to the lot controller. The
 * matching LotQueryResponseEvent arrives on the main thread through EventBus, appends the items,
 * sets nextUrl and clears requestUrl so the next load can start. Error events for the pending URL
 * set lastError and show an empty state instead. While started, the fragment also listens on the
 * timed-auction socket bus, patches matching lots in place by id, and replays cached socket
 * messages on resume.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentazo.auctions.adapter.lots.LotListAdapterBase;
import com.fentazo.auctions.adapter.lots.LotListAdapterFactory;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.LotController;
import com.fentazo.auctions.event.LotQueryErrorEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.event.SaveSearchErrorEvent;
import com.fentazo.auctions.event.SaveSearchSuccessEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.event.WatchItemSuccessEvent;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.api.timed.TimedAuctionEvent;
import com.fentazo.auctions.svc.err.ClientEmptyResultsException;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.Fieldset;
import com.fentazo.auctions.svc.node.QueryInfo;
import com.fentazo.auctions.svc.node.RTAuctionEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotGroupExtendedEndTime;
import com.fentazo.auctions.svc.node.RTOutbid;
import com.fentazo.auctions.svc.node.RTTimedBid;
import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.widget.EmptyResultsInfo;
import com.fentazo.auctions.ui.widget.fastscroller.VerticalFastScroller;
import com.fentazo.auctions.ui.widget.smartrecyclerview.AuctionLotAdapter;
import com.fentazo.auctions.ui.widget.smartrecyclerview.SmartRecyclerPaginator;
import com.fentazo.auctions.util.AuctionMessagesUtils;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.TimedResponseCache;
import com.fentazo.auctions.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Acts as the list's scroll listener and as the adapter's customizer and watch-click listener;
 * host activities get clicks through the nested callback interfaces below.
 */
public class LotQueryFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener,
        LotListAdapterBase.LotListCustomizer,
        LotListAdapterBase.WatchLotItemClickListener{

    /**
     * TAG doubles as the prefix of the argument keys, so each key reads as "LotQueryFragment."
     * plus a suffix.
     */
    public static final String TAG = "LotQueryFragment";
    public static final String ARG_MODE   = TAG + ".mode";
    public static final String ARG_CATEGORY = TAG + ".category";
    public static final String ARG_ALL_LOST = TAG + ".allLost";
    public static final String ARG_BASE_URL= TAG + ".baseUrl";
    public static final String ARG_SEARCH_TERM= TAG + ".searchTerm";

    /**
     * Mode values are not contiguous. This class only compares them for equality in onCreate,
     * initGridView and the response handler, so each one just has to stay distinct.
     */
    public static final int MODE_BIDDING_ROOM = 10;
    public static final int MODE_AUCTION_LOTS = 0;
    public static final int MODE_AUCTION_RESULTS = 1;
    public static final int MODE_AUCTION_PAST_LOTS = 11;
    public static final int MODE_AUCTION_SEARCH_LOTS = 2;
    public static final int MODE_AUCTION_SEARCH_PAST_LOTS = 3;
    public static final int MODE_AUCTION_RESULTS_PAST = 8;
    public static final int MODE_AUCTION_LOT_IMAGE_GRID = 4;
    public static final int MODE_AUCTION_SEARCH_LOTS_IMAGE_GRID = 5;

    /**
     * Both header modes select adapter type 4 in initGridView.
     */
    public static final int MODE_AUCTION_LOTS_WITH_HEADER = 100;
    public static final int MODE_AUCTION_RESULTS_WITH_HEADER = 200;

    /**
     * Duration in milliseconds of the fade-in run when the first page lands in an empty list.
     */
    private static final int FADE_DURATION = 400;

    /**
     * A value of -1 means no mode is set yet; onCreate relies on it to let a saved mode win over
     * the arguments.
     */
    private int mode = -1;
    private boolean isFiltered = false;
    private boolean isSavedSearch = false;
    /**
     * True when there is no saved search entry or the entry has no period; it decides whether the
     * notification hint is shown after a response.
     */
    private boolean isNotificationNever;


    /**
     * When true, initGridView forces adapter type 1 unless the mode is the bidding room.
     */
    private boolean isAllLost = false;
    public interface LotItemClickCallback {
        void onLotItemClick(int position, AuctionLotSummaryEntry entry);
    }

    public interface PlaceBidCallback {
        void onPlaceBidItemClick(int position, AuctionLotSummaryEntry entry);
    }

    public interface WatchLotItemCallback {
        void onWatchLotItemClick(int position, AuctionLotSummaryEntry entry);
    }

    public interface EmptyViewCallback {
        void onEmptyViewClick();
    }

    public interface SavedSearchesCallback {
        void onViewSavedSearchesClick();
        void onSavedSearchSaved();
    }

    /**
     * Every overload funnels into the four-argument factory, defaulting search terms to null and
     * isAllLost to false.
     */
    public static LotQueryFragment createInstance(String baseUrl, int mode) {
        return createInstance(baseUrl, mode, null, false);
    }

    public static LotQueryFragment createInstance(final String baseUrl, final int mode, boolean isAllLost) {
        return createInstance(baseUrl, mode, null, isAllLost);
    }

    public static LotQueryFragment createInstance(final String baseUrl, final int mode,
                                                  final String searchTerms) {
        return createInstance(baseUrl, mode, searchTerms, false);
    }

    /**
     * None of these factories put ARG_CATEGORY, so category read in onCreate stays null for
     * fragments built here.
     */
    public static LotQueryFragment createInstance(final String baseUrl, final int mode,
                                                  final String searchTerms, boolean isAllLost) {
        LotQueryFragment lotQueryFragment = new LotQueryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BASE_URL, baseUrl);
        args.putInt(ARG_MODE, mode);
        args.putString(ARG_SEARCH_TERM, searchTerms);
        args.putBoolean(ARG_ALL_LOST, isAllLost);
        lotQueryFragment.setArguments(args);

        return lotQueryFragment;
    }

    private String baseUrl;
    private String searchTerms;
    private RecyclerView gridView;
    private TextView header;
    private ViewGroup headerContainer;
    private EmptyResultsInfo emptyResultsInfo;
    /**
     * Set from each response's total count; loadNextPage clamps start offsets against it.
     */
    private int totalNumberOfItems;
    private LotItemClickCallback callbacks;
    private PlaceBidCallback placebidCallbacks;
    private View savedSearchStatusView;
    private Button savedSearchActionButton;
    private View savedSearchHintView;
    private SavedSearchEntry savedSearchEntry;

    private WatchLotItemCallback watchLotItemCallback;

    private EmptyViewCallback emptyViewCallback;

    private SavedSearchesCallback savedSearchesCallback;

    /**
     * Built in initGridView, so methods that use it without a null check need onActivityCreated to
     * have run first.
     */
    private SmartRecyclerPaginator smartPaginationHelper;
    /**
     * Page items are appended here as responses arrive, alongside the adapter's own lot list;
     * updateItem writes to both.
     */
    private List<AuctionLotSummaryEntry> lotItems;
    /**
     * Final URL of the page request in flight. While it is non-null, loadPage ignores new calls
     * until the response or error handler clears it.
     */
    private String requestUrl;
    /**
     * Starts equal to baseUrl and is then replaced by each response's next-page URL.
     */
    private String nextUrl;
    private ProgressBar progressBar;

    /**
     * Null while loads succeed. A failure or an empty result sets it, which changes what
     * hasMoreData reports.
     */
    private Exception lastError;
    /**
     * Single-lot query built by jumpToLot. The response handler tells its results apart from page
     * results by comparing URLs.
     */
    private String jumpToLotRequestUrl;

    private String category;

    private boolean useSession;
    private AuctionSummaryEntry auction;
    /**
     * Holds a cached auction-end message between finding it and replaying it in
     * handleTimedResponseCache.
     */
    private RTAuctionEnd mRtAuctionEnd;

    private LotListAdapterBase lotListRecyclerAdapter;

    /**
     * True between onResume and onPause; jumpToLot uses it to decide whether to send its query now
     * or defer it.
     */
    private boolean isResumed;
    private boolean isNeededToScrollToActiveOnResume = false;

    public LotQueryFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();

        // The saved mode is read first, and the arguments are only used while mode is still -1.
        // For example, a saved 4 with an argument of 0 keeps 4.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt(ARG_MODE, -1);
        }

        if (args != null) {
            if (mode == -1) {
                mode = args.getInt(ARG_MODE, MODE_AUCTION_LOTS);
            }
            // nextUrl starts equal to baseUrl, so the first onResume loads the base URL as the
            // first page.
            baseUrl = nextUrl = args.getString(ARG_BASE_URL);
            category = args.getString(ARG_CATEGORY);
            isAllLost = args.getBoolean(ARG_ALL_LOST, false);
            searchTerms = args.getString(ARG_SEARCH_TERM, null);
        }

        // Registration is captured once per creation and passed to every queryLots call from
        // loadPage.
        useSession = AuthController.getInstance().isRegistered();

        lotItems = new ArrayList<AuctionLotSummaryEntry>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_lot_list, container, false);

        gridView = (RecyclerView) view.findViewById(R.id.list);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        header = (TextView) view.findViewById(R.id.lots_header);
        headerContainer = (ViewGroup) view.findViewById(R.id.headerContainer);

        savedSearchStatusView = view.findViewById(R.id.lblSavedSearchSavedStatus);
        savedSearchActionButton = (Button) view.findViewById(R.id.btnSavedSearchesAction);
        savedSearchHintView = view.findViewById(R.id.headerNotificationHint);
        savedSearchActionButton.setOnClickListener(this);

        // The save button only appears in search-lots mode on tenants with saved searches.
        // isNotificationNever is computed here, so setSavedSearchEntry must be called before the
        // view is created for it to count.
        if (TenantBuildRules.getInstance().isSavedSearchesEnabled() && mode == MODE_AUCTION_SEARCH_LOTS) {
            savedSearchActionButton.setVisibility(View.VISIBLE);
            isNotificationNever = savedSearchEntry == null || savedSearchEntry.getPeriod() == null;
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each callback is optional. Unimplemented ones stay null and their clicks are dropped,
        // except the lot-click callback: the item listener in initGridView calls it without a
        // check, so the host must implement LotItemClickCallback.
        if (activity instanceof LotItemClickCallback) {
            this.callbacks = (LotItemClickCallback)activity;
        }

        if (activity instanceof PlaceBidCallback) {
            this.placebidCallbacks = (PlaceBidCallback)activity;
        }

        if(activity instanceof WatchLotItemCallback){
            this.watchLotItemCallback = (WatchLotItemCallback) activity;
        }

        if(activity instanceof EmptyViewCallback){
            this.emptyViewCallback = (EmptyViewCallback) activity;
        }

        if(activity instanceof SavedSearchesCallback){
            this.savedSearchesCallback = (SavedSearchesCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When hosted by AuctionLotsActivity, that activity's mode overrides the argument and
        // saved mode before the adapter is chosen.
        if (getActivity() instanceof AuctionLotsActivity){
            this.mode = ((AuctionLotsActivity) getActivity()).mode;
        }
        // initGridView reads getView(), so it can only run once onCreateView has returned.
        initGridView();


        // Re-applies the empty state for a load that failed before the view was rebuilt, since the
        // new adapter starts without it.
        if (lastError != null) {
            lotListRecyclerAdapter.setEmptyState(headerContainer, this.mode, emptyResultsInfo, baseUrl, this, lastError);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Both buses deliver to the onEventMainThread methods only between onStart and onStop.
        EventBus.getDefault().register(this);
        BaseApplication.get(getActivity())
                .getTimedAuctionSocketEventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
        BaseApplication.get(getActivity())
                .getTimedAuctionSocketEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume, lastError is null and nextUrl equals baseUrl, so the first page
        // loads here. loadPage drops the call if a request is already pending.
        if (hasMoreData()) {
            loadPage(nextUrl);
        }

        isResumed = true;
        // Sends a jump-to-lot query that jumpToLot deferred while the fragment was paused.
        if(isNeededToScrollToActiveOnResume) {
            callJumpToLotRequest();
        }

        // Replays socket messages cached while the fragment was not listening, then redraws the
        // rows and reattaches the header adapter.
        handleTimedResponseCache();
        smartPaginationHelper.adapter.notifyDataSetChanged();
        smartPaginationHelper.adapter.headerAdapter = lotListRecyclerAdapter;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Not an interface override; it forwards a place-bid click to the host activity when the host
     * implements PlaceBidCallback.
     */
    public void onPlaceBidItemClick(final int position, final AuctionLotSummaryEntry entry) {
        if (placebidCallbacks != null) {
            placebidCallbacks.onPlaceBidItemClick(position, entry);
        }
    }

    @Override
    public void onWatchLotItemClick(final int position, final AuctionLotSummaryEntry entry) {
        if (watchLotItemCallback != null) {
            watchLotItemCallback.onWatchLotItemClick(position, entry);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSavedSearchesAction:
                if (savedSearchesCallback != null) {
                    // Once a search is saved, the button opens the saved-search list. Before that,
                    // it saves a new entry built from the current terms with the ISO-8601 period
                    // "P7D" (seven days). The outcome arrives as SaveSearchSuccessEvent or
                    // SaveSearchErrorEvent.
                    if (isSavedSearch) {
                        savedSearchesCallback.onViewSavedSearchesClick();
                    }
                    else {
                        if (savedSearchEntry == null) {
                            savedSearchEntry = new SavedSearchEntry(null, searchTerms);
                            savedSearchEntry.setPeriod("P7D");
                        }

                        // FIXME Not good architecture, to call controller directly.
                        BaseApplication.getAppInstance().getSearchController().saveSearch(savedSearchEntry);
                    }
                }

                break;
            case R.id.emptyViewLayout: {
                // A host EmptyViewCallback takes priority. Without one, the empty watchlist
                // message closes the activity and any other empty state reloads from baseUrl.
                if (emptyViewCallback != null) {
                    emptyViewCallback.onEmptyViewClick();

                } else {
                    // TODO Move this code to watch item handling.
                    if(emptyResultsInfo!=null && emptyResultsInfo.getMessageTextResId() == R.string.empty_zero_watched_lots) {
                        getActivity().finish();
                    }
                    else {
                        refresh();
                    }
                }

                break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

        // Detect when we are close to the end and load more if there are more.
        final int lastVisibleItem = firstVisibleItem + visibleItemCount;
        if (visibleItemCount > 0) {
            if (lastVisibleItem + 3 > totalItemCount) {
                if (hasMoreData()) {
                    loadPage(nextUrl);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Stored under the same key as the argument so onCreate can restore it in preference to
        // the arguments.
        state.putInt(ARG_MODE, this.mode);
    }

    public boolean isFiltered() {
        return this.isFiltered;
    }

    public final void onEventMainThread(LotQueryResponseEvent event) {
        // A response is handled in one of three ways: as the pending page, as the jump-to-lot
        // result, or as a late page for baseUrl that is only appended.
        String reqUrl = event.url;
        LogUtil.LOGD(TAG, "onResponse reqUrl=%s", reqUrl);

        // The total is updated from every response, including jump-to-lot results, before the URL
        // is matched.
        totalNumberOfItems = event.queryInfo.getTotalResultCount();
        int pageStart = event.queryInfo.page_start_offset;
        if (reqUrl.equals(requestUrl)) {
            lastError = null;
            // The check happens before appending, so the fade only runs for the first page after
            // the list was empty.
            final boolean wasEmpty = smartPaginationHelper.adapter.getLotCount() == 0;
            appendItemsAndSetNextUrl(event);

            // Fade the list in when the adapter held no lots before this page.
            if (wasEmpty) {
                gridView.setAlpha(0f);
                gridView.animate().setDuration(FADE_DURATION).alpha(1f).start();
            }

            if (getActivity() instanceof AuctionLotsActivity){
                final AuctionLotsActivity activity = (AuctionLotsActivity) getActivity();
                if (activity != null ) {
                    activity.refreshMenuItems();
                }
            }

            QueryInfo queryInfo = event.queryInfo;
            // No lots after appending means zero results. Recording ClientEmptyResultsException
            // makes hasMoreData depend only on whether nextUrl points past baseUrl.
            if (this.lotItems.isEmpty()){
                lastError = new ClientEmptyResultsException();

                // For filtered queries, the empty message is chosen from URL parameters. If both
                // parameters appear, the bids message wins because it is assigned last; if neither
                // appears, emptyResultsInfo keeps its previous value.
                if (isFiltered) {
                    // handle watchlist query
                    if (reqUrl.contains("is_watched_lot=always")) {

                        //TODO make the icon's come from buildrules...
                        int iconId = DefaultBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()
                                ? R.drawable.ico_nodata_star_grey : R.drawable.ico_nodata_star;

                        emptyResultsInfo = new EmptyResultsInfo(
                                R.string.empty_zero_watched_lots,
                                R.string.empty_zero_watched_lots_more,
                                iconId);
                    }

                    // Your Bids Filter Applied
                    if (reqUrl.contains("bid_status=all")) {
                        int iconId = DefaultBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()
                                ? R.drawable.ico_nodata_bids_grey : R.drawable.ico_nodata_bids;

                        emptyResultsInfo = new EmptyResultsInfo(
                                R.string.empty_no_placed_bids,
                                R.string.empty_no_placed_bids_more,
                                iconId);
                    }
                } else { // Search case.
                    // The search message needs both a q= parameter and non-empty search terms;
                    // otherwise the earlier emptyResultsInfo is used.
                    if (reqUrl.contains("q=") && this.searchTerms != null && !this.searchTerms.isEmpty()) {
                        int iconId = TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()
                                ? R.drawable.ico_nodata_search_grey : R.drawable.ico_nodata_search;

                        emptyResultsInfo = new EmptyResultsInfo(
                                R.string.empty_zero_search_results,
                                R.string.empty_zero_search_results_more,
                                iconId);

                        header.setText(String.format(getResources().getString(R.string.header_lots_search),
                                queryInfo.total_num_results,
                                searchTerms));
                    }

                }

                lotListRecyclerAdapter.setEmptyState(headerContainer, this.mode, emptyResultsInfo, baseUrl, this, lastError);
            }
            else {
                // The auction comes from the first lot and is later used to match AuctionEnd
                // messages and gate the cache replay.
                auction = lotItems.get(0).getAuction();
            }

            // getResources and getString need the fragment attached, so the header is only updated
            // while it is added.
            if (isAdded()) {
                // Example header choice: search mode with a filter uses the filter format with the
                // count and terms, a non-empty category uses the category format, and otherwise
                // the plain search format is used. Non-search filtered lists show only the count.
                if (this.mode == LotQueryFragment.MODE_AUCTION_SEARCH_LOTS
                        || this.mode == LotQueryFragment.MODE_AUCTION_SEARCH_PAST_LOTS
                        || this.mode == LotQueryFragment.MODE_AUCTION_SEARCH_LOTS_IMAGE_GRID
                        || (category != null && !category.isEmpty())) {

                    if (isFiltered) {
                        header.setText(String.format(getResources().getString(R.string.header_lots_search_filter),
                                queryInfo.total_num_results,
                                searchTerms));
                    }
                    else if(category != null && !category.isEmpty()) {
                        header.setText(String.format(getResources().getString(R.string.header_lots_search_category),
                                queryInfo.total_num_results,
                                category));
                    }
                    else {
                        header.setText(String.format(getResources().getString(R.string.header_lots_search),
                                queryInfo.total_num_results,
                                searchTerms));
                    }
                    headerContainer.setVisibility(View.VISIBLE);
                }
                else if (isFiltered){
                    header.setText(String.format(getResources().getString(R.string.header_lots_filter),
                            queryInfo.total_num_results));
                    headerContainer.setVisibility(View.VISIBLE);
                }
                else {
                    headerContainer.setVisibility(View.GONE);
                }

                // The saved-search button text, status and hint are only refreshed when an entry
                // exists.
                if (savedSearchEntry != null) {
                    savedSearchActionButton.setText(getString(isSavedSearch ? R.string.view_searches : R.string.save_search));
                    savedSearchStatusView.setVisibility(isSavedSearch ? View.VISIBLE : View.GONE);
                    savedSearchHintView.setVisibility(!isNotificationNever ? View.VISIBLE : View.GONE);
                }
            }

        }
        else if (reqUrl.equals(jumpToLotRequestUrl)) {
            // pageStart is the offset of the requested lot. When it lies beyond the loaded rows,
            // the page size in nextUrl is widened to cover the gap. Example: pageStart 57 with 40
            // loaded gives n=18. If nextUrl lacks the literal "n=20", it is loaded unchanged.
            if (event.queryInfo.getTotalResultCount() > 0){
                hideKeyboard();
                if(pageStart > lotItems.size()) {
                    String fixedUrl = String.format(Locale.US, "n=%d", pageStart - lotItems.size() + 1);
                    loadPage(nextUrl.replace("n=20", fixedUrl));
                }
                smoothScrollToActiveLot(pageStart);
            }
        } else if((baseUrl != null)&&(baseUrl.equals(reqUrl))){
            // Responses for baseUrl that no longer match requestUrl are still appended, without
            // the empty-state and header handling above.
            appendItemsAndSetNextUrl(event);
        }
    }

    /**
     * The placeholder count lets the paginator reserve rows for the full total, and the page items
     * are placed at their server offset. Clearing requestUrl at the end unblocks the next
     * loadPage.
     */
    private void appendItemsAndSetNextUrl(LotQueryResponseEvent event) {
        QueryInfo queryInfo = event.queryInfo;
        Collection<AuctionLotSummaryEntry> itemList = event.items;
        lotItems.addAll(itemList);
        smartPaginationHelper.setPlaceholderCount(queryInfo.getTotalResultCount());
        // The cast relies on event.items being a List at runtime.
        smartPaginationHelper.setPageItems((List<AuctionLotSummaryEntry>) itemList, queryInfo.getPageStartOffset());

        progressBar.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        nextUrl = queryInfo.getNextPageURL();
        requestUrl = null;
    }

    public void onEventMainThread(final WatchItemSuccessEvent event) {
        if (getActivity() instanceof AuctionLotsActivity) {
            final int position = event.position;
            // Only applied under AuctionLotsActivity; a position of -1 means the event carries no
            // row to update.
            if(position != -1) {
                lotListRecyclerAdapter.setLot(event.position, event.entry);
            }
        }
    }

    public void onEventMainThread(LotQueryErrorEvent event) {
        String reqUrl = event.url;
        LogUtil.LOGD(TAG, "onError reqUrl=%s", reqUrl);

        // Only errors for the pending request are handled, so a stale error cannot replace state
        // for a newer load.
        if (reqUrl == requestUrl) {
            lastError = (Exception) event.getError();
            LogUtil.LOGE(TAG, lastError, "Error loading page");

            progressBar.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);

            // With no rows at all, the real error drives the empty state and the grid is hidden.
            // With rows already shown, the adapter gets a ClientEmptyResultsException instead,
            // while lastError keeps the real error.
            if (smartPaginationHelper.adapter.getItemCount() == 0) {
                lotListRecyclerAdapter.setEmptyState(headerContainer, this.mode, emptyResultsInfo, baseUrl, this, lastError);
                gridView.setVisibility(View.GONE);
            }
            else {
                lotListRecyclerAdapter.setEmptyState(headerContainer, this.mode, emptyResultsInfo, baseUrl, this, new ClientEmptyResultsException());
            }

            requestUrl = null;
        }
    }

    public void onEventMainThread(TimedAuctionEvent.Bid event) {
        timedBidEventHandler(event.rtTimedBid);
        // After patching the lot, user details are reloaded unless the tenant enables lot item
        // review.
        if(!TenantBuildRules.getInstance().isLotItemReviewEnabled())
        {
            getUserController().refreshUserDetails();
        }
    }

    public void onEventMainThread(TimedAuctionEvent.Outbid event) {
        timedBidEventHandler(event.rtOutbid);
    }

    public final void onEventMainThread(TimedAuctionEvent.AuctionLotEnd event) {
        LogUtil.LOGD(TAG, "Event: " + event);
        RTAuctionLotEnd rtLotEnd = event.rtAuctionLotEnd;
        LotListAdapterBase adapter = (LotListAdapterBase) smartPaginationHelper.adapter;
        AuctionLotSummaryEntry lot = null;
        // i counts positions until the matching row. If no lot has the message's row id, lot stays
        // null and nothing is updated.
        int i = 0;

        for (AuctionLotSummaryEntry item:adapter.getLots()) {
            if (Utils.equals(item.getId(), rtLotEnd.getRowId())) {
                final String soldPrice = rtLotEnd.getSoldPrice();
                lot = item;
                lot.setSoldPrice(soldPrice);
                lot.setWinning_bid_id(rtLotEnd.getWinningBidId());
                lot.setTimedAuctionBid(rtLotEnd.getWinningBid());
                lot.setStatus(rtLotEnd.getStatus());
                break;
            }
            i++;
        }

        if (lot != null) {
            updateItem(i, lot);
        }
    }

    public List<AuctionLotSummaryEntry> getLots() {
        // Returns the adapter's list, which holds the rows shown, rather than lotItems.
        return ((LotListAdapterBase) smartPaginationHelper.adapter).getLots();
    }

    public final void onEventMainThread(TimedAuctionEvent.AuctionEnd event) {
        LogUtil.LOGD(TAG, "Event: " + event);
        // Only reacts when the message belongs to the auction taken from the first loaded lot.
        // After reloading, the whole cached auction-end list is cleared so a later resume does not
        // replay it.
        if (AuctionMessagesUtils.isMessageForAuction(event, auction)) {
            refresh();
            TimedResponseCache.getInstance().getRTAuctionEndList().clear();
        }
    }

    public final void onEventMainThread(TimedAuctionEvent.AuctionLotGroupExtendedEndTime event) {
        LogUtil.LOGD(TAG, "Event: " + event);
        LotListAdapterBase adapter = (LotListAdapterBase) smartPaginationHelper.adapter;
        // Every shown lot is compared with every lot in the message, so one message can update
        // several rows; i tracks the outer row position.
        int i = 0;

        for (AuctionLotSummaryEntry item : adapter.getLots()) {
            for (AuctionLotSummaryEntry rtItem : event.rtGroupEndTime.getLots()) {
                if (Utils.equals(rtItem.getId(), item.getId())) {
                    final AuctionLotSummaryEntry lot = item;
                    lot.setStatus(rtItem.getStatus());
                    lot.setExtendedEndTime(rtItem.getExtendedEndTimeString());
                    lot.setSoldPrice(rtItem.getSoldPriceValue());
                    lot.setWinning_bid_id(rtItem.getWinningBidId());
                    lot.setTimedAuctionBid(rtItem.getTimedAuctionBid());
                    lot.setStatus(rtItem.getStatus());
                    updateItem(i, lot);
                }
            }
            i++;
        }
    }

    public void onEventMainThread(SaveSearchSuccessEvent event) {
        // Marks the search as saved so the next button click opens the saved-search list instead
        // of saving again.
        isSavedSearch = true;
        savedSearchActionButton.setText("View Searches");
        savedSearchStatusView.setVisibility(View.VISIBLE);
        if (savedSearchesCallback != null) savedSearchesCallback.onSavedSearchSaved();
    }

    public void onEventMainThread(SaveSearchErrorEvent event) {
        // Re-enables the save button so the user can retry.
        savedSearchActionButton.setEnabled(true);
    }

    /**
     * Also called for Outbid events with an RTOutbid. Only the bid, the extended end time and the
     * live bid count come from the message; the other setters write back the lot's own values.
     */
    public final void timedBidEventHandler(final RTTimedBid rtTimedBid) {
        LotListAdapterBase adapter = (LotListAdapterBase) smartPaginationHelper.adapter;
        AuctionLotSummaryEntry lot = null;
        int i = 0;

        for (AuctionLotSummaryEntry item:adapter.getLots()) {
            if (Utils.equals(item.getId(), AuctionMessagesUtils.getAuctionLotId(rtTimedBid))) {
                lot = item;
                lot.setTimedAuctionBid(rtTimedBid.getBid());
                lot.setExtendedEndTime(rtTimedBid.getAuctionLot().getExtendedEndTimeString());
                lot.setStatus(lot.getStatus());
                lot.setSoldPrice(lot.getSoldPriceValue());
                lot.setWinning_bid_id(lot.getWinningBidId());
                lot.setStatus(lot.getStatus());
                lot.setLiveBidTimedCount(rtTimedBid.getAuctionLot().getLiveBidTimedCount());
                break;
            }
            i++;
        }

        if (lot != null) {
            updateItem(i, lot);
        }
    }

    public void onEventMainThread(UserProfileRefreshedEvent event) {
        // Lets the auction info fragment held by the adapter react to the new profile, then
        // redraws every row.
        ClassicAuctionInfoFragment auctionInfoFragment =
                lotListRecyclerAdapter.getAuctionInfoFragment();
        if (auctionInfoFragment != null) {
            auctionInfoFragment.onUserProfileRefreshed();
        }

        smartPaginationHelper.adapter.notifyDataSetChanged();
    }

    protected void initGridView() {

        int adapterType;

        int spanCount = 2;

        // Mode picks the adapter type first. isAllLost then overrides it, and the bidding room
        // overrides both. Example: mode 11 gives 6, but with isAllLost it becomes 1.
        if (this.mode == MODE_AUCTION_LOT_IMAGE_GRID) {
            adapterType = 3;
        } else if(this.mode == MODE_AUCTION_LOTS_WITH_HEADER || this.mode == MODE_AUCTION_RESULTS_WITH_HEADER) {
            adapterType = 4;
        } else if(this.mode == MODE_AUCTION_PAST_LOTS ||
                this.mode == MODE_AUCTION_SEARCH_LOTS||
                this.mode==MODE_AUCTION_SEARCH_PAST_LOTS) {
            adapterType = 6;
        } else if (this.mode == MODE_AUCTION_SEARCH_LOTS_IMAGE_GRID) {
            adapterType = 7;
        } else {
            adapterType = 2;
        }

        if (isAllLost) {
            adapterType = 1;
        }

        // The bidding room uses its own adapter type
        if (this.mode == MODE_BIDDING_ROOM) {
            adapterType = 5;
        }

        // Image grid adapters always use four columns
        if (adapterType == 3 || adapterType == 7) {
            spanCount = 4;
        } else if(!TenantBuildRules.getInstance().hasPremiumLayout()) {
            spanCount = getResources().getInteger(R.integer.lot_list_number_of_columns);
        }

        // auction may still be null here, since it is normally taken from the first response.
        lotListRecyclerAdapter = LotListAdapterFactory.createAdapterInstance(
                getActivity(),
                getChildFragmentManager(),
                auction, adapterType);

        lotListRecyclerAdapter.setWatchLotListener(this);
        lotListRecyclerAdapter.setCustomizer(this);

        smartPaginationHelper = new SmartRecyclerPaginator(getActivity(), gridView, spanCount, lotListRecyclerAdapter);
        // The paginator asks for pages by index; loadNextPage turns that into an offset query on
        // baseUrl.
        smartPaginationHelper.setPageListener((page, pageSize, offset) -> {
            loadNextPage(page, pageSize, offset);
        });

        smartPaginationHelper.setItemListener((postion, item) -> {
            callbacks.onLotItemClick(postion, item);
        });

        // The fast scroller view is looked up on the fragment's root, so this needs getView() to
        // be non-null.
        VerticalFastScroller scroller =
                (VerticalFastScroller) getView().findViewById(R.id.fastscroll);
        scroller.setRecyclerView(gridView);
    }

    private void loadNextPage(int page, int pageSize, int offset) {
        // The start offset is clamped so it never passes the total. Example: page 3 × 20 = 60 with
        // 50 total and a page size of 20 gives 30, and with fewer items than a page it gives 0.
        // Integer.max is only available from API 24, so older devices use the equivalent
        // conditional.
        int startIndex = page * offset;

        if(startIndex > totalNumberOfItems) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                startIndex = Integer.max(0, totalNumberOfItems - pageSize);
            } else {
                startIndex = (totalNumberOfItems - pageSize < 0) ? 0 : totalNumberOfItems - pageSize;
            }
        }

        loadPage(new AuctionsApiUrlParamBuilder(baseUrl)
                .setOffset(startIndex)
                .setPageSize(pageSize)
                .build());
    }

    protected boolean hasMoreData() {
        // True while no error is recorded. After an error or an empty result, it is only true if
        // nextUrl names a further page different from baseUrl.
        return (lastError == null) || (nextUrl != null && !nextUrl.equals(baseUrl));
    }

    protected void loadPage(String url) {
        // At most one page request is in flight; extra calls are dropped rather than queued.
        if (requestUrl != null) return;

        if (smartPaginationHelper.adapter.getLotCount() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        gridView.setVisibility(View.VISIBLE);

        requestUrl = url;

        // A null URL is treated as having no more results, which stops further loads once nextUrl
        // is also null.
        if (requestUrl == null) {
            lastError = new ClientEmptyResultsException();
            return;
        }
        AuctionsApiUrlParamBuilder urlParamBuilder = new AuctionsApiUrlParamBuilder(requestUrl);
        Fieldset[] fieldsetPreference = TenantBuildRules.getInstance().getLotQueryFieldsets();
        // Tenant fieldsets are added only when the URL does not already name one. requestUrl
        // becomes the built URL, which is what the response event must carry to match.
        if(fieldsetPreference != null && !requestUrl.contains("fieldset")) {
            urlParamBuilder.setFieldset(Arrays.asList(fieldsetPreference));
        }

        requestUrl = urlParamBuilder.build();
        LogUtil.LOGD(TAG, "loadPage reqUrl=%s", requestUrl);
        LotController lotController = getLotController();
        if (lotController != null) lotController.queryLots(requestUrl, useSession);
    }

    public void refresh() {
        LogUtil.LOGD(TAG, "Entered refresh()");

        // Dropping the pending URL lets the reload start even if an earlier request never
        // returned; its later response will no longer match requestUrl.
        if (requestUrl != null) requestUrl = null;
        // Before initGridView has run, refresh does nothing, not even clearing lotItems.
        if (smartPaginationHelper == null) return;

        AuctionLotAdapter adapter = smartPaginationHelper.adapter;
        if (adapter != null) adapter.clearLots();
        lotItems.clear();

        loadPage(baseUrl);
    }

    public void setBaseUrl(String baseUrl, String searchTerm, boolean isFiltered) {
        // The new base URL also becomes nextUrl, and any saved entry is dropped before reloading
        // from the start.
        this.nextUrl = this.baseUrl = baseUrl;
        this.savedSearchEntry = null;
        this.searchTerms = searchTerm;
        this.isFiltered = isFiltered;
        refresh();
    }

    public void setSearchTerms(final String searchTerms, final boolean isFiltered) {
        // Only stores state for the next header and empty-state decisions; no reload is started.
        this.searchTerms = searchTerms;
        this.isFiltered = isFiltered;
    }

    public void setSavedSearchEntry(final SavedSearchEntry searchEntry, final boolean isSavedSearch) {
        this.isSavedSearch = isSavedSearch;
        this.savedSearchEntry = searchEntry;
    }

    public int getMode() { return this.mode; }

    public void setMode(int mode) {
        // Rebuilds the adapter for the new mode and reloads, so it needs the view to exist.
        this.mode = mode;
        lotItems.clear();
        initGridView();
        refresh();
    }

    public void setEmptyResultsInfo(EmptyResultsInfo emptyResultsInfo) {
        this.emptyResultsInfo = emptyResultsInfo;
    }

    public void updateItem(final int position, final AuctionLotSummaryEntry entry) {
        // lotItems is only written when the position is in range, but the adapter row is set
        // whenever lotItems is non-empty.
        if (lotItems.size() > 0) {
            if (position < lotItems.size()) {
                lotItems.set(position, entry);
            }
            smartPaginationHelper.adapter.setLot(position, entry);
        }
    }

    public void removeItem(final int firstVisibleItem, final AuctionLotSummaryEntry entry) {
        // The position only serves as a bounds check; the adapter removes the lot by entry.
        if (lotItems.size() > 0 && (firstVisibleItem < lotItems.size())) {
            smartPaginationHelper.adapter.removeLot(entry);
            smartPaginationHelper.adapter.notifyDataSetChanged();
        }
    }

    public void clearAllItems() {
        // Clears the pending request and the adapter's rows; lotItems keeps its entries.
        this.requestUrl = null;
        smartPaginationHelper.adapter.clearLots();
        smartPaginationHelper.adapter.notifyDataSetChanged();
    }

    public void smoothScrollToPosition(final int firstVisibleItem) {
        // Jumps without animation, and negative positions clamp to 0.
        smartPaginationHelper.layoutManager.scrollToPosition(Math.max(0, firstVisibleItem));
    }

    public void smoothScrollToActiveLot(int pageStart) {
        smoothScrollToPosition(pageStart);
    }

    @Override
    protected String getAnalyticsScreenName() { return null; }

    public void reloadItemIfVisible(String lotId) {
        // Scans the visible rows and requests a detail reload for each whose id matches; the
        // result comes back through the lot controller.
        int firstActivePosition = smartPaginationHelper.layoutManager.findFirstVisibleItemPosition();
        int lastActivePosition = smartPaginationHelper.layoutManager.findLastVisibleItemPosition();

        for (int i = firstActivePosition; i <= lastActivePosition; i++) {
            final AuctionLotSummaryEntry lot = smartPaginationHelper.adapter.getLot(i);

            if (lot != null) {
                if (Utils.equals(lot.getId(), lotId)) {
                    getLotController().loadLotDetail(lot.getDetailUrl());
                }
            }
        }
    }

    public void jumpToLot(String textLotNumber, AuctionSummaryEntry auction) {
        try {
            // The number is parsed before any state changes, so non-numeric input leaves the
            // fragment untouched.
            int value = Integer.valueOf(textLotNumber);
            this.auction = auction;
            // A one-item query positioned at the lot; if the fragment is paused, it is sent on the
            // next resume.
            jumpToLotRequestUrl = new AuctionsApiUrlParamBuilder(auction.getLotUrl())
                    .goToLot(textLotNumber)
                    .setPageSize(1)
                    .build();
            if(isResumed) {
                callJumpToLotRequest();
            }
            else {
                isNeededToScrollToActiveOnResume = true;
            }

            // Also loads a page from baseUrl sized to the lot number and scrolls to that number as
            // a position. Example: "57" asks for 57 items and scrolls to row 57. The load is
            // dropped if another request is pending.
            if (baseUrl != null) {
                loadPage(new AuctionsApiUrlParamBuilder(baseUrl)
                        .goToLot(textLotNumber)
                        .setPageSize(value)
                        .build());
                gridView.scrollToPosition(Integer.valueOf(textLotNumber));
            }
        } catch (NumberFormatException e) {
            //do nothing
        }
    }

    public void setAuction(AuctionSummaryEntry auction) {
        this.auction = auction;
    }

    private void callJumpToLotRequest() {
        // Always queries with the session, through the application-wide controller.
        BaseApplication.getAppInstance().getLotController().queryLots(jumpToLotRequestUrl, true);
        isNeededToScrollToActiveOnResume = false;
    }

    private synchronized void handleTimedResponseCache() {
        // Replays cached socket messages through the same handlers used for live events. It needs
        // a timed auction and loaded lots, because each handler matches cached messages against
        // rows by id.
        if (auction != null && !lotItems.isEmpty() && auction.isTimedAuction()) {

            for (RTTimedBid r : TimedResponseCache.getInstance().getRTTimedBidList()) {
                onEventMainThread(new TimedAuctionEvent.Bid(r));
            }
            for (RTOutbid r : TimedResponseCache.getInstance().getRTOutbidList()) {
                onEventMainThread(new TimedAuctionEvent.Outbid(r));
            }
            for (RTAuctionLotGroupExtendedEndTime r : TimedResponseCache.getInstance().getRTAuctionLotGroupExtendedEndTimeList()) {
                onEventMainThread(new TimedAuctionEvent.AuctionLotGroupExtendedEndTime(r));
            }
            for (RTAuctionLotEnd r : TimedResponseCache.getInstance().getRTAuctionLotEndList()) {
                onEventMainThread(new TimedAuctionEvent.AuctionLotEnd(r));
            }

            // Keeps the first cached end message whose row id matches the current auction. Once
            // set, mRtAuctionEnd is not replaced until it has been replayed below.
            for (RTAuctionEnd r : TimedResponseCache.getInstance().getRTAuctionEndList()) {
                if (r != null && mRtAuctionEnd == null) {

                    if (r.getRowId().equals(auction.getId()))
                mRtAuctionEnd = r;
                }
            }

            // The found end message is replayed once, then cleared so the next resume searches the
            // cache again.
            if(mRtAuctionEnd != null) {
            onEventMainThread(new TimedAuctionEvent.AuctionEnd(mRtAuctionEnd));
            mRtAuctionEnd = null;
            }
        }
    }

    public String getOrderByValue() {
        // Requires baseUrl to carry order_by; spaces in its value become '+', so "lot_number asc"
        // returns "lot_number+asc".
        Uri uri = Uri.parse(baseUrl);

        return uri.getQueryParameter("order_by").replaceAll(" ","+");
    }

    public boolean shouldShowJumpToLotPopup() {
        // The jump popup is offered only for lists ordered by lot number that have no q or
        // categories parameter.
        Uri uri = Uri.parse(baseUrl);
        Set<String> keys = uri.getQueryParameterNames();

        return AuctionsApiUrlParamBuilder.getValue(OrderByField.LOT_NUMBER).equals(uri.getQueryParameter("order_by"))
                && !keys.contains("q")
                && !keys.contains("categories");
    }
}
