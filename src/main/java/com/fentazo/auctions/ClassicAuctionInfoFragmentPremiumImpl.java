/*
 * Renders an auction's information screen in a premium layout and reacts to its buttons.
 * onCreateView inflates a data-bound layout, hands it the branding color manager, and restores the
 * inherited auction field from saved state or, on first creation, from the fragment arguments.
 * bindAuction fills the title, event dates, location, feature image, description texts, action
 * buttons and date badge. It reads most values from the entry it is given, but the badge and
 * live-now checks read the auction field set in onCreateView. bindRegistrationState hides every
 * registration control first, then shows only those that belong to the given state.
 */
package com.fentazo.auctions;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentClassicAuctionInfoPremiumBinding;
import com.fentazo.auctions.svc.node.AuctionDetailEntry;
import com.fentazo.auctions.svc.node.AuctionImageRecord;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.TextViewUtils;
import com.fentazo.auctions.util.Utils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Premium variant of the classic auction info fragment; it replaces the layout, the binding of
 * auction details, click routing for two buttons and the registration panel.
 */
public class ClassicAuctionInfoFragmentPremiumImpl extends ClassicAuctionInfoFragmentDefaultImpl {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        FragmentClassicAuctionInfoPremiumBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_classic_auction_info_premium, container, false);
        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        binding.setColorManager(colorManager);

        // A fresh fragment has no saved state, so the arguments bundle is used instead; both are
        // read with the same ARG_AUCTION key.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        // With neither bundle present the auction field keeps its current value.
        if (savedInstanceState != null) {
            auction = savedInstanceState.getParcelable(ARG_AUCTION);
        }

        return binding.getRoot();
    }

    @Override
    protected final void bindAuction(View rootView, final AuctionSummaryEntry curritem) {
        // Nothing is bound, and the root's visibility is left unchanged, when either input is
        // missing.
        if (curritem == null || rootView == null) {
            return;
        }
        rootView.setVisibility(View.VISIBLE);

        // theEntry is non-null only for a detail entry, and it gates every field that only detail
        // entries provide.
        AuctionDetailEntry theEntry;
        if (curritem instanceof AuctionDetailEntry) {
            theEntry = (AuctionDetailEntry)curritem;
        } else {
            theEntry = null;
        }

        ((TextView) rootView.findViewById(R.id.lblTitle)).setText(curritem.getTitle());

        // event date
        TextView mEventDateTextView = (TextView) rootView.findViewById(R.id.lblEventDate);
        String startDateString = DateUtils.convertDateToString(curritem.getStartTime());
        // Timed-then-live auctions show two dates: the pre-bidding start and the live start. This
        // branch expects a non-null live start time, because after() is called on it.
        if (curritem.isTimedThenLiveAuction()) {
            String stringBeginLiveTitle;
            Date liveAuctionDate = curritem.getLiveAuctionStartTime();
            String liveAuctionDateString = DateUtils.convertDateToString(liveAuctionDate);
            Date currentDate = new Date();

            // The wording depends on the live start: a live start an hour from now reads "begins",
            // while one an hour ago reads "began".
            if (liveAuctionDate.after(currentDate)) {
                stringBeginLiveTitle = getString(R.string.live_auction_begins);
            } else {
                stringBeginLiveTitle = getString(R.string.live_auction_began);
            }

            // The pre-bidding line is included only while the timed start is still in the future.
            // Once pre-bidding has opened, only the live start is shown, bolded up to its colon.
            if (curritem.getStartTime().after(currentDate)) {
                mEventDateTextView.setText(Utils.convertHtmlString(getString(R.string.text_event_date_with_pre_bidding,
                        getString(R.string.pre_bidding_begins), startDateString, stringBeginLiveTitle, liveAuctionDateString)));
            } else {
                mEventDateTextView.setText(Utils.makeBoldTextUpToColon(getString(R.string.text_event_date, stringBeginLiveTitle, liveAuctionDateString)));
            }

        } else {
            // Auctions that are not timed-then-live show only their start date, introduced by the
            // plain "begins" string.
            mEventDateTextView.setText(Utils.makeBoldTextUpToColon(getContext().getString(R.string.text_event_date, getString(R.string.begins), startDateString)));
        }

        TextView lblLocation = (TextView) rootView.findViewById(R.id.lblLocation);
        String location = curritem.getLocationName();
        // A null location leaves the label's existing text in place.
        if (location != null) {
            lblLocation.setText(location);
        }

        String description;
        String viewingInfo;
        String locationDescription;
        // Detail entries supply the full description, and summaries supply only the truncated one.
        if (theEntry != null) {
            description = theEntry.getDescription();
        } else {
            description = curritem.getTruncatedDescription();
        }

        if (theEntry != null) {
            viewingInfo = theEntry.getViewingInformation();
        } else {
            viewingInfo = curritem.getViewingInformation();
        }

        // Only detail entries carry a location description; for a summary this stays null.
        if (theEntry != null) {
            locationDescription = theEntry.getLocationDescription();
        } else {
            locationDescription = null;
        }

        // Images, location, viewing and description texts are bound only for detail entries; for a
        // summary, these views keep whatever they already showed.
        if (theEntry != null) {

            NetworkImageView imgFeature = (NetworkImageView) rootView.findViewById(R.id.imgFeature);
            ArrayList<AuctionImageRecord> images = theEntry.getImages();
            // The first image is used as the feature image; a null or empty list leaves the image
            // view unset.
            if (images != null && images.size() > 0) {
                imgFeature.setImageUrl(images.get(0).getDetailUrl(), getImageLoader());
            }



            TextView lblLocationDescriptionHeader  = (TextView)rootView.findViewById(R.id.lblLocationDescriptionHeader);
            TextView lblLocationDescription  = (TextView)rootView.findViewById(R.id.lblLocationDescription);



            // A location description that is null or whitespace-only hides only its header;
            // otherwise its HTML markup is rendered into the label.
            if (locationDescription == null || ((locationDescription.trim().length() <= 0) || lblLocationDescription == null )) {
                lblLocationDescriptionHeader.setVisibility(View.GONE);
            } else {
                lblLocationDescription.setText(Html.fromHtml(locationDescription));
            }



            TextView lblViewingInfoHeader  = (TextView)rootView.findViewById(R.id.lblViewingInfoHeader);
            TextView lblViewingInfo  = (TextView)rootView.findViewById(R.id.lblViewingInfo);

            // Viewing information follows the same rule: blank or missing text hides the header,
            // and anything else is rendered as HTML.
            if (viewingInfo == null || ((viewingInfo.trim().length() <= 0) || lblViewingInfo == null )) {
                lblViewingInfoHeader.setVisibility(View.GONE);
            } else {
                lblViewingInfo.setText(Html.fromHtml(viewingInfo));
            }


            TextView lblDescriptionHeader  = (TextView)rootView.findViewById(R.id.lblDescriptionHeader);
            TextView lblDescription  = (TextView)rootView.findViewById(R.id.lblDescription);

            // Links inside the description are wired to open through WebPageLauncher2; a null
            // description leaves the label untouched.
            if (lblDescriptionHeader != null && lblDescription != null && description!=null) {
                TextViewUtils.setTextViewHTMLLinks(lblDescription, description, new WebPageLauncher2(this));
            }

        }


        // The tenant setting picks between the registration flow and the add-to-calendar button.
        boolean liveSalesEnabled = TenantBuildRules.getInstance().isLiveSalesEnabled();

        Button btnAddToCalendar = (Button) rootView.findViewById(R.id.btnAddToCalendar);
        Button btnRegisterToBid = (Button) rootView.findViewById(R.id.btnRegisterToBid);
        Button btnViewLots = (Button) rootView.findViewById(R.id.btnViewLots);
        btnViewLots.setOnClickListener(this);
        if (liveSalesEnabled) {
            btnAddToCalendar.setVisibility(View.GONE);
            bindRegistration(rootView);
        } else {
            // Without live sales, the register button is hidden but still gets this fragment as
            // its click listener; only the calendar button is shown.
            btnRegisterToBid.setVisibility(View.GONE);
            btnRegisterToBid.setOnClickListener(this);
            btnAddToCalendar.setVisibility(View.VISIBLE);
            btnAddToCalendar.setOnClickListener(this);
        }
        // Runs in both branches, after the button visibility above has been settled.
        updateRegisterButton(rootView);


        TextView lblAuctionType = (TextView) rootView.findViewById(R.id.lblAuctionType);
        ImageView imgAuctionType = (ImageView) rootView.findViewById(R.id.imgAuctionType);
        // Any auction that is not timed is labelled and iconed as live.
        String auctionTypeText = curritem.isTimedAuction() ? getString(R.string.auction_type_timed) : getString(R.string.auction_type_live);
        lblAuctionType.setText(Utils.toSentenceCase(auctionTypeText));
        imgAuctionType.setImageResource(curritem.isTimedAuction() ? R.drawable.timed_white : R.drawable.live_white);

        View timedAuctionBadge = rootView.findViewById(R.id.timed_auction_badge);
        // An auction counts as "live now" when it has a realtime server URL and is not timed.
        boolean isLiveNowStatus = auction.getRealtimeServerUrl() != null && !auction.isTimedAuction();
        setLiveNowBadgeVisible(rootView, isLiveNowStatus);

        if (timedAuctionBadge != null) {
            View badgeFrom = timedAuctionBadge.findViewById(R.id.badgeDateFrom);
            View badgeTo = timedAuctionBadge.findViewById(R.id.badgeDateTo);
            View badgeDivider = timedAuctionBadge.findViewById(R.id.badgeDivider);
            // The end date and divider are made visible first, so a view reused from an earlier
            // binding starts from a known state; same-day auctions then hide them.
            badgeTo.setVisibility(View.VISIBLE);
            badgeDivider.setVisibility(View.VISIBLE);

            if (auction.isTheSameDay()) {
                badgeTo.setVisibility(View.GONE);
                badgeDivider.setVisibility(View.GONE);
            }

            // Timed auctions always show the badge; bindDate gets offset 0 for the start date and
            // the duration in milliseconds for the end date.
            if (auction.isTimedAuction()) {
                timedAuctionBadge.setVisibility(View.VISIBLE);
                bindDate(auction, badgeFrom, 0);
                bindDate(auction, badgeTo, auction.getDurationInMillis());
            } else {
                // Not timed auction. Show the timed badge when it is not a Live Now row.
                timedAuctionBadge.setVisibility(isLiveNowStatus ? View.GONE : View.VISIBLE);
                bindDate(auction, badgeFrom, 0);

                // A zero duration hides the end date and divider, even when the auction spans more
                // than one day.
                if (auction.getDurationInMillis() == 0) {
                    badgeTo.setVisibility(View.GONE);
                    badgeDivider.setVisibility(View.GONE);
                } else {
                    bindDate(auction, badgeTo, auction.getDurationInMillis());
                }

            }

        }

        // When the tenant disables row badges, this overrides every visibility choice made above.
        if (!TenantBuildRules.getInstance().isAuctionListRowBadgeVisible()) {
            timedAuctionBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the view-lots and bid-live buttons, then passes every click, these two included, on
     * to the superclass handler.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnViewLots: {
                // host can be null, for example when the fragment is not attached, so the call is
                // skipped.
                if (host != null) {
                    host.showLotsTab();
                }
            } break;

            case R.id.btnBidLive: {
                if (host != null) {
                    host.joinNow();
                }
            }
        }

        super.onClick(v);
    }

    /**
     * Every state-dependent control starts hidden, so each case below only turns on what its state
     * needs.
     */
    @Override
    protected final void bindRegistrationState(View rootView, RegistrationEntry.PendingRegistrationState pendingRegistrationState, RegistrationEntry registration) {
        // Sets the pending registration view to visible
        View pendingRegistrationView = rootView.findViewById(R.id.pendingRegistrationView);
        pendingRegistrationView.setVisibility(View.VISIBLE);

        Button mRegisterToBidBtn = (Button) rootView.findViewById(R.id.btnRegisterToBid);
        mRegisterToBidBtn.setVisibility(View.GONE);

        View mBtnContactUs = rootView.findViewById(R.id.btnContactUs);
        mBtnContactUs.setVisibility(View.GONE);

        View btnContactUsEmail = rootView.findViewById(R.id.btnContactUsEmail);
        btnContactUsEmail.setVisibility(View.GONE);


        View termsApprovedStateLayout = rootView.findViewById(R.id.layoutTermsApprovedState);
        termsApprovedStateLayout.setVisibility(View.GONE);

        final TextView termsApprovedStateLabel = (TextView) rootView.findViewById(R.id.lblTermsApprovedState);
        ImageView imgStatusMessage = (ImageView) rootView.findViewById(R.id.imgStatusMessage);

        // Both strings start empty; an empty details string hides the details label at the end.
        String status = "";
        String details = "";

        switch (pendingRegistrationState) {
            case APPROVED:

                String preRegStatus = getString(R.string.registered);
                String preRegDetail = String.format(getString(R.string.registration_approved_details), registration.getPaddle());
                // Formats to the "registered" text followed by a single space, and leaves details
                // empty.
                status = String.format("%s %s", preRegStatus, "");
                details = "";

                termsApprovedStateLayout.setVisibility(View.GONE);

                final String messageTermsAndConditions = getString(R.string.registration_approved_information);
                final String termsText = getString(R.string.terms_and_conditions);
                final String terms = String.format("%s %s", messageTermsAndConditions, termsText);

                SpannableStringBuilder spannableMessage = new SpannableStringBuilder(terms);

                // The span covers just the terms text after the joining space; for example, a
                // 20-character message and 5-character terms text give a span from 21 to 26.
                int spanStart = messageTermsAndConditions.length() + 1;
                int spanEnd   = messageTermsAndConditions.length() + 1 + termsText.length();
                spannableMessage.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (host != null) {
                            host.openTermsAndConditions();
                        }
                    }
                }, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                termsApprovedStateLabel.setText(spannableMessage);
                // The label also gets its own click listener, so a tap anywhere on it opens the
                // terms, not just a tap on the span.
                termsApprovedStateLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (host != null) {
                            host.openTermsAndConditions();
                        }
                    }
                });

                break;

            case PENDING:
                status = getString(R.string.pending);
                details = getString(R.string.registration_pending_details);
                // Only the pending state sets the status icon.
                imgStatusMessage.setImageResource(R.drawable.pending);

                break;

            case DECLINED:
                status = getString(R.string.declined);
                details = getString(R.string.registration_declined_details);

                // Each contact button is shown and wired only when the tenant provides a phone
                // number or an email address for it.
                String contactEmailAddress = TenantBuildRules.getInstance().getContactEmailAddress();
                if (TenantBuildRules.getInstance().getContactPhoneNumber() != null) {
                    mBtnContactUs.setVisibility(View.VISIBLE);
                    mBtnContactUs.setOnClickListener(this);
                }

                if (contactEmailAddress != null) {
                    btnContactUsEmail.setVisibility(View.VISIBLE);
                    btnContactUsEmail.setOnClickListener(this);
                }

                break;
            case NONE:
                // With no registration, the whole pending panel is hidden and the register button
                // is shown in its place.
                pendingRegistrationView.setVisibility(View.GONE);
                status = getString(R.string.not_registered);

                mRegisterToBidBtn.setVisibility(View.VISIBLE);
                mRegisterToBidBtn.setOnClickListener(this);
                break;
        }

        // Runs after the switch so the register button's final visibility is already decided.
        updateRegisterButton(rootView);

        TextView statusMessageTextView = (TextView)rootView.findViewById(R.id.lblStatusMessage);
        // The status is parsed as HTML and always drawn in black.
        statusMessageTextView.setText(Html.fromHtml(status));
        statusMessageTextView.setTextColor(getResources().getColor(R.color.black));

        TextView detailsMessageTextView = (TextView)rootView.findViewById(R.id.lblDetailsMessage);
        detailsMessageTextView.setText(Html.fromHtml(details));
        // Details are empty for the approved and no-registration states, so the label is hidden
        // for those two.
        detailsMessageTextView.setVisibility(details.isEmpty() ? View.GONE : View.VISIBLE);

    }
}
