/*
 * Shows one auction's information screen as a fragment. It restores an auction summary from the
 * arguments or the saved state, then binds the title, dates, feature image, description, viewing
 * info, type badges and registration status into an inflated data-binding layout. It binds again
 * whenever an AuctionResponseEvent arrives on the EventBus while the fragment is started. When
 * only a summary is held, onResume asks the auction controller for that auction, and a summary
 * event queues a background GetAuctionJob for the detail URL. Button clicks are forwarded to the
 * attached activity when it implements AuctionInfoListener. The registration, badge and calendar
 * code read the auction field, so it must be set before they run.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.AuctionController;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.databinding.FragmentClassicAuctionInfoBinding;
import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.svc.job.auction.GetAuctionJob;
import com.fentazo.auctions.svc.node.AuctionDetailEntry;
import com.fentazo.auctions.svc.node.AuctionImageRecord;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry.PendingRegistrationState;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CalendarUtils;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.TextViewUtils;
import com.fentazo.auctions.util.Utils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment that binds one auction into a dialog-styled layout and forwards button clicks to its
 * host activity. It also acts as the image listener that resizes the feature image to the view
 * width.
 */
public class ClassicAuctionInfoFragmentDefaultImpl
        extends ClassicAuctionInfoFragment
        implements View.OnClickListener, NetworkImageView.Listener {

    @SuppressWarnings("unused")
    public static final String TAG  = "ClassicAuctionInfoFragmentDefaultImpl";
    //View reference(s)
    boolean descriptionEmpty = false;
    /**
     * Header of the expandable info section; bindAuction sets its text with "+" inserted into the
     * header format string.
     */
    TextView expandableHeaderView;
    boolean detailsExpanded;
    private LinearLayout expandableInfoLayout;
    /**
     * Set by bindAuction: true when the viewing information is blank and its label and header are
     * hidden.
     */
    boolean viewingInfoEmpty = false;
    /**
     * Null while detached, or when the activity does not implement AuctionInfoListener, so every
     * call through it is guarded.
     */
    protected ClassicAuctionInfoFragment.AuctionInfoListener host;
    /**
     * Holds either a summary or, once loaded, an AuctionDetailEntry. Later binds and the
     * registration code check the subtype or read this field directly.
     */
    protected AuctionSummaryEntry auction;

    /**
     * Picasso keeps only a weak reference to a Target, so this field holds the current one alive
     * until its bitmap arrives.
     */
    private com.squareup.picasso.Target imageTarget;
    public ClassicAuctionInfoFragmentDefaultImpl() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses a title-less dialog theme for when the fragment is shown as a dialog.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // The colour manager from the branding controller is handed to the binding so the layout
        // can take its tenant colours.
        FragmentClassicAuctionInfoBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_classic_auction_info, container, false);
        BrandingController brandingController = BaseApplication.getAppInstance().getBrandingController();
        binding.setColorManager(brandingController.getColorManager());
        
        final Bundle args;
        // Saved state takes priority over the arguments. onSaveInstanceState writes the latest
        // auction under the same ARG_AUCTION key, so a recreated fragment keeps any details it had
        // already loaded.
        if (savedInstanceState == null) {
            args = getArguments();
        } else {
            args = savedInstanceState;
        }

        // pull out the auction and get the details, if we have it.
        if (args != null) {
            auction = args.getParcelable(ARG_AUCTION);
        }

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // hide the entire view until we have an auction
        view.setVisibility(View.GONE);

        // if we have it bind what we have, else
        // collapse the view until we get the information.
        bindAuction(view, auction);
    }

    @Override
    public void onStart() {
        super.onStart();

        // get notices broadcasted via event bus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // disconnect from event bus.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // host is set only when the activity implements AuctionInfoListener. Otherwise it stays null
        // and the host callbacks are skipped.
        if (activity instanceof ClassicAuctionInfoFragment.AuctionInfoListener) {
            host = (ClassicAuctionInfoFragment.AuctionInfoListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that click handlers and terms links that fire after detach do nothing instead
        // of calling a stale activity.
        host = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // save away the auction in case we are being recreated
        outState.putParcelable(ARG_AUCTION, auction);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // load the details if we have something.
        if (auction != null && !(auction instanceof AuctionDetailEntry)) {
            loadAuction();
        }
    }

    /**
     * Event handler for auction detail entries
     *
     * @param response The details of the event that was broadcasted
     */
    public void onEventMainThread(AuctionResponseEvent response) {

        // bind the auction
        auction = response.auction;

        // For a summary response, the detail URL is requested at most once. The URL is recorded in
        // the controller's shared requestedDetailUrls before the job is queued, so other screens
        // bound to the same auction do not queue a duplicate GetAuctionJob.
        if (!response.isDetails) {
            final AuctionController ac = getBaseApplication().getAuctionController();
            //Load details so we have an accurate listing.
            String auctionUrl = auction.getDetailUrl();
            if (!ac.requestedDetailUrls.contains(auctionUrl)) {
                ac.requestedDetailUrls.add(auctionUrl);
                ac.jobManager.addJobInBackground(new GetAuctionJob(auctionUrl, true));
            }
        }
        
        // getView() is null before onCreateView or after the view is destroyed; bindAuction
        // returns early in that case.
        bindAuction(getView(), auction);
    }

    /**
     * Attempts to load details about the current auction
     */
    private void loadAuction() {

        final AuctionController ac = getBaseApplication().getAuctionController();
        // Needs a non-null auction; onResume guards this, but reloadAuction does not.
        ac.requestAuction(auction.getId());
    }

    @Override
    public final void reloadAuction() {

        loadAuction();
    }

    @Override
    public void onClick(final View v) {

        // The three host actions are skipped when no host is attached. The calendar case uses the
        // held auction directly and also records an analytics event with its id.
        switch (v.getId()) {
            case R.id.btnRegisterToBid:

                if (host != null) {
                    host.startRegistration();
                }
                break;


            case R.id.btnContactUs:

                if (host != null) {
                    host.dialPhone();
                }
                break;

            case R.id.btnContactUsEmail:

                if (host != null) {
                    host.emailContact();
                }
                break;

            case R.id.btnAddToCalendar:
                CalendarUtils.launchCalendarEvent(getActivity(),
                                                  auction.getStartTime(),
                                                  auction.getDurationInMillis(),
                                                  auction.getTitle(),
                                                  auction.getTruncatedDescription());

                //analytics
                AnalyticsUtils.getInstance().trackAddToCalendarClickEvent(auction.getId());
                break;
        }
    }

    @Override
    public void onImageRequestStarted(NetworkImageView view) {

    }

    @Override
    public void onImageRequestError(NetworkImageView view) {

    }

    /**
     * If the view has not been measured yet, its width is still 0. The fit is then deferred to the
     * first global layout pass, and the listener removes itself so the fit runs only once.
     */
    @Override
    public void onImageRequestSuccess(final NetworkImageView view, final Drawable drawable) {

        // Fit right away if the view has already been measured.
        if(view.getWidth() > 0) {
            fitImageToWidth(view, drawable);
        }
        else {
            // Wait for layout so that the view width is known.
            ViewTreeObserver obs = view.getViewTreeObserver();

            if(obs != null) {
                obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @SuppressWarnings("deprecation")
                    public final void onGlobalLayout() {

                        ViewTreeObserver tempObs = view.getViewTreeObserver();

                        if(tempObs != null) {
                            tempObs.removeOnGlobalLayoutListener(this);
                        }

                        fitImageToWidth(view, drawable);
                    }
                });
            }
        }
    }

    /**
     * Scales the image to the view width while keeping its aspect ratio, capped at the screen
     * height. For example, an 800x600 drawable in a 400-pixel-wide view gives a ratio of 0.75 and
     * a height of 300. On a 1920-pixel-tall screen that height stays 300; a computed height of
     * 2500 would be cut to 1920.
     */
    protected final void fitImageToWidth(final NetworkImageView view, final Drawable drawable) {

        // keep the image within the confines of the screen.
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        int maxHeight = metrics.heightPixels;

        float aspectRatio =
                (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth();
        int height = (int) (view.getWidth() * aspectRatio);
        height = Math.min(maxHeight, height);

        // apply the computed height to the layout
        view.getLayoutParams().height = height;

        // create a matrix that scales the image to the view size
        Matrix matrix = view.getImageMatrix();
        RectF drawableRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF viewRect = new RectF(0, 0, view.getWidth(), height);
        // CENTER scales uniformly so the whole drawable fits inside the view rect and centres it.
        // When the height was capped, the image shrinks and leaves side margins.
        Matrix.ScaleToFit scaleType = Matrix.ScaleToFit.CENTER;
        matrix.setRectToRect(drawableRect, viewRect, scaleType);

        view.setImageMatrix(matrix);
    }

    protected final void setLiveNowBadgeVisible(final View AuctionView, final boolean visible) {

        final View liveNowBadge = AuctionView.findViewById(R.id.live_now_badge);

        // An empty "live" label string in the tenant's resources hides the top text line of the
        // live-now badge. The badge itself follows the visible flag.
        final boolean hideAnchorLink = TextUtils.isEmpty(
                getResources().getString(R.string.label_live));

        if (hideAnchorLink) {
            ((TextView) liveNowBadge.findViewById(R.id.tv_live_now_top)).setVisibility(View.GONE);
        }

        liveNowBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
        liveNowBadge.setOnClickListener(this);
    }

    /**
     * Helper method used to bind the auction to the view
     *
     * @param auctionView   The view that contains the auction
     * @param summaryEntry The auction summary
     */
    protected void bindAuction(final View auctionView, final AuctionSummaryEntry summaryEntry) {
        if ((summaryEntry == null) || (auctionView == null)) {
            return;
        }
        auctionView.setVisibility(View.VISIBLE);

        AuctionDetailEntry entry = null;
        // Only an AuctionDetailEntry carries images and the full description; a plain summary
        // leaves entry null, so those sections fall back or are skipped.
        if (summaryEntry instanceof AuctionDetailEntry) {
            entry = (AuctionDetailEntry) summaryEntry;
        }

        // find all of the views
        final TextView lblTitle = (TextView) auctionView.findViewById(R.id.lblTitle);
        final TextView lblEventDate = (TextView) auctionView.findViewById(R.id.lblEventDate);

        // fill in the views
        lblTitle.setText(summaryEntry.getTitle());

        final String startDate = DateUtils.convertDateToString(summaryEntry.getStartTime());
        final String startTime = DateUtils.convertDateToTimeString(summaryEntry.getStartTime());
        final String endDate = DateUtils.convertDateToString(summaryEntry.getEndTime());
        final String endTime = DateUtils.convertDateToTimeString(summaryEntry.getEndTime());

        // Timed-then-live auctions show only the lot count here, since their two start times go
        // into the pre-bidding container further down. All other auctions get the lot count
        // followed by start date, start time, end date and end time, in that argument order.
        if (summaryEntry.isTimedThenLiveAuction()) {
            String lot_count = getString(R.string.classic_auction_info_lot_count,
                                         summaryEntry.getLotCount());

            lblEventDate.setText(BrandingController.transformToHybridText(lot_count));
        } else {
            String text = String.format(
                    getString(R.string.classic_auction_info_lot_count_and_date),
                    summaryEntry.getLotCount(),
                    startDate,
                    startTime,
                    endDate,
                    endTime);
            lblEventDate.setText(BrandingController.transformToHybridText(text));
        }

        if (entry != null) {
            // set the large image for the auction.
            final NetworkImageView imgFeature =
                    (NetworkImageView) auctionView.findViewById(R.id.imgFeature);
            final ArrayList<AuctionImageRecord> images = entry.getImages();

            // Only the first image is used, loaded through Picasso at its detail URL.
            // AuctionImageTarget then decides how to put it into the view.
            if (images != null && images.size() > 0) {
                String url = images.get(0).getDetailUrl();
                LogUtil.LOGD("LOAD IMAGE", "LOAD IMAGE");
                imageTarget = new AuctionImageTarget(imgFeature, url);
                Picasso.get().load(url).into(imageTarget);
            }
        }

        expandableInfoLayout = (LinearLayout) auctionView.findViewById(
                R.id.layoutExpandableAuctionInfo);
        final View bottomOfTopLayoutDivider =
                auctionView.findViewById(R.id.dividerBelowBtnRegisterToBid);

        String description = null;

        // The full description is preferred when details are loaded; otherwise the truncated
        // summary text is used.
        if (entry != null) {
            description = entry.getDescription();
        }
        else
        {
            description = summaryEntry.getTruncatedDescription();
        }

        String viewingInfo = summaryEntry.getViewingInformation();
        // The whole expandable section and the divider above it are hidden only when both
        // description and viewing info are empty. If either has text, the section is shown and
        // each part is then shown or hidden on its own.
        if (android.text.TextUtils.isEmpty(description)
            && android.text.TextUtils.isEmpty(viewingInfo)) {
            //Hide Auction information layout
            //hide divider below top layout
            expandableInfoLayout.setVisibility(View.GONE);
            bottomOfTopLayoutDivider.setVisibility(View.GONE);
        } else {
            //Show Auction information layout
            //show divider below top layout
            bottomOfTopLayoutDivider.setVisibility(View.VISIBLE);
            expandableInfoLayout.setVisibility(View.VISIBLE);
            expandableInfoLayout.setOnClickListener(new ViewingInfoToggleListener(this));

            expandableHeaderView = (TextView) auctionView
                    .findViewById(R.id.lblExpandableTextViewHeader);
            expandableHeaderView.setText(
                    String.format(getString(R.string.classicauctioninfo_viewinginfo_header),
                                  "+"));

            // let make sure we have all needed values and check the description field
            final TextView lblDescription = (TextView) auctionView.findViewById(R.id.lblDescription);
            final TextView lblDescriptionHeader = (TextView) auctionView.findViewById(
                    R.id.lblDescriptionHeader);

            if ((lblDescriptionHeader != null) && (lblDescription != null)) {
                // A description of only whitespace passes isEmpty but is treated as empty by the
                // trim check.
                if (!android.text.TextUtils.isEmpty(description)
                    && description.trim().length() > 0) {
                    // The description is rendered as HTML with links routed to
                    // DescriptionLinkListener.
                    TextViewUtils.setTextViewHTMLLinks(lblDescription,
                                                       description,
                                                       new DescriptionLinkListener(this));
                    lblDescriptionHeader.setVisibility(View.VISIBLE);
                    lblDescription.setVisibility(View.VISIBLE);
                    descriptionEmpty = false;
                } else {
                    lblDescriptionHeader.setVisibility(View.GONE);
                    lblDescription.setVisibility(View.GONE);
                    descriptionEmpty = true;
                }
            }

            // lastly, check the viewing information
            final TextView lblViewingInfoHeader = (TextView) auctionView.findViewById(
                    R.id.lblViewingInfoHeader);
            final TextView lblViewingInfo = (TextView) auctionView.findViewById(R.id.lblViewingInfo);
            // Only the empty case changes visibility here; the non-empty case sets text but leaves
            // the views as the layout or an earlier bind left them.
            if (!android.text.TextUtils.isEmpty(viewingInfo) && viewingInfo.trim().length() > 0) {
                lblViewingInfo.setText(Html.fromHtml(viewingInfo));
                viewingInfoEmpty = false;
            } else {
                lblViewingInfoHeader.setVisibility(View.GONE);
                lblViewingInfo.setVisibility(View.GONE);
                viewingInfoEmpty = true;
            }
        }

        final boolean isLiveSalesEnabled =
                TenantBuildRules.getInstance().isLiveSalesEnabled();

        //Check LiveSalesEnabled to hide showing the Registration action
        final Button btnAddToCalendar = (Button) auctionView.findViewById(R.id.btnAddToCalendar);
        final Button btnRegister = (Button) auctionView.findViewById(R.id.btnRegisterToBid);

        // With live sales enabled, the calendar button is hidden and the registration status block
        // is bound. Without it, the register button is hidden and the calendar button is shown
        // instead.
        if (isLiveSalesEnabled) {
            btnAddToCalendar.setVisibility(View.GONE);
            bindRegistration(auctionView);
        } else {
            btnRegister.setVisibility(View.GONE);
            btnRegister.setOnClickListener(this);
            btnAddToCalendar.setVisibility(View.VISIBLE);
            btnAddToCalendar.setOnClickListener(this);

        }

        // Runs last, so its tenant and registration rule decides the final visibility of the
        // register button over anything set just above.
        updateRegisterButton(auctionView);

        // update to auction type
        final TextView lblAuctionType = (TextView) auctionView.findViewById(R.id.lblAuctionType);
        final ImageView imgAuctionType = (ImageView) auctionView.findViewById(R.id.imgAuctionType);

        lblAuctionType.setText(
                getString(summaryEntry.isTimedAuction() ? R.string.auction_type_timed : R.string.auction_type_live));
        imgAuctionType.setImageResource(summaryEntry.isTimedAuction() ? R.drawable.timed_white : R.drawable.live_white);

        // Auction type badge
        final View auctionListRowBadge = auctionView.findViewById(R.id.timed_auction_badge);

        // The live-now link applies only to live auctions that have a realtime server URL. When it
        // is shown, the row badge is hidden for live auctions below.
        boolean isLiveNowLink =
                (auction.getRealtimeServerUrl() != null && !auction.isTimedAuction());
        setLiveNowBadgeVisible(auctionView, isLiveNowLink);

        if (auctionListRowBadge != null) {
            final View dateFrom = auctionListRowBadge.findViewById(R.id.badgeDateFrom);
            final View dateTo = auctionListRowBadge.findViewById(R.id.badgeDateTo);
            final View badgeDivider = auctionListRowBadge.findViewById(R.id.badgeDivider);
            // Reset to visible first so that a rebind for a different auction undoes an earlier
            // hide.
            dateTo.setVisibility(View.VISIBLE);
            badgeDivider.setVisibility(View.VISIBLE);

            if (auction.isTheSameDay()) {
                dateTo.setVisibility(View.GONE);
                badgeDivider.setVisibility(View.GONE);
            }

            // Timed auctions always show the badge, with the start day and the day at start plus
            // duration. Live auctions show the end day only when they have a non-zero duration.
            if (auction.isTimedAuction()) {
                auctionListRowBadge.setVisibility(View.VISIBLE);

                // timed auction
                bindDate(auction, dateFrom, 0);
                bindDate(auction, dateTo, auction.getDurationInMillis());
            } else {
                auctionListRowBadge.setVisibility(isLiveNowLink ? View.GONE : View.VISIBLE);

                // live auction
                bindDate(auction, dateFrom, 0);

                if (auction.getDurationInMillis() == 0) {
                    dateTo.setVisibility(View.GONE);
                    badgeDivider.setVisibility(View.GONE);
                }
                else
                {
                    bindDate(auction, dateTo, auction.getDurationInMillis());
                }
            }
        }

        // The tenant rule hides the badge after all the choices above.
        if (!TenantBuildRules.getInstance().isAuctionListRowBadgeVisible()) {
            auctionListRowBadge.setVisibility(View.GONE);
        }

        // Pre-bidding dates container
        final View preBiddingDateContainer = auctionView.findViewById(R.id.prebiddingDateContainer);
        final TextView lblLiveAuctionDate = (TextView) auctionView.findViewById(R.id.lblLiveAuctionDate);
        final TextView lblPreBiddingDate = (TextView) auctionView.findViewById(R.id.lblPreBiddingDate);

        // Shown only for timed-then-live auctions. It pairs the live start time with the
        // pre-bidding start time, which is the auction's start time. Hyphens in the formatted
        // strings are replaced by the NUL character.
        if (auction.isTimedThenLiveAuction() && preBiddingDateContainer != null) {
            preBiddingDateContainer.setVisibility(View.VISIBLE);

            lblLiveAuctionDate.setText(String.format(getString(R.string.live_auction_begins_at),
                                                     DateUtils.convertDateAndTimeToFullString(
                                                             auction.getLiveAuctionStartTime()).
                                                             replace('-', '\0')));
            lblPreBiddingDate.setText(String.format(getString(R.string.prebidding_begins_at),
                                                      DateUtils.convertDateAndTimeToFullString(
                                                              auction.getStartTime()).
                                                              replace('-', '\0')));
        }
        else {
            if (preBiddingDateContainer != null) {
                preBiddingDateContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Helper method bind the register button and
     * any info associated with the user's registration status.
     */
    protected final void bindRegistration(final View fragmentView) {

        UserController uc = BaseApplication.getAppInstance().getUserController();

        if (uc.customerDetails != null) {
            final RegistrationEntry re = uc.findRegistration(auction.getId());
            PendingRegistrationState regState =
                    (re != null) ? re.getPendingRegistrationState() : PendingRegistrationState.NONE;
            bindRegistrationState(fragmentView, regState, re);
        } else {
            bindRegistrationState(fragmentView, PendingRegistrationState.NONE, null);
        }
    }

    /**
     * Helper method used to bind the register button
     *
     * @param fragmentView         The view that contains the auction
     * @param state                The state that used to bind what to show.
     * @param pendingRegistrationEntry The auction registration entry for the user/auction we
     *                             are
     *                             working with
     */
    protected void bindRegistrationState(final View fragmentView,
                                         final PendingRegistrationState state,
                                         final RegistrationEntry pendingRegistrationEntry) {
        // build the message details based on the current state
        String statusMessage = "";
        String detailsMessage = "";

        final View pendingView = fragmentView.findViewById(R.id.pendingRegistrationView);
        pendingView.setVisibility(View.VISIBLE);

        final Button btnRegister = (Button) fragmentView.findViewById(R.id.btnRegisterToBid);
        btnRegister.setVisibility(View.GONE);

        final View btnContactUs = fragmentView.findViewById(R.id.btnContactUs);
        btnContactUs.setVisibility(View.GONE);

        final View btnContactUsEmail = fragmentView.findViewById(R.id.btnContactUsEmail);
        btnContactUsEmail.setVisibility(View.GONE);

        final View layoutTermsApprovedState =
                fragmentView.findViewById(R.id.layoutTermsApprovedState);
        layoutTermsApprovedState.setVisibility(View.GONE);

        final TextView lblTermsApprovedState =
                (TextView) fragmentView.findViewById(R.id.lblTermsApprovedState);

        final ImageView imgStatusIcon = (ImageView) fragmentView.findViewById(R.id.imgStatusMessage);

        int messageColor = R.color.white;

        // NONE hides the pending view and offers the register button, whose final visibility is
        // still decided by updateRegisterButton below.
        switch (state) {
            case NONE:
                pendingView.setVisibility(View.GONE);
                btnRegister.setVisibility(View.VISIBLE); // should be visible based on enabled

                btnRegister.setOnClickListener(this);
                break;

            case PENDING:
                // status
                statusMessage = getString(R.string.registration_pending_msg);
                detailsMessage = getString(R.string.registration_pending_details);
                imgStatusIcon.setImageResource(R.drawable.pending);
                break;

            case APPROVED:
                final String approvedMessage = getString(R.string.registration_approved_msg);
                // Needs a non-null entry; the paddle number is inserted into the approved-details
                // format and joined to the approved message with one space.
                final String paddle = pendingRegistrationEntry.getPaddle();
                final String details = getString(R.string.registration_approved_details);
                statusMessage = String.format("%s %s", approvedMessage, String.format(details, paddle));

                layoutTermsApprovedState.setVisibility(View.VISIBLE);

                final String approvedGo = getString(R.string.registration_approved_information);
                final String linkTerms = getString(R.string.terms_and_conditions);
                final String termsStatement = String.format("%s %s", approvedGo, linkTerms);
                final SpannableStringBuilder stateBuilder = new SpannableStringBuilder(termsStatement);

                // add link to terms and conditions
                final int termsLinkStart = approvedGo.length() + 1;
                final int termsLinkEnd = termsLinkStart + linkTerms.length();
                stateBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                        if (host != null) {
                            host.openTermsAndConditions();
                        }
                    }
                }, termsLinkStart, termsLinkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                lblTermsApprovedState.setText(stateBuilder);
                // A click anywhere on the label also opens the terms, not only on the linked span.
                lblTermsApprovedState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (host != null) {
                            host.openTermsAndConditions();
                        }
                    }
                });

                messageColor = R.color.green_dark;
                imgStatusIcon.setImageResource(R.drawable.check);
                break;
            case DECLINED:
                // status
                statusMessage = getString(R.string.registration_declined_msg);
                detailsMessage = getString(R.string.registration_declined_details);

                messageColor = R.color.red;
                imgStatusIcon.setImageResource(R.drawable.declined);

                String emailAddress = TenantBuildRules.getInstance().getContactEmailAddress();

                // Each contact button appears only when the tenant has that contact detail
                // configured. A declined user may therefore see one, both or neither.
                if (TenantBuildRules.getInstance().getContactPhoneNumber() != null) {
                    btnContactUs.setVisibility(View.VISIBLE);
                    btnContactUs.setOnClickListener(this);
                }

                if (emailAddress != null) {
                    btnContactUsEmail.setVisibility(View.VISIBLE);
                    btnContactUsEmail.setOnClickListener(this);
                }

                break;
        }

        updateRegisterButton(fragmentView);

        final TextView lblStatusMessage =
                (TextView) fragmentView.findViewById(R.id.lblStatusMessage);

        // For NONE the status message is empty, so the label is cleared rather than keeping text
        // from an earlier state.
        lblStatusMessage.setText(Html.fromHtml(statusMessage));
        lblStatusMessage.setTextColor(getResources().getColor(messageColor));

        final TextView lblDetailsMessage =
                (TextView) fragmentView.findViewById(R.id.lblDetailsMessage);
        lblDetailsMessage.setText(Html.fromHtml(detailsMessage));
        // The details line is hidden when the state gave no details text; APPROVED and NONE give
        // none.
        lblDetailsMessage.setVisibility(
                detailsMessage.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The register button is shown only when unified registration is off, the user holds no
     * registration for this auction, and the tenant enables register-to-bid. Any one of these
     * failing hides it.
     */
    protected final void updateRegisterButton(final View fragmentView) {

        final Button btnRegister = (Button) fragmentView.findViewById(R.id.btnRegisterToBid);

        final boolean isUnifiedRegistrationEnabled =
                TenantBuildRules.getInstance().useUnifiedRegistration();

        final boolean isUserRegistered =
                getUserController().hasRegistration(auction.getId());

        final boolean showRegisterButton =
                !isUnifiedRegistrationEnabled && !isUserRegistered
                        && TenantBuildRules.getInstance().isRegisterToBidEnabled();

        btnRegister.setVisibility(showRegisterButton ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills a date badge with the day of week, day of month and month of the
     * auction start time shifted by the given offset.
     */
    protected static void bindDate(final AuctionSummaryEntry auction, final View dateLayout, long milliOffsetAdd) {
        final TextView lblDateDayOfWeek = (TextView) dateLayout
                .findViewById(R.id.lblDateDayOfWeek);
        final TextView lblDateDayOfMonth = (TextView) dateLayout
                .findViewById(R.id.lblDateDayOfMonth);
        final TextView lblDateMonth = (TextView) dateLayout.findViewById(R.id.lblMonth);

        // The offset is added to the start time, so the end badge is the start plus the duration.
        // A start late on the last day of a month plus a 48-hour duration shows a day, weekday and
        // month from the following month.
        final Date date = auction.getStartTime();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime() + milliOffsetAdd);

        int days = cal.get(Calendar.DAY_OF_MONTH);

        // Names come from the default locale and are upper-cased, so the badge text follows the
        // device language.
        String dow = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
                .toUpperCase();
        String dateOfMonth = cal
                .getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())
                .toUpperCase();

        lblDateDayOfWeek.setText(dow);
        lblDateMonth.setText(dateOfMonth);
        lblDateDayOfMonth.setText(String.valueOf(days));
    }

    /**
     * Receives the feature bitmap from Picasso and picks how to show it: bitmaps taller than 500
     * dp in pixels are reloaded through the NetworkImageView loader by URL, and smaller ones are
     * set directly.
     */
    private class AuctionImageTarget implements com.squareup.picasso.Target {

        private NetworkImageView mImageView;
        private String mUrl;

        public AuctionImageTarget(NetworkImageView imageView, String url) {
            mImageView = imageView;
            mUrl = url;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            // The threshold is converted from dp, so on a denser screen the same bitmap is more
            // likely to count as in range.
            if (bitmap.getHeight() > Utils.convertDpToPx(500)) {
                mImageView.setImageUrl(mUrl, ImageLoaderWrapper.getImageLoader());
            } else {
                // image is in range so set it manually
                mImageView.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }
}
