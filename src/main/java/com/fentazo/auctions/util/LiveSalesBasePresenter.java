/*
 * Drives the widgets of the live-sale bidding screen for the activity it is built with. init looks
 * up the slider, info label, reconnect container, message popup, pagers, tab strip and bottom bar
 * once, and real-time events (connection, new bids, asking price, lot paused, closed, passed or
 * won) are then turned into text and visibility changes on those views. The flags mIsSpectatorMode
 * and mIsRegistrationPendingOrDeclined, together with mIsHighestBidder and the lot's sold and open
 * state, decide whether the slider is enabled or replaced by the info label. mIsItemReviewVisible
 * and mIsAllLotsVisible track which overlay is showing, and onBackPressed, showCurrentLot and the
 * bottom bar unwind them in a fixed order. Subclasses supply tabs, menu visibility and mode, and
 * instantiate picks a branded subclass by reflection, falling back to the default one.
 */
package com.fentazo.auctions.util;

import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.LotVideoReviewFragment;
import com.fentazo.auctions.adapter.LiveSalesLotsAdapter;
import com.fentazo.auctions.adapter.LotDetailPagerAdapter;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.svc.node.VideoMetaData;
import com.fentazo.auctions.ui.LiveSalesActivity;
import com.fentazo.auctions.ui.widget.AuctionLotInfoFooterView;
import com.fentazo.auctions.ui.widget.AuctionMessagePopupView;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayout;
import com.fentazo.auctions.ui.widget.SlideActionView;
import com.fentazo.auctions.ui.widget.SlidingTabLayout;
import com.fentazo.auctions.ui.widget.bottombar.CustomBottomNavigationBar;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base presenter for {@link com.fentazo.auctions.ui.LiveSalesActivity}
 */
public abstract class LiveSalesBasePresenter  implements CustomBottomNavigationBar.ItemClickListener {
    /**
     * Tag under which showLotDetails adds the review fragment and under which removeLotDetails
     * looks it up again, so both must keep using this same constant.
     */
    protected static final String TAG_LOT_DETAILS = "lotDetailsTag";
    protected SlideActionView mSlideToBidView;
    protected View mContainerReconnect;
    protected TextView mLblInfo;
    protected TextView mLblIncrement;
    protected Button mHalfIncrementButton;
    protected ProgressBar mProgressReconnecting;
    protected Button mBtnReconnect;
    protected View mProgressContainer;
    protected AuctionMessagePopupView messagePopupView;
    protected LotDetailPagerAdapter mAdapter;
    protected LiveSalesLotsAdapter mLotsAdapter;
    /**
     * True while the lots pager replaces the current-lot view. The lot buttons set it and
     * onBackPressed and showCurrentLot clear it, each calling setupTabs right after so the
     * subclass can rebuild the tabs for the new state.
     */
    protected boolean mIsAllLotsVisible = false;
    protected ViewPager mLotsViewPager;
    protected FixedSlidingTabLayout mSlidingTabLayout;
    /**
     * True from showLotDetails until removeLotDetails; onBackPressed, onAllLotsButtonClicked and
     * showCurrentLot check it to close the review before anything else.
     */
    protected boolean mIsItemReviewVisible = false;
    /**
     * Written directly or through setIsHighestBidder and cleared by reEnableBidding; while true,
     * onUserAskingPriceUpdate leaves the slider disabled.
     */
    public boolean mIsHighestBidder;
    protected ViewPager mViewPager;
    protected AuctionLotDetailEntry mAuctionLot;
    /**
     * Last amount received from onNewBid, setHighestBid, setOpeningBid or
     * setAskingPricePopupMessage, in percent or currency depending on the auction;
     * updateAuctionInfo and setAuctionLot hand it to the footer view.
     */
    protected BigDecimal mCurrentBid;
    protected AuctionSummaryEntry mAuction;
    /**
     * Stays null until setCurrentLotNumber is called, and while it is null showCurrentBidPopup
     * writes nothing to the popup.
     */
    protected String mCurrentLotNumber = null;
    /**
     * Set by showRegistrationPending or showRegistrationDeclined and not cleared anywhere in this
     * class; once set it blocks re-enabling in isBiddingDisabled and suppresses slider updates in
     * the connection and asking-price handlers.
     */
    protected boolean mIsRegistrationPendingOrDeclined = false;
    protected int mLotsCount;
    /**
     * Handed to LiveSalesLotsAdapter.createAdapterInstance only when the lots adapter is first
     * created; subclasses change it through setMode.
     */
    protected int mMode = 10;
    protected boolean mIsLotListModeMenuEnabled = false;
    /**
     * Read again each time the tab colorizer is asked for an indicator color, so assigning another
     * color resource here changes the indicator from then on.
     */
    protected int mTabIndicatorColorId = R.color.toolbar_bidding_room_sliding_tab_selection_color;
    protected ScrollView mItemReviewContainer;
    protected FrameLayout mItemReviewPremiumContainer;
    protected View messagePopupViewContainer;
    /**
     * Set by showSpectatorModeInfo and cleared only by checkSpectatorMode when the user has a
     * registration. While set, showInfoLabel(true, ...) routes text to the message popup and the
     * lot paused, closed, passed and not-opened handlers return immediately.
     */
    protected boolean mIsSpectatorMode;
    protected AuctionLotInfoFooterView mAuctionInfoFooterView;
    protected Button loginToBidButton;
    protected Button mRegisterToBidButton;
    /**
     * Read only by showSpectatorModeInfo to choose between the login and register buttons, so
     * setUserLoggedIn has to be called before it for the right button to appear.
     */
    private boolean userLoggedIn = false;
    /**
     * Holds the pending re-enable scheduled by reEnableBiddingWithDelay; disableBidding cancels it
     * and sets it back to null.
     */
    private Timer reEnableTimer;
    /**
     * Timer of the most recent timed showInfoLabel call; a new timed call cancels it first, so an
     * older timeout cannot hide a newer message.
     */
    private Timer infoLabelTimer;
    protected LinearLayout mContainerSlider;
    /**
     * Starts at FULL, and init calls setFullIncrement as well so the button label matches this
     * state.
     */
    private IncrementState mIncrementState = IncrementState.FULL;
    /**
     * Page index written by both the lots pager listener and the tab strip listener, so it holds
     * whichever of the two fired last.
     */
    protected int mSelectedPosition;
    /**
     * Bottom bar item id of the previous click; the values 2 and 3 mean the lots view was opened,
     * which makes items 0 and 1 back out first.
     */
    protected int mLastSelectedPosition = 0;
    protected CustomBottomNavigationBar mCustomBottomNavigationBar;
    /**
     * Last bottom bar item id other than 3; it is only written in this class.
     */
    protected int mBackButtonPosition = 0;

    /**
     * HALF and FULL are switched by setHalfIncrement and setFullIncrement, and HALF changes the
     * slider's second line in onUserAskingPriceUpdate. UNAVAILABLE, set by incrementUnavailable,
     * dims the button and makes it unclickable.
     */
    public enum IncrementState {
        HALF,
        FULL,
        UNAVAILABLE
    }



    protected LotItemReviewFragment mLotItemReviewFragment;
    protected LiveSalesActivity liveSalesActivity;

    /**
     * init runs inside this constructor, so a subclass's own field initializers have not run yet
     * when init, initViewPagers and the abstract setupTabs execute. A null auction makes init
     * return at once, leaving every view field null.
     */
    public LiveSalesBasePresenter(LiveSalesActivity liveSalesActivity, AuctionSummaryEntry mAuction){
        this.mAuction = mAuction;
        this.liveSalesActivity = liveSalesActivity;
        init();
    }

    /**
     * Looks up the branded subclass by class name and calls its (LiveSalesActivity,
     * AuctionSummaryEntry) constructor through reflection. If the class is absent, lacks that
     * constructor, or its constructor throws, control falls through to the default implementation;
     * any other Throwable, including a ClassCastException from the cast, returns the default too.
     * Example: in a build without the branded class, Class.forName throws ClassNotFoundException
     * and LiveSalesPresenterDefaultImpl is returned.
     */
    public static LiveSalesBasePresenter instantiate(LiveSalesActivity activity, AuctionSummaryEntry mAuction){
        LiveSalesBasePresenter presenter;

        try {
            Class<?> brandedImpl = Class.forName("com.fentazo.auctions.branding.LiveSalesPresenterBrandImpl");
            Class<?>[] constructorParamTypes = new Class<?>[]{LiveSalesActivity.class, AuctionSummaryEntry.class};
            Object[] constructorParams = new Object[]{activity, mAuction};
            Constructor<?> brandedImplConstr = brandedImpl.getConstructor(constructorParamTypes);
            presenter = (LiveSalesBasePresenter) brandedImplConstr.newInstance(constructorParams);
            if (presenter != null) {
                return presenter;
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // fall back to the default implementation
        } catch (NoSuchMethodException e) {
            // The stack trace is printed, but execution still continues to the default presenter
            // returned at the end.
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // any other error falls back to the default presenter too
            return new LiveSalesPresenterDefaultImpl(activity, mAuction);
        }

        return new LiveSalesPresenterDefaultImpl(activity, mAuction);
    }

    /**
     * All view fields are bound before setFullIncrement, initViewPagers and setupTabs run, because
     * each of these uses them. Later methods assume init has completed with a non-null auction;
     * with a null auction nothing is bound.
     */
    public void init() {
        if (mAuction == null) {
            return;
        }

        mSlideToBidView = (SlideActionView) liveSalesActivity.findViewById(R.id.slideActionView);
        // The activity is the click or slide listener for the slider and for the reconnect, view,
        // register, login and half-increment controls; this presenter only changes how those
        // controls look.
        mSlideToBidView.setListener(liveSalesActivity);
        mSlideToBidView.setColorTheme(R.color.grey_3e);
        mContainerReconnect = liveSalesActivity.findViewById(R.id.containerReconnect);
        mLblInfo = (TextView) liveSalesActivity.findViewById(R.id.lblInfo);
        mProgressReconnecting = (ProgressBar) liveSalesActivity.findViewById(R.id.progressBarReconnecting);
        mBtnReconnect = (Button) liveSalesActivity.findViewById(R.id.btnReconnect);
        mBtnReconnect.setOnClickListener(liveSalesActivity);
        mProgressContainer = liveSalesActivity.findViewById(R.id.containerProgress);
        messagePopupView = (AuctionMessagePopupView) liveSalesActivity.findViewById(R.id.messagePopupView);
        mSlidingTabLayout = (FixedSlidingTabLayout) liveSalesActivity.findViewById(R.id.slidingTabs);
        mItemReviewContainer = (ScrollView) liveSalesActivity.findViewById(R.id.scrollItemReview);
        mItemReviewPremiumContainer = (FrameLayout) liveSalesActivity.findViewById(R.id.containerLiveSaleItemReviewPremium);
        mContainerSlider = (LinearLayout) liveSalesActivity.findViewById(R.id.containerSlider);
        mAuctionInfoFooterView = (AuctionLotInfoFooterView) liveSalesActivity.findViewById(R.id.auctionInfoFooterView);
        final TextView lblView = (TextView) liveSalesActivity.findViewById(R.id.lblView);
        lblView.setOnClickListener(liveSalesActivity);
        mRegisterToBidButton = (Button) liveSalesActivity.findViewById(R.id.btnRegisterToBid);
        mRegisterToBidButton.setOnClickListener(liveSalesActivity);
        mHalfIncrementButton = (Button) liveSalesActivity.findViewById(R.id.btnHalfIncrement);
        loginToBidButton = (Button) liveSalesActivity.findViewById(R.id.btnLoginToBid);
        loginToBidButton.setOnClickListener(liveSalesActivity);
        mHalfIncrementButton = (Button) liveSalesActivity.findViewById(R.id.btnHalfIncrement);
        mHalfIncrementButton.setOnClickListener(liveSalesActivity);

        // The half-increment button is hidden when the tenant rule turns it off or the auction
        // bids in percent; mIncrementState is still reset to FULL just below.
        if (!TenantBuildRules.getInstance().isHalfIncrementEnabled() || mAuction.isPercentageBidding()) {
            mHalfIncrementButton.setVisibility(View.GONE);
        }

        setFullIncrement();

        mCustomBottomNavigationBar = (CustomBottomNavigationBar) liveSalesActivity.findViewById(R.id.liveBottomNavigationBar);
        // The bottom bar may be missing from the layout, so every access to it in this class
        // checks for null.
        if (mCustomBottomNavigationBar != null) {
            mCustomBottomNavigationBar.setItemClickListener(this);
        }

        // The adapters, pagers and tab strip listeners exist before the abstract setupTabs is
        // called.
        initViewPagers();

        setupTabs();

    }

    /**
     * Unwinds one layer and returns true when it consumed the press. With a review over the lots
     * list it only closes the review and keeps the slider hidden; with a review over the current
     * lot it also shows the slider and bottom bar; with only the lots list open it leaves it and
     * rebuilds the tabs. With nothing open it shows the slider and bar and returns false so the
     * activity handles back. Example: open all lots, then a lot review; the first back closes the
     * review, the second leaves the lots, the third returns false.
     */
    public boolean onBackPressed() {
        if (mIsItemReviewVisible && mIsAllLotsVisible) {
            removeLotDetails();
            setContainerSliderVisibility(false);
            return true;
        } else if (mIsItemReviewVisible && !mIsAllLotsVisible ) {
            removeLotDetails();
            setContainerSliderVisibility(true);
            setBottomNavigationBarVisible(true);
            return true;
        } else if (mIsAllLotsVisible) {
            mIsAllLotsVisible = false;
            setupTabs();
            setContainerSliderVisibility(true);
            setBottomNavigationBarVisible(true);
            return true;
        } else {
            setContainerSliderVisibility(true);
            setBottomNavigationBarVisible(true);
            return false;
        }
    }

    /**
     * Shows the connecting text on a disabled slider and the full progress overlay, which stays up
     * until showProgressContainer(false) is called.
     */
    public void firstInit() {
        mSlideToBidView.setEnabled(false);
        mSlideToBidView.setForegroundText(liveSalesActivity.getString(R.string.bidding_room_connecting));
        mSlideToBidView.invalidate();
        mProgressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Adapters and pagers are created only while their fields are null, so a repeated call reuses
     * them; the page-change listeners, however, are added on every call rather than replaced.
     */
    public void initViewPagers() {
        if (mAdapter == null) {
            // During construction mAuctionLot has not been assigned yet, so the adapter receives
            // null here; setAuctionLot later passes the lot to the detail fragment through
            // updateLotDetailsEntry.
            mAdapter = new LotDetailPagerAdapter(liveSalesActivity.getSupportFragmentManager(), mAuctionLot, mAuction);
        }
        if (mViewPager == null) {
            mViewPager = (ViewPager) liveSalesActivity.findViewById(R.id.viewPager);
        }
        mViewPager.setAdapter(mAdapter);
        // The detail pager's page index is used directly as the bottom bar position, so page 0
        // selects item 0 and page 1 selects item 1.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                liveSalesActivity.supportInvalidateOptionsMenu();

                if (mCustomBottomNavigationBar != null) {
                    mCustomBottomNavigationBar.setSelectedPosition(position);
                }
            }
        });

        if (mLotsAdapter == null) {
            // mMode is read only here on first creation; changing it later does not recreate the
            // adapter inside this method.
            mLotsAdapter = LiveSalesLotsAdapter.createAdapterInstance(liveSalesActivity.getSupportFragmentManager(), mAuction, mMode);
        }
        if (mLotsViewPager == null) {
            mLotsViewPager = (ViewPager) liveSalesActivity.findViewById(R.id.viewPagerLots);
        }
        mLotsViewPager.setAdapter(mLotsAdapter);
        mLotsViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                liveSalesActivity.supportInvalidateOptionsMenu();
                mSelectedPosition = position;
            }
        });
        // ViewPager keeps up to three pages on each side of the current one alive instead of
        // recreating them while swiping.
        mLotsViewPager.setOffscreenPageLimit(3);
        initSlidingTabsLayout();
    }

    public void initSlidingTabsLayout() {
        // Tab changes refresh the menu, record the page in mSelectedPosition, toggle the room info
        // block and send an analytics view for pages 0 and 1.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                liveSalesActivity.supportInvalidateOptionsMenu();
                mSelectedPosition = position;
                updateRoomInfoUI(position);
                trackViews(position);
            }
        });

        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(final int position) {
                return liveSalesActivity.getResources().getColor(mTabIndicatorColorId);
            }

            @Override
            public int getDividerColor(final int position) {
                // 0 is a fully transparent color int, so no divider shows between tabs.
                return 0;
            }
        });

        final int colorSel = liveSalesActivity.getResources().getColor(R.color.toolbar_bidding_room_sliding_tab_text_color);

        mSlidingTabLayout.setTextColor(colorSel);
    }

    /**
     * Updates the room info layout
     * @param currentPosition   current layout pager position
     */
    private void updateRoomInfoUI(final int currentPosition) {
        // The detail fragment may not exist yet, in which case nothing changes. Example: position
        // 1 gives GONE; position 0 gives VISIBLE only while the lots list is not shown.
        final LotVideoReviewFragment fragment = mAdapter.getDetailFragment();
        final int visibility = (currentPosition == 0 && !isAllLotsVisible()) ? View.VISIBLE : View.GONE;
        if (fragment != null) {
            fragment.containerRoomInfo.setVisibility(visibility);
        }
    }

    /**
     * Track analytics for LiveSale screen after tabs swipe
     */
    private void trackViews(int position) {
        // Only positions 0 and 1 send a view event; any other position sends nothing.
        switch (position) {
            case 0:
                AnalyticsUtils.getInstance().trackView("BiddingRoomScreen");
                break;
            case 1:
                AnalyticsUtils.getInstance().trackView("BiddingRoomHistoryScreen");
                break;
        }

    }

    public abstract void setMenuItemVisibility(final Menu menu);

    public void onConnectionSuccess() {
        // Spectators and users whose registration is pending or declined keep their current label;
        // everyone else sees the initializing text and the popup is marked connected.
        if (!mIsSpectatorMode && !mIsRegistrationPendingOrDeclined) {
            showInfoLabel(true, liveSalesActivity.getString(R.string.bidding_room_initializing));
            messagePopupView.setConnected(true);
        }
    }

    /**
     * Hides the slider and the info text and shows the reconnect button inside the reconnect
     * container. The following showInfoLabel(true, null) keeps the label hidden and fades the
     * container in, but in spectator mode that call goes to the message popup instead.
     */
    public void onConnectionError() {
        mSlideToBidView.setEnabled(false);
        mSlideToBidView.setForegroundText(liveSalesActivity.getString(R.string.bidding_room_connection_error));
        mSlideToBidView.setVisibility(View.GONE);
        mLblInfo.setVisibility(View.GONE);
        mProgressReconnecting.setVisibility(View.GONE);
        mBtnReconnect.setVisibility(View.VISIBLE);
        mContainerReconnect.setVisibility(View.VISIBLE);
        showInfoLabel(true, null);
        messagePopupView.setConnected(false);
    }

    public void onUserLoggedIn() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing while isBiddingDisabled holds; otherwise it clears the highest-bidder flag,
     * swaps the info label back for the slider, enables it and resets its slide.
     */
    public void reEnableBidding() {
        if (isBiddingDisabled()) {
            return;
        }

        mIsHighestBidder = false;
        showInfoLabel(false, null);
        mSlideToBidView.setEnabled(true);
        mSlideToBidView.dismissSlide();
    }

    /**
     * Shows the message, cancels any pending re-enable and schedules a new one 3000 ms later on a
     * Timer thread. Because reEnableBidding checks isBiddingDisabled again when the timer fires, a
     * lot sold or a state turned inactive in the meantime keeps bidding off.
     */
    public void reEnableBiddingWithDelay(String message) {
        if(isBiddingDisabled()){
            return;
        }

        showInfoLabel(true, message);
        disableBidding();
        reEnableTimer = new Timer();
        reEnableTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LiveSalesBasePresenter.this.enableBidding();
            }
        }, 3000);

    }

    /**
     * && binds tighter than ||, so the last three terms form one condition: a null activity or
     * null currentState does not count as disabled. mAuctionLot must already be set, because
     * isSold is called on it.
     */
    private boolean isBiddingDisabled(){
        return mIsSpectatorMode || mIsRegistrationPendingOrDeclined || mAuctionLot.isSold() || liveSalesActivity != null && liveSalesActivity.currentState != null && !liveSalesActivity.currentState.isActive();
    }

    /**
     * Only cancels the pending re-enable timer; it does not change the slider's enabled state.
     */
    public void disableBidding() {
        if (reEnableTimer != null) {
            reEnableTimer.cancel();
            reEnableTimer = null;
        }
    }

    private void enableBidding() {
        // The timer callback runs on a background thread, so the view changes in reEnableBidding
        // are posted to the UI thread.
        liveSalesActivity.runOnUiThread(this::reEnableBidding);
    }

    public void setLotStatus(final String message) {
        mAuctionLot.setStatus(message);
    }

    /**
     * The amount is read in percent or currency according to the auction, stored as mCurrentBid,
     * and pushed to the footer and the popup. Bidding users get their slider reset, while
     * spectators and pending or declined users see the current bid in the info label instead.
     */
    public void onNewBid(RTBid bid) {
        final boolean isPercentageBidding = mAuction.isPercentageBidding();
        BigDecimal highestBid = bid.getAmount(isPercentageBidding);

        mCurrentBid = bid.getAmount(isPercentageBidding);

        updateAuctionInfo();

        showCurrentBidPopup(bid);


        if (!mIsSpectatorMode && !mIsRegistrationPendingOrDeclined) {
            mSlideToBidView.dismissSlide();
        } else {
            showInfoLabel(true, String.format(liveSalesActivity.getString(R.string.bidding_room_current_bid), isPercentageBidding ?
                    PercentageUtils.getPercentageString(highestBid) :
                    getCurrencyString(highestBid)));
        }
    }

    /**
     * Shows the reconnect progress and text and hides the reconnect button until onConnected or
     * onConnectionError changes them again.
     */
    public void onReconnect() {
        mProgressReconnecting.setVisibility(View.VISIBLE);
        showInfoLabel(true, liveSalesActivity.getString(R.string.bidding_room_reconnecting));
        mBtnReconnect.setVisibility(View.GONE);
    }

    /**
     * Marks the popup connected and, for spectators, re-applies the watch-only layout, which hides
     * the slider again.
     */
    public void onConnected() {
        mProgressReconnecting.setVisibility(View.GONE);
        messagePopupView.setConnected(true);

        if (mIsSpectatorMode) {
            showSpectatorModeInfo();
        }
    }

    /**
     * Ignored in spectator mode; otherwise it disables the slider and shows the paused text, which
     * may be rewritten by BrandingController.transformToHybridText.
     */
    public void onLotPaused() {
        if (mIsSpectatorMode) {
            return;
        }
        mSlideToBidView.setEnabled(false);
        showInfoLabel(true, BrandingController.transformToHybridText(liveSalesActivity.getString(R.string.bidding_room_paused)));
        mSlideToBidView.dismissSlide();
    }

    /**
     * Shows the sold text with the high bid of the given state. When the live lot's status is
     * subject_to, a newline and the pending-sale string are appended, and setInfoText renders that
     * second line smaller. It then clears the popup and refreshes the lots list.
     */
    public void onLotClosed(RTState state) {
        if (mIsSpectatorMode) {
            return;
        }
        mSlideToBidView.setEnabled(false);
        mSlideToBidView.setActiveForeground(false);

        boolean isPercentageBidding = mAuction.isPercentageBidding();
        BigDecimal highestBid = state.getHighBid().getAmount(isPercentageBidding);

        StringBuilder text = new StringBuilder(String.format(BrandingController.transformToHybridText(liveSalesActivity.getString(R.string.auction_room_history_sold)), isPercentageBidding ?
                PercentageUtils.getPercentageString(highestBid) :
                getCurrencyString(highestBid)));
        if(liveLotHasStatusSubjectTo()){
            text.append("\n");
            text.append(liveSalesActivity.getString(R.string.lot_pending_sale));
        }

        showInfoLabel(true, text.toString());

        mSlideToBidView.invalidate();
        mSlideToBidView.dismissSlide();
        messagePopupView.clearText();
        mLotsAdapter.refreshLots();
    }

    /**
     * When the lot is passed...
     */
    public void onLotPassed() {
        // Ignored in spectator mode; otherwise it disables the slider, shows the passed text,
        // clears the popup and refreshes the lots list so the passed lot's state appears there.
        if (mIsSpectatorMode) {
            return;
        }
        mSlideToBidView.setEnabled(false);
        mSlideToBidView.setActiveForeground(false);
        showInfoLabel(true, BrandingController.transformToHybridText(liveSalesActivity.getString(R.string.bidding_room_lot_passed)));
        mSlideToBidView.invalidate();
        mSlideToBidView.dismissSlide();
        messagePopupView.clearText();
        mLotsAdapter.refreshLots();
    }

    /**
     * When the lot is not opened...
     */
    public void onLotNotOpened() {
        // Ignored in spectator mode; otherwise it empties and clears the popup and shows the
        // preparing-next-lot text on a disabled slider.
        if (mIsSpectatorMode) {
            return;
        }
        mSlideToBidView.setEnabled(false);
        mSlideToBidView.setActiveForeground(false);
        messagePopupView.setText("");
        messagePopupView.clearText();
        showInfoLabel(true, BrandingController.transformToHybridText(liveSalesActivity.getString(R.string.bidding_room_preparing_next_lot)));
        mSlideToBidView.invalidate();
        mSlideToBidView.dismissSlide();
    }

    /**
     * The slider stays disabled but is drawn with its active foreground; mIsHighestBidder is not
     * changed here and is set separately through setIsHighestBidder.
     */
    public void onUserBecomingHighestBidder() {
        mSlideToBidView.setEnabled(false);
        mSlideToBidView.setActiveForeground(true);
        showInfoLabel(true, liveSalesActivity.getString(R.string.bidding_room_highest_bidder));
        mSlideToBidView.invalidate();
    }

    /**
     * Enables the slider only for a registered, non-spectator user who is not the highest bidder
     * while the lot is open for bidding. The background text gets a second line only when the
     * premium value differs from the price string: the half-increment note in HALF state,
     * otherwise the price including premium for currency auctions and no second line for
     * percentage auctions. The foreground text is set in every case.
     */
    public void onUserAskingPriceUpdate(BigDecimal askingPrice, BigDecimal percentage) {
        if (!mIsHighestBidder && !mIsSpectatorMode && !mIsRegistrationPendingOrDeclined && mAuctionLot.isBiddingOpen()) {
            showInfoLabel(false, null);
            mSlideToBidView.dismissSlide();
            mSlideToBidView.setEnabled(true);
        }
        final String askingPriceString = getCurrencyString(askingPrice);

        if(!TextUtils.isEmpty(askingPriceString)) {
            // An equal result means getPremiumBidValueFromPrice returned the price string
            // unchanged, so the slider shows just the slide-to-bid text with no premium line.
            final String askingPriceStr = String.valueOf(askingPrice);
            final String askingPlusPremium = mAuction.getPremiumBidValueFromPrice(askingPriceStr);
            if(askingPriceStr.equals(askingPlusPremium)) {
                String slideStr = String.format(liveSalesActivity.getString(R.string.bidding_room_slide_to_bid), getPriceString(askingPriceString, percentage));
                mSlideToBidView.setBackgroundText(slideStr);
            }
            else {

                if (mIncrementState == IncrementState.HALF) {
                    mSlideToBidView.setBackgroundText(String.format(liveSalesActivity.getString(R.string.bidding_room_slide_to_bid),getPriceString(askingPriceString, percentage)), liveSalesActivity.getString(R.string.bidding_room_half_increment));
                } else {
                    String slideStr = String.format(liveSalesActivity.getString(R.string.bidding_room_slide_to_bid), getPriceString(askingPriceString, percentage));
                    String premium = !mAuction.isPercentageBidding() ? String.format(liveSalesActivity.getString(R.string.bidding_room_slider_incl_bp), getCurrencyString(askingPlusPremium)) : null;
                    mSlideToBidView.setBackgroundText(slideStr, premium);
                }
            }
        }
        mSlideToBidView.setForegroundText(String.format(liveSalesActivity.getString(R.string.live_auction_slide_bid), getPriceString(askingPriceString, percentage)));
        mSlideToBidView.invalidate();
    }

    /**
     * Returns just the price when percentage equals BigDecimal.ZERO, otherwise "<percent>
     * (<price>)". BigDecimal.equals also compares scale, so a percentage of 0.00 is not equal to
     * ZERO and takes the percent form.
     */
    private String getPriceString(String priceString, BigDecimal percentage) {
        if (BigDecimal.ZERO.equals(percentage)) {
            return priceString;
        } else {
            String percent = PercentageUtils.getPercentageString(String.valueOf(percentage));
            return String.format("%s (%s)", percent, priceString);
        }
    }

    /**
     * Closes any open review first; then, only when the lots list is not yet shown, sets the flag,
     * rebuilds the tabs and swaps the slider for the footer. A repeated click while the list is
     * open does nothing.
     */
    public void onAllLotsButtonClicked() {
        if (mIsItemReviewVisible) {
            removeLotDetails();
        }

        if (!mIsAllLotsVisible) {
            mIsAllLotsVisible = true;
            setupTabs();
            setContainerSliderVisibility(false);
        }
    }

    /**
     * Sets the same lots-visible flag and rebuilds the tabs, but unlike onAllLotsButtonClicked it
     * neither closes an open review nor hides the slider container.
     */
    public void onWatchedLotsButtonClicked() {
        if(!mIsAllLotsVisible) {
            mIsAllLotsVisible = true;
            setupTabs();
        }
    }

    /**
     * Stores the bid; only spectators see it immediately, in the info label, and the footer is not
     * refreshed here.
     */
    public void setHighestBid(BigDecimal highestBid) {
        mCurrentBid = highestBid;

        final boolean isPercentageBidding = mAuction.isPercentageBidding();

        if (mIsSpectatorMode) {
            showInfoLabel(true, String.format(liveSalesActivity.getString(R.string.bidding_room_current_bid), isPercentageBidding ?
                    PercentageUtils.getPercentageString(highestBid) :
                    getCurrencyString(highestBid)));
        }
    }

    public void showProgressContainer(boolean show) {
        mProgressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The delay is raised to at least 2000 ms, so 500 becomes 2000 while 5000 stays 5000. The
     * Handler is bound to the calling thread's Looper, so the call must come from a Looper thread
     * such as the UI thread, and the hide runs there. An untimed showInfoLabel(true, ...) made
     * afterwards does not cancel this timer, so the pending timeout can still hide that label.
     */
    public void showInfoLabel(final String message, long delay) {
        final Handler handler = new Handler();
        Runnable timeoutRunnable = () -> showInfoLabel(false, "");

        delay = delay < 2000 ? 2000 : delay;
        if (infoLabelTimer != null) {
            infoLabelTimer.cancel();
        }
        final Timer timer = new Timer();
        infoLabelTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(timeoutRunnable);
                timer.cancel();
            }
        }, delay);
        showInfoLabel(true, message);
    }

    /**
     * Spectators see the amount as the current bid in the info label. Other users get the
     * opening-bid popup with the lot identity and amount, or an empty popup while the lot number
     * is null, and the footer is updated only for them.
     */
    public void setOpeningBid(BigDecimal highestBid) {

        mCurrentBid = highestBid;

        final String opening = BrandingController.transformToHybridText(liveSalesActivity.getString(R.string.auction_room_history_opening_bid));

        String text = mAuction.isPercentageBidding() ? PercentageUtils.getPercentageString(highestBid) :
                getCurrencyString(highestBid);

        if(mIsSpectatorMode) {
            showInfoLabel(true, String.format(liveSalesActivity.getString(R.string.bidding_room_current_bid), text));
        } else {
            if(mAuctionLot.getLotNumber() == null) {
                messagePopupView.setText("");
            } else {
                messagePopupView.setText(String.format(opening, mAuctionLot.getLotIdentity(), text));
            }

            updateAuctionInfo();
        }
    }

    /**
     * The footer is refreshed in every mode, while the asking-price text goes to the info label
     * for spectators and to the popup for everyone else.
     */
    public void setAskingPricePopupMessage(BigDecimal startingBid) {
        mCurrentBid = startingBid;
        updateAuctionInfo();

        final String text = mAuction.isPercentageBidding() ? PercentageUtils.getPercentageString(startingBid) :
                getCurrencyString(startingBid);
        final String msg = String.format(liveSalesActivity.getString(R.string.auction_room_history_asking_price_starts_at), text);

        if (mIsSpectatorMode) {
            showInfoLabel(true, msg);
        } else {
            messagePopupView.setText(msg);
        }
    }

    /**
     * With show set in spectator mode, it reveals the popup layout and shows the message there
     * without touching the slider. Otherwise it switches visibility at once between the label plus
     * reconnect container and the slider, and fades the newly shown view in over 600 ms.
     */
    public void showInfoLabel(boolean show, String message) {
        if (show && mIsSpectatorMode) {
            messagePopupViewContainer = liveSalesActivity.findViewById(R.id.messagePopupViewLayout);
            messagePopupViewContainer.setVisibility(View.VISIBLE);
            showMessage(message);
            return;
        }

        mSlideToBidView.clearAnimation();
        mContainerReconnect.clearAnimation();

        if (show) {

            // A null message hides the label, so the reconnect container shows only its button or
            // progress.
            mLblInfo.setVisibility(message == null ? View.GONE : View.VISIBLE);
            setInfoText(message);
            mSlideToBidView.setVisibility(View.GONE);
            mContainerReconnect.setVisibility(View.VISIBLE);

            mSlideToBidView.animate().setDuration(600).alpha(0f).start();
            mContainerReconnect.setAlpha(0f);
            mContainerReconnect.animate().setDuration(600).alpha(1f).start();
        } else {
            mLblInfo.setVisibility(View.GONE);
            mLblInfo.setText("");
            mSlideToBidView.setVisibility(View.VISIBLE);
            mContainerReconnect.setVisibility(View.GONE);

            mContainerReconnect.animate().setDuration(600).alpha(0f).start();
            mSlideToBidView.setAlpha(0f);
            mSlideToBidView.animate().setDuration(600).alpha(1f).start();
        }
    }

    /**
     * Text after the first newline gets a normal style and 90 percent size. Example:
     * "Sold\nPending" is 12 characters, so both spans cover indexes 4 to 12, the newline and
     * "Pending".
     */
    private void setInfoText(String message) {
        if (message == null) {
            mLblInfo.setText("");
            return;
        }
        Spannable spannableText = new SpannableString(message);
        if (message.contains("\n")) {
            //second line of text: normal style, slightly smaller
            spannableText.setSpan(new StyleSpan(Typeface.NORMAL), message.indexOf("\n"), message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(new RelativeSizeSpan(0.9f), message.indexOf("\n"), message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mLblInfo.setText(spannableText);
    }

    public boolean isHighestBidder() {
        return mIsHighestBidder;
    }

    public void setIsHighestBidder(final boolean isHighestBidder) {
        mIsHighestBidder = isHighestBidder;
    }

    public abstract void setMode(int lotList);

    /**
     * The review fragment goes into the premium or the standard container depending on the tenant
     * rule, is replaced rather than stacked, and is tagged so removeLotDetails can find it.
     * FragmentTransaction.commit is asynchronous, so the fragment is attached on a later pass of
     * the UI thread.
     */
    public void showLotDetails(final AuctionLotSummaryEntry lot) {
        mIsItemReviewVisible = true;

        final boolean hasPremiumLayout = TenantBuildRules.getInstance().hasPremiumLayout();
        mLotItemReviewFragment = LotItemReviewFragment.newInstanceWithUrl(lot.getDetailUrl());
        FragmentTransaction transaction = liveSalesActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(hasPremiumLayout ? R.id.containerLiveSaleItemReviewPremium : R.id.containerLiveSaleItemReview, mLotItemReviewFragment, TAG_LOT_DETAILS);
        transaction.commit();

        if(hasPremiumLayout){
            mItemReviewPremiumContainer.setVisibility(View.VISIBLE);
        } else{
            mItemReviewContainer.setVisibility(View.VISIBLE);
        }
        setContainerSliderVisibility(false);
        setBottomNavigationBarVisible(false);
    }

    public boolean isItemReviewVisible() {
        return mIsItemReviewVisible;
    }

    /**
     * Disables the slider, puts the won message with lot identity and price in the popup and the
     * won text with the price in the label, then refreshes the lots list.
     */
    public void wonTheLot(RTState state) {
        boolean isPercentageBidding = mAuction.isPercentageBidding();
        BigDecimal highestBid = state.getHighBid().getAmount(isPercentageBidding);

        String premium = isPercentageBidding ? PercentageUtils.getPercentageString(highestBid) :
                getCurrencyString(highestBid);

        mSlideToBidView.setEnabled(false);
        mSlideToBidView.setActiveForeground(false);
        messagePopupView.setText(String.format(BrandingController.transformToHybridText(liveSalesActivity.getString(R.string.you_won_the_lot_popup)), mAuctionLot.getLotIdentity(), premium));
        showInfoLabel(true, String.format(BrandingController.transformToHybridText(liveSalesActivity.getString(R.string.you_won_the_lot)), premium));
        mSlideToBidView.invalidate();
        mSlideToBidView.dismissSlide();
        mLotsAdapter.refreshLots();
    }

    /**
     * The label gets two lines, the subject-to text and the pending-sale string, and setInfoText
     * renders the second one smaller.
     */
    public void subjectToTheLot(RTState state) {
        mSlideToBidView.setEnabled(false);
        mSlideToBidView.setActiveForeground(false);

        boolean isPercentageBidding = mAuction.isPercentageBidding();
        BigDecimal highestBid = state.getHighBid().getAmount(isPercentageBidding);

        String premium = isPercentageBidding ? PercentageUtils.getPercentageString(highestBid) :
                getCurrencyString(highestBid);

        messagePopupView.setText(String.format(liveSalesActivity.getString(R.string.you_subject_to_the_lot_popup), premium));
        showInfoLabel(true, BrandingController.transformToHybridText(liveSalesActivity.getString(R.string.you_subject_to_the_lot)) + "\n" + liveSalesActivity.getString(R.string.lot_pending_sale));
        mSlideToBidView.invalidate();
        mSlideToBidView.dismissSlide();
        mLotsAdapter.refreshLots();
    }

    /**
     * Both review containers are hidden whichever one was used. A transaction is committed only
     * when a fragment with the tag is found.
     */
    protected void removeLotDetails() {
        mIsItemReviewVisible = false;

        mItemReviewPremiumContainer.setVisibility(View.GONE);
        mItemReviewContainer.setVisibility(View.GONE);
        FragmentManager fm = liveSalesActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment f = fm.findFragmentByTag(TAG_LOT_DETAILS);
        if (f != null) {
            transaction.remove(f);
            transaction.commit();
        }
    }

    /**
     * Assumes the lots adapter's item 0 is a LotQueryFragment; any other type makes this cast
     * throw ClassCastException.
     */
    public LotQueryFragment getAllLotsQueryFragment() {
        return (LotQueryFragment) mLotsAdapter.getItem(0);
    }

    public abstract void setupTabs();

    /**
     * Stores the flag and asks the activity to rebuild its options menu, which can then read
     * isLotListModeMenuEnabled.
     */
    public void enableLotListModeMenu(boolean isEnabled) {
        mIsLotListModeMenuEnabled = isEnabled;
        liveSalesActivity.invalidateOptionsMenu();
    }

    /**
     * Toggles playback: it starts the given video when none is visible, otherwise stops it, and
     * logs matching analytics events. It needs the detail fragment to exist, whereas
     * isVideoVisible tolerates a missing adapter or fragment.
     */
    public void showVideo(VideoMetaData videoMetaData) {
        final LotVideoReviewFragment fragment = mAdapter.getDetailFragment();
        final boolean startVideo = !fragment.isVideoVisible();
        if (startVideo) {
            fragment.showVideo(videoMetaData, true);
            AnalyticsUtils.getInstance().trackEvent("UI", "LiveRoom", "StartVideo", null);
        } else {
            AnalyticsUtils.getInstance().trackEvent("UI", "LiveRoom", "StopVideo", null);
            fragment.showVideo(null, false);
        }
    }

    public boolean isVideoVisible() {
        final LotVideoReviewFragment fragment = mAdapter == null ? null : mAdapter.getDetailFragment();
        return fragment != null && fragment.isVideoVisible();
    }

    /**
     * Requires the detail fragment to already exist in the adapter.
     */
    public void updateLotDetailsEntry(AuctionLotDetailEntry entry) {
        mAdapter.getDetailFragment().setLot(entry);
    }

    public boolean isLotListModeMenuEnabled() {
        return mIsLotListModeMenuEnabled;
    }

    /**
     * Unlike reEnableBidding, this neither consults isBiddingDisabled nor clears mIsHighestBidder.
     */
    public void showBidCancelled() {
        showInfoLabel(false, null);
        mSlideToBidView.setEnabled(true);
    }

    public void dismissSlide() {
        mSlideToBidView.dismissSlide();
    }

    public void showMessage(String msg) {
        messagePopupView.showMessage(msg);
    }

    public void showNeutral(String msg) {
        messagePopupView.showNeutral(msg);
    }

    public void showError(String msg) {
        messagePopupView.showError(msg);
    }

    public void showWarning(String msg) {
        messagePopupView.showWarning(msg);
    }

    public void showWarning(String msg, long duration) {
        messagePopupView.showWarning(msg, duration);
    }

    /**
     * Call this before setAuctionLot so the footer receives the new lot number.
     */
    public void setCurrentLotNumber(String currentLotNumber, int lotsCount) {
        mCurrentLotNumber = currentLotNumber;
        mLotsCount = lotsCount;
    }

    /**
     * mLblIncrement is not bound in this class, so the text is set only if a subclass assigns that
     * view.
     */
    public void setIncrement(String increment) {
        if (mLblIncrement != null) {
            mLblIncrement.setText(String.format(liveSalesActivity.getString(R.string.bidding_room_increment_by), getCurrencyString(increment)));
        }
    }

    /**
     * Stores the lot, refreshes the footer with the current lot number and bid, and forwards the
     * lot to the detail fragment.
     */
    public void setAuctionLot(AuctionLotDetailEntry mAuctionLot) {
        this.mAuctionLot = mAuctionLot;
        mAuctionInfoFooterView.updateAuctionInfoFooterContainer(this.mAuctionLot, mCurrentLotNumber, this.mCurrentBid);
        updateLotDetailsEntry(mAuctionLot);
    }

    public AuctionLotDetailEntry getAuctionLot() {
        return mAuctionLot;
    }

    public String getCurrentLotNumber() {
        return mCurrentLotNumber;
    }

    /**
     * Pairs the value with the auction's currency code before formatting, so mAuction must be set.
     */
    private String getCurrencyString(final String value) {
        return com.fentazo.auctions.util.CurrencyUtils.getSimpleCurrencyString(new CurrencyValue(value, mAuction.getCurrencyCode()));
    }

    private String getCurrencyString(final BigDecimal value) {
        return com.fentazo.auctions.util.CurrencyUtils.getSimpleCurrencyString(new CurrencyValue(String.valueOf(value), mAuction.getCurrencyCode()));
    }

    /**
     * The slider container and the footer view are mutually exclusive: passing true shows the
     * slider and hides the footer, and false does the reverse.
     */
    protected void setContainerSliderVisibility(boolean visible) {
        mContainerSlider.setVisibility(visible ? View.VISIBLE : View.GONE);
        mAuctionInfoFooterView.setVisibility(!visible ? View.VISIBLE : View.GONE);
    }

    private void setBottomNavigationBarVisible(boolean visible) {
        if (mCustomBottomNavigationBar != null) {
            mCustomBottomNavigationBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void updateAuctionInfo() {
        mAuctionInfoFooterView.updateAuctionInfoFooterCurrentBid(mAuctionLot, mCurrentBid);
    }

    /**
     * Percentage auctions show the percent in the popup text followed by " (<currency amount>)";
     * other auctions show only the currency amount. Nothing is written while the current lot
     * number is unknown.
     */
    public void showCurrentBidPopup(RTBid bid) {
        if (mCurrentLotNumber == null) {
            return;
        }

        final String lotNumber = String.format(BrandingController.transformToHybridText(liveSalesActivity.getString(R.string.bidding_room_lot)), mCurrentLotNumber);
        final String text;

        if (mAuction.isPercentageBidding()) {
            final String percent = PercentageUtils.getPercentageString(bid.getAmount(true));
            final String currency = String.format(" (%1$s)", getCurrencyString(bid.getAmount(false)));
            text = String.format(liveSalesActivity.getString(R.string.bidding_room_popup_current_bid), lotNumber, percent) + currency;
        } else {
            final String currency = getCurrencyString(bid.getAmount(false));
            text = String.format(liveSalesActivity.getString(R.string.bidding_room_popup_current_bid), lotNumber, currency);
        }
        messagePopupView.setText(text);
    }

    /**
     * Closes the review and the lots list if open, switches the detail pager to page 0 and shows
     * the slider and bottom bar again.
     */
    public void showCurrentLot() {
        if (mIsItemReviewVisible) {
            removeLotDetails();
        }

        if (mIsAllLotsVisible) {
            mIsAllLotsVisible = false;
            setupTabs();
        }

        if (mViewPager != null ) {
            mViewPager.setCurrentItem(0);
        }

        setContainerSliderVisibility(true);
        setBottomNavigationBarVisible(true);
    }

    /**
     * The flag is set before the label so later connection and asking-price events leave this text
     * in place.
     */
    public void showRegistrationPending() {
        mIsRegistrationPendingOrDeclined = true;
        setLabelTextAndHideSlider(R.string.livesales_registration_pending);
    }

    public void showRegistrationDeclined() {
        mIsRegistrationPendingOrDeclined = true;
        setLabelTextAndHideSlider(R.string.livesales_registration_declined);
    }

    /**
     * Same view swap and fade as showInfoLabel(true, ...), but without spectator routing or
     * second-line styling.
     */
    private void setLabelTextAndHideSlider(final @StringRes int stringId) {
        mLblInfo.setVisibility(View.VISIBLE);
        mLblInfo.setText(liveSalesActivity.getString(stringId));
        mSlideToBidView.setVisibility(View.GONE);
        mContainerReconnect.setVisibility(View.VISIBLE);

        mSlideToBidView.animate().setDuration(600).alpha(0f).start();
        mContainerReconnect.setAlpha(0f);
        mContainerReconnect.animate().setDuration(600).alpha(1f).start();
    }

    /**
     * The spectator flag is set before the paddle views are checked, so it stays set even when the
     * layout lacks them. It then shows the watch-only label, hides the slider and shows the
     * register button for logged-in users or the login button otherwise.
     */
    public void showSpectatorModeInfo() {
        mIsSpectatorMode = true;

        final TextView padleLabel = (TextView) liveSalesActivity.findViewById(R.id.lblPaddle);
        final View underlinePaddle = liveSalesActivity.findViewById(R.id.underlinePaddle);
        if (padleLabel == null || underlinePaddle == null) {
            return;
        }

        padleLabel.setVisibility(View.VISIBLE);
        underlinePaddle.setVisibility(View.VISIBLE);
        padleLabel.setText(liveSalesActivity.getString(R.string.livesales_watch_only));
        liveSalesActivity.findViewById(R.id.imgSpectatorStatus).setVisibility(View.VISIBLE);
        mSlideToBidView.setVisibility(View.GONE);
        mContainerReconnect.setVisibility(View.VISIBLE);

        //unregistered and logged in
        if(userLoggedIn){
            loginToBidButton.setVisibility(View.GONE);
            mRegisterToBidButton.setVisibility(View.VISIBLE);
        } else {
            //unregistered and not logged in
            loginToBidButton.setVisibility(View.VISIBLE);
            mRegisterToBidButton.setVisibility(View.GONE);
        }

    }

    /**
     * The paddle text is replaced only when a registration for this auction is found; otherwise
     * the label keeps its previous text.
     */
    public void setPaddleNumber() {
        final TextView padleLabel = (TextView) liveSalesActivity.findViewById(R.id.lblPaddle);
        final View underlinePaddle = liveSalesActivity.findViewById(R.id.underlinePaddle);
        if (padleLabel == null || underlinePaddle == null) {
            return;
        }

        padleLabel.setVisibility(View.VISIBLE);
        underlinePaddle.setVisibility(View.VISIBLE);
        RegistrationEntry registration = liveSalesActivity.getUserController().findRegistration(mAuction.getId());
        if (registration != null) {
            padleLabel.setText(String.format(liveSalesActivity.getString(R.string.auction_room_paddle), registration.getPaddle()));
        }
    }

    /**
     * This only clears spectator mode when a registration exists and never turns it on; the
     * spectator icon must be present in the layout.
     */
    public void checkSpectatorMode() {
        if (liveSalesActivity.getUserController().hasRegistration(mAuction.getId())) {
            mIsSpectatorMode = false;
            liveSalesActivity.findViewById(R.id.imgSpectatorStatus).setVisibility(View.GONE);
        }
    }

    public LotItemReviewFragment getLotItemReviewFragment() {
        return mLotItemReviewFragment;
    }

    /**
     * Items 0 and 1 select detail pager pages after backing out when the previous item was 2 or 3;
     * item 2 opens the lots list without the tab strip, and item 3 opens it with the tab strip.
     * onBackPressed removes one layer per call: after item 3 with no review open, tapping 0 leaves
     * the lots list, rebuilds the tabs and shows the slider before page 0 is selected.
     */
    @Override
    public void onBottomNavigationItemClick(final int itemId, final int position) {
        switch (itemId) {
            case 0:
                if (mLastSelectedPosition == 2 || mLastSelectedPosition == 3) {
                    onBackPressed();
                }
                mSlidingTabLayout.setVisibility(View.GONE);
                mViewPager.setCurrentItem(0);
                break;
            case 1:
                if (mLastSelectedPosition == 2 || mLastSelectedPosition == 3) {
                    onBackPressed();
                }
                mSlidingTabLayout.setVisibility(View.GONE);
                mViewPager.setCurrentItem(1);
                break;
            case 2:
                mSlidingTabLayout.setVisibility(View.GONE);
                onWatchedLotsButtonClicked();
                break;
            case 3:
                mSlidingTabLayout.setVisibility(View.VISIBLE);
                onAllLotsButtonClicked();
                break;
        }

        // Records the item id, not the position argument, for the next click's back-out check.
        mLastSelectedPosition = itemId;

        // Item 3 is never stored as the back position, so it keeps the last of items 0 to 2.
        if (itemId != 3) {
            mBackButtonPosition = itemId;
        }
    }

    public boolean isAllLotsVisible() {
        return mIsAllLotsVisible;
    }

    /**
     * Updates the item at the given position in the currently shown
     * LotQueryFragment of the lots pager with the
     * AuctionLotSummaryEntry passed as argument
     *
     * @param currentPosition - current position
     * @param lotSummaryEntry - LotSummaryEntry
     */
    public void updateLastSelectedItem(int currentPosition, AuctionLotSummaryEntry lotSummaryEntry) {
        // Takes the fragment for the lots pager's current page from the adapter; only a
        // LotQueryFragment is updated, and any other page type is left unchanged.
        final Fragment currentFragment = mLotsAdapter.getItem(mLotsViewPager.getCurrentItem());
        if (currentFragment instanceof LotQueryFragment) {
            LotQueryFragment frG = (LotQueryFragment) currentFragment;
            frG.updateItem(currentPosition, lotSummaryEntry);
        }
    }

    /**
     * The button now offers switching back to full increment, and HALF makes
     * onUserAskingPriceUpdate show the half-increment line.
     */
    public void setHalfIncrement() {
        mHalfIncrementButton.setText(R.string.bidding_room_set_full_increment);
        setOffIncrementButtonEnabled(true);
        mIncrementState = IncrementState.HALF;
    }

    public void setFullIncrement() {
        mHalfIncrementButton.setText(R.string.bidding_room_set_half_increment);
        setOffIncrementButtonEnabled(true);
        mIncrementState = IncrementState.FULL;
    }

    public void incrementUnavailable() {
        mHalfIncrementButton.setText(R.string.bidding_room_half_increment_unavailable);
        setOffIncrementButtonEnabled(false);
        mIncrementState = IncrementState.UNAVAILABLE;
    }

    /**
     * Instead of calling setEnabled, this stops clicks and dims the button to 60 percent opacity,
     * restoring full opacity when enabled.
     */
    public void setOffIncrementButtonEnabled(boolean enable) {
        mHalfIncrementButton.setClickable(enable);
        mHalfIncrementButton.setAlpha(enable ? 1f : 0.6f);
    }

    public IncrementState getIncrementState() {
        return mIncrementState;
    }


    public void showHalfIncrementButton(boolean visible) {
        mHalfIncrementButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Final so subclasses cannot change it; showSpectatorModeInfo reads the stored value the next
     * time it runs.
     */
    public final void setUserLoggedIn(boolean userLoggedIn) {
        this.userLoggedIn = userLoggedIn;
    }

    /**
     * An exact, case-sensitive match; mAuctionLot and its status must both be non-null.
     */
    public boolean liveLotHasStatusSubjectTo() {
        return mAuctionLot.getStatus().equals("subject_to");
    }

    /**
     * An empty Fragment subclass with no views or behavior of its own.
     */
    public static class DummyFragment extends Fragment {
    }
    
}
