/*
 * Shows one auction lot's full details inside a host activity and keeps them current. The lot is
 * requested from the lot controller by its detail URL, which onActivityCreated builds with the
 * tenant's fieldsets. The response arrives as an EventBus event, and applyLotDetails turns it into
 * flags, bid view state and the render done by showLotDetail. While the fragment is started it
 * also listens on the live-sales and timed-auction buses: it patches the held lotDetail on bids,
 * outbids and lot ends, and refetches on auction-wide changes. Button and image-page clicks go
 * through one onClick switch, and bids, descriptions, thumbnails and errors reach the host through
 * the listener captured in onAttach.
 */
package com.fentazo.auctions;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentazo.auctions.adapter.comments.CommentActionListener;
import com.fentazo.auctions.adapter.comments.CommentEntry;
import com.fentazo.auctions.adapter.comments.CommentFooterClickListener;
import com.fentazo.auctions.adapter.comments.CommentListAdapter;
import com.fentazo.auctions.automation.BrandedString;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.ArtistsController;
import com.fentazo.auctions.bidding.LotController;
import com.fentazo.auctions.databinding.FragmentItemReviewBinding;
import com.fentazo.auctions.databinding.FragmentItemReviewPremiumBinding;
import com.fentazo.auctions.event.ConfirmNdaSuccessEvent;
import com.fentazo.auctions.event.GetDocumentUrlErrorEvent;
import com.fentazo.auctions.event.GetDocumentUrlSuccessEvent;
import com.fentazo.auctions.event.LotCommentsErrorEvent;
import com.fentazo.auctions.event.LotCommentsResponseEvent;
import com.fentazo.auctions.event.LotDetailsErrorEvent;
import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.event.WatchArtistFailedEvent;
import com.fentazo.auctions.event.WatchArtistSuccessEvent;
import com.fentazo.auctions.event.WatchItemFailedEvent;
import com.fentazo.auctions.event.WatchItemSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.api.live.LiveSales;
import com.fentazo.auctions.svc.api.timed.TimedAuctionEvent;
import com.fentazo.auctions.svc.job.artist.WatchArtistJob;
import com.fentazo.auctions.svc.job.lot.WatchLotJob;
import com.fentazo.auctions.svc.node.YoutubeVideoEntry;
import com.fentazo.auctions.svc.node.ArtistSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.DocumentEntry;
import com.fentazo.auctions.svc.node.Fieldset;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.svc.node.RTAuctionLotEnd;
import com.fentazo.auctions.svc.node.RTOutbid;
import com.fentazo.auctions.svc.node.RTTimedBid;
import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.ui.CommentActivity;
import com.fentazo.auctions.ui.DocumentActivity;
import com.fentazo.auctions.ui.ItemReviewBaseActivity;
import com.fentazo.auctions.ui.ItemReviewSinglePaneActivity;
import com.fentazo.auctions.ui.NdaActivity;
import com.fentazo.auctions.ui.widget.AbsenteeBidView;
import com.fentazo.auctions.ui.widget.DocumentView;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.util.AbsenteeBidViewHelper;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuctionMessagesUtils;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.EmailUtil;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.LotStatusViewHelper;
import com.fentazo.auctions.util.PercentageUtils;
import com.fentazo.auctions.util.PhoneUtil;
import com.fentazo.auctions.util.ShareUtils;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.TextViewUtils;
import com.fentazo.auctions.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen for one lot. It is its own click handler for every view it wires and the callback target
 * of the absentee and proxy bid views. Its fields hold the last fetched lotDetail, the optional
 * lotSummary passed in, and flags derived from them, so most methods work on shared state rather
 * than on parameters.
 */
public class LotDetailFragment extends LotItemReviewFragment implements
        View.OnClickListener, AbsenteeBidView.Callbacks {

    /**
     * Defaults to true until arguments, a summary or a loaded lot say otherwise. It picks the
     * analytics screen name, hides the sharing block when false, and feeds the offer button rule.
     */
    protected boolean isUpcoming = true;
    protected boolean isActive = false;

    /**
     * Mirrors the primary artist's watched flag from the last loaded lot. It then flips locally on
     * each follow tap and is overwritten by the watch-artist success event.
     */
    protected boolean isArtistWatched;
    /**
     * isEmbedded is only read from arguments. isBiddingRoom hides the watch menu and the feedback
     * buttons, skips comment loading and ignores place-bid taps. hasLoadError is set when a
     * details request fails.
     */
    protected boolean isEmbedded;
    protected boolean isBiddingRoom;
    protected boolean hasLoadError;

    /**
     * lotDetail is replaced by each details response or live-sales lot message, and timed-auction
     * socket events patch it in place. lotSummary comes from arguments, saved state or
     * showLotSummary and is never filled from a details response.
     */
    protected AuctionLotDetailEntry lotDetail;
    protected AuctionLotSummaryEntry lotSummary;
    protected ViewPager viewPager;
    /**
     * Created once by setupImageSlider; while it is non-null, later lot loads keep the existing
     * pages instead of rebuilding them.
     */
    protected ImagePagerAdapter imageAdapter;
    /**
     * URL the details request uses, and the URL that responses and live lot messages must match.
     * On a fresh start onActivityCreated rewrites it with the tenant's fieldsets.
     */
    protected String detailUrl;

    /**
     * Host activity when it implements the listener, else null. Every call through it is
     * null-checked, so a host without it simply receives nothing.
     */
    protected LotItemReviewFragment.LotItemReviewListener listener;
    private MenuItem refreshMenuItem;
    /**
     * Both bid views are looked up again each time their update methods run, and updateBidViews
     * moves the callback listener between them.
     */
    private AbsenteeBidView absenteeBidView;
    protected ConstraintLayout commentsLayout;
    /**
     * Latest comments from the comments response; commentsCount is the server total and can exceed
     * the list size.
     */
    protected ArrayList<CommentEntry> comments;
    protected int commentsCount;
    protected AbsenteeBidView proxyBidView;
    /**
     * Recreated on every setupEstimates call from the current auction.
     */
    protected LotStatusViewHelper statusViewHelper;
    protected TextView biddingRoomFooter;

    /**
     * Raised by auction-end and lot-end socket events. The next showLotDetail, once an image
     * adapter exists, clears it and stops right after the estimates.
     */
    protected boolean imagesReloadPending = false;

    /**
     * The name follows isUpcoming, so it can differ before and after the lot loads.
     */
    @Override
    protected String getAnalyticsScreenName() {
        if (isUpcoming) {
            return "AuctionLotDetailsScreen";
        } else {
            return "PastAuctionLotDetailsScreen";
        }
    }

    /**
     * Each comment action opens CommentActivity with a mode extra and the summary lot. The list
     * adapter reaches these through commentsHolder.listener, which setupComments assigns.
     */
    private final CommentActionListener commentListener = new CommentActionListener() {
        @Override
        public void onViewAllCommentsClick() {
            Intent intent = new Intent(getContext(), CommentActivity.class);
            intent.putExtra("key_comment_mode", CommentActivity.CommentMode.SHOW_ALL);
            // Passes the server total from the last comments response, not the size of the
            // preview.
            intent.putExtra("key_comments_count", commentsCount);
            intent.putExtra("key_comment_lot", lotSummary);
            startActivity(intent);
        }

        @Override
        public void onWriteCommentClick() {
            // Only registered users may write; others get a dialog whose Login button hands off to
            // AuthPromptClickListener with this fragment.
            if (AuthController.getInstance().isRegistered()) {
                Intent intent = new Intent(getContext(), CommentActivity.class);
                intent.putExtra("key_comment_mode", CommentActivity.CommentMode.WRITE);
                intent.putExtra("key_comment_lot", lotSummary);
                startActivity(intent);
            } else {
                String message = getActivity().getResources().getString(R.string.comments_login_required);
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.write_a_comment)
                        .setMessage(message)
                        .setPositiveButton(R.string.btnLogin, new AuthPromptClickListener(LotDetailFragment.this))
                        .setNeutralButton(R.string.btnCancel, null)
                        .show();
            }

        }

        // Editing sends the chosen comment along with the summary lot and has no registration
        // check of its own.
        @Override
        public void onEditCommentClick(CommentEntry comment) {
            Intent intent = new Intent(getContext(), CommentActivity.class);
            intent.putExtra("key_comment_mode", CommentActivity.CommentMode.EDIT);
            intent.putExtra("key_comment", comment);
            intent.putExtra("key_comment_lot", lotSummary);
            startActivity(intent);
        }
    };

    /**
     * Click target for the write and view-all labels. Its listener field stays unset until
     * setupComments runs with comments enabled.
     */
    private final CommentFooterClickListener commentsHolder = new CommentFooterClickListener();

    /**
     * Either item may be absent from the menu. The refresh item is stored so that later loads can
     * toggle it through updateRefreshMenuVisibility.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        refreshMenuItem = menu.findItem(R.id.menu_refresh);
        updateRefreshMenuVisibility();
        MenuItem item = menu.findItem(R.id.menu_watch);
        if (item != null) {
            // The watch item shows only when the tenant allows it and this is not the bidding
            // room.
            item.setVisible(TenantBuildRules.getInstance().showWatchMenuOnLotItemReview() && !isBiddingRoom);
        }
    }

    /**
     * Leaves the item untouched until both the menu and a summary exist. Then refresh shows when
     * the tenant always wants it or the summary is a timed auction, so a lot opened only by URL
     * never changes the item here.
     */
    protected final void updateRefreshMenuVisibility() {
        if (null != refreshMenuItem && lotSummary != null) {
            boolean visible = TenantBuildRules.getInstance().showRefreshMenuOnLotItemReview()
                    || lotSummary.isTimedAuction();
            refreshMenuItem.setVisible(visible);
        }
    }

    /**
     * Builds the view in a fixed order: inflate the tenant's layout, read state, wire the toolbar,
     * pager and buttons, then hide the root until showLotDetail fades it in. The lot itself is
     * requested later, in onViewCreated or onResume.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        ConfigurationManager configurationManager = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager();

        FragmentItemReviewBinding binding;
        FragmentItemReviewPremiumBinding binding_premium;
        View returnView;
        // Both bindings receive the same colour and configuration managers; only the inflated root
        // is kept afterwards.
        if (TenantBuildRules.getInstance().hasPremiumLayout()) {
            binding_premium = DataBindingUtil.inflate(inflater, R.layout.fragment_item_review_premium, container, false);
            binding_premium.setColorManager(colorManager);
            binding_premium.setConfigurationManager(configurationManager);
            returnView = binding_premium.getRoot();
        } else {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_item_review, container, false);
            binding.setColorManager(colorManager);
            binding.setConfigurationManager(configurationManager);
            returnView = binding.getRoot();
        }

        // Saved state takes priority over arguments; it carries the URL, the upcoming flag and the
        // summary written by onSaveInstanceState.
        Bundle bundle = savedInstanceState;
        if (savedInstanceState == null) {
            bundle = getArguments();
        }

        if (bundle != null) {
            lotSummary = bundle.getParcelable(AUCTION_LOT_SUMMARY_ENTRY_KEY);
            // isUpcoming is read only together with a summary; without one it keeps its default of
            // true.
            if (lotSummary != null) {
                isActive = lotSummary.isActive();
                isUpcoming = bundle.getBoolean(IS_UPCOMING_KEY);
            }
            isEmbedded = bundle.getBoolean(IS_RELOADING_BLOCKED_KEY);
            // Bidding-room mode defaults to off when the key is absent.
            isBiddingRoom = bundle.getBoolean(BIDDING_LIVE_KEY, false);
        }

        ActionBar toolbar = null;
        // Outside the bidding room and the premium layout the action bar title is set here, unless
        // lot details are swipeable. The premium layout instead sets the activity title at the end
        // of showLotDetail.
        if (!isBiddingRoom && !TenantBuildRules.getInstance().hasPremiumLayout()) {
            toolbar = getSupportActionBar();
            if (!TenantBuildRules.getInstance().isFeatureLotDetailsSwipeable()) {
                toolbar.setTitle(BrandingController.transformToHybridText(getString(R.string.activity_title_auction_lot_review)));
            }
        }

        viewPager = (ViewPager) returnView.findViewById(R.id.viewPager);
        // Keeps the dot indicators in step with the visible image page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                selectImageIndicator(arg0);
            }
        });

        setupArtistWatchButton(returnView);
        View v = returnView.findViewById(R.id.btnShareViaFacebook);
        // The social share button and its separator are hidden for users not signed in through
        // that provider. The separator id is resolved by name at runtime and may be missing from a
        // layout, hence the null check.
        if ((v != null) && !AuthController.getInstance().isFacebookUser()) {

            v.setVisibility(View.GONE);
            View separator = returnView.findViewById(
                    getResources().getIdentifier("facebookSeparator", "id",
                            getActivity().getPackageName()));
            if (separator != null) {
                separator.setVisibility(View.GONE);
            }
        }
        // Each share button is optional in the layout and routes to onClick, which picks the share
        // channel by view id.
        v = returnView.findViewById(R.id.btnShare);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = returnView.findViewById(R.id.btnShareViaEmail);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = returnView.findViewById(R.id.btnShareViaFacebook);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = returnView.findViewById(R.id.btnShareViaGooglePlus);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = returnView.findViewById(R.id.btnShareViaTwitter);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = returnView.findViewById(R.id.lblShare);
        // The share label and sharing container are hidden for lots that are not upcoming.
        if (v != null && !isUpcoming) {
            v.setVisibility(View.GONE);
        }
        v = returnView.findViewById(R.id.containerSharing);
        if (v != null && !isUpcoming) {
            v.setVisibility(View.GONE);
        }
        View readMore = returnView.findViewById(R.id.lblReadMore);
        if (readMore != null) {
            readMore.setOnClickListener(this);
        }
        TextView commodityType = (TextView) returnView.findViewById(R.id.lblCommodityType);
        // Commodity type appears only when a summary provides a non-empty value and the layout has
        // the label.
        if (lotSummary != null) {
            String commodityTypeString = lotSummary.getCommodityType();
            if (commodityType != null && !TextUtils.isEmpty(commodityTypeString)) {
                Utils.setCommodityTypeString(getContext(), commodityTypeString, commodityType);
                commodityType.setVisibility(View.VISIBLE);
            }
        }

        updateAbsenteeBidView();
        updateProxyBidView();
        // The root starts invisible; animateRootIn, called from showLotDetail, makes the view with
        // id root visible with a fade.
        returnView.setVisibility(View.INVISIBLE);
        setupLayoutTransition();
        updateOfferButton();
        setupFeedbackButtons(returnView);

        // The footer must be looked up before updateBiddingRoomFooter, which reads this field.
        biddingRoomFooter = (TextView) returnView.findViewById(R.id.biddingRoomFooterText);
        updateBiddingRoomFooter();

        // commentsLayout is kept for the comments response, which fills it in later.
        commentsLayout = (ConstraintLayout) returnView.findViewById(R.id.layoutComments);
        setupComments(commentsLayout);
        updateRefreshMenuVisibility();
        return returnView;
    }

    /**
     * Acts only in the bidding room, where the footer shows the configured text or hides when
     * there is none. Elsewhere the footer is left as inflated.
     */
    protected final void updateBiddingRoomFooter() {
        if (biddingRoomFooter != null && this.isBiddingRoom == true) {
            ConfigurationManager configurationManager =
                    BaseApplication.getAppInstance().getBrandingController().getConfigurationManager();
            if (configurationManager.hasBiddingRoomFooterText()) {
                biddingRoomFooter.setVisibility(View.VISIBLE);
                biddingRoomFooter.setText(configurationManager.getBiddingRoomFooterText());
            } else {
                biddingRoomFooter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A fragment started with only a URL and no summary loads at once through resetAndLoad; a
     * blank or whitespace-only URL is ignored. With a summary, loading waits for onResume.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (lotSummary == null) {
            Bundle args = savedInstanceState;
            if (args == null) {
                args = getArguments();
            }
            String url = args.getString(URL_KEY);
            if (url != null && !url.trim().isEmpty()) {
                resetAndLoad(url);
            }
        }
    }

    /**
     * Animates children appearing in the pager's parent over 500 ms. viewPager must already be
     * assigned, because its parent is the container used.
     */
    protected final void setupLayoutTransition() {
        ViewGroup container = (ViewGroup) viewPager.getParent();
        LayoutTransition transition = new LayoutTransition();
        transition.setDuration(500);
        transition.enableTransitionType(LayoutTransition.APPEARING);
        container.setLayoutTransition(transition);
    }

    /**
     * Captures the host as listener only when it implements the interface; onDetach clears it so
     * no callback reaches a detached host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof LotItemReviewFragment.LotItemReviewListener) {
            listener = (LotItemReviewFragment.LotItemReviewListener) activity;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    /**
     * Runs after onViewCreated and before onResume, so the first fetch in onResume uses the URL
     * built here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = null;
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else {
            bundle = getArguments();
        }
        if (bundle != null) {
            detailUrl = bundle.getString(URL_KEY);
        }
        // Fieldsets are appended only on a fresh start. A restored URL was saved after this step,
        // so it is used as is.
        if ((this.detailUrl != null) && (savedInstanceState == null)) {
            AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(this.detailUrl);
            final Fieldset[] fieldsets = TenantBuildRules.getInstance().getItemReviewFieldsets();

            // Without tenant fieldsets the URL still passes through the builder before being
            // stored.
            if (fieldsets != null) {
                builder.setFieldset(Arrays.asList(fieldsets));
            }
            this.detailUrl = builder.build();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the URL, the upcoming flag and the summary are saved; the detail itself is fetched
     * again after a restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(URL_KEY, detailUrl);
        outState.putBoolean(IS_UPCOMING_KEY, isUpcoming);
        if (lotSummary != null) {
            outState.putParcelable(AUCTION_LOT_SUMMARY_ENTRY_KEY, lotSummary);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Each resume refetches the lot and, when comments are used outside the bidding room, reloads
     * them, so returning from the comment or bid screens shows current data.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchLot(detailUrl);
        updateBidViews();
        if (DefaultBuildRules.getInstance().isUsingComments() && !isBiddingRoom) {
            loadComments();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Subscribes to the live-sales bus, the timed-auction socket bus and the default EventBus, and
     * onStop unsubscribes from all three. Events are therefore handled only while the fragment is
     * started, and the refetch in onResume covers anything missed in between.
     */
    @Override
    public void onStart() {
        super.onStart();
        BaseApplication.get(getActivity()).getLiveSalesEventBus().register(this);
        BaseApplication.get(getActivity()).getTimedAuctionSocketEventBus().register(this);
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        BaseApplication.get(getActivity()).getLiveSalesEventBus().unregister(this);
        BaseApplication.get(getActivity()).getTimedAuctionSocketEventBus().unregister(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Single dispatcher, keyed on view id, for every view that registers this fragment. The share,
     * feedback, offer, document, 360 and thumbnail cases read lotDetail directly.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnWatchArtist:
                toggleWatchArtist();
                break;
            case R.id.btnShare:
                // Each share button passes its own share code to ShareUtils together with the lot
                // and its auction, then logs an analytics event labelled with the channel.
                ShareUtils.launchShare(getResources(), getActivity(), 0, lotDetail.getAuction(),
                        lotDetail);

                //Analytics
                AnalyticsUtils.getInstance().trackEvent("UI", "ShareClick", "ShareViaGeneric", null);
                break;
            case R.id.btnShareViaEmail:
                ShareUtils.launchShare(getResources(), getActivity(), 1, lotDetail.getAuction(),
                        lotDetail);

                //Analytics
                AnalyticsUtils.getInstance().trackEvent("UI", "ShareClick", "ShareViaEmail", null);
                break;
            case R.id.btnShareViaFacebook:
                ShareUtils.launchShare(getResources(), getActivity(), 4,
                        lotDetail.getAuction(), lotDetail);

                //Analytics
                AnalyticsUtils.getInstance().trackEvent("UI", "ShareClick", "ShareViaFacebook", null);
                break;
            case R.id.btnShareViaGooglePlus:
                ShareUtils.launchShare(getResources(), getActivity(), 3, lotDetail.getAuction(),
                        lotDetail);

                //Analytics
                AnalyticsUtils.getInstance().trackEvent("UI", "ShareClick", "ShareViaGooglePlus", null);
                break;
            case R.id.btnShareViaTwitter:
                ShareUtils.launchShare(getResources(), getActivity(), 2, lotDetail.getAuction(),
                        lotDetail);
                AnalyticsUtils.getInstance().trackEvent("UI", "ShareClick", "ShareViaTwitter", null);
                break;
            // Read-more and description taps both hand the description to the host. Analytics is
            // logged even when no host listener exists.
            case R.id.lblReadMore:
            case R.id.lblDescription:
                if (listener != null) {
                    listener.onDescriptionClick(view, lotDetail);
                }
                AnalyticsUtils.getInstance().trackEvent("UI", "ButtonClick", "ViewFullDescription", null);
                break;
            // The subject is the formatted auction code, when the auction has one, followed by the
            // formatted lot number and title. With no code, only the second part is used.
            case R.id.btnFeedbackMail: {
                String subject = "";
                if (!TextUtils.isEmpty(lotDetail.getAuction().getAuctionCode())) {
                    subject += String.format(getString(R.string.auction_code), lotDetail
                            .getAuction().getAuctionCode());
                }
                subject += String.format(getString(R.string.contact_us_email_subject_format),
                        lotDetail.getLotNumber(), lotDetail.getTitle());
                EmailUtil.sendEmail(getActivity(), TenantBuildRules.getInstance().getClientEmail(),
                        subject, "", getString(R.string.send_email_title));
            }
            break;
            case R.id.btnFeedbackCall:
                PhoneUtil.callPhone(getActivity(), TenantBuildRules.getInstance()
                        .getClientPhoneNumber(), getString(R.string.call));
                break;
            // Make-an-offer opens an email to the client address, with the lot title as the
            // subject and an empty body.
            case R.id.btnOffer:
                EmailUtil.sendEmail(getActivity(), TenantBuildRules.getInstance()
                        .getClientEmail(), lotDetail.getTitle(), "", getString(R.string.make_an_offer_chooser_header));
                break;

            // Documents open in three steps. Unregistered users are asked to log in first. A lot
            // with NDA text not yet flagged as confirmed in the user controller gets the NDA
            // dialog. Otherwise DocumentActivity opens with the lot.
            case R.id.btnOpen:
                final String nda = lotDetail.getNda();
                if (!AuthController.getInstance().isRegistered()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.error_title_unknown)
                            .setMessage(R.string.dialog_login_required_to_watch)
                            .setPositiveButton(R.string.btnLogin, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // When the tenant's alternate login feature is on and the user
                                    // is still unregistered, the login library's own intent is
                                    // started. Otherwise AuthActivity opens for a result with
                                    // request code 123 and a return-to-caller extra.
                                    if (TenantBuildRules.getInstance().isFeatureAuth0Login() && !AuthController.getInstance().isRegistered()) {
                                        startActivity(
                                                BaseApplication.getAppInstance().getAuthLogin().getLock().newIntent(getActivity()));
                                    } else {
                                        Intent i = new Intent(getActivity(), AuthActivity.class);
                                        i.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
                                        LotDetailFragment.this.startActivityForResult(i, 123);
                                    }
                                }
                            })
                            .setNeutralButton(R.string.btnCancel, null)
                            .show();
                } else if (!TextUtils.isEmpty(nda)
                        && !BaseApplication.getAppInstance().getUserController().hasNdaFlag(lotDetail.getId())) {
                    // Show NDA opens the text without confirming anything, Yes confirms, and No
                    // only dismisses.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.error_title_unknown)
                            .setMessage(R.string.do_you_agree_nda)
                            .setNeutralButton(R.string.btn_shownda, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(getActivity(), NdaActivity.class);
                                    i.putExtra(NdaActivity.EXTRA_NDA_TEXT, lotDetail.getNda());
                                    startActivity(i);
                                }
                            })
                            .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This only sends the confirmation and shows a toast; it does
                                    // not open the documents. A later tap passes once
                                    // hasNdaFlag reports true.
                                    getLotController().confirmNda(lotDetail.getId());
                                    showToast(getString(R.string.confirming_nda));
                                }
                            })
                            .setNegativeButton(R.string.btnNo, null)
                            .show();

                } else {
                    Intent i = new Intent(getActivity(), DocumentActivity.class);
                    i.putExtra(DocumentActivity.LOT_DETAILS_EXTRA, lotDetail);
                    startActivity(i);
                }
                break;
            case R.id.btn360:
                // The 360 view opens at index 0, and only in an ItemReviewBaseActivity host.
                if (getActivity() instanceof ItemReviewBaseActivity) {
                    ((ItemReviewBaseActivity) getActivity()).on360ImageDisplayClick(lotDetail, 0);
                }
                break;
            // The cast relies on the single-pane host; showLotDetail shows this button only in
            // that host.
            case R.id.btnConditionReport:
                ((ItemReviewSinglePaneActivity) getActivity()).showConditionReportRequest(lotDetail);
                break;
            case R.id.imgThumbnail:
                // Pages carry their position in the tag set by ImagePagerAdapter. The tap reaches
                // the host only when the image view has a drawable, so a page without one does
                // nothing.
                final ImageView image = (ImageView) view;
                final Integer pos = (Integer) image.getTag();
                if (listener != null && image.getDrawable() != null) {
                    listener.onItemThumbnailClick(lotDetail.getImages(), image, pos);
                }
                AnalyticsUtils.getInstance().trackEvent("UI", "ButtonClick", "ViewImageFullscreen", null);
                break;
            default:
                break;
        }
    }

    /**
     * Skips the request when the controller already has one pending for the URL. Every caller here
     * passes detailUrl, so the check and the request use the same URL.
     */
    protected void fetchLot(String url) {
        final LotController controller = getLotController();
        if (!controller.isLotDetailRequestPending(url)) {
            controller.requestLotDetails(detailUrl);
        }
    }

    /**
     * Once detailUrl is set, a response for another URL is ignored; while it is null, any response
     * is taken. The response URL is stored on the lot before it is applied.
     */
    public void onEventMainThread(final LotDetailsResponseEvent event) {
        if ((detailUrl != null) && !detailUrl.equals(event.url)) {
            return;
        }

        lotDetail = event.lotDetail;
        lotDetail.setDetailUrl(event.url);
        applyLotDetails();
    }

    /**
     * Applies a freshly loaded or patched lotDetail. Bid views and comments are updated first,
     * then the upcoming and active flags are taken from the auction and lot, and the bid views are
     * updated again with the new flags. Last come the artist watch state, the full render and the
     * host callback.
     */
    private void applyLotDetails() {
        updateAbsenteeBidView();
        updateProxyBidView();
        updateBidViews();
        if (DefaultBuildRules.getInstance().isUsingComments() && !isBiddingRoom) {
            loadComments();
        }
        // Without an auction the lot counts as not upcoming, while isActive always comes from the
        // lot itself.
        AuctionSummaryEntry auction = this.lotDetail.getAuction();
        if (auction != null) {
            isUpcoming = auction.isUpcoming();
            isActive = lotDetail.isActive();
        } else {
            isUpcoming = false;
        }
        isUpcoming = auction != null && auction.isUpcoming();
        isActive = this.lotDetail.isActive();

        // The return value tells whether the absentee view is shown; only then are the bid entries
        // redrawn a second time.
        final boolean absenteeBidVisible = updateAbsenteeBidView();
        updateProxyBidView();
        if (absenteeBidVisible) {
            updateBidViews();
        }
        final ArtistSummaryEntry artist = this.lotDetail.getPrimaryArtist();
        // Must be set before showLotDetail, which draws the follow button from it.
        isArtistWatched = (artist != null) && artist.isWatched();

        showLotDetail(this.lotDetail);
        if (null != this.listener) {
            this.listener.onLotDetailResponse(this.lotDetail);
        }
    }

    /**
     * Marks the load failure, shows a generic alert while attached, and passes the exception to
     * the host.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(final LotDetailsErrorEvent event) {
        final Exception e = (Exception) event.getError();
        hasLoadError = true;
        if (getActivity() != null) {
            CroutonWrapper.showAlert(getActivity(), "Oops, something went wrong.");
        }
        if (listener != null) {
            listener.onLotDetailErrorResponse(e);
        }
    }

    /**
     * Shows the complete details for an Auction lot.
     *
     * @param item Item that contains the information to display.
     */
    @Override
    public void showLotDetail(final AuctionLotDetailEntry item) {
        final View root = getView();

        // Nothing is drawn before the view exists or without a lot. The refresh menu visibility is
        // updated on every render.
        if ((root == null) || (item == null)) {
            return;
        }
        updateRefreshMenuVisibility();
        final TextView titleLabel = (TextView) root.findViewById(R.id.lblTitle);
        final TextView descLabel = (TextView) root.findViewById(R.id.lblDescription);

        // The title goes through Html.fromHtml, so encoded entities display decoded. A null title
        // leaves the previous text in place.
        final String title = item.getTitle();
        final SpannableStringBuilder titleText = new SpannableStringBuilder();

        if (title != null) {
            titleText.append(title);
            titleLabel.setText(Html.fromHtml(titleText.toString()));
        }
        String desc = item.getDetails();
        final View descriptionHeader = root.findViewById(R.id.lblDescriptionHeader);
        final View readMoreLink = root.findViewById(R.id.lblReadMore);
        // The description and its header show through the link-aware setter. When it is empty, the
        // header, the text and the read-more link all hide, so the layout must contain the
        // read-more link.
        if (!TextUtils.isEmpty(desc)) {

            if (descriptionHeader != null) {
                descriptionHeader.setVisibility(View.VISIBLE);
            }
            descLabel.setVisibility(View.VISIBLE);

            // Decode the description if the text is HTML encoded.
            TextViewUtils.setTextViewHTMLLinks(descLabel, desc, new WebPageLauncher(this));
        } else {
            if (descriptionHeader != null) {
                descriptionHeader.setVisibility(View.GONE);
            }
            descLabel.setVisibility(View.GONE);
            readMoreLink.setVisibility(View.GONE);
        }

        String value = item.getLotLocation();
        // The header text passes through branding before setLabelValue shows header and value. An
        // empty location hides both.
        if (!TextUtils.isEmpty(value)) {
            TextView headerLabel = (TextView) root.findViewById(R.id.lblLotLocationHeader);
            headerLabel.setText(BrandingController.transformToHybridText(headerLabel.getText().toString()));
            setLabelValue(root, R.id.lblLotLocationHeader, R.id.lblLotLocation, value);
        } else {
            setLabelValue(root, R.id.lblLotLocationHeader, R.id.lblLotLocation, "");
        }

        // The follow state comes from isArtistWatched, set in applyLotDetails or by the artist
        // watch events.
        final TextView artistFollow = (TextView) root.findViewById(R.id.btnWatchArtist);
        setFollowState(artistFollow, isArtistWatched);
        setArtistInfo(item, root);
        setLabelValue(root, R.id.lblPrinterHeader, R.id.lblPrinter, item.getPrinter());
        setLabelValue(root, R.id.lblProvenanceHeader, R.id.lblProvenance, item.getProvenance());

        // A quantity of zero or less becomes null, which setLabelValue treats as empty, so the row
        // hides.
        final String qty = item.getQuantity() > 0 ? String.valueOf(item.getQuantity()) : null;
        setLabelValue(root, R.id.lblQuantityHeader, R.id.lblQuantity, qty);

        setLabelValue(root, R.id.lblSizeHeader, R.id.lblSize, item.getDimensions());
        setLabelValue(root, R.id.lblExhibitedHeader, R.id.lblExhibited, item.getExhibited());
        setLabelValue(root, R.id.lblLiteratureHeader, R.id.lblLiterature, item.getLiterature());

        desc = item.getCondition();
        final View conditionHeader = root.findViewById(R.id.lblConditionHeader);
        final TextView conditionLabel = (TextView) root.findViewById(R.id.lblCondition);

        if (!TextUtils.isEmpty(desc)) {

            if (conditionHeader != null) {
                conditionHeader.setVisibility(View.VISIBLE);
            }
            conditionLabel.setVisibility(View.VISIBLE);
            // Links in the condition text use OpenWebPageCallback, while the description uses
            // WebPageLauncher.
            TextViewUtils.setTextViewHTMLLinks(conditionLabel, desc, new OpenWebPageCallback(this));

        } else {
            if (conditionHeader != null) {
                conditionHeader.setVisibility(View.GONE);
            }
            conditionLabel.setVisibility(View.GONE);
        }
        setLabelValue(root, R.id.lblSignatureHeader, R.id.lblSignature, item.getSignature());

        // Names are joined with a comma and a space and the trailing separator is trimmed:
        // categories A and B give "A, B, " and then "A, B". Null entries are skipped. A list
        // holding only nulls yields an empty string, which hides the row.
        final ArrayList<CategorySummaryEntry> categories =
                item.getCategories();
        if ((categories != null) && categories.size() > 0) {
            final StringBuilder builder = new StringBuilder();
            for (final CategorySummaryEntry categoryItem : categories) {
                if (categoryItem != null) {
                    builder.append(categoryItem.getName());
                    builder.append(", ");
                }
            }
            if (builder.length() > 2) {
                builder.delete(builder.length() - 2, builder.length());
            }

            setLabelValue(root, R.id.lblCategoryHeader, R.id.lblCategory, builder.toString());
        } else {
            setLabelValue(root, R.id.lblCategoryHeader, R.id.lblCategory, null);
        }

        // Estimates and starting price are refreshed before the early return below, so prices
        // still update on a render that skips the rest.
        setupEstimates(item);

        // After an auction or lot end, once the slider exists, the flag is cleared and the render
        // ends here. The lot number, medium, documents, videos, errata, reserve label and title
        // stay as they were.
        if (imagesReloadPending && imageAdapter != null) {
            imagesReloadPending = false;
            return;
        }

        // Builds the pager only once per fragment; see setupImageSlider.
        setupImageSlider(root, item.getImages());

        TextView lotNumber = (TextView) root.findViewById(R.id.lblLotNumber);
        String lotNum = item.getLotIdentity();

        // With no lot-number label in the layout, the formatted number becomes the action bar
        // subtitle instead.
        if (lotNum != null) {
            final String value2 = getString(R.string.lot_number, lotNum);
            if (lotNumber != null) {
                lotNumber.setText(value2);
            } else {
                ActionBar ab = getSupportActionBar();
                ab.setSubtitle(value2);
            }
        }

        TextView mediumHeader = (TextView) root.findViewById(R.id.lblMediumHeader);
        TextView mediumText = (TextView) root.findViewById(R.id.lblMedium);
        String medium = item.getMedium();
        // Medium is shown as HTML; a null or empty value hides it and its optional header.
        if (medium != null && !TextUtils.isEmpty(medium)) {
            mediumText.setVisibility(View.VISIBLE);
            mediumText.setText(Html.fromHtml(medium));
            if (mediumHeader != null) {
                mediumHeader.setVisibility(View.VISIBLE);
            }
        } else {
            mediumText.setVisibility(View.GONE);
            if (mediumHeader != null) {
                mediumHeader.setVisibility(View.GONE);
            }
        }

        View documentViewInclude = root.findViewById(R.id.includeDocumentView);
        DocumentView documentView = (DocumentView) root.findViewById(R.id.documentView);
        TextView btnOpen = (TextView) root.findViewById(R.id.btnOpen);

        final ArrayList<DocumentEntry> entries = item.getDocumentRepository();

        // With the document repository feature on and all three views present, only the open
        // button is wired, and onClick applies the login and NDA checks. The include shows
        // whenever getDocumentRepository returns a list, whether empty or not.
        if (btnOpen != null && documentViewInclude != null && documentView != null && TenantBuildRules.getInstance().isFeatureDocumentRepository()) {
            //show document view only when documentRepository has objects in it.
            documentViewInclude.setVisibility(entries != null ? View.VISIBLE : View.GONE);
            documentView.setVisibility(View.GONE);
            btnOpen.setOnClickListener(this);
        } else {
            if (documentViewInclude != null) {
                documentViewInclude.setVisibility(View.GONE);
            }
            // Otherwise the inline list shows the documents and view-all goes to
            // LotDocumentClickListener. Tapping one document asks the controller for a download
            // URL, preferring the document's URL over its second URL field, and the answer arrives
            // as GetDocumentUrlSuccessEvent.
            if (documentView != null) {
                //show document view only when documentRepository has objects in it.
                documentView.setVisibility(entries != null ? View.VISIBLE : View.GONE);
                documentView.setDocumentList(entries);
                //show all documents click listener
                documentView.setOnViewAllClickListener(new LotDocumentClickListener(this, item));
                //single document clicking event
                documentView.setOnDocumentSelectedListener((document) -> {
                    String url = document.getUrl();
                    if (url == null || TextUtils.isEmpty(url)) {
                        url = document.getS3Url();
                    }
                    if (url != null && !TextUtils.isEmpty(url)) {
                        getLotController().requestDocumentUrl(url);
                    } else {
                        CroutonWrapper.showAlert(getActivity(), getString(R.string.no_url_to_download));
                    }
                });
            }
        }

        // The 360 view and the condition report request open from their buttons, shown when the
        // lot has 360 images or a condition report (the request form needs the single-pane host).
        View btn360 = root.findViewById(R.id.btn360);
        if (btn360 != null) {
            btn360.setVisibility(item.get360ImagesRecords() != null && item.get360ImagesRecords().length > 0
                    && getActivity() instanceof ItemReviewBaseActivity ? View.VISIBLE : View.GONE);
            btn360.setOnClickListener(this);
        }
        View btnConditionReport = root.findViewById(R.id.btnConditionReport);
        if (btnConditionReport != null) {
            btnConditionReport.setVisibility(item.conditionReportExists()
                    && getActivity() instanceof ItemReviewSinglePaneActivity ? View.VISIBLE : View.GONE);
            btnConditionReport.setOnClickListener(this);
        }

        // Videos go into a child fragment that is replaced on every full render. State loss is
        // allowed because renders also run from bus events, which may come after the state is
        // saved.
        List<YoutubeVideoEntry> videoIds = lotDetail.getYoutubeVideos();
        if (videoIds != null && !videoIds.isEmpty()) {
            ArrayList<YoutubeVideoEntry> arr = new ArrayList<>(videoIds);
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.youtubePlayerContainer,
                    YoutubeFragment.newInstance(arr));
            transaction.commitAllowingStateLoss();
        } else {
            findViewById(R.id.youtubePlayerContainer).setVisibility(View.GONE);
        }
        // Animate.
        animateRootIn();
        // Errata text is shown as HTML; without it the whole errata container hides.
        String errata = item.getChangelog();
        if (errata != null && !TextUtils.isEmpty(errata)) {
            TextView t = (TextView) root.findViewById(R.id.lblErrata);
            t.setText(Html.fromHtml(errata));
        } else {
            root.findViewById(R.id.containerErrata).setVisibility(View.GONE);
        }

        View disclaimer = root.findViewById(R.id.lblDisclaimer);
        if (disclaimer != null) {
            disclaimer.setVisibility(TenantBuildRules.getInstance().isImageDisclaimerVisible()
                    ? View.VISIBLE : View.GONE);
        }

        // In the bidding room, with the title strip above the video, the title, lot number and
        // estimate labels hide. The layout must then contain the lot number label.
        if (TenantBuildRules.getInstance().isUsingTitleStripAboveTheVideo() && isBiddingRoom) {
            titleLabel.setVisibility(View.GONE);
            lotNumber.setVisibility(View.GONE);
            TextView originalEstimate = (TextView) root.findViewById(R.id.lblOriginalEstimate);
            originalEstimate.setVisibility(View.GONE);
        }

        View preBiddingDateLayout = root.findViewById(R.id.prebiddingDateContainer);
        TextView liveDate = (TextView) root.findViewById(R.id.lblLiveAuctionDate);
        TextView preBiddingDate = (TextView) root.findViewById(R.id.lblPreBiddingDate);
        AuctionSummaryEntry auction = item.getAuction();
        // Timed-then-live auctions show both the pre-bidding and the live start times. The lot's
        // auction must be present at this point.
        if (auction.isTimedThenLiveAuction() && preBiddingDateLayout != null) {
            preBiddingDateLayout.setVisibility(View.VISIBLE);

            final String liveString = String.format(getString(R.string.live_auction_begins_at),
                    DateUtils.convertDateAndTimeToFullString(auction.getLiveAuctionStartTime()).replace('-', (char) 0));
            liveDate.setText(liveString);
            final String preBiddingString = String.format(getString(R.string.prebidding_begins_at),
                    DateUtils.convertDateAndTimeToFullString(auction.getStartTime()).replace('-', (char) 0));
            preBiddingDate.setText(preBiddingString);
        } else {
            if (preBiddingDateLayout != null) {
                preBiddingDateLayout.setVisibility(View.GONE);
            }
        }

        if (getView() != null) {
            TextView reserveMetLabel = (TextView) getView().findViewById(R.id.lblReserveMet);
            if (reserveMetLabel != null) {
                AuctionSummaryEntry auctionSummary = item.getAuction();
                // Reserve status stays hidden unless the auction is timed or timed-then-live, the
                // tenant shows it and the lot reports a value. Even then it hides when bidding is
                // unavailable or the lot is not in progress. For example, a timed lot with the
                // reserve met, bidding available and the lot in progress shows the met text.
                boolean needHide = !(auctionSummary.isTimedAuction() ||
                        auctionSummary.isTimedThenLiveAuction())
                        || !TenantBuildRules.getInstance().showReserveMetStatus()
                        || null == item.isReserveMet();

                if (!needHide) {
                    reserveMetLabel.setText(item.isReserveMet() ? R.string.item_review_details_reserve_met
                            : R.string.item_review_details_reserve_not_met);

                    // in the case of the live auction where bidding isn't open, this should be hidden as well
                    needHide |= !item.isBiddingAvailable() || !item.isAuctionLotInProgress();
                }
                reserveMetLabel.setVisibility(needHide ? View.GONE : View.VISIBLE);
            }
        }

        // The premium layout swaps a generic title for the lot number. This happens when the bar
        // shows the live-auction or lot-review title, or when details are swipeable in a
        // single-pane host.
        CharSequence actionBarTitle = getSupportActionBar().getTitle();
        String stringTitle = actionBarTitle.toString();
        if (TenantBuildRules.getInstance().hasPremiumLayout()
                && (TextUtils.equals(stringTitle, getString(R.string.live_auction))
                || TextUtils.equals(stringTitle, getString(R.string.activity_title_auction_lot_review))
                || (TenantBuildRules.getInstance().isFeatureLotDetailsSwipeable()
                && getContext() instanceof ItemReviewSinglePaneActivity))) {
            getActivity().setTitle(getString(R.string.bid_lots_number, item.getLotIdentity()));
        }
    }

    /**
     * The follow button is required in every layout and its icon is optional. With artists
     * disabled both hide. When the branded artist title's singular is "make", the icon is replaced
     * and tinted grey.
     */
    protected final void setupArtistWatchButton(final View root) {
        final View btnWatch = root.findViewById(R.id.btnWatchArtist);
        btnWatch.setOnClickListener(this);

        ImageView imageView = (ImageView) root.findViewById(R.id.imgFollow);
        if (TenantBuildRules.getInstance().isArtistsEnabled() == false) {
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
            btnWatch.setVisibility(View.GONE);
        } else {
            BrandedString titleForArtist = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager().getTitleForArtist();
            if (titleForArtist != null) {
                if (titleForArtist.getSingular().equalsIgnoreCase("make")) {
                    imageView.setColorFilter(getResources().getColor(R.color.grey_66), PorterDuff.Mode.MULTIPLY);
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.make));
                }
            }
        }
    }

    /**
     * Shows a confirm dialog: OK opens the returned URL with ACTION_VIEW, and Cancel dismisses.
     */
    public void onEventMainThread(final GetDocumentUrlSuccessEvent event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.alert_download_documents))
                .setPositiveButton(getString(R.string.btnOK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(event.result.getResponse().getUrl()));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The artist container shows only when the lot has an artist name. The header text is then
     * replaced by the configured singular artist title when one exists.
     */
    protected static void setArtistInfo(final AuctionLotDetailEntry item, final View root) {
        final View containerArtist = root.findViewById(R.id.containerArtist);
        final String value = item.getArtistName();
        if (!TextUtils.isEmpty(value)) {
            containerArtist.setVisibility(View.VISIBLE);

            setLabelValue(root, R.id.lblArtistHeader, R.id.lblArtist, value);
            TextView artistHeary = (TextView) root.findViewById(R.id.lblArtistHeader);
            BrandedString configurationTitle =
                    BaseApplication.getAppInstance().getBrandingController().getConfigurationManager().getTitleForArtist();
            if (configurationTitle != null) {
                artistHeary.setText(configurationTitle.getSingular());
            }
        } else {
            containerArtist.setVisibility(View.GONE);
        }
    }

    /**
     * When comments are enabled, the holder gets commentListener before any list is built, because
     * the comments response passes holder.listener to the adapter.
     */
    protected final void setupComments(ConstraintLayout layout) {
        if (DefaultBuildRules.getInstance().isUsingComments()) {
            commentsHolder.listener = commentListener;
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Needs both a lot and a view. The button shows only when live sales are enabled, the lot is
     * upcoming or active, in progress with bidding available and not live, a client email exists
     * and the tenant enables the button. The separator follows the button, and the layout must
     * contain btnOffer.
     */
    protected final void updateOfferButton() {
        View root = getView();
        if (lotDetail == null || root == null) return;
        final String mailTo = TenantBuildRules.getInstance().getClientEmail();
        final boolean showOffer = TenantBuildRules.getInstance().isLiveSalesEnabled()
                && (isUpcoming || isActive)
                && lotDetail.isAuctionLotInProgress()
                && lotDetail.isBiddingAvailable();

        final boolean showOfferButton = !lotDetail.isLive()
                && showOffer && mailTo != null
                && TenantBuildRules.getInstance().isMakeAnOfferButtonEnabled();

        Button offerButton = (Button) root.findViewById(R.id.btnOffer);
        offerButton.setOnClickListener(this);
        offerButton.setVisibility(showOfferButton ? View.VISIBLE : View.GONE);
        View layoutOrSeparator = root.findViewById(R.id.layoutOrSeparator);
        if (layoutOrSeparator != null) {
            layoutOrSeparator.setVisibility(showOfferButton ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The feedback layout is optional; when it is hidden, its buttons are left unwired.
     */
    protected final void setupFeedbackButtons(View root) {
        View layoutFeedback = root.findViewById(R.id.layoutFeedback);
        if (layoutFeedback != null) {
            if (TenantBuildRules.getInstance().showContactUsButtonsOnLotReview() && !isBiddingRoom) {
                layoutFeedback.setVisibility(View.VISIBLE);
            } else {
                layoutFeedback.setVisibility(View.GONE);
                return;
            }
            View btn = root.findViewById(R.id.btnFeedbackMail);
            if (btn != null) {
                btn.setOnClickListener(this);
            }
            btn = root.findViewById(R.id.btnFeedbackCall);
            if (btn != null) {
                btn.setOnClickListener(this);
            }
        }
    }

    /**
     * Writes the given string into the time-left label and shows it; no lot is loaded.
     */
    @Override
    public final void loadLotByUrl(final String url) {
        final View root = getView();
        if (root == null) {
            return;
        }

        TextView time = (TextView) root.findViewById(R.id.lblTimeLeft);
        if (time != null) {
            time.setVisibility(View.VISIBLE);
            time.setText(url);
        }
    }

    /**
     * Handle the display of all the estimate values for the details view.
     *
     * @param item
     */
    protected final void setupEstimates(final AuctionLotDetailEntry item) {
        // Returns early when the fragment has no view.
        final View root = getView();
        if (root == null) {
            return;
        }
        final AuctionSummaryEntry currentAuction = item.getAuction();
        final StringBuilder strBuilder = new StringBuilder();
        // The base estimate text comes first. The status helper then fills the original estimate
        // and value labels for the auction state, and an empty value label is hidden.
        strBuilder.append(Utils.getEstimateValueText(item));
        TextView valueLabel = (TextView) root.findViewById(R.id.lblValue);
        TextView originalEstimateLabel =
                (TextView) root.findViewById(R.id.lblOriginalEstimate);
        TextView startingPriceLabel =
                (TextView) root.findViewById(R.id.lblStartingPrice);
        List<CurrencyValue> additionalLowList = item.getAdditionalEstimateLow();
        List<CurrencyValue> additionalHighList = item.getAdditionalEstimateHigh();

        statusViewHelper = LotStatusViewHelper.instantiate(currentAuction, true);
        statusViewHelper.stateBasedStatusText(getActivity(), currentAuction, item, originalEstimateLabel,
                valueLabel, null);

        //if the price label is blank, disable the value label
        if (valueLabel != null && (valueLabel.getText().toString().isEmpty() == true)) {
            valueLabel.setVisibility(View.GONE);
        }

        // Extra estimates are paired by index up to the shorter list, one per line: 3 lows and 2
        // highs add a newline and then 2 formatted lines.
        if (additionalLowList != null && additionalHighList != null) {
            int iterators = additionalLowList.size() <= additionalHighList.size() ? additionalLowList.size() : additionalHighList.size();
            strBuilder.append("\n");
            for (int i = 0; i < iterators; i++) {
                strBuilder.append(String.format("%1$s\n", DefaultBuildRules.getInstance().
                        getEstimateString(additionalLowList.get(i), additionalHighList.get(i))));
            }
        }
        String estimateString = strBuilder.toString();

        // The estimate label hides when nothing was produced. An empty base with no extra lists
        // gives "", and an empty base with empty lists gives "\n".
        if (estimateString.equals("\n") || estimateString.isEmpty()) {
            originalEstimateLabel.setVisibility(View.GONE);
        } else {
            originalEstimateLabel.setText(getString(
                    TenantBuildRules.getInstance().hasPremiumLayout() ?
                            R.string.details_estimate_value_premium :
                            R.string.details_estimate_value, estimateString));
            originalEstimateLabel.setVisibility(View.VISIBLE);
        }

        CurrencyValue startingPrice = item.getStartingPrice();
        // The starting price applies only when its label exists and the tenant displays it. Live
        // auctions and the premium layout use the plain wording.
        if (startingPriceLabel != null && TenantBuildRules.getInstance().shouldDisplayStartingPrice()) {
            int resourceId = R.string.item_review_starting_price;
            if (item.getAuction().isLiveAuction()
                    || TenantBuildRules.getInstance().hasPremiumLayout()) {
                resourceId = R.string.item_review_starting_price_normal;
            }
            startingPriceLabel.setText(Utils.convertHtmlString(getString(resourceId,
                    CurrencyUtils.getSimpleCurrencyString(startingPrice))));

            // Live auctions hide it once the lot is live, when bidding is unavailable, or when
            // there is no price.
            if (item.getAuction().isLiveAuction()) {
                startingPriceLabel.setVisibility((item.isLive() || !item.isBiddingAvailable()
                        || startingPrice == null) ? View.GONE : View.VISIBLE);
            } else if (item.getAuction().isTimedAuction()
                    || item.getAuction().isTimedThenLiveAuction()) {
                // For timed auctions the outcome depends on whether the user holds a timed bid;
                // with one, the separate label is hidden.
                final BidEntry userBid = item.getTimedAuctionBid();
                int startingBidResId = TenantBuildRules.getInstance().hasPremiumLayout() ?
                        R.string.item_review_starting_price_normal :
                        R.string.lot_review_starting_bid_without_colon;
                if (userBid == null) {
                    if (valueLabel != null) {
                        final String text = valueLabel.getText().toString();
                        final String startingBid = Utils.convertHtmlString(getString(R.string.lot_review_startingbid)).toString();
                        // When the status text already contains the starting-bid wording, the
                        // value label is rewritten with the formatted amount and the separate
                        // label hides. Percentage bidding shows the bid entry's max bid as a
                        // percentage instead of the starting price.
                        if (text.contains(startingBid)) {
                            final boolean isPercentageBidding = currentAuction.isPercentageBidding();
                            valueLabel.setText(Utils.convertHtmlString(getString(startingBidResId,
                                    isPercentageBidding
                                            ? PercentageUtils.getPercentageString(item.getBidEntry().getMaxBid(true))
                                            : CurrencyUtils.getSimpleCurrencyString(item.getStartingPrice()))));
                            valueLabel.setVisibility(View.VISIBLE);
                            startingPriceLabel.setVisibility(View.GONE);
                        } else if (item.isActive()) {
                            // For active lots the separate label shows the price. The exception is
                            // a non-premium timed-then-live lot with a price, whose value label
                            // takes the starting bid in the sold text colour instead.
                            if (valueLabel == null || startingPrice == null
                                    || !item.getAuction().isTimedThenLiveAuction()
                                    || TenantBuildRules.getInstance().hasPremiumLayout()) {
                                startingPriceLabel.setVisibility(
                                        (startingPrice != null) ? View.VISIBLE : View.GONE);
                            } else {
                                ColorManager colorManager = BaseApplication.getAppInstance()
                                        .getBrandingController().getColorManager();
                                final boolean isPercentageBidding = currentAuction.isPercentageBidding();
                                valueLabel.setText(Utils.convertHtmlString(getString(startingBidResId,
                                        isPercentageBidding
                                                ? PercentageUtils
                                                .getPercentageString(item.getBidEntry().getMaxBid(true))
                                                : CurrencyUtils
                                                .getSimpleCurrencyString(item.getStartingPrice()))));
                                valueLabel.setVisibility(View.VISIBLE);
                                valueLabel.setTextColor(colorManager.getTextColorSold());
                                startingPriceLabel.setVisibility(View.GONE);
                            }
                        } else if (!item.isBiddingOpen() && item.getTimedAuctionBid() != null) {
                            startingPriceLabel.setVisibility((item.isBiddingAvailable() || startingPrice == null)
                                    ? View.GONE : View.VISIBLE);
                        } else if (startingPrice != null) {
                            startingPriceLabel.setVisibility((item.getTimedAuctionBid() == null
                                    && item.isUserWinning()) ? View.VISIBLE : View.GONE);
                        } else {
                            startingPriceLabel.setVisibility(View.GONE);
                        }
                    } else if (item.isActive()) {
                        // Same rules as above for a layout without a value label; with valueLabel
                        // null the first condition holds, so only the separate label is updated.
                        if (valueLabel == null || startingPrice == null
                                || !item.getAuction().isTimedThenLiveAuction()
                                || TenantBuildRules.getInstance().hasPremiumLayout()) {
                            startingPriceLabel.setVisibility(
                                    (startingPrice != null) ? View.VISIBLE : View.GONE);
                        } else {
                            ColorManager colorManager = BaseApplication.getAppInstance()
                                    .getBrandingController().getColorManager();
                            final boolean isPercentageBidding = currentAuction.isPercentageBidding();
                            valueLabel.setText(Utils.convertHtmlString(getString(startingBidResId,
                                    isPercentageBidding
                                            ? PercentageUtils
                                            .getPercentageString(item.getBidEntry().getMaxBid(true))
                                            : CurrencyUtils
                                            .getSimpleCurrencyString(item.getStartingPrice()))));
                            valueLabel.setVisibility(View.VISIBLE);
                            valueLabel.setTextColor(colorManager.getTextColorSold());
                            startingPriceLabel.setVisibility(View.GONE);
                        }
                    } else if (!item.isBiddingOpen() && item.getTimedAuctionBid() != null) {
                        startingPriceLabel.setVisibility(item.isBiddingAvailable() || startingPrice == null ? View.GONE : View.VISIBLE);
                    } else if (startingPrice != null) {
                        startingPriceLabel.setVisibility(item.getTimedAuctionBid() == null && item.isUserWinning() ?
                                View.VISIBLE : View.GONE);
                    } else {
                        startingPriceLabel.setVisibility(View.GONE);
                    }
                } else {
                    // A timed bid by the user hides the separate starting price.
                    startingPriceLabel.setVisibility(View.GONE);
                }
            }
        }
        // Both bid views adapt to the lot's auction type after the price labels are set.
        if (absenteeBidView != null) {
            absenteeBidView.handleAuctionType(item);
        }

        if (proxyBidView != null) {
            proxyBidView.handleAuctionType(item);
        }
    }

    /**
     * Builds the pager once, and later calls return and keep the existing pages. One image or none
     * hides the dots; otherwise dots are added or removed to match the image count. For example, 5
     * images with 3 dots adds 2, and 2 images with 4 dots removes 2 from the front. A null array
     * leaves the dots as they are.
     */
    protected final void setupImageSlider(final View root, LotImageRecord[] images) {
        if (imageAdapter != null) {
            return;
        }
        imageAdapter = new ImagePagerAdapter(images);
        viewPager.setAdapter(imageAdapter);

        // Generate the indicator icons
        ViewGroup layout = (ViewGroup) root.findViewById(R.id.containerImageIndicators);
        if (images != null) {
            if (images.length <= 1) {
                layout.setVisibility(View.GONE);
                return;
            }
            int dif = images.length - layout.getChildCount();
            if (dif > 0) {
                for (int i = 0; i < dif; i++) {
                    ImageView indicator = new ImageView(getActivity());
                    indicator.setImageResource(R.drawable.icon_slider_dots);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    int margin = (int) getResources().getDimension(R.dimen.padding_1X);
                    params.setMargins(margin, margin, margin, margin);
                    indicator.setLayoutParams(params);

                    layout.addView(indicator);
                }
            } else {
                for (int i = 0; i < -dif; i++) {
                    layout.removeViewAt(0);
                }
            }
            layout.setVisibility(View.VISIBLE);
            // The first page starts selected.
            selectImageIndicator(0);
        }
    }

    /**
     * Animates the display of the root element of the view.
     */
    protected final void animateRootIn() {
        // Fades the root view in over 400 ms from fully transparent; it needs getView() to be
        // non-null.
        final View root = getView().findViewById(R.id.root);
        root.setAlpha(0);
        root.setVisibility(View.VISIBLE);

        final ViewPropertyAnimator anim = root.animate();
        anim.setDuration(400);
        anim.alpha(1);

        // Start animation.
        anim.start();
    }

    /**
     * Shared row helper: a non-empty value is shown as HTML together with its header, and a null
     * or empty value hides both. A layout without the value view is left untouched, and the header
     * is optional.
     */
    protected static void setLabelValue(final View root, final int labelResourceId,
                                        final int valueResourceId, final String value) {
        final View lblHeader = root.findViewById(labelResourceId);
        final TextView lblValue = (TextView) root.findViewById(valueResourceId);

        if (lblValue == null) {
            return;
        }
        if (!TextUtils.isEmpty(value)) {
            if (lblHeader != null) {
                lblHeader.setVisibility(View.VISIBLE);
            }
            lblValue.setText(Html.fromHtml(value));
            lblValue.setVisibility(View.VISIBLE);
        } else {
            if (lblHeader != null) {
                lblHeader.setVisibility(View.GONE);
            }
            lblValue.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the following or follow label together with the matching selected state.
     */
    protected void setFollowState(final TextView followButton, final boolean isFollowing) {
        if (isFollowing) {
            followButton.setText(R.string.btnFollowStateFollowing);
            followButton.setSelected(true);
        } else {
            followButton.setText(R.string.btnFollow);
            followButton.setSelected(false);
        }
    }

    /**
     * Selects the image indicator for the current image based on the passed position.
     *
     * @param pos
     */
    protected final void selectImageIndicator(final int pos) {
        // Sets image level 1 on the dot at pos and 0 on all others; a position beyond the dot
        // count leaves every dot at 0.
        final ViewGroup layout = (ViewGroup)
                getView().findViewById(R.id.containerImageIndicators);
        if (layout != null) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                final ImageView iv = (ImageView) layout.getChildAt(i);
                if (i == pos) {
                    iv.setImageLevel(1);
                } else {
                    iv.setImageLevel(0);
                }
            }
        }
    }

    /**
     * Loading here means requesting the current URL again.
     */
    @Override
    public final void showLoading() {
        loadCurrentLot();
    }

    private void loadCurrentLot() {
        fetchLot(detailUrl);
    }

    /**
     * Switches to a new URL: clears the title, description and value text, then fetches. The title
     * and description labels must exist.
     */
    private void resetAndLoad(final String url) {
        this.detailUrl = url;
        ((TextView) getView().findViewById(R.id.lblTitle)).setText("");
        ((TextView) getView().findViewById(R.id.lblDescription)).setText("");
        final TextView lblValue = (TextView) getView().findViewById(R.id.lblValue);
        if (lblValue != null) {
            lblValue.setText("");
        }
        loadCurrentLot();
    }

    /**
     * A summary with an auction updates the flags and becomes lotSummary; without an auction only
     * isUpcoming changes. In both cases the summary's detail URL is loaded.
     */
    @Override
    public final void showLotSummary(final AuctionLotSummaryEntry lot) {
        AuctionSummaryEntry auction = lot.getAuction();
        if (auction != null) {
            isUpcoming = auction.isUpcoming();
            lotSummary = lot;
            isActive = lotSummary.isActive();
        } else {
            isUpcoming = false;
        }
        String url = lot.getDetailUrl();
        resetAndLoad(url);
    }

    /**
     * Before returning the lot, copies the summary's timed bid count and reserve status onto it,
     * so the summary's values win.
     */
    @Override
    public final AuctionLotDetailEntry getLotDetail() {
        if (lotDetail != null && lotSummary != null) {
            lotDetail.setLiveBidTimedCount(lotSummary.getLiveBidTimedCount());
            lotDetail.setReserveMet(lotSummary.isReserveMet());
        }
        return lotDetail;
    }

    /**
     * Launches the generic share dialog for the current lot.
     */
    @Override
    public final void clearLot() {
        if (lotDetail == null) {
            return;
        }
        ShareUtils.launchShare(getResources(), getActivity(), 0,
                lotDetail.getAuction(), lotDetail);
    }

    /**
     * Returns the lot's watched flag, or false before a lot is loaded.
     */
    @Override
    public final boolean isBiddingLive() {
        return ((lotDetail == null) ? false : lotDetail.isWatched());
    }

    /**
     * Bid-view callbacks reach the host through placeBid or placeProxyBid. In the bidding room,
     * place-bid taps from here are ignored.
     */
    @Override
    public void onPlaceBidButtonClick() {
        if (isBiddingRoom) return;
        placeBid(false);
    }

    /**
     * Submission goes straight to the bid controller with the auction and lot ids.
     */
    @Override
    public void onSubmitBidButtonClick(BidEntry bid) {
        BaseApplication.getAppInstance().getBidController().submitBid(
                lotDetail.getAuction().getId(), lotDetail.getId(), bid);
    }

    /**
     * A bid already in a group opens the group details; otherwise the bid flow opens in edit mode.
     */
    @Override
    public void onAddToGroupButtonClick() {
        BidEntry bidEntry = lotDetail.getBidEntry();
        if (bidEntry != null && !TextUtils.isEmpty(bidEntry.getGroupId())) {
            if (listener != null) {
                listener.onShowGroupDetailsClick(lotDetail);
            }
        } else {
            placeBid(true);
        }
    }

    /**
     * Edit goes to the proxy or the normal bid flow, matching the view that sent it.
     */
    @Override
    public void onEditButtonClick(boolean isProxy) {
        if (isProxy) {
            placeProxyBid();
        } else {
            placeBid(false);
        }
    }

    @Override
    public void onProxyBidButtonClick() {
        placeProxyBid();
    }

    /**
     * Redraws the bid views from the current lot after a profile refresh.
     */
    public void onEventMainThread(final UserProfileRefreshedEvent event) {
        updateBidViews();
    }

    /**
     * A socket bid for this lot patches the bid, end time, bid count and reserve into lotDetail,
     * tells the host, then redraws. Bids for other lots are ignored.
     */
    public final synchronized void onEventMainThread(final TimedAuctionEvent.Bid evt) {
        if (lotDetail == null) return;
        final RTTimedBid rt = evt.rtTimedBid;
        final String lotId = AuctionMessagesUtils.getAuctionLotId(rt);
        if (!Utils.equals(lotDetail.getId(), lotId)) {
            return;
        }
        AuctionLotDetailEntry lot = rt.getAuctionLot();
        lotDetail.setTimedAuctionBid(rt.getBid());
        lotDetail.setExtendedEndTime(lot.getExtendedEndTimeString());
        lotDetail.setLiveBidTimedCount(lot.getLiveBidTimedCount());
        lotDetail.setReserveMet(lot.isReserveMet());

        if (listener != null) {
            listener.onLotDetailResponse(lotDetail);
        }
        showLotDetail(lotDetail);
    }

    /**
     * Outbid events patch the same fields, but take the count and reserve from the bid's lot
     * rather than from the event's lot.
     */
    public final void onEventMainThread(final TimedAuctionEvent.Outbid evt) {
        if (lotDetail == null) {
            return;
        }
        final RTOutbid rt = evt.rtOutbid;
        if (!Utils.equals(lotDetail.getId(), rt.getAuctionLot().getId())) {
            return;
        }
        lotDetail.setTimedAuctionBid(rt.getBid());
        lotDetail.setExtendedEndTime(rt.getAuctionLot().getExtendedEndTimeString());
        lotDetail.setLiveBidTimedCount(rt.getBid().getAuctionLot().getLiveBidTimedCount());
        lotDetail.setReserveMet(rt.getBid().getAuctionLot().isReserveMet());

        if (listener != null) {
            listener.onLotDetailResponse(lotDetail);
        }
        showLotDetail(lotDetail);
    }

    /**
     * A lot end sets the final status, winning bid, sold price and end time, then runs
     * applyLotDetails. imagesReloadPending makes that render stop after the estimates.
     */
    public void onEventMainThread(final TimedAuctionEvent.AuctionLotEnd evt) {
        if (lotDetail == null) {
            return;
        }
        final RTAuctionLotEnd rt = evt.rtAuctionLotEnd;
        final String lotId = rt.getRowId();
        if (!Utils.equals(lotId, lotDetail.getId())) {
            return;
        }
        imagesReloadPending = true;
        lotDetail.setStatus(rt.getStatus());
        lotDetail.setWinning_bid_id(rt.getWinningBidId());
        lotDetail.setTimedAuctionBid(rt.getWinningBid());
        lotDetail.setSoldPrice(rt.getSoldPrice());
        lotDetail.setExtendedEndTime(rt.getExtendedEndTime());

        applyLotDetails();
    }

    /**
     * This does nothing without lotSummary. On a matching auction end, the lot is refetched with
     * imagesReloadPending raised.
     */
    public final void onEventMainThread(final TimedAuctionEvent.AuctionEnd evt) {
        if (lotSummary != null && AuctionMessagesUtils.isMessageForAuction(evt, lotSummary.getAuction())) {
            imagesReloadPending = true;
            loadCurrentLot();
        }
    }

    /**
     * A group end-time extension refetches the lot when it concerns the summary's auction.
     */
    public final void onEventMainThread(final TimedAuctionEvent.AuctionLotGroupExtendedEndTime evt) {

        if (lotSummary != null && AuctionMessagesUtils.isMessageForAuction(evt, lotSummary.getAuction())) {
            loadCurrentLot();
        }
    }

    /**
     * Empty hook, called after a watch success with the new state.
     */
    public void onLotRefresh(boolean isRefreshing) {
    }

    public void onEventMainThread(final GetDocumentUrlErrorEvent event) {
    }

    /**
     * The NDA confirmed on the server: the next tap on the documents opens them.
     */
    public void onEventMainThread(final ConfirmNdaSuccessEvent event) {
        // Stores the confirmation against the current lot's id.
        BaseApplication.getAppInstance().getUserController().setNdaFlag(lotDetail.getId());
    }

    /**
     * Live-sales lot messages replace lotDetail and redraw directly. The first message fixes
     * detailUrl when none is set, and later messages for other URLs are dropped. Bid views and
     * flags are not recomputed on this path.
     */
    public void onEventMainThread(final LiveSales.LotMessageEvent evt) {
        if (detailUrl == null) {
            detailUrl = evt.message.getItem().getDetailUrl();
        } else {
            if (!detailUrl.equals(evt.message.getItem().getDetailUrl())) {
                return;
            }
        }

        lotDetail = evt.message.getItem();
        showLotDetail(lotDetail);
    }

    /**
     * Records the server's watched state on the lot.
     */
    public void onEventMainThread(final WatchItemSuccessEvent event) {
        LogUtil.LOGD(TAG, "(%s) WatchItemSuccessResponse", event.lotId);
        lotDetail.setItemIsWatched(event.isWatched);
        onLotRefresh(event.isWatched);
    }

    /**
     * Forwards watch failures to the host.
     */
    public void onEventMainThread(final WatchItemFailedEvent event) {
        LogUtil.LOGD(TAG, "(%s) WatchItemErrorResponse", event.lotId);
        if (listener != null) {
            listener.onWatchLotError((Exception) event.getError());
        }
    }

    /**
     * The server's answer overrides the follow state set locally on tap.
     */
    public void onEventMainThread(final WatchArtistSuccessEvent event) {
        LogUtil.LOGD(TAG, "(%s) WatchArtistSuccessResponse", event.artistId);
        isArtistWatched = event.isWatched;
        final TextView artistFollow = (TextView) getView().findViewById(R.id.btnWatchArtist);
        setFollowState(artistFollow, isArtistWatched);
    }

    /**
     * Redraws the follow button from isArtistWatched, forwards the error to the host, and alerts
     * with a watch or unwatch message naming the artist.
     */
    public void onEventMainThread(final WatchArtistFailedEvent event) {
        LogUtil.LOGD(TAG, "(%s) WatchArtistErrorResponse", event.artistId);
        final TextView artistFollow = (TextView) getView().findViewById(R.id.btnWatchArtist);
        setFollowState(artistFollow, isArtistWatched);
        if (listener != null) {
            listener.onWatchArtistError((Exception) event.getError());
        }
        CroutonWrapper.showAlert(getActivity(), getString(
                (event.isWatchRequest)
                        ? R.string.details_watch_artist_error
                        : R.string.details_unwatch_artist_error, lotDetail.getArtistName()));
    }

    /**
     * Only one of the two bid views receives callbacks at a time. A proxy bid moves the listener
     * to the proxy view and returns before the absentee view is redrawn. The lot carries the bid
     * found (none clears it), which the bid screen edits or deletes. Nothing happens without an absentee view,
     * even if a proxy view exists.
     */
    private void updateBidViews() {
        if ((absenteeBidView == null) || (lotDetail == null)) {
            return;
        }
        BidEntry absenteeBidEntry = absenteeBidView.getInfoFromBids(lotDetail);
        if (proxyBidView != null) {
            proxyBidView.getInfoFromBids(lotDetail);
        }
        lotDetail.setBidEntry(absenteeBidEntry);
        if (absenteeBidEntry != null) {
            if (absenteeBidEntry.isProxyBid()) {
                absenteeBidView.setListener(null);
                if (proxyBidView != null) {
                    proxyBidView.setListener(this);
                    proxyBidView.showBidEntry(lotDetail);
                }
                return;
            }
            absenteeBidView.setListener(this);
            if (proxyBidView != null) {
                proxyBidView.setListener(null);
            }
        }

        // Reached for no bid or a non-proxy bid; the absentee view then draws the lot's entry.
        absenteeBidView.showBidEntry(lotDetail);
    }

    /**
     * Bid flows exist only through the host listener; without a host the tap does nothing.
     */
    private void placeBid(boolean isEdit) {
        if (listener != null) {
            listener.onPlaceBidClick(lotDetail, isEdit);
        }
    }

    private void placeProxyBid() {
        if (listener != null) {
            listener.onPlaceProxyBidClick(lotDetail, false);
        }
    }

    /**
     * Looks the view up on each call and sets its premium or normal mode. The helper decides
     * visibility from the lot, and a visible view gets this fragment as listener. Also refreshes
     * the offer button, and returns false without a lot or view.
     */
    public final boolean updateAbsenteeBidView() {
        if ((lotDetail == null) || (getView() == null)) {
            return false;
        }

        absenteeBidView = (AbsenteeBidView) getView().findViewById(R.id.absenteeBidView);
        if (absenteeBidView != null) {
            absenteeBidView.setMode(TenantBuildRules.getInstance().hasPremiumLayout() ?
                    AbsenteeBidView.Mode.PREMIUM_ABSENTEE_BID : AbsenteeBidView.Mode.ABSENTEE_BID);
        }

        final boolean absenteeBidVisible = new AbsenteeBidViewHelper()
                .changeVisibility(lotDetail, absenteeBidView);
        if (absenteeBidVisible) {
            absenteeBidView.setListener(this);
        }

        updateOfferButton();
        return absenteeBidVisible;
    }

    /**
     * Same pattern for the proxy view in proxy mode, without the offer button update.
     */
    private boolean updateProxyBidView() {
        if ((lotDetail == null) || (getView() == null)) {
            return false;
        }

        proxyBidView = (AbsenteeBidView) getView().findViewById(R.id.proxyBidView);
        if (proxyBidView != null) {
            proxyBidView.setMode(AbsenteeBidView.Mode.PROXY_BID);
        }

        final boolean proxyBidVisible = new AbsenteeBidViewHelper()
                .changeVisibility(lotDetail, proxyBidView);
        if (proxyBidVisible) {
            proxyBidView.setListener(this);
        }

        return proxyBidVisible;
    }

    /**
     * Marks the lot watched: queues a watch job unless one is already running, tells the host, and
     * sets the flag locally at once.
     */
    @Override
    public void refreshLot() {
        if (lotDetail != null) {
            final LotController lotController = BaseApplication.getAppInstance().getLotController();
            // Only one watch request is queued at a time.
            if (!lotController.isWatchRequestRunning) {
                lotController.isWatchRequestRunning = true;
                lotController.jobManager.addJobInBackground(new WatchLotJob(true, lotDetail));
            }
            if (listener != null) {
                listener.onLotSummaryUpdated(lotDetail, true);
            }
            lotDetail.setItemIsWatched(true);
        }
    }

    /**
     * Counterpart of refreshLot: it queues an unwatch job and clears the local watched flag.
     */
    @Override
    public void showErrorState() {
        if (lotDetail != null) {
            final LotController lotController = BaseApplication.getAppInstance().getLotController();
            if (!lotController.isWatchRequestRunning) {
                lotController.isWatchRequestRunning = true;
                lotController.jobManager.addJobInBackground(new WatchLotJob(false, lotDetail));
            }
            if (listener != null) {
                listener.onLotSummaryUpdated(lotDetail, false);
            }
            lotDetail.setItemIsWatched(false);
        }
    }

    /**
     * Needs a lot. When logged in with network, it unwatches through the controller or queues a
     * watch job, and the button flips at once; watching also shows a branded success alert. Logged
     * out with network gives a login dialog, worded for "make" branding when set. Without network,
     * an alert shows whether or not the user is logged in.
     */
    protected final void toggleWatchArtist() {
        if (lotDetail == null) {
            return;
        }
        final boolean isUserLoggedIn = AuthController.getInstance().isRegistered();
        final boolean isNetworkAvailable = Utils.isNetworkAvailable(getActivity());

        BrandedString configurationTitle = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager().getTitleForArtist();

        if (isUserLoggedIn && isNetworkAvailable) {
            final TextView artistWatch = (TextView) getView().findViewById(R.id.btnWatchArtist);
            if (isArtistWatched) {
                //Analytics
                AnalyticsUtils.getInstance().trackUnwatchArtistEvent("ItemDetails");
                if (lotDetail != null) {
                    ArtistSummaryEntry artistEntry = lotDetail.getPrimaryArtist();
                    if (null != artistEntry) {
                        BaseApplication.getAppInstance().getArtistsController().unwatchArtist(artistEntry);
                    }
                }
                isArtistWatched = false;
                setFollowState(artistWatch, false);
                return;
            } else {
                AnalyticsUtils.getInstance().trackWatchArtistEvent();
                if (lotDetail != null) {
                    ArtistSummaryEntry artistEntry = lotDetail.getPrimaryArtist();
                    if (null != artistEntry) {
                        final ArtistsController controller =
                                BaseApplication.getAppInstance().getArtistsController();
                        WatchArtistJob job = new WatchArtistJob(true, artistEntry);
                        controller.jobManager.addJobInBackground(job);
                    }
                }
                isArtistWatched = true;
                setFollowState(artistWatch, true);
                String success = getString(R.string.details_watch_artist_success, lotDetail.getArtistName());
                CroutonWrapper.showAlert(getActivity(), BrandingController.transformArtistText(success, configurationTitle));
                return;
            }
        }

        if (isNetworkAvailable) {
            String message = getString(R.string.dialog_login_required_to_watch_artist);
            if (configurationTitle != null) {
                if (null != configurationTitle && configurationTitle.getSingular().equalsIgnoreCase("make")) {
                    message = getString(R.string.dialog_login_required_to_watch_make);
                }
            }

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.error_title_unknown)
                    .setMessage(message)
                    .setPositiveButton(R.string.btnLogin, new AuthLoginClickListener(
                            LotDetailFragment.this))
                    .setNeutralButton(R.string.btnCancel, null)
                    .show();
        } else {
            CroutonWrapper.showAlert(getActivity(), R.string.error_no_network);
        }
    }

    /**
     * Requests comments for the lot id with the fixed "30" argument.
     */
    private void loadComments() {
        if (lotDetail != null) {
            final LotController lotController = BaseApplication.getAppInstance().getLotController();
            lotController.requestLotComments(lotDetail.getId(), "30");
        }
    }

    /**
     * This needs commentsLayout set. Writing is offered only on active lots. At
     * most two comments are previewed, while the view-all label shows the server's total count.
     * For example, 5 comments with a total of 12 show 2 entries and a count of 12. With fewer than
     * 2, view-all and the divider are hidden.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(final LotCommentsResponseEvent event) {
        LogUtil.LOGD(TAG, "LotCommentsResponse()");
        comments = event.comments;
        commentsCount = event.response.getTotalResultCount();

        final ConstraintLayout layout = commentsLayout;
        // The summary's active flag decides when a summary exists; otherwise the flag from the
        // last load is used.
        final boolean lotActive = (lotSummary != null) ? lotSummary.isActive() : isActive;
        final TextView noCommentsLabel = (TextView) layout.findViewById(R.id.noCommentsDisclaimer);
        final RecyclerView commentsList = (RecyclerView) layout.findViewById(R.id.commentsList);
        final TextView viewAllLabel = (TextView) layout.findViewById(R.id.viewAllComments);
        final View dividerButtons = layout.findViewById(R.id.dividerButtons);
        final TextView writeComment = (TextView) layout.findViewById(R.id.writeComment);
        writeComment.setVisibility(lotActive ? View.VISIBLE : View.GONE);
        writeComment.setOnClickListener(commentsHolder);
        // Tints the label's drawable to match its text colour.
        TextViewUtils.setTextViewDrawableColor(writeComment, writeComment.getCurrentTextColor());
        if (comments.isEmpty()) {
            noCommentsLabel.setVisibility(View.VISIBLE);
            noCommentsLabel.setText(lotActive ? R.string.no_comments_disclaimer
                    : R.string.no_comments_past_disclaimer);
            commentsList.setVisibility(View.GONE);
            viewAllLabel.setVisibility(View.GONE);
            return;
        }
        noCommentsLabel.setVisibility(View.GONE);
        commentsList.setVisibility(View.VISIBLE);

        // Only the first two comments are previewed here.
        ArrayList<CommentEntry> previewComments =
                new ArrayList<>(comments.subList(0, Math.min(comments.size(), 2)));
        CommentListAdapter adapter = new CommentListAdapter(previewComments, commentsHolder.listener);
        commentsList.setLayoutManager(new LinearLayoutManager(layout.getContext()));
        commentsList.setNestedScrollingEnabled(false);
        commentsList.setAdapter(adapter);
        if (comments.size() < 2) {
            viewAllLabel.setVisibility(View.GONE);
            dividerButtons.setVisibility(View.GONE);
            return;
        }
        viewAllLabel.setText(layout.getResources().getString(R.string.view_all_comments_count,
                Integer.valueOf(commentsCount)));
        viewAllLabel.setVisibility(View.VISIBLE);
        viewAllLabel.setOnClickListener(commentsHolder);
    }

    /**
     * Shows the error's localized message as an alert.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(final LotCommentsErrorEvent event) {
        LogUtil.LOGD(TAG, "LotCommentsResponse error");
        Throwable error = event.getError();
        CroutonWrapper.showAlert(getActivity(), error.getLocalizedMessage());
    }

    /**
     * Adapter to handle loading the images into the ViewPager.
     */
    final class ImagePagerAdapter extends PagerAdapter {
        /**
         * Image records from the lot; a null or empty array still produces one placeholder page.
         */
        private LotImageRecord[] records;

        /**
         * Creates a new instance of the object and initializes it to the passed images.
         *
         * @param images
         */
        public ImagePagerAdapter(final LotImageRecord[] images) {
            records = images;
        }

        /**
         * For example, null or 0 records give 1 page, and 4 records give 4.
         */
        @Override
        public int getCount() {
            if ((records == null) || (records.length <= 0)) {
                return 1;
            } else {
                return records.length;
            }
        }

        /**
         * Each page is a frame holding a network image with a centred spinner that shows until the
         * load ends.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final FrameLayout layout = new FrameLayout(container.getContext());
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);

            final NetworkImageView view = new NetworkImageView(container.getContext());
            view.setLayoutParams(params);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setId(R.id.imgThumbnail); // Need an ID for the event handler to know which one was clicked on
            view.setTag(position); // Set the tag
            view.setOnClickListener(LotDetailFragment.this); // Bind the event listener
            layout.addView(view);

            final ProgressBar progressBar = new ProgressBar(container.getContext());
            progressBar.setId(R.id.progressBar);
            final FrameLayout.LayoutParams progressParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            progressParams.gravity = Gravity.CENTER;
            layout.addView(progressBar, progressParams);

            container.addView(layout);

            // Placeholder page: no spinner, a background colour and the no-picture icon.
            if ((records == null) || (position >= records.length)) {
                progressBar.setVisibility(View.GONE);
                view.setBackgroundResource(R.color.no_image_background);
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setImageResource(R.drawable.icon_no_pic);
                return layout;
            }
            final LotImageRecord image = records[position];

            // Clears the placeholder background and fits the image inside the page without
            // enlarging it.
            view.setBackgroundResource(0);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            progressBar.setVisibility(View.VISIBLE);
            // The spinner hides on either success or error.
            view.setListener(new NetworkImageView.Listener() {

                @Override
                public void onImageRequestSuccess(final NetworkImageView view,
                                                  final Drawable drawable) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onImageRequestStarted(final NetworkImageView view) {
                }

                @Override
                public void onImageRequestError(final NetworkImageView view) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            // Loads the record's detail image through the shared image loader.
            view.setImageUrl(image.getDetailUrl(), ImageLoaderWrapper.getImageLoader());

            return layout;
        }

        @Override
        public void destroyItem(final ViewGroup container,
                                final int position, final Object obj) {
            container.removeView((View) obj);
        }

        /**
         * Pages are matched by identity because instantiateItem returns the frame itself.
         */
        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return (view == object);
        }
    }
}
