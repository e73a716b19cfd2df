/*
 * Shows one auction lot's review on a phone. When the tenant enables swipeable lot details and the
 * launch intent carries a lot list with an in-range position, the screen is a pager over that
 * list. Otherwise it is a single review fragment in the R.id.fragment container. onCreate picks
 * the mode and sets up the blinking live-now badge. onStart and onStop pair the outbid receiver
 * and the countdown, which runs from the lotDetail kept by onLotDetailResponse. A badge click asks
 * to join a live sales room, and the onEventMainThread handlers act on the result. currentFragment
 * lets Back return from a condition report to the review.
 */
package com.fentazo.auctions.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.fentazo.auctions.AuctionLotFragmentAlt;
import com.fentazo.auctions.ConditionReportFragment;
import com.fentazo.auctions.LotDescriptionFragment;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.adapter.lots.LotItemPagerAdapter;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.databinding.ActivityItemReviewBinding;
import com.fentazo.auctions.svc.api.live.LiveAuctionService;
import com.fentazo.auctions.svc.api.live.LiveSales;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.PushNotification;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.widget.SingleFragmentViewPager;
import com.fentazo.auctions.ui.widget.TimeLeftView;
import com.fentazo.auctions.ui.widget.scrollimageswitcher.PicassoImageProvider;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.TenantBuildRules;

import java.util.List;

/**
 * an implementation if the item review activity for single pane devices. (ie phones)
 */
public class ItemReviewSinglePaneActivity extends ItemReviewBaseActivity {

    /**
     * Both come from the launch extras; when only the lot is given, onCreate fills auctionSummary
     * from the lot's own auction.
     */
    private AuctionLotSummaryEntry lotSummary;
    private AuctionSummaryEntry auctionSummary;

    /**
     * Set only by showLotReview and showConditionReportRequest; onBackPressed reads it to decide
     * between going back to the review and leaving the activity.
     */
    private Fragment currentFragment;

    /**
     * Stays null unless onCreate chose pager mode, which getLotItemReviewFragment checks.
     */
    private LotItemPagerAdapter lotAdapter;

    /**
     * Set only by createLotFragment on its lot-item and URL paths. In pager mode or on the
     * auction-summary path it stays null, so the outbid receiver ignores every broadcast.
     */
    private String lotId;


    @Override
    protected int getContentView() {
        return R.layout.activity_item_review;
    }

    @Override
    protected boolean useDataBinding(ViewGroup rootView) {
        // Inflating with attach set to true adds the bound views straight to rootView. The brand
        // colour manager is then handed to the binding for the layout to read.
        ActivityItemReviewBinding binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_item_review, rootView, true);

        BrandingController branding = BaseApplication.getAppInstance().getBrandingController();
        binding.setColorManager(branding.getColorManager());

        return true;
    }

    /**
     * abortBroadcast only has effect on an ordered broadcast, where it keeps lower-priority
     * receivers from getting this one.
     */
    private BroadcastReceiver outbidReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The notification extra is assumed present. Its event type is trimmed and matched
            // case-insensitively, and the affected row id must match lotId ignoring case.
            PushNotification notification = intent.getParcelableExtra(PushNotification.ARG_NOTIFICATION);
            //If we've been outbid and we're reviewing the lot
            if (notification.getEventType().trim().compareToIgnoreCase(PushNotification.MSG_OUTBID_NOTIFICATION) == 0 &&
                    lotId != null && lotId.compareToIgnoreCase(notification.getAffectedRowId()) == 0) {
                // The broadcast is aborted only when a review fragment exists to show the loading
                // state; with no fragment it passes on to the next receiver.
                LotItemReviewFragment fragment = getLotItemReviewFragment();
                if (fragment != null) {
                    fragment.showLoading();
                    //Don't show the notification dialog.
                    abortBroadcast();
                }
            }
        }
    };

    /**
     * In pager mode this returns whatever review fragment the adapter currently holds. Otherwise
     * it returns the container's fragment only if it is a review, so it gives null while a
     * condition report is showing.
     */
    @Override
    public LotItemReviewFragment getLotItemReviewFragment() {
        if(TenantBuildRules.getInstance().isFeatureLotDetailsSwipeable()
                && lotAdapter != null
                && lotAdapter.getCount() > 0) {

            return lotAdapter.currentReviewFragment;
        } else {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment);
            if(f instanceof LotItemReviewFragment) {
                return (LotItemReviewFragment)f;
            }
        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this has to come
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        setMenuDrawerEnabled(false);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();
        Bundle args = i.getExtras();
        if(args != null) {
            auctionSummary = args.getParcelable(LotItemReviewFragment.AUCTION_SUMMARY_ENTRY_KEY);
            lotSummary = args.getParcelable(LotItemReviewFragment.LOT_ITEM_KEY);
            List items = args.getParcelableArrayList(LotItemReviewFragment.LOT_ITEMS_LIST_KEY);
            // Defaults to 0 when the key is absent. With three items, a pos of 3 fails the range
            // check below and falls back to a single fragment.
            int pos = args.getInt(LotItemReviewFragment.LOT_ITEM_POSITION_KEY);

            // Only one of the pager and this container is visible at a time. Pager mode hides the
            // container; single mode shows it.
            FrameLayout fragContainer = (FrameLayout) findViewById(R.id.fragment);
            //LotItems exist and pager feature is enabled
            if(TenantBuildRules.getInstance().isFeatureLotDetailsSwipeable()
                    && items != null
                    && items.size() > 0
                    && pos >= 0
                    && pos < items.size()) {
                lotItemsViewPager = (SingleFragmentViewPager)findViewById(R.id.lotItemsViewPager);

                // adapter with the complete items list
                lotAdapter = new LotItemPagerAdapter(getSupportFragmentManager(), this, items);

                // single page to make single-page-transaction possible
                lotItemsViewPager.setOffscreenPageLimit(0);
                // The adapter is set before setCurrentItem so that position pos exists when it is
                // selected.
                lotItemsViewPager.setAdapter(lotAdapter);
                
                lotItemsViewPager.setCurrentItem(pos);
                lotItemsViewPager.setVisibility(View.VISIBLE);
                fragContainer.setVisibility(View.GONE);
            } else {
                //Use regular range lot fragments.
                Fragment frag = createLotFragment(auctionSummary, lotSummary);
                // If the intent has no extras at all, neither branch runs, nothing is shown, and
                // both summaries stay null.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment, frag);
                transaction.commit();

                fragContainer.setVisibility(View.VISIBLE);
            }
        }


        setTitle(BrandingController.transformToHybridText(getString(R.string.activity_title_auction_lot_review)));

        boolean liveSalesEnabled = TenantBuildRules.getInstance().isLiveSalesEnabled();
        // Live sales need a non-null realtime server URL on the auction and the tenant's
        // live-sales switch.
        if (lotSummary != null || auctionSummary != null) {
            if (auctionSummary == null && lotSummary != null) {
                auctionSummary = lotSummary.getAuction();
            }
            if (auctionSummary != null) {
                boolean liveSalesAvailable = auctionSummary.getRealtimeServerUrl() != null;
                if (liveSalesEnabled && liveSalesAvailable) {
                    final View liveNowBadge = findViewById(R.id.live_now_clickable_badge);
		            // The badge is made visible and clickable only when advance bidding is off,
		            // but the blink animation below starts in both cases.
		            if (!TenantBuildRules.getInstance().isAdvanceBiddingEnabled()) {
                        liveNowBadge.setVisibility(View.VISIBLE);
                        liveNowBadge.setOnClickListener(this);
                    }

                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_blink);
                    liveNowBadge.startAnimation(anim);
                }
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Only broadcasts whose action is the PushNotification class name reach the receiver. The
        // priority orders it among receivers of an ordered broadcast, where higher values are
        // served first.
        IntentFilter filter = new IntentFilter(PushNotification.class.getName());
        filter.setPriority(100);//Sent after the bidding activity.  Based on various stackoverflow answers.
        registerReceiver(outbidReceiver, filter);

        // Resumes the timer from the last lot detail response; on a first start lotDetail is still
        // null, so nothing runs.
        checkCountdown();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters and stops the timer so neither works on a hidden screen; this mirrors the
        // registration in onStart.
        unregisterReceiver(outbidReceiver);
        cancelCountdown();
    }

    private SingleFragmentViewPager lotItemsViewPager;

    /**
     * Reuses the review fragment already shown by the pager or the container, or builds a new one
     * from lotSummary. It then hides the pager and puts the review in the fragment container.
     */
    public final void showLotReview() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        LotItemReviewFragment frag = getLotItemReviewFragment();
        if (frag == null) {
            frag = LotItemReviewFragment.newInstanceWithLotSummary(lotSummary);
        }

        if(TenantBuildRules.getInstance().isFeatureLotDetailsSwipeable() && lotItemsViewPager != null) {
            lotItemsViewPager.setVisibility(View.GONE);
        }

        // The four animations are, in order, enter, exit, pop-enter and pop-exit.
        transaction.setCustomAnimations(
                R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_right,
                R.anim.anim_slide_in_left,
                R.anim.anim_slide_out_right);

        transaction.replace(R.id.fragment, frag, null);
        transaction.commit();

        currentFragment = frag;
    }

    /**
     * Shows the condition report request form for the lot in place of the review; Back, or OK on
     * the form's success dialog, returns to the review.
     */
    public final void showConditionReportRequest(AuctionLotDetailEntry lot) {
        ConditionReportFragment frag = new ConditionReportFragment();
        Bundle args = new Bundle();
        args.putParcelable(LotDescriptionFragment.ARG_LOT_DETAIL, lot);
        frag.setArguments(args);
        // In pager mode the container starts as GONE, so it must be made visible here for the form
        // to appear.
        if (lotItemsViewPager != null) {
            lotItemsViewPager.setVisibility(View.GONE);
        }
        findViewById(R.id.fragment).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, frag).commit();
        currentFragment = frag;
    }

    /**
     * Lot summary updates are ignored on this screen.
     */
    @Override
    public final void onLotSummaryUpdated(AuctionLotSummaryEntry updatedSummary, boolean isWinner) {

    }

    /**
     * Picks the fragment source in order: the auction summary first, then the lot item, then a URL
     * extra. It throws when none is present. The lot and URL paths read extras without a null
     * check, which onCreate guarantees by calling this only when extras exist.
     */
    public final Fragment createLotFragment(AuctionSummaryEntry auction, AuctionLotSummaryEntry lotItem) {
        Fragment ret;
        Intent i = getIntent();
        Bundle args = i.getExtras();
        // When an auction summary is given it wins even if a lot item is also present, and lotId
        // stays null.
        if (auction != null) {
            ret = LotItemReviewFragment.newInstanceWithAuctionSummary(auction);
        } else if (lotItem != null) {
            lotId = lotItem.getId();
            boolean isPast = args.getBoolean(LotItemReviewFragment.IS_PAST_KEY, false);
            ret = LotItemReviewFragment.newInstanceWithPastFlag(lotItem, isPast);
        } else {
            String url = args.getString(LotItemReviewFragment.URL_KEY);
            if(url == null) {
                throw new IllegalArgumentException("ItemReviewBaseActivity must be launched with an " +
                        "ARG_LOT_ITEM OR ARG_URL supplied");
            }
            lotId = args.getString(LotItemReviewFragment.LOT_ITEM_ID_KEY);
            // Defaults to 0 when the extra is missing.
            int notificationId = args.getInt("notificationID");
            ret = LotItemReviewFragment.newInstanceWithUrl(url);

            // Cancels the status-bar notification posted under tag lotId and this id.
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(lotId, notificationId);
        }

        return ret;
    }

    /**
     * A light theme selects the "dark" menu variant. A premium layout uses its own dark menu, and
     * both non-light cases use item_details_menu.
     */
    @Override
    public boolean createOptionsMenu(Menu menu) {
        int menuId;

        BrandingController branding = BaseApplication.getAppInstance().getBrandingController();
        boolean isLightTheme = branding.getColorManager().isUsingWhiteTheme();

        boolean premiumVersion = TenantBuildRules.getInstance().hasPremiumLayout();

        if (premiumVersion) {
            menuId = isLightTheme ? R.menu.item_details_premium_menu_dark :  R.menu.item_details_menu;
        } else {
            menuId = isLightTheme ? R.menu.item_details_menu_dark :  R.menu.item_details_menu;
        }

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuId, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up is routed through onBackPressed, so it follows the same return-to-review rule
                // as the Back key.
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //handle back button here
    @Override
    public void onBackPressed() {
        PicassoImageProvider.getInstance().flush();
        // Back from these fragments swaps the review back in instead of finishing. After that
        // currentFragment is the review, so the next Back finishes normally.
        if (currentFragment instanceof ConditionReportFragment || currentFragment instanceof AuctionLotFragmentAlt) {
            showLotReview();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.live_now_clickable_badge:
                // A registered user with a known auction sends a join request and the badge shows
                // a spinner until a JoinRoom event arrives. Anyone not registered gets a login
                // prompt instead.
                if (AuthController.getInstance().isRegistered()) {
                    if (auctionSummary != null) {
                        getAuctionController().joinLiveSalesRoom(this, auctionSummary);
                        setLiveNowBadgeProgress(true);
                    }
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.error_title_unknown)
                            .setMessage(R.string.dialog_login_required_bidding_room)
                            .setPositiveButton(R.string.btnLogin, new ItemReviewLoginListener(this))
                            .setNeutralButton(R.string.btnCancel, null)
                            .show();
                }
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * The timer, the view it updates and the lot detail it reads; lotDetail is set only by
     * onLotDetailResponse.
     */
    private CountDownTimer countDownTimer;
    private TimeLeftView timeLeftView;
    private AuctionLotDetailEntry lotDetail;

    /**
     * Chooses the countdown from the kept lot detail. A timed auction with auction time left
     * counts down the lot's own time left. A timed auction with no auction time left counts down
     * only an extended lot still in progress. A timed-then-live auction counts down only while its
     * time left is positive.
     */
    private void checkCountdown() {
        if (lotDetail != null && lotDetail.getAuction().isTimedAuction() && lotDetail.getAuctionTimeLeftInMillis() > 0) {
            startCountdown(lotDetail.getTimeLeftInMillis());
        } else if (lotDetail != null && lotDetail.getAuction().isTimedAuction()) {
            if (lotDetail.hasExtendedTime() && lotDetail.isAuctionLotInProgress()) {
                startCountdown(lotDetail.getTimeLeftInMillis());
            }
        } else if (lotDetail != null && lotDetail.getAuction().isTimedThenLiveAuction()) {
            long millis = lotDetail.getAuctionTimeLeftInMillisForTimeThenLiveAuction();
            if (millis > 0) {
                startCountdown(millis);
            }
        }
    }

    /**
     * Premium layouts show the TimeLeftView, and only once the auction has started; other layouts
     * show the time in the action bar subtitle. Any running timer is cancelled first, so at most
     * one ticks.
     */
    private void startCountdown(long millis) {
        timeLeftView = (TimeLeftView) findViewById(R.id.timeLeftView);

        final int visibility = lotDetail.getAuction().isStarted() && isPremium() ? View.VISIBLE : View.GONE;
        timeLeftView.setVisibility(visibility);

        if (isPremium()) {
            getSupportActionBar().setSubtitle(null);
        }

        // The initial time is not written to the view for a closed auction.
        if (!lotDetail.isAuctionClosed()) {
            timeLeftView.setTime(millis);
        }

        cancelCountdown();

        // Ticks once per second; each tick uses the same premium or subtitle display choice as
        // above.
        countDownTimer = new CountDownTimer(millis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // If the auction has not started, each tick hides both the view and the subtitle
                // instead of showing the time.
                if (lotDetail.getAuction().isStarted()) {
                    if (isPremium()) {
                        timeLeftView.setTime(millisUntilFinished);
                    } else {
                        String subTitle = getString(R.string.auction_time_left, DateUtils.convertDateToTimeLeftString(millisUntilFinished));
                        getSupportActionBar().setSubtitle(subTitle);
                    }
                } else {
                    timeLeftView.setVisibility(View.GONE);
                    getSupportActionBar().setSubtitle(null);
                }

            }

            @Override
            public void onFinish() {
                if (isPremium()) {
                    timeLeftView.setVisibility(View.GONE);
                } else {
                    getSupportActionBar().setSubtitle(null);
                }
            }
        };

        // A zero or negative time never starts the timer; it only hides the displays.
        if (millis > 0) {
            countDownTimer.start();
        } else {
            if (timeLeftView != null) {
                timeLeftView.setVisibility(View.GONE);
            }
            if (!isPremium()) {
                getSupportActionBar().setSubtitle(null);
            }
        }
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Always calls super first, then ignores a null entry or one with no auction. It keeps the
     * entry so a later onStart can restart the countdown.
     */
    @Override
    public void onLotDetailResponse(AuctionLotDetailEntry entry) {
        super.onLotDetailResponse(entry);

        if(entry == null || entry.getAuction() == null) {
            return;
        }

        lotDetail = entry;

        if (entry.getAuction().isTimedAuction()) {
            // start countdown timer for timed-auction
            if (lotDetail.hasExtendedTime() && lotDetail.isAuctionLotInProgress() && lotDetail.getTimeLeftInMillis() > 0) {
                startCountdown(lotDetail.getTimeLeftInMillis());
            } else {
                startCountdown(entry.getAuctionTimeLeftInMillis());
            }
        } else if (entry.getAuction().isTimedThenLiveAuction()) {
            // start countdown timer for timed-then-live-auction
            long millis = lotDetail.getAuctionTimeLeftInMillisForTimeThenLiveAuction();
            if (millis > 0) {
                startCountdown(millis);
            }
        }
    }

    @Override
    public AuctionLotSummaryEntry getAuctionLotSummaryEntry() {
        // Gives the review fragment's lot detail, or null when no review fragment is showing.
        LotItemReviewFragment fragment = getLotItemReviewFragment();

        if(fragment != null) {
            return fragment.getLotDetail();
        }

        return null;
    }

    @Override
    public void onDescriptionClick(View view, AuctionLotDetailEntry entry) {
        if (entry != null) {
            int[] location = new int[2];
            // location[1] is the view's on-screen Y, passed so DescriptionActivity knows where the
            // tapped view sits. Nothing opens when entry is null.
            view.getLocationOnScreen(location);
            Intent i = new Intent(this, DescriptionActivity.class);
            i.putExtra(DescriptionActivity.EXTRA_TOP_POS, location[1]);
            i.putExtra(DescriptionActivity.EXTRA_LOT_DETAIL, entry);
            startActivity(i);
        }
    }

    /**
     * Join success: restores the badge and opens the live sales room with the join response and
     * this auction.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.JoinRoomResponseEvent event) {
        setLiveNowBadgeProgress(false);
        Intent intent = new Intent(this, LiveSalesActivity.class);
        intent.putExtra(LiveAuctionService.ARG_JOIN_ROOM_RESPONSE, event.joinRoomResponse);
        intent.putExtra(LiveAuctionService.ARG_AUCTION_SUMMARY, auctionSummary);
        startActivity(intent);
    }

    /**
     * Join failure is routed in order. First comes an existing registration for the auction, which
     * is either declined or any other error. Then unified registration, then a signed-in user
     * without a registration, then the login prompt. auctionSummary is read without a null check;
     * the join was only requested with one set.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.JoinRoomErrorEvent event) {
        setLiveNowBadgeProgress(false);
        UserController controller = getUserController();
        if (controller.hasRegistration(auctionSummary.getId())) {
            RegistrationEntry entry = controller.findRegistration(auctionSummary.getId());
            RegistrationEntry.PendingRegistrationState state = entry.getPendingRegistrationState();

            switch (state) {
                case DECLINED:
                    showDeclinedRegistrationDialog();
                    break;
                default: {
                    ClientErrorWrapper.showErrorCrouton(this, event.error);
                }
            }
        } else if (TenantBuildRules.getInstance().useUnifiedRegistration()) {
            ClientErrorWrapper.showErrorCrouton(this, event.error);
        } else if (AuthController.getInstance().isRegistered()) {
            String url = TenantBuildRules.getInstance().getFeatureAuctionRegistrationUrl();
            if (!TextUtils.isEmpty(url)) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // Builds the page address by formatting registration_url with the tenant URL and
                // the auction id, then opens it with ACTION_VIEW.
                browserIntent.setData(Uri.parse(String.format(getString(R.string.registration_url), url, auctionSummary.getId())));
                startActivity(browserIntent);
            } else {
                Intent reg = new Intent(this, BidderRegistrationActivity.class);
                reg.putExtra(LiveAuctionService.ARG_AUCTION_SUMMARY, auctionSummary);
                // Otherwise registration is done in-app, with registrationType 1.
                reg.putExtra("registrationType", 1);
                startActivity(reg);
            }
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_title_unknown)
                    .setMessage(R.string.dialog_login_required_to_bid)
                    .setPositiveButton(R.string.btnLogin, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(ItemReviewSinglePaneActivity.this, AuthActivity.class);
                            startActivity(i);
                        }
                    })
                    .setNeutralButton(R.string.btnCancel, null)
                    .show();
        }
    }

    /**
     * Swaps the badge content for its spinner while a join request is pending.
     */
    private void setLiveNowBadgeProgress(final boolean showProgress) {
        findViewById(R.id.layoutLiveNowBadge).setVisibility(showProgress ? View.GONE : View.VISIBLE);
        findViewById(R.id.progressBarLiveNowBadge).setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }
}
