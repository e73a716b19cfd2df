/*
 * Runs the live bidding room screen. It starts the live auction service with the join-room
 * response and auction from its intent, registers for real-time callbacks through
 * LiveSalesEventHandler, and turns lot, bid, warning and error messages into presenter calls that
 * update prices, lot status and the bid controls. Bids leave through the slide control:
 * onSlideConfirmed posts a BidEvent on the application's live sales event bus and schedules a
 * submit runnable, and onBidSent or onBidError later clear the in-flight flag. The flags
 * outbidPending, absenteeOutbid and manualBiddingAllowed carry state from the bid callbacks into
 * applyLotState, which picks the bid-control state for each new RTState. A horizontal timeline of
 * lots is paged by lot queries, and a response is applied only if its URL matches the last query
 * built.
 */
package com.fentazo.auctions.ui;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fentazo.auctions.AuctionLostFragment;
import com.fentazo.auctions.AuctionWonFragment;
import com.fentazo.auctions.BidListFragment;
import com.fentazo.auctions.LotDescriptionFragment;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.ActivityLiveSaleBinding;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.api.live.LiveAuctionService;
import com.fentazo.auctions.svc.api.live.LiveSales;
import com.fentazo.auctions.svc.err.BidAgainstSelfRTException;
import com.fentazo.auctions.svc.err.LowBidRTException;
import com.fentazo.auctions.svc.err.MaxSpendableException;
import com.fentazo.auctions.svc.err.RTServerException;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.Fieldset;
import com.fentazo.auctions.svc.node.JoinRoomResponse;
import com.fentazo.auctions.svc.node.LiveBidResponse;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.svc.node.RTCurrentAbsenteeBid;
import com.fentazo.auctions.svc.node.RTLotMessage;
import com.fentazo.auctions.svc.node.RTOffIncrementBidding;
import com.fentazo.auctions.svc.node.RTPendingBid;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.svc.node.VideoMetaData;
import com.fentazo.auctions.ui.widget.BiddingInfoDialog;
import com.fentazo.auctions.ui.widget.SlideActionView;
import com.fentazo.auctions.ui.widget.TimelinePopupItemView;
import com.fentazo.auctions.ui.widget.fastscroller.HorizontalFastScroller;
import com.fentazo.auctions.ui.widget.smartrecyclerview.SmartRecyclerPaginator;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.LiveSalesBasePresenter;
import com.fentazo.auctions.util.LiveSalesErrorReceiver;
import com.fentazo.auctions.util.LiveSalesEventHandler;
import com.fentazo.auctions.util.LiveSalesMessageReceiver;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.PercentageUtils;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveSalesActivity extends ItemReviewBaseActivity
        implements View.OnClickListener,
                   BidListFragment.Callback,
                   LotItemReviewFragment.LotItemReviewListener,
                   LotQueryFragment.LotItemClickCallback,
                   LotQueryFragment.EmptyViewCallback,
                   SlideActionView.Listener,
                   LiveSalesErrorReceiver,
                   LiveSalesMessageReceiver {
    public final static String LOG_TAG = "LiveSalesActivity";
    /**
     * Set by onJoinRoom. Its id is compared with bid user ids to tell the user's own bids from
     * others; while it is null, onNewBid treats every bid as someone else's and checkHighBidder
     * does nothing.
     */
    private CustomerDetailRecord customerDetails;
    private AuctionSummaryEntry auctionSummary;
    private JoinRoomResponse joinRoomResponse;
    /**
     * The last RTState given to applyLotState. The half-increment button recomputes the asking
     * prices from it and does nothing while it is still null.
     */
    public  RTState currentState;
    private VideoMetaData videoMetaData;
    private Menu optionsMenu;

    private Handler handler = new Handler();

    //Bid Entry data
    private BigDecimal bidAmount = BigDecimal.ZERO;
    /**
     * Together with bidAmount above, holds the latest asking price in money and in percent. Both
     * are written through updateAskingPrices and zeroed by resetBidAmounts, and onSlideConfirmed
     * sends one of them depending on whether the auction uses percentage bidding.
     */
    private BigDecimal bidPercentage = BigDecimal.ZERO;
    /**
     * The user's absentee bid as reported by onCurrenAbsenteeBid. In onNewBid its max bid decides
     * whether another bidder's amount is still below it. A closed lot, or a state that is neither
     * active nor pending an outbid, clears it.
     */
    private BidEntry absenteeBid;
    /**
     * Started in onPause and cancelled by onResume, onPause itself and onDestroy through
     * cancelCountdown.
     */
    private CountDownTimer countDownTimer;

    // Appearance
    private boolean lotsVisible = true;

    // base presenter:
    public LiveSalesBasePresenter presenter;

    // vibration:
    private Vibrator vibrator;

    //state flags
    boolean bidInFlight;
    /**
     * Set by onNewBid when someone else bids while the lot is open. The next applyLotState
     * re-enables bidding on that basis and clears it; rejected bids, closed lots and passed lots
     * clear it too.
     */
    private boolean outbidPending = false;
    /**
     * True while the user's absentee bid still beats the latest bid from someone else, or after a
     * pending-bid message. applyLotState then keeps manual bidding disabled instead of re-enabling
     * it.
     */
    private boolean absenteeOutbid = false;
    /**
     * Taken from each bid-sent response, and set true by pending-bid and absentee-bid messages.
     * applyLotState holds bidding disabled for an outbid absentee only while this is true.
     */
    private boolean manualBiddingAllowed;
    /** Set when the user's paddle takes a lot: the sale's end then shows the won screen. */
    private boolean lotWonInSale;

    /**
     * The lot now on the block, replaced by each lot message. Many callbacks dereference it, so
     * they rely on a lot message having arrived first.
     */
    AuctionLotSummaryEntry currentLot;
    /**
     * Copied from currentLot only when an item in the lot list is clicked. setLotsVisible uses it
     * to build the premium-layout title.
     */
    String currentLotIdentity = null;
    private List<AuctionLotSummaryEntry> lotList;
    /**
     * The absolute index of currentLot across the auction's lots, as found in the latest matching
     * query page. It stays -1 until found, which refreshTimeline checks for.
     */
    private int lotPosition = -1;

    private RecyclerView timelineRecyclerView;
    private SmartRecyclerPaginator smartRecyclerView;
    /**
     * The URL of the latest lot query. Responses for any other URL are ignored, so a page that
     * arrives late cannot overwrite a newer one.
     */
    private String lotQueryUrl;
    private LiveSalesEventHandler eventHandler;
    /**
     * Starts from the join-room response, is reset to true when a different lot arrives, and is
     * updated by off-increment messages. updateIncrementButton marks the increment unavailable
     * while it is false.
     */
    private boolean canBidOffIncrement = true;

    @Override
    protected int getContentView() {
        return R.layout.activity_live_sale;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getToolbar()
            .setBackgroundColor(ContextCompat
                .getColor(this, R.color.toolbar_bidding_room_color));

        setStatusBarColor(BaseApplication.getAppInstance()
            .getBrandingController().getColorManager().getStatusBarColor());

        setMenuDrawerEnabled(false);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Both extras are read here and dereferenced later, at the end of this method and again in
        // onStart, so the launching code has to supply them.
        auctionSummary = getIntent()
                .getParcelableExtra(LiveAuctionService.EXTRA_AUCTION);

        joinRoomResponse = (JoinRoomResponse) getIntent()
                .getParcelableExtra(LiveAuctionService.EXTRA_JOIN_ROOM_RESPONSE);
        // The presenter must exist before refreshRegistrationState and initLotTabs run, because
        // both call into it.
        presenter = LiveSalesBasePresenter
                .instantiate(this, auctionSummary);
        refreshRegistrationState();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.live_auction));

        initLotTabs();

        // firstInit runs only on a fresh start. When the activity is recreated, for example after
        // a rotation, savedInstanceState is non-null and the call is skipped.
        if (savedInstanceState == null) {
            presenter.firstInit();
        }
        presenter.setPaddleNumber();

        timelineRecyclerView = (RecyclerView) findViewById(R.id.timelineRecyclerView);
        HorizontalFastScroller scroller = (HorizontalFastScroller) findViewById(R.id.fastscroller);

        smartRecyclerView = new SmartRecyclerPaginator(this, timelineRecyclerView);
        // The switch is on the fixed MODE_SCROLL value, so only the scroll branch runs and the
        // orientation ends as 0 before initialize reads it.
        switch (SmartRecyclerPaginator.ViewMode.MODE_SCROLL) {
            case SmartRecyclerPaginator.ViewMode.MODE_PAGE:
                smartRecyclerView.orientation = 1;
                // falls through
            case SmartRecyclerPaginator.ViewMode.MODE_SCROLL:
                smartRecyclerView.orientation = 0;
                break;
            default:
                break;
        }
        // initialize runs after the orientation is set. The lot-select and scroll listeners
        // receive this activity so they can call back into it.
        smartRecyclerView.initialize();
        smartRecyclerView.setItemListener(new LiveSalesLotSelectListener(this));
        smartRecyclerView.setPageListener(new LiveSalesScrollListener(this));

        // This needs smartRecyclerView to exist, because it assigns the two popup views as the
        // paginator's header and footer.
        bindPopupViews();
        scroller.setRecyclerView(timelineRecyclerView);

        eventHandler = new LiveSalesEventHandler(this, this);

        // The join response's permission is the starting value; onLotMessage and
        // onOffIncrementBidding change it later.
        canBidOffIncrement = joinRoomResponse.canUserBidOffIncrement();
    }

    @Override
    protected boolean useDataBinding(ViewGroup container) {
        // Inflates the layout straight into the container and binds the colour manager and tenant
        // rules that the layout's expressions read. Returning true tells the base class the
        // content is already in place.
        ActivityLiveSaleBinding inflatedBindingObj = DataBindingUtil.inflate(
            getLayoutInflater(), R.layout.activity_live_sale, container, true);
        inflatedBindingObj
            .setColorManager(BaseApplication.getAppInstance()
            .getBrandingController().getColorManager());
        inflatedBindingObj.setTenantBuildRules((TenantBuildRules) TenantBuildRules.getInstance());
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;

        boolean isWhiteTheme = BaseApplication.getAppInstance().getBrandingController()
                .getColorManager().isUsingWhiteTheme();
        // A white theme takes the dark menu resource, so the icons contrast with the toolbar.
        int menuResId = isWhiteTheme ?
                          R.menu.auction_room_menu_dark :
                          R.menu.auction_room_menu;
        getMenuInflater().inflate(menuResId, menu);


        // The menu is inflated before this check, but returning false keeps the framework from
        // showing it until a presenter exists.
        if (presenter == null) {
            return false;
        }

        if (presenter.isLotListModeMenuEnabled()) {
            presenter.setMenuItemVisibility(menu);
        }

        // optionsMenu was just assigned from menu, so this block runs on every menu rebuild and
        // applies the current lotsVisible, video and watch state.
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.menu_lots).setVisible(lotsVisible);
            MenuItem videoToggleItem = optionsMenu.findItem(R.id.menu_video_toggle);
            videoToggleItem.setVisible(videoMetaData != null);
            videoToggleItem.setIcon(
                    presenter.isVideoVisible() ?
                            R.drawable.ic_video_off : R.drawable.ic_video_on);

            MenuItem watchItem = optionsMenu.findItem(R.id.menu_watch);
            watchItem.setVisible(presenter.isItemReviewVisible());
            initWatchActionBarItem(watchItem);

            MenuItem infoItem = optionsMenu.findItem(R.id.menu_info);
            if (null != infoItem) {
                // The info item shows only when a lot is known, the tenant uses the bidding-info
                // dialog and the auction bids in percent.
                if (currentLot != null) {
                    infoItem.setVisible(
                            TenantBuildRules.getInstance().isUsingBiddingInfoDialog()
                            && currentLot.getAuction().isPercentageBidding());
                } else {
                    infoItem.setVisible(false);
                }
            }
        }

        // Advance bidding overrides the visibility set above and writes false into lotsVisible, so
        // later menu rebuilds keep the lots item hidden as well.
        if(TenantBuildRules.getInstance().isAdvanceBiddingEnabled()) {
            lotsVisible = false;
            menu.findItem(R.id.menu_lots).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //options menu
            case R.id.menu_video_toggle:
                // The video toggle is ignored until a lot has arrived. After showVideo the icon is
                // set from the new visibility, and returning false lets normal menu processing
                // continue.
                if (currentLot == null) {
                    return false;
                }
                presenter.showVideo(videoMetaData);
                MenuItem videoToggleItem = optionsMenu.findItem(R.id.menu_video_toggle);
                videoToggleItem.setVisible(videoMetaData != null);
                videoToggleItem.setIcon(
                        presenter.isVideoVisible() ?
                                R.drawable.ic_video_off : R.drawable.ic_video_on);
                return false;
            //action bar menu
            case R.id.menu_lots:
                // Hides this action, puts the presenter into list mode, opens the all-lots view
                // and scrolls it to the lot now on the block.
                if (currentLot != null) {
                    setLotsVisible(false);
                    presenter.enableLotListModeMenu(true);
                    presenter.onAllLotsButtonClicked();
                    presenter.getAllLotsQueryFragment()
                             .jumpToLot(currentLot.getLotNumber(), auctionSummary);
                }
                break;
            case R.id.menu_info:
                BiddingInfoDialog.create(joinRoomResponse.getAuction())
                                 .show(getSupportFragmentManager(), null);
                break;
            // Both ids share one path. The menu is rebuilt so the presenter can swap which toggle
            // is shown, and the presenter is told which mode was picked.
            case R.id.menu_grid_mode:
            case R.id.menu_list_mode:
                invalidateOptionsMenu();
                presenter.setMode(item.getItemId());
                break;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (presenter != null) {
        	// The user controller's details are copied into the join response first, because
        	// refreshRegistrationState reads them from there.
        	joinRoomResponse.setUserDetails(getUserController().customerDetails);
            presenter.checkSpectatorMode();
            refreshRegistrationState();
            presenter.setPaddleNumber();
        }

        cancelCountdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelCountdown();
        // The timer runs for the Const delay with empty callbacks. onResume and onDestroy cancel
        // it through cancelCountdown.
        countDownTimer = new CountDownTimer(Const.DELAY_ACTIVITY_POST_DESTROY_DELAY, Const.DELAY_ACTIVITY_POST_DESTROY_TICK) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Do Nothing
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service is started again on every onStart with the same extras. The event handler
        // registers afterwards and is unregistered in onStop.
        Intent startServiceIntent = new Intent(this, LiveAuctionService.class);
        startServiceIntent.putExtra(LiveAuctionService.EXTRA_JOIN_ROOM_RESPONSE, joinRoomResponse);
        startServiceIntent.putExtra(LiveAuctionService.EXTRA_AUCTION, auctionSummary);
        startService(startServiceIntent);
        eventHandler.register(this);
        AnalyticsUtils.getInstance().trackView("BiddingRoomScreen");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the handler's callbacks drops any delayed bid submit while the activity is
        // stopped.
        eventHandler.unregister(this);
        cancelPendingCallbacks();
        // The room is left only when the activity is really finishing; a plain stop keeps the
        // connection.
        if (isFinishing()) {
            leaveRoom();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelPendingCallbacks();
        cancelCountdown();

        if (isFinishing()) { // Only when really leaving - not when rotating!
            leaveRoom();
        }
    }

    @Override
    public void onBackPressed() {
        // A true result means the presenter handled the back press itself, and the lot view is
        // shown again. Otherwise the room is left and the activity finishes with RESULT_OK.
        if (presenter.onBackPressed()) {
            setLotsVisible(true);
        } else {
            leaveRoom();
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    private void initLotTabs() {
        presenter.showProgressContainer(false);
        presenter.setupTabs();
    }

    /**
     * Leaves the room by posting a LeaveRoomEvent on the application's live sales event bus. A
     * back-press exit reaches it from onBackPressed, onStop and onDestroy in turn.
     */
    final void leaveRoom() {
        LogUtil.LOGD(LOG_TAG, "Issue Kill command to service");
        BaseApplication application = (BaseApplication) getApplication();
        application.getLiveSalesEventBus().post(new LiveSales.LeaveRoomEvent());
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLoginToBid:
                // Login through the application's lock screen is used only when that feature is on
                // and the user is not yet registered; otherwise AuthActivity opens and returns to
                // this screen afterwards.
                if (TenantBuildRules.getInstance().isFeatureAuth0Login()
                    && !AuthController.getInstance().isRegistered()) {
                    BaseApplication application = BaseApplication.getAppInstance();
                    startActivity(application
                        .getAuthLogin().getLock().newIntent(LiveSalesActivity.this));
                } else {
                    Intent loginIntent = new Intent(this, AuthActivity.class);
                    loginIntent.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
                    startActivity(loginIntent);
                }
                break;
            case R.id.btnRegisterToBid:
                // When a web registration URL is configured, the registration_url format is filled
                // with it and the auction id, and the browser opens that address. Otherwise the
                // in-app registration screen is used.
                String webRegistrationUrl = TenantBuildRules.getInstance()
                    .getFeatureAuctionRegistrationUrl();
                if (!TextUtils.isEmpty(webRegistrationUrl)) {
                    Intent broIntent = new Intent(Intent.ACTION_VIEW);
                    broIntent.setData(Uri.parse(String.format(
                        getString(R.string.registration_url),
                        webRegistrationUrl,
                        auctionSummary.getId())));
                    startActivity(broIntent);
                } else {
                    Intent registrationIntent = new Intent(this, BidderRegistrationActivity.class);
                    registrationIntent.putExtra(LiveAuctionService.EXTRA_AUCTION, auctionSummary);
                    registrationIntent.putExtra("registrationType", 1);
                    startActivity(registrationIntent);
                }
                break;
            case R.id.btnReconnect:
                // Asks the connection to be rebuilt through the event bus, then lets the presenter
                // update its reconnecting UI.
                BaseApplication application = BaseApplication.get(this);
                application.getLiveSalesEventBus().post(
                    new LiveSales.RequestWebSocketConnectionEvent());
                presenter.onReconnect();
                break;
            case R.id.btnHalfIncrement:
                // The button does nothing before any state has arrived. FULL and HALF swap, and
                // any other increment state is left as it is, but the asking prices are recomputed
                // from currentState in every case.
                if (currentState != null) {
                    switch (presenter.getIncrementState()) {
                        case FULL:
                            presenter.setHalfIncrement();
                            break;
                        case HALF:
                            presenter.setFullIncrement();
                            break;
                        default:
                            break;
                    }
                    onAskingPriceChanged(currentState);
                }
                break;
            case R.id.lblView:
                setLotsVisible(true);
                presenter.showCurrentLot();
                break;

            case R.id.leftPopupView:
                // Scrolls the timeline back to the current lot with the default smooth scroll,
                // which moves only as far as needed to bring it into view.
                timelineRecyclerView.smoothScrollToPosition(lotPosition);
                break;
            case R.id.rightPopupView:
                int footerIndex = lotPosition;
                // This scroller snaps the current lot to the start edge on either axis, rather
                // than stopping as soon as it becomes visible.
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(this) {
                    @Override protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }

                    @Override protected int getHorizontalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };

                smoothScroller.setTargetPosition(footerIndex);
                timelineRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                break;

        }
    }

    public void onEventMainThread(LotQueryResponseEvent event) {
        LotQueryResponseEvent lotQueryResponseEvent = event;

        // Responses for any URL other than the last one built by loadLotByIdentity or loadLotPage
        // are dropped.
        if (lotQueryResponseEvent.queryUrl.equals(lotQueryUrl)) {
            int totalN =
                ((LotQueryResponseEvent) event).pageInfo.getTotalResultCount();
            smartRecyclerView.setPlaceholderCount(totalN);

            // The total count is first set from the previous lotPosition and then set again for
            // each match found in the loop below.
            lotList = (List<AuctionLotSummaryEntry>) lotQueryResponseEvent.lots;
            smartRecyclerView.setTotalCount(lotPosition);
            // A lot with the same id as currentLot gets its absolute position: with a page start
            // of 40 and a match at index 3, lotPosition becomes 43. The list scrolls there and
            // currentLot takes the fresher entry from the page.
            for (int i = 0; i < lotList.size(); i++) {
                if (Utils.equals(lotList.get(i).getId(), currentLot.getId())) {
                    lotPosition = lotQueryResponseEvent.pageInfo.getPageStartOffset() + i;
                    smartRecyclerView.setTotalCount(lotPosition);
                    smartRecyclerView.layoutManager.scrollToPositionWithOffset(lotPosition, 0);
                    smartRecyclerView.adapter.notifyDataSetChanged();
                    currentLot = lotList.get(i);
                }
                bindPopupViews();
            }

            smartRecyclerView.setPageItems(lotList, lotQueryResponseEvent.pageInfo.getPageStartOffset());

            // When the current lot is the last one on its page of 20, the next page is fetched.
            // With lotPosition 59 and page start 40, (59+1)%20 is 0 and 40 < 59, so page
            // (40+20)/20 = 3 is loaded at offset 60.
            int pageStart = lotQueryResponseEvent.pageInfo.getPageStartOffset();
            int visibleOffset = (lotPosition+1) % 20;
            if(visibleOffset == 0 && pageStart < lotPosition) {
                loadLotPage((pageStart+20)/20, 20);
            }
        }
    }

    private void bindPopupViews() {

        // Both popups show the current lot and become the paginator's header and footer. Clicks on
        // them land in onClick, which scrolls the timeline back to lotPosition.
        TimelinePopupItemView leftPopupItemView =
            (TimelinePopupItemView) findViewById(R.id.leftPopupView);
        leftPopupItemView.setEntry(currentLot);
        leftPopupItemView.setOnClickListener(this);

        TimelinePopupItemView rightPopupView = (TimelinePopupItemView) findViewById(R.id.rightPopupView);
        rightPopupView.setEntry(currentLot);
        rightPopupView.setOnClickListener(this);

        smartRecyclerView.headerView = leftPopupItemView;
        smartRecyclerView.footerView = rightPopupView;
    }

    ///////////////////////
    // User Login Update //
    ///////////////////////
    @Override
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        // The join response receives the refreshed details before the registration state is
        // rebuilt from them, and the current lot's timeline cell is redrawn last.
        if (presenter != null) {
            presenter.checkSpectatorMode();
            joinRoomResponse.setUserDetails(event.customerDetails);
            refreshRegistrationState();
            presenter.setPaddleNumber();
            refreshTimeline();
        }
    }

    public void onEventMainThread(LiveSales.LotMessageEvent event) {
        // Replaces the current lot and redraws its timeline cell, without the state handling that
        // onLotMessage does.
        currentLot = event.message.getItem();
        refreshTimeline();
    }

    @Override
    protected void userLoggedIn() {
        presenter.onUserLoggedIn();
    }

    ////////////////////
    //  Connection    //
    ////////////////////

    @Override
    public void onConnected() {
        LogUtil.LOGI(LOG_TAG, "Connection Success!");
        presenter.onConnectionSuccess();
    }

    @Override
    public void onJoinRoom(CustomerDetailRecord cDet,
        VideoMetaData videoInfo) {
        // These details identify the user's own bids in onNewBid and checkHighBidder. The video
        // toggle appears only when the room sent video metadata.
        this.customerDetails = cDet;
        this.videoMetaData = videoInfo;
        optionsMenu.findItem(R.id.menu_video_toggle).setVisible(videoMetaData != null);
    }

    ////////////
    // Bid    //
    ////////////

    @Override
    public void onBidSent(LiveBidResponse message) {
        LogUtil.LOGI(LOG_TAG, "Bid has been sent");
        // The bid has an answer, so it is no longer in flight.
        bidInFlight = false;

        manualBiddingAllowed = message.getResponse().isManualBiddingAllowed();
        // When the server allows manual bidding alongside the sent bid, further bids are disabled
        // and a sent label is shown until a new state re-enables them.
        if (manualBiddingAllowed)  {
            presenter.disableBidding();
            presenter.showInfoLabel(true, getString(
                    R.string.live_sales_your_bid_hasbeen_sent));
        }
    }

    @Override
    public void onNewBid(RTBid bid) {
        String formattedMessage;
        // The bid is shown in percent or in the auction's currency, depending on how the auction
        // bids.
        boolean isPercentageBidding = auctionSummary.isPercentageBidding();
        BigDecimal amount = bid.getAmount(isPercentageBidding);
        if (isPercentageBidding) {
            formattedMessage = PercentageUtils.getPercentageString(amount);
        } else {
            formattedMessage = CurrencyUtils.getSimpleCurrencyString(
                    String.valueOf(amount),
                    auctionSummary);
        }

        // The presenter records every bid before the own or other branches below decide the
        // message and the bid controls.
        presenter.onNewBid(bid);

        boolean halfIncrement = isHalfIncrementActive();

        // Compares the customer id with the bid's user id; without customer details the bid takes
        // the other branch.
        if (customerDetails != null
                && customerDetails.getId().equals(bid.getUserId())) {

            presenter.showMessage(
                    String.format(
                            getString(R.string.bidding_room_popup_message_you_bid),
                            formattedMessage
                    )
            );

            // The user's own bid has come back, so the delayed submit runnable and any other
            // posted callback are dropped and the info label is hidden.
            cancelPendingCallbacks();
            presenter.showInfoLabel(false, null);

            if (bid.isActive()) {
                markHighestBidder();
            }

            // After the user's own half-increment bid, the increment button is set to unavailable.
            if (halfIncrement) {
                presenter.incrementUnavailable();
            }

        } else {

            // A paddle number of "floor" marks a bid from the room floor. It is reported as
            // outbidding the user if the user held the high bid, and otherwise as a floor bid.
            String userID = bid.getPaddleNumber();
            if (userID.equals("floor")) {
                //someone else bid
                if (presenter.isHighestBidder()) { //floor outbid local user
                    presenter.showMessage(String.format(
                            getString(R.string.bidding_room_popup_message_outbid),
                            formattedMessage
                    ));
                } else {
                    presenter.showMessage(
                            String.format(
                                    getString(R.string.bidding_room_popup_message_floor_bid),
                                    getString(R.string.floor_bid_paddle_number),
                                    formattedMessage
                            )
                    );
                }
            } else if (presenter.isHighestBidder()) {
                presenter.showMessage(String.format(
                        getString(R.string.bidding_room_popup_message_outbid),
                        formattedMessage
                ));
            } else {
                presenter.showMessage(
                        String.format(
                                getString(R.string.bidding_room_popup_message_other_bid),
                                userID,
                                formattedMessage
                        )
                );
            }

            // Only an open lot changes the bid controls. If the user's absentee max is above the
            // new amount, for example a max of 500 against a bid of 450, absenteeOutbid becomes
            // true and bidding stays as it is; otherwise bidding is re-enabled.
            if (currentLot.isBiddingOpen()) {
                outbidPending = true;
                absenteeOutbid =
                        absenteeBid != null
                                && absenteeBid.getMaxBid(isPercentageBidding) != null
                                && BigDecimal.valueOf(Double.valueOf(absenteeBid.getMaxBid(isPercentageBidding)))
                                             .compareTo(amount) > 0;
                if (!absenteeOutbid) {
                    presenter.reEnableBidding();
                }
            }
        }

        // The next asking prices come from the state carried by the bid, using the off-increment
        // price while half increment is active.
        updateAskingPrices(
            pickBidPrice(halfIncrement, false, bid.getState()),
            pickBidPrice(halfIncrement, true, bid.getState()));
    }

    /**
     * Returns the off-increment bid price when the flag is set and the normal asking price
     * otherwise, in percent or in money as asked.
     */
    private static BigDecimal pickBidPrice(boolean incrementFlag,
        boolean isPercentage, RTState state) {
        if (incrementFlag) {
            return state.getOffIncrementBidPrice(isPercentage);
        }

        return state.getAskingPrice(isPercentage);
    }

    @Override
    public void onAskingPriceChanged(RTState state) {

        boolean halfIncrement = isHalfIncrementActive();
        updateAskingPrices(
            pickBidPrice(halfIncrement, false, state),
            pickBidPrice(halfIncrement, true, state));
    }

    @Override
    public void onCancelledBid(RTBid bid) {
        // Only the user's own cancelled bid triggers the warning and the cancelled view; the
        // asking prices are updated from the cancelled bid's amounts either way.
        if (customerDetails != null && customerDetails.getId().equals(bid.getUserId())) {
            presenter.showWarning(getString(R.string.live_sales_bid_cancelled));
            presenter.showBidCancelled();
        }
        updateAskingPrices(bid.getAmount(false), bid.getAmount(true));
    }

    @Override
    public void onRejectedBid() {
        // A rejected bid clears both outbid flags, and bidding returns after the presenter's delay
        // with a message that another bid was taken.
        outbidPending = false;
        absenteeOutbid = false;
        presenter.reEnableBiddingWithDelay(getString(
                R.string.live_sales_another_bid));
    }

    //////////////////////
    // Popup Messages
    //////////////////////
    @Override
    public void onFairWarning(RTState state) {
        // The vibration pattern starts at once, buzzes 100 ms, pauses 50, buzzes 100, pauses 50
        // and ends on a 500 ms buzz; -1 means it does not repeat.
        presenter.showWarning(getString(R.string.live_sales_fair_warning),
                state.getTimer());
        vibrator.vibrate(new long[]{0, 100, 50, 100, 50, 500}, -1);
    }

    @Override
    public void onLastCall(RTState state) {
        presenter.showWarning(getString(R.string.live_sales_last_call));
        vibrator.vibrate(new long[]{0, 100, 50, 100, 50, 500}, -1);
    }

    @Override
    public void onPlainMessage(RTState rtState) {
        // Messages for a closed lot are ignored. A standard message is only shown; any other state
        // is applied as well.
        if (rtState.isClosed()) {
            return;
        }
        String message = rtState.getMessage();
        if (!TextUtils.isEmpty(message)) {
            presenter.showWarning(message);
            if (rtState.isStandardMessage()) {
                return;
            }
        }

        applyLotState(rtState);
        boolean isPercentageBidding = auctionSummary.isPercentageBidding();
        RTBid highestAmount = rtState.getHighBid();
        // A high bid is pushed to the presenter only when its amount is above zero, so a zero
        // placeholder bid does not show as the highest bid.
        if (highestAmount != null && highestAmount.getAmount(isPercentageBidding).compareTo(BigDecimal.ZERO) > 0) {
            presenter.setHighestBid(highestAmount.getAmount(isPercentageBidding));
            presenter.onNewBid(highestAmount);
        }
    }

    @Override
    public void onLotResumed(RTState rtState) {
        // The lot is marked active and its state applied before it is reloaded around its lot
        // number, which refreshes the timeline page.
        presenter.setLotStatus("active");
        applyLotState(rtState);
        vibrator.vibrate(800);
        loadLotByIdentity(currentLot.getLotNumber());
    }

    @Override
    public void onLotPaused() {
        // The stored asking prices are zeroed, so a bid sent while the lot is paused would carry
        // zero.
        resetBidAmounts();
        presenter.onLotPaused();
    }

    @Override public void onLotClosed(RTState rtState) {
        // Closing clears the outbid flags and the absentee bid. The lot becomes subject_to when
        // the presenter reports that status for the live lot, and sold otherwise.
        outbidPending = false;
        absenteeOutbid = false;
        absenteeBid = null;
        if (!presenter.liveLotHasStatusSubjectTo()) {
            currentLot.setStatus("sold");
        } else {
            currentLot.setStatus("subject_to");
        }
        presenter.setLotStatus(currentLot.getStatus());
        // The state's high bid id is stored as the winning bid, so a high bid must be present in a
        // closed state.
        currentLot.setWinning_bid_id(rtState.getHighBid().getId());
        presenter.onLotClosed(rtState);
        resetBidAmounts();
        // The user's details are refreshed because the closed lot can change the account. The sale
        // ends here when this was the last lot.
        getUserController().refreshUserDetails();
        finishSaleAfterLastLot();
    }

    @Override public void onLotPassed() {
        outbidPending = false;
        absenteeOutbid = false;
        presenter.onLotPassed();
        currentLot.setStatus("expired");
        refreshTimeline();
        finishSaleAfterLastLot();
    }

    @Override
    public void onLotWon(RTState rtState) {
        // The flag is set before the branch, so finishSaleAfterLastLot below already sees the win
        // and shows the won screen.
        lotWonInSale = true;
        if (presenter.liveLotHasStatusSubjectTo() && presenter.isHighestBidder()) {
            onLotSubjectTo(rtState);
        } else {
            currentLot.setStatus("sold");
            currentLot.setWinning_bid_id(rtState.getHighBid().getId());
            presenter.wonTheLot(rtState);
            getUserController().refreshUserDetails();
        }
        finishSaleAfterLastLot();
    }

    /** After the sale's last lot closes: the won screen if the user's paddle took a lot, else lost. */
    private void finishSaleAfterLastLot() {
        // Uses the lot's position against the sale's lot count: with 50 lots the end screen starts
        // once the lot at position 49 closes, passes or is won.
        if (lotPosition + 1 == auctionSummary.getLotCount()) {
            Intent finished = new Intent(this, AuctionRoomFinishedActivity.class);
            finished.putExtra(AuctionRoomFinishedActivity.USER_STATE_KEY,
                    lotWonInSale ? AuctionWonFragment.SCREEN_NAME : AuctionLostFragment.SCREEN_NAME);
            startActivity(finished);
        }
    }

    @Override public void onLotSubjectTo(RTState rtState) {
        // Marks the lot subject_to, stores the winning bid id, and refreshes the user's details as
        // a sold lot does.
        currentLot.setStatus("subject_to");
        presenter.setLotStatus(currentLot.getStatus());
        currentLot.setWinning_bid_id(rtState.getHighBid().getId());
        presenter.subjectToTheLot(rtState);
        getUserController().refreshUserDetails();
    }

    @Override
    public void onLotMessage(RTLotMessage lotMsg) {
        LogUtil.LOGI(LOG_TAG, "Received lot message");
        // A different lot restores off-increment bidding for the new lot; the same lot sent again
        // keeps the current permission.
        if(currentLot!=null && !Utils.equals(lotMsg.getItem().getId(), currentLot.getId())){
            canBidOffIncrement=true;
        }

        currentLot = lotMsg.getItem();
        presenter.setCurrentLotNumber(
            currentLot.getLotIdentity(),
            currentLot.getAuction().getLotCount());
        presenter.setAuctionLot(lotMsg.getItem());

        // The timeline is reloaded around the new lot, its popups rebound and the lot tabs reset
        // before the state is applied.
        loadLotByIdentity(currentLot.getLotNumber());
        bindPopupViews();
        initLotTabs();

        RTState rtState = lotMsg.getState();

        applyLotState(rtState);
        updateIncrementButton(rtState);
        presenter.dismissSlide();
        presenter.setIncrement(rtState.getIncrement());
        presenter.onConnected();

        boolean isPercentageBidding = auctionSummary.isPercentageBidding();
        RTBid highBid = rtState.getHighBid();
        // A high bid above zero on an active lot is shown as the opening bid or as the highest
        // bid. With no such bid, an active lot shows its starting price as the asking price.
        if (highBid != null && rtState.isActive() && highBid.getAmount(isPercentageBidding).compareTo(BigDecimal.ZERO) > 0) {
            if (rtState.isOpeningBid()) {
                presenter.setOpeningBid(highBid.getAmount(isPercentageBidding));
            } else {
                presenter.setHighestBid(highBid.getAmount(isPercentageBidding));
                presenter.onNewBid(highBid);
            }
        } else if (currentLot.isActive()){
            presenter.setAskingPricePopupMessage(rtState.getStartingPrice(auctionSummary.isPercentageBidding()));
        }

        // The header and footer popups are hidden, since the timeline is about to move to the new
        // lot.
        if (smartRecyclerView != null) {
            smartRecyclerView.showHeader(false);
            smartRecyclerView.showFooter(false);
        }
    }

    @Override
    public void onHighestBidder(RTState rtState) {
        boolean percentageBidding = auctionSummary.isPercentageBidding();
        // The popup and the highest bid come from the state's high bid, which this message is
        // expected to carry.
        presenter.showCurrentBidPopup(rtState.getHighBid());
        presenter.setHighestBid(rtState.getHighBid().getAmount(percentageBidding));
        markHighestBidder();
    }

    @Override
    public void onPendingBids(RTPendingBid errResp) {
        // Pending bids imply manual bidding. A user who already holds the high bid is marked and
        // locked out of bidding.
        manualBiddingAllowed = true;
        if (presenter.isHighestBidder()) {
            markHighestBidder();
            presenter.disableBidding();
        }
        // A non-null pending bid sets absenteeOutbid, so the next applyLotState keeps bidding
        // disabled and shows the sent label again.
        if (errResp != null)  {
            presenter.showInfoLabel(true, getString(
                    R.string.live_sales_your_bid_hasbeen_sent));
            absenteeOutbid = true;
            presenter.disableBidding();
        }
    }

    @Override
    public void onCurrenAbsenteeBid(RTCurrentAbsenteeBid errResp) {
        // An absentee bid message without a bid keeps the one stored earlier.
        manualBiddingAllowed = true;
        if (errResp.getAbsenteeBid() != null)  {
            absenteeBid = errResp.getAbsenteeBid();
        }
    }

    @Override
    public void onOffIncrementBidding(RTOffIncrementBidding errResp) {
        // The permission is stored as well, because updateIncrementButton reads it when the next
        // lot state arrives.
        presenter.setOffIncrementButtonEnabled(errResp.canBid());
        canBidOffIncrement = errResp.canBid();
        // When off-increment bidding is allowed, the presenter goes back to full increment.
        // When it is refused, the increment button is shown as unavailable.
        if (errResp.canBid()) {
            presenter.setFullIncrement();
        } else {
            presenter.incrementUnavailable();
        }
    }

    //////////////////////
    // Error Handling   //
    //////////////////////

    @Override
    public void onJoinRoomError(Exception error) {
        presenter.showWarning(error.getMessage());
    }

    @Override
    public void onConnectionError(Exception error) {
        LogUtil.LOGI(LOG_TAG, "ConnectionError");
        presenter.onConnectionError();
        // Three 200 ms pulses with 200 ms gaps, not repeated.
        vibrator.vibrate(new long[]{0, 200, 200, 200, 200, 200}, -1);
    }

    @Override
    public void onBidError(Exception error) {

        LogUtil.LOGI(LOG_TAG, "Received bid error");

        // Bidding is re-enabled at the end unless the error type below turns that off.
        boolean reEnableBidding = true;
        // A refused bid is not in flight: the submit runnable must not count it as the highest.
        bidInFlight = false;

        // The checks run in order, so an error matching an earlier type never reaches a later
        // branch.
        if (error instanceof LowBidRTException) {
            // The refusal is shown below, after the re-enable that clears the label.
        } else if (error instanceof BidAgainstSelfRTException) {
            //--do nothing do not enable bidding

            reEnableBidding = false;
        } else if (error instanceof RTServerException) {
            // This branch shows its message but leaves the re-enable to the common step below.
            presenter.showError(getString(R.string.bidding_room_error_unable_process_bid));
        } else if (error instanceof ServerException) {
            //server exception

            presenter.reEnableBidding();

            // A spending-limit error gets its own alert text; other server errors show the
            // server's message.
            if (error instanceof  MaxSpendableException) {
                CroutonWrapper.showAlert(this, getString(R.string.max_spendable_limit));
            } else {

                CroutonWrapper.showAlert(this, error.getMessage());
            }
        } else {
            presenter.showMessage(getString(R.string.bidding_room_bid_error));
        }

        // The stored asking prices are sent back to the presenter, so the bid controls show the
        // last known prices again.
        updateAskingPrices(bidAmount, bidPercentage);

        if (reEnableBidding) {
            presenter.reEnableBidding();
        }
        if (error instanceof LowBidRTException) {
            // This label comes after reEnableBidding, which would otherwise clear it straight
            // away.
            presenter.showInfoLabel(getString(R.string.bidding_room_outbid), 2000);
        }

        // Every bid error ends with a short 200 ms buzz.
        this.vibrator.vibrate(200);
    }

    //////////////////////////////////////
    // Slide Action Listener            //
    //////////////////////////////////////

    @Override
    public void onSlideStopped() {
        //do nothing
    }

    @Override
    public void onSlideStarted() {
        presenter.showMessage(getString(R.string.live_sales_agreeprice_info));
    }

    @Override
    public void onSlideConfirmed() {

        // Only one of the two stored prices is sent, matching the auction's bidding mode. The
        // presenter shows it as the highest bid before any server response.
        BigDecimal amountToSend = auctionSummary.isPercentageBidding()?bidPercentage:bidAmount;
        presenter.setHighestBid(amountToSend);

        BaseApplication application = BaseApplication.get(this);
        application.getLiveSalesEventBus().post(
                new LiveSales.BidEvent(currentLot.getId(), amountToSend)
        );

        // The flag stays set until onBidSent or onBidError clears it.
        bidInFlight = true;

        // The submit runnable fires 500 ms later unless the user's own bid echo or onStop has
        // cleared the handler first.
        handler.postDelayed(new LiveSalesSubmitBidRunnable(this), 500L);

        AnalyticsUtils.getInstance()
            .trackEvent("UI", "LiveRoom", "PlaceBid", null);

    }

    @Override
    public void onItemThumbnailClick(LotImageRecord[] imageRecords, ImageView thumbView,
            int imagePosition) {
        // The array is copied into an ArrayList so it can travel as an intent extra.
        ArrayList<LotImageRecord> lotImageList = new ArrayList<>(imageRecords.length);
        for (LotImageRecord tmpRecord : imageRecords) {
            lotImageList.add(tmpRecord);
        }

        Intent imageReviewIntent = new Intent(this, ImageReviewActivity.class);
        imageReviewIntent.putExtra(ImageReviewActivity.EXTRA_IMAGE_RECORDS, lotImageList);
        imageReviewIntent.putExtra(ImageReviewActivity.EXTRA_IMAGE_POSITION, imagePosition);

        int[] screenLocation = new int[2];
        thumbView.getLocationOnScreen(screenLocation);

        //pass the image thumbnail size and location
        int leftPos = screenLocation[0];
        int viewWidth = thumbView.getWidth();

        Drawable drawable = thumbView.getDrawable();
        // Without a drawable there is no aspect ratio to measure, so the review screen is not
        // opened.
        if (drawable == null) {
            return;
        }

        // The height the image would have at the thumbnail's width: a 300 px wide view showing a
        // 600x800 image gives 400. With a view 300 px high the overlap is 100, so the top is
        // placed 100 px above the view.
        float adjustedHeight = (float) thumbView.getWidth() / (float)
                drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight();

        int viewHeight = (int) adjustedHeight;
        int imageOverlap = viewHeight - thumbView.getHeight();
        int topPos = screenLocation[1] - imageOverlap;

        imageReviewIntent.putExtra("com.fentazo.auctions.leftPos", leftPos);
        imageReviewIntent.putExtra("com.fentazo.auctions.topPos", topPos);
        imageReviewIntent.putExtra("com.fentazo.auctions.width", viewWidth);
        imageReviewIntent.putExtra("com.fentazo.auctions.height", viewHeight);
        startActivity(imageReviewIntent);
        // Disables the default window transition, so the review screen starts from the passed
        // bounds.
        overridePendingTransition(0, 0);
    }

    private void setLotsVisible(boolean lotsVisible) {
        // Rebuilding the menu reruns onCreateOptionsMenu, which applies the new lotsVisible to the
        // lots item.
        this.lotsVisible = lotsVisible;
        invalidateOptionsMenu();
        // The premium layout shows the lot number in the title once a lot identity has been
        // stored; without one the title stays as it was.
        if (!TenantBuildRules.getInstance().hasPremiumLayout()) {
            setTitle(getString(R.string.live_auction));
        } else {
            if (!TextUtils.isEmpty(currentLotIdentity) && 
                    TenantBuildRules.getInstance().hasPremiumLayout()) {
                setTitle(getString(R.string.bid_lots_number, currentLotIdentity));
            }
        }
    }

    private void loadLotByIdentity(String identity) {
        // Queries the page of 20 that contains the given lot, with the tenant's fieldsets when any
        // are configured. The URL is saved so the response can be matched in onEventMainThread.
        AuctionsApiUrlParamBuilder paramBuilder = new AuctionsApiUrlParamBuilder(
                auctionSummary.getLotUrl());
        paramBuilder.goToLot(identity);
        paramBuilder.setPageSize(20);
        Fieldset[] fieldSetSet = TenantBuildRules.getInstance().getLotQueryFieldsets();
        if(fieldSetSet != null) {
            paramBuilder.setFieldset(Arrays.asList(fieldSetSet));
        }
        lotQueryUrl = paramBuilder.build();
        BaseApplication.getAppInstance().getLotController().queryLots(lotQueryUrl, true);
    }

    final void loadLotPage(final int page, final int pageSize) {
        AuctionsApiUrlParamBuilder paramBuilder = new AuctionsApiUrlParamBuilder(
                auctionSummary.getLotUrl());
        // The offset is page times pageSize: page 3 with size 20 starts at lot 60. The page size
        // sent is 20.
        paramBuilder.setOffset(page * pageSize);
        paramBuilder.setPageSize(20);
        Fieldset[] fieldSetSet = TenantBuildRules.getInstance().getLotQueryFieldsets();
        if(fieldSetSet != null) {
            paramBuilder.setFieldset(Arrays.asList(fieldSetSet));
        }
        lotQueryUrl = paramBuilder.build();
        BaseApplication.getAppInstance().getLotController().queryLots(lotQueryUrl, true);
    }

    private boolean isHalfIncrementActive() {
        // Half increment counts only when the presenter is in HALF and the tenant enables half
        // increments.
        return presenter.getIncrementState() == LiveSalesBasePresenter.IncrementState.HALF
                && TenantBuildRules.getInstance().isHalfIncrementEnabled();
    }

    /////////////////////////////////////
    // Presenter Communication Methods //
    /////////////////////////////////////

    private void applyLotState(RTState rtState) {
        // The state is stored first so the half-increment button can recompute prices from it
        // later.
        currentState = rtState;
        boolean isPercentageBidding = auctionSummary.isPercentageBidding();

        // A passed lot ends any absentee outbid.
        if (rtState.isPassed()) {
            absenteeOutbid = false;
        }

        boolean halfIncrement = isHalfIncrementActive();
        // Both asking prices are updated for every state, whatever branch follows.
        BigDecimal amountSOA = pickBidPrice(halfIncrement, false, rtState);
        BigDecimal percentageSOA = pickBidPrice(halfIncrement, true, rtState);
        updateAskingPrices(amountSOA, percentageSOA);

        // The increment button is updated from the state only when the tenant enables half
        // increments.
        if (TenantBuildRules.getInstance().isHalfIncrementEnabled()) {
            updateIncrementButton(rtState);
        }

        // With no bid yet, the asking-price popup shows when the chosen price equals the starting
        // price.
        if (rtState.getHighBid().bid.compareTo(BigDecimal.ZERO) == 0) {
            if (pickBidPrice(halfIncrement,
                isPercentageBidding, rtState).equals(rtState.getStartingPrice(isPercentageBidding))) {
                presenter.setAskingPricePopupMessage(isPercentageBidding ? percentageSOA : amountSOA);
            }
        }

        // The branches are tested in order. An active lot with no outbid pending re-enables
        // bidding and checks whether the user holds the high bid.
        if (rtState.isActive() && !outbidPending && !absenteeOutbid) {
            presenter.setLotStatus("active");
            presenter.reEnableBidding();

            checkHighBidder(rtState);
        } else if (outbidPending && !absenteeOutbid) {
            // After an outbid, a user who was the highest bidder gets bidding back after the
            // presenter's delay with an outbid message; others get it back at once. The flag is
            // consumed here.
            if (presenter.isHighestBidder()) {
                presenter.reEnableBiddingWithDelay(getString(R.string.bidding_room_outbid));
            } else {
                presenter.reEnableBidding();
            }
            outbidPending = false;
            checkHighBidder(rtState);
        } else if (absenteeOutbid && manualBiddingAllowed) {
            // An absentee bid still ahead keeps manual bidding off and shows the sent label.
            presenter.disableBidding();
            presenter.showInfoLabel(true, getString(
                    R.string.live_sales_your_bid_hasbeen_sent));
            checkHighBidder(rtState);
        } else if (rtState.isClosed()) {
            // A closed lot is dispatched by its status: won, subject to the highest bidder,
            // passed, or otherwise closed.
            refreshTimeline();
            if (currentLot.isWon()) {
                onLotWon(rtState);
            } else if (currentLot.isSubjectToHighestBidder()){
                onLotSubjectTo(rtState);
            } else if (currentLot.isPassed()) {
                onLotPassed();
            } else {
                onLotClosed(rtState);
            }
        } else {
            // Any other state, such as a lot not yet open, zeroes the prices and drops the
            // absentee bid.
            resetBidAmounts();
            absenteeBid = null;
            presenter.onLotNotOpened();
        }
    }

    private void refreshTimeline() {
        // The adapter takes absolute positions, so the lot's absolute index is used as is.
        // The unset value -1 is kept from reaching the adapter by the lotPosition check below.
        final int lotIndex = lotPosition;
        if (lotList != null && lotPosition != -1) {
            smartRecyclerView.adapter.setLot(lotIndex, currentLot);
        }
    }

    private void checkHighBidder(RTState rtState) {

        // A spectator without customer details can never be the highest bidder.
        if (customerDetails == null) {
            return;
        }

        final RTBid highBid = rtState.getHighBid();
        if (highBid != null) {
            if (highBid.isActive()
                    && highBid.getUserId().equals(customerDetails.getId())) {
                markHighestBidder();
            }
            return;
        }
    }

    final void markHighestBidder() {

        // The presenter is told the user now leads and bidding is disabled, so the user cannot bid
        // against themselves.
        presenter.onUserBecomingHighestBidder();
        presenter.setIsHighestBidder(true);
        presenter.disableBidding();
    }

    private void updateAskingPrices(BigDecimal amounSOA, BigDecimal percentageSOA) {
        // These stored values are what onSlideConfirmed sends and what onBidError restores.
        bidAmount = amounSOA;
        bidPercentage = percentageSOA;
        presenter.onUserAskingPriceUpdate(amounSOA, percentageSOA);
    }

    private void resetBidAmounts() {
        bidAmount = BigDecimal.ZERO;
        bidPercentage = BigDecimal.ZERO;
    }

    private void cancelPendingCallbacks() {
        // Passing null removes every callback and message posted on this handler, including the
        // delayed bid submit.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void refreshRegistrationState() {
        // With no join response there is nothing to check, and the presenter is left unchanged.
        if (joinRoomResponse == null) {
            return;
        }

        // A missing user detail means the user is not logged in.
        CustomerDetailRecord userDetail = joinRoomResponse.getUserDetails();

        RegistrationEntry registration = userDetail == null ? null :
                userDetail.getAuctionRegistration();

        // When the details carry no registration, the one stored for this auction is used.
        if (registration == null) {
            //look up the stored registration for this auction
            registration = getUserController().findRegistration(auctionSummary.getId());
        }

        //check if logged in
        presenter.setUserLoggedIn(userDetail != null);

        // Spectator info shows for logged-out users, unregistered users and unapproved
        // registrations. An approved registration reaches none of these branches.
        if (userDetail == null) {
            presenter.showSpectatorModeInfo();
        } else if (registration == null) {
            presenter.showSpectatorModeInfo();
        } else if (registration.getApprovedAt() == null) {
            // A pending or declined registration adds its own notice; other pending states show
            // only the spectator info.
            presenter.showSpectatorModeInfo();
            switch (registration
                    .getPendingRegistrationState()) {
                case PENDING:
                    presenter.showRegistrationPending();
                    break;
                case DECLINED:
                    presenter.showRegistrationDeclined();
                    break;
            }
        }
    }

    private void updateIncrementButton(RTState rtState) {
        // The increment is unavailable when the tenant disables half increments, the state lists
        // no allowed off-increment bids, or off-increment bidding was refused; otherwise it resets
        // to full.
        boolean offIncrementUnavailable =
            !TenantBuildRules.getInstance().isHalfIncrementEnabled() ||
                rtState.getAllowedOffIncrementBids().length <= 0 || !canBidOffIncrement;

        if (offIncrementUnavailable) {
            presenter.incrementUnavailable();
        } else {
            presenter.setFullIncrement();
        }
    }

    /////////////////////////////////
    // Lot Query Fragment Callbacks //
    /////////////////////////////////

    @Override public void onLotItemClick(int position, AuctionLotSummaryEntry lot) {
        // The identity is compared with the lot on the block and also stored for the premium title
        // in setLotsVisible.
        String selectedLotIdentity = lot.getLotIdentity();
        // Picking the live lot returns to the bidding view; any other lot opens its details.
        currentLotIdentity = currentLot.getLotIdentity();
        if (selectedLotIdentity.equals(currentLotIdentity)) {
            setLotsVisible(true);
            presenter.showCurrentLot();
        } else {
            presenter.showLotDetails(lot);
        }

        if (TenantBuildRules.getInstance().hasPremiumLayout()) {
            setTitle(getString(R.string.bid_lots_number, selectedLotIdentity));
        }
    }

    @Override
    public final void onLotSummaryUpdated(AuctionLotSummaryEntry lotItem, boolean itemIsWatched) {
        if (lotItem != null) {
            // The watched flag is set on the entry even when the adapter does not hold it.
            lotItem.setItemIsWatched(itemIsWatched);

            // modify that adapter
            int position = smartRecyclerView.adapter.indexOf(lotItem);
            // Only a lot found in the adapter is updated: through the presenter while the all-lots
            // list is showing, and directly in the timeline adapter otherwise.
            if (position != -1 && lotItem != null) {
                if (presenter.isAllLotsVisible()) {
                    presenter.updateLastSelectedItem(position, lotItem);
                } else {
                    smartRecyclerView.adapter.setLot(position, lotItem);
                }
            }
        }
    }

    @Override public final void onEmptyViewClick() {
        presenter.onAllLotsButtonClicked();
    }

    @Override public LotItemReviewFragment getLotItemReviewFragment() {
        return presenter.getLotItemReviewFragment();
    }

    @Override
    public final void onLotSelected(AuctionLotSummaryEntry item) {
        // Timeline selections are matched by lot number, while list clicks are matched by lot
        // identity.
        if (item.getLotNumber().equals(currentLot.getLotNumber())) {
            setLotsVisible(true);
            presenter.showCurrentLot();
        } else {
            presenter.showLotDetails(item);
        }
    }

    @Override public void onDescriptionClick(
        View itemDetailWrapper, AuctionLotDetailEntry lotDetails) {
        if(lotDetails != null) {
            // The wrapper's vertical position on screen is passed so the description dialog can be
            // placed relative to it.
            int[] screenLocation = new int[2];
            itemDetailWrapper.getLocationOnScreen(screenLocation);

            LotDescriptionFragment.newInstance(lotDetails, screenLocation[1])
                .show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onWatchArtistError(Exception error) {
    }

    @Override
    public void onWatchLotError(Exception error) {
    }
}
