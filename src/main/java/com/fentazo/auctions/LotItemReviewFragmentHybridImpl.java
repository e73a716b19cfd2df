/*
 * Shows a real-estate style lot detail screen on top of LotDetailFragment. onCreateView reads the
 * URL, summaries and flags from saved state or arguments, adds tenant fieldsets to the detail URL,
 * wires the buttons and leaves the root invisible. onResume then calls fetchLot, which loads the
 * lot detail or, when only an auction summary is known, that auction's lot list. A
 * LotQueryResponseEvent holding exactly one lot supplies the missing detail URL and starts the
 * detail load. showLotDetail fills labels, images, videos and the address row. The Open button
 * puts documents behind a login and an NDA confirmation, which the NDA event handlers complete.
 */
package com.fentazo.auctions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.LotController;
import com.fentazo.auctions.databinding.FragmentItemReviewHybridBinding;
import com.fentazo.auctions.event.ConfirmNdaErrorEvent;
import com.fentazo.auctions.event.ConfirmNdaSuccessEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.node.YoutubeVideoEntry;
import com.fentazo.auctions.svc.node.AuctionLotAddressEntry;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.svc.node.Fieldset;
import com.fentazo.auctions.ui.DocumentActivity;
import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.ui.MapActivity;
import com.fentazo.auctions.ui.WebViewActivity;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.EmailUtil;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.TextViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adds to the inherited lot screen an auction-summary path for locating a lot, plus map, NDA-gated
 * document and address views. detailUrl, lotSummary, lotDetail and the flags read here are
 * inherited fields.
 */
public class LotItemReviewFragmentHybridImpl extends LotDetailFragment {

    /**
     * Set only from the Bundle in onCreateView. When present while detailUrl is still null, the
     * lot is located through the auction's lot list instead of a direct URL.
     */
    private AuctionSummaryEntry auctionSummary;
    /**
     * Made visible in showLotDetail only when the lot has at least one document.
     */
    private View documentRepositoryContainer;
    private TextView mapButton;
    private TextView openButton;
    private View addressContainer;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController()
                .getColorManager();
        FragmentItemReviewHybridBinding binder = DataBindingUtil.inflate(inflater, R.layout.fragment_item_review_hybrid, container,
                false);
        binder.setColorManager(colorManager);
        View root = binder.getRoot();
        // Saved state takes precedence over the arguments, so a recreated fragment restores from
        // what was saved rather than from its original factory Bundle.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        if (bundle != null) {
            detailUrl = bundle.getString(LotItemReviewFragment.URL_KEY);

            lotSummary = bundle
                    .getParcelable(AUCTION_LOT_SUMMARY_ENTRY_KEY);
            auctionSummary = bundle
                    .getParcelable(AUCTION_SUMMARY_ENTRY_KEY);
            // isActive and isUpcoming are assigned only when a lot summary exists; otherwise they
            // keep their prior values, and isUpcoming then decides whether the share views below
            // are hidden.
            if (lotSummary != null) {
                isActive = lotSummary.isActive();
                isUpcoming = bundle.getBoolean(LotItemReviewFragment.IS_UPCOMING_KEY);
            }
            // isEmbedded comes from IS_RELOADING_BLOCKED_KEY. isBiddingRoom is false unless the
            // Bundle came from newInstanceForLiveBidding.
            isEmbedded = bundle.getBoolean(LotItemReviewFragment.IS_RELOADING_BLOCKED_KEY);
            isBiddingRoom = bundle.getBoolean(BIDDING_LIVE_KEY, false);
        }

        // Fieldsets are added only on first creation; a detailUrl restored from saved state is
        // used as it stands.
        if (savedInstanceState == null) {
            applyLotDetails();  // adds query parameters for loading lots
        }
        viewPager = (ViewPager) root.findViewById(R.id.viewPager);
        // Keeps the image indicator in step with the selected page; only page selection is
        // handled.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectImageIndicator(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        View shareWithFacebook = root.findViewById(R.id.btnShareViaFacebook);
        // Facebook sharing is hidden for users not signed in through Facebook. The separator is
        // looked up by resource name, and the null check covers a layout without it.
        if (shareWithFacebook != null && !AuthController.getInstance().isFacebookUser()) {
            shareWithFacebook.setVisibility(View.GONE);

            View facebookSeparator = root.findViewById(getResources().getIdentifier("facebookSeparator", "id", getActivity().getPackageName()));

            if (facebookSeparator != null) {
                facebookSeparator.setVisibility(View.GONE);
            }

        }

        View shareWithAnyone = root.findViewById(R.id.btnShare);
        if (shareWithAnyone != null) {
            shareWithAnyone.setOnClickListener(this);
        }

        View shareWithEmail = root.findViewById(R.id.btnShareViaEmail);
        if (shareWithEmail != null) {
            shareWithEmail.setOnClickListener(this);
        }

        View shareWithFacebookUser = root.findViewById(R.id.btnShareViaFacebook);
        if (shareWithFacebookUser != null) {
            shareWithFacebookUser.setOnClickListener(this);
        }

        View shareWithGooglePlus = root.findViewById(R.id.btnShareViaGooglePlus);
        if (shareWithGooglePlus != null) {
            shareWithGooglePlus.setOnClickListener(this);
        }

        View shareWithTwitter = root.findViewById(R.id.btnShareViaTwitter);
        if (shareWithTwitter != null) {
            shareWithTwitter.setOnClickListener(this);
        }

        View labelShare = root.findViewById(R.id.lblShare);
        // The share label and the sharing container stay visible only for upcoming lots.
        if (labelShare != null && !isUpcoming) {
            labelShare.setVisibility(View.GONE);
        }

        View socialContainer = root.findViewById(R.id.containerSharing);
        if (socialContainer != null && !isUpcoming) {
            socialContainer.setVisibility(View.GONE);
        }

        View lblReadMore = root.findViewById(R.id.lblReadMore);
        if (lblReadMore != null) {
            lblReadMore.setOnClickListener(this);
        }
        updateAbsenteeBidView();
        // hides the view until we have data in place
        root.setVisibility(View.INVISIBLE);

        setupLayoutTransition();
        // btnOpen and btnMap are dereferenced without a null check, so the hybrid layout must
        // contain both.
        openButton = (TextView) root.findViewById(R.id.btnOpen);
        openButton.setOnClickListener(this);
        mapButton = (TextView) root.findViewById(R.id.btnMap);
        mapButton.setOnClickListener(this);
        // Both containers are toggled later in showLotDetail, which dereferences
        // documentRepositoryContainer directly.
        documentRepositoryContainer = root.findViewById(R.id.containerDocumentRepositoryView);
        addressContainer = root.findViewById(R.id.containerAddressView);
        setupArtistWatchButton(root);
        updateOfferButton();

        setupFeedbackButtons(root);
        biddingRoomFooter = (TextView) root.findViewById(R.id.biddingRoomFooterText);
        updateBiddingRoomFooter();

        commentsLayout = (ConstraintLayout) root.findViewById(R.id.layoutComments);
        setupComments(commentsLayout);
        updateRefreshMenuVisibility();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fetch runs on every resume. With an auction summary and no lot found yet, the lot list
        // is queried with a null URL, and LotQueryResponseEvent picks the lot. Otherwise the detail
        // URL is loaded directly.
        if (auctionSummary != null && detailUrl == null) {
            fetchLot(null);
        } else {
            fetchLot(detailUrl);
        }
    }

    /**
     * Ids handled here take precedence over the superclass, and any other id falls through to
     * super.onClick. The map, offer and open cases each read lotDetail, so they need a loaded lot.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMap:
                Intent mapIntent = new Intent(getActivity(), MapActivity.class);
                mapIntent.putExtra(MapActivity.EXTRA_ADDRESS, lotDetail.getAddress());
                startActivity(mapIntent);
                break;
            case R.id.btnOffer:
                EmailUtil.sendEmail(getActivity(), TenantBuildRules.getInstance().getClientEmail(), lotDetail.getTitle(), "", getString(R.string.make_an_offer_chooser_header));
                break;
            // Open runs three checks in order. An unregistered user gets a login prompt. A lot
            // with a non-empty NDA not yet flagged for this user gets an agree dialog. Only
            // otherwise are the documents opened.
            case R.id.btnOpen:
                String lotNda = lotDetail.getNda();
                if (!AuthController.getInstance().isRegistered()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.error_title_unknown)
                            .setMessage(R.string.dialog_login_required_to_watch)
                            .setPositiveButton(R.string.btnLogin, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent loginIntent = AuthActivity.intentForAuth(getContext());
                                    // The login result returns to this fragment under
                                    // AuthActivity.REQUEST_CODE.
                                    startActivityForResult(loginIntent, AuthActivity.REQUEST_CODE);
                                }
                            })
                            .setNeutralButton(R.string.btnCancel, null)
                            .show();
                } else if (!TextUtils.isEmpty(lotNda) && !BaseApplication.getAppInstance().getUserController().hasNdaFlag(lotDetail.getId())) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.error_title_unknown)
                            .setMessage(R.string.do_you_agree_nda)
                            .setNeutralButton(R.string.btn_shownda, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Shows the NDA text in a web view without agreeing, so the
                                    // dialog closes and the user must tap Open again.
                                    Intent lotNda = WebViewActivity.intent(getActivity(), lotDetail.getNda(), true);
                                    startActivity(lotNda);
                                }
                            })
                            .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirmation is asynchronous. ConfirmNdaSuccessEvent or
                                    // ConfirmNdaErrorEvent later sets the local flag and opens the
                                    // documents.
                                    getLotController().confirmNda(lotDetail.getId());
                                    showToast(getString(R.string.confirming_nda));
                                }
                            })
                            .setNegativeButton(R.string.btnNo, null)
                            .show();
                } else {
                    // reloadLot opens DocumentActivity for the current lot; it does not fetch the
                    // lot again.
                    reloadLot();
                }
                break;
            case R.id.btnWatchArtist:
                toggleWatchArtist();
                break;
            case R.id.lblDescription:
                if (listener != null) {
                    listener.onDescriptionClick(super.findViewById(R.id.lblDescription), lotDetail);
                }
                break;
            // Read-more taps are consumed here with no action, which keeps them from reaching
            // super.onClick.
            case R.id.lblReadMore:
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Does nothing until the view exists and a non-null detail is passed. Most fields come from
     * the parameter, but documents, videos and the address read the lotDetail field, so that field
     * must already hold the same entry.
     */
    @Override
    public final void showLotDetail(AuctionLotDetailEntry lotDetail) {
        final View root = getView();
        if (root != null && lotDetail != null) {
            String title = lotDetail.getTitle();
            final TextView lblTitle = (TextView) root.findViewById(R.id.lblTitle);
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // A null title leaves the previous title text in place.
            if (title != null) {
                sb.append(title);
                lblTitle.setText(sb);
            }
            String updateText = lotDetail.getChangelog();
            if (updateText != null) {
                TextView labelLotUpdate = (TextView) root.findViewById(R.id.lblLotUpdateHeader);
                // The header's own text is rewritten through transformToHybridText before the
                // value is set; in the null branch the header text is left unchanged.
                labelLotUpdate.setText(BrandingController.transformToHybridText(labelLotUpdate.getText().toString()));
                setLabelValue(root, R.id.lblLotUpdateHeader, R.id.lblLotUpdate, updateText);
            } else {
                setLabelValue(root, R.id.lblLotUpdateHeader, R.id.lblLotUpdate, null);
            }
            TextView watchArtistView = (TextView) root.findViewById(R.id.btnWatchArtist);
            setFollowState(watchArtistView, isArtistWatched);
            setArtistInfo(lotDetail, root);
            setLabelValue(root, R.id.lblPrinterHeader, R.id.lblPrinter, lotDetail.getPrinter());
            View labelDescriptionHeader = root.findViewById(R.id.lblDescriptionHeader);
            TextView labelDescription = (TextView) root.findViewById(R.id.lblDescription);
            View readMore = root.findViewById(R.id.lblReadMore);
            String details = lotDetail.getDetails();
            // HTML in the details becomes clickable links. Read more is made visible only when the
            // text is ellipsized, and this branch never hides it again.
            if (!TextUtils.isEmpty(details)) {
                labelDescriptionHeader.setVisibility(View.VISIBLE);
                labelDescription.setVisibility(View.VISIBLE);
                TextViewUtils.setTextViewHTMLLinks(labelDescription, details, new LotReviewWebPageOpener(this));
                if (TextViewUtils.isTextViewEllipsized(labelDescription)) {
                    root.findViewById(R.id.lblReadMore).setVisibility(View.VISIBLE);
                }
            } else {
                labelDescriptionHeader.setVisibility(View.GONE);
                labelDescription.setVisibility(View.GONE);
                readMore.setVisibility(View.GONE);
            }
            String currentLocation = lotDetail.getLotLocation();
            if (currentLocation != null) {
                TextView labelLotLocation = (TextView) root.findViewById(R.id.lblLotLocationHeader);
                labelLotLocation.setText(BrandingController.transformToHybridText(labelLotLocation.getText().toString()));
                setLabelValue(root, R.id.lblLotLocationHeader, R.id.lblLotLocation, currentLocation);
            } else {
                setLabelValue(root, R.id.lblLotLocationHeader, R.id.lblLotLocation, null);
            }
            setLabelValue(root, R.id.lblSizeHeader, R.id.lblSize, lotDetail.getDimensions());
            // A quantity of 0 or less is passed as null, the same value a missing string field
            // passes.
            setLabelValue(root, R.id.lblQuantityHeader, R.id.lblQuantity, lotDetail.getQuantity() > 0 ? String.valueOf(lotDetail.getQuantity()) : null);
            setLabelValue(root, R.id.lblMediumHeader, R.id.lblMedium, lotDetail.getMedium());
            setLabelValue(root, R.id.lblProvenanceHeader, R.id.lblProvenance, lotDetail.getProvenance());
            setLabelValue(root, R.id.lblExhibitedHeader, R.id.lblExhibited, lotDetail.getExhibited());
            setLabelValue(root, R.id.lblLiteratureHeader, R.id.lblLiterature, lotDetail.getLiterature());
            String condition = lotDetail.getCondition();
            View conditionHeader = root.findViewById(R.id.lblConditionHeader);
            TextView conditionView = (TextView) root.findViewById(R.id.lblCondition);
            // The condition header may be absent from the layout, but the condition view itself is
            // dereferenced and must exist.
            if (!TextUtils.isEmpty(condition)) {
                if (conditionHeader != null) {
                    conditionHeader.setVisibility(View.VISIBLE);
                }
                conditionView.setVisibility(View.VISIBLE);
                TextViewUtils.setTextViewHTMLLinks(conditionView, condition, new LotReviewWebPageLauncher(this));
            } else {
                if (conditionHeader != null) {
                    conditionHeader.setVisibility(View.GONE);
                }
                conditionView.setVisibility(View.GONE);
            }
            setLabelValue(root, R.id.lblRatingHeader, R.id.lblRating, lotDetail.getRating());

            ArrayList<CategorySummaryEntry> categories = lotDetail.getCategories();
            // Names are joined with a trailing ", " that is then cut off: categories "Art" and
            // "Prints" give "Art, Prints, ", then "Art, Prints". The size check keeps the delete
            // from running on an empty builder, where length minus 2 would be negative.
            if (categories != null && categories.size() > 0) {
                StringBuilder categoriesTxt = new StringBuilder();
                for (CategorySummaryEntry category : categories) {
                    categoriesTxt.append(category.getName()).append(", ");
                }
                categoriesTxt.delete(categoriesTxt.length() - 2, categoriesTxt.length());
                setLabelValue(root, R.id.lblCategoriesHeader, R.id.lblCategories, categoriesTxt.toString());
            } else {
                setLabelValue(root, R.id.lblCategoriesHeader, R.id.lblCategories, null);
            }

            setLabelValue(root, R.id.lblSignatureHeader, R.id.lblSignature, lotDetail.getSignature());
            setupEstimates(lotDetail);

            setupImageSlider(root, lotDetail.getImages());
            String lotIdentity = lotDetail.getLotIdentity();
            if (lotIdentity != null) {
                // The lot number goes into lblLotNumber when the layout has one, otherwise into
                // the action bar subtitle.
                String lotNumber = getString(R.string.lot_number, lotIdentity);
                TextView lblLotNumber = (TextView) root.findViewById(R.id.lblLotNumber);
                if (lblLotNumber != null) {
                    lblLotNumber.setText(lotNumber);
                } else {
                    this.getSupportActionBar().setSubtitle(lotNumber);
                }
            }

            //hide the doc repo view if there is no documents
            final List<?> documents = this.lotDetail.getDocumentRepository();
            if (documents == null || documents.isEmpty()) {
                documentRepositoryContainer.setVisibility(View.GONE);
            } else {
                documentRepositoryContainer.setVisibility(View.VISIBLE);
            }

            // setting up the youtube fragment
            List<YoutubeVideoEntry> youtubeVideos = this.lotDetail.getYoutubeVideos();
            if (youtubeVideos != null && !youtubeVideos.isEmpty()) {
                // replace, rather than add, means a repeated showLotDetail swaps the video
                // fragment in the container instead of stacking another. commitAllowingStateLoss
                // lets the commit run even after the activity has saved its state.
                final FragmentManager fragmentManager = this.getChildFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.youtubePlayerContainer, YoutubeFragment.newInstance(new ArrayList<YoutubeVideoEntry>(youtubeVideos)));
                transaction.commitAllowingStateLoss();
                findViewById(R.id.youtubePlayerContainer).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.youtubePlayerContainer).setVisibility(View.GONE);
            }

            // setting up the address view
            final AuctionLotAddressEntry address = this.lotDetail.getAddress();
            final View addressView =
                    root.findViewById(R.id.containerAddressView);
            // Either address line being non-empty shows the row. The text uses line one, or line
            // two when line one is empty, and the city. For example, "12 Main St" in Springfield
            // shows as "12 Main St, Springfield".
            if (address != null
                    && (!TextUtils.isEmpty(address.getAddressLineOne()) || !TextUtils
                    .isEmpty(address.getAddressLineTwo()))) {
                String addressLine = !TextUtils.isEmpty(address.getAddressLineOne()) ? address.getAddressLineOne() : address.getAddressLineTwo();
                String addressString = String.format("%1$s, %2$s", addressLine, this.lotDetail.getAddress().getCity());
                TextView lblAddress = (TextView) root.findViewById(R.id.lblAddress);
                lblAddress.setText(addressString);
                addressView.setVisibility(View.VISIBLE);
                if (addressString == null || TextUtils.isEmpty(addressString)) {
                    addressView.setVisibility(View.GONE);
                }
            } else {
                addressView.setVisibility(View.GONE);
            }
            animateRootIn();

            updateRefreshMenuVisibility();
        }
    }

    /**
     * Records the NDA as accepted for this lot, so the next Open tap skips the dialog, and then
     * opens the documents.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(final ConfirmNdaSuccessEvent event) {
        BaseApplication.getAppInstance().getUserController().setNdaFlag(lotDetail.getId());
        reloadLot();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(final ConfirmNdaErrorEvent event) {
        // An error whose message contains "already signed the NDA" is handled like success. Any
        // other error shows a failure crouton and leaves the flag unset.
        if (event.error.getMessage().contains("already signed the NDA")) {
            BaseApplication.getAppInstance().getUserController().setNdaFlag(lotDetail.getId());
            reloadLot();
        } else {
            ClientErrorWrapper.showErrorCrouton(getActivity(),
                    new Throwable(getString(R.string.error_failed_confirming_nda)));
        }
    }

    /**
     * Results are cast to lot summaries without a type check. The handler acts only on a query
     * with exactly one lot while no detail URL is known: that lot becomes lotSummary, its URL gets
     * the tenant fieldsets, and the detail load starts. Zero or several lots are ignored, as is
     * any later response once detailUrl is set.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(LotQueryResponseEvent event) {
        List<AuctionLotSummaryEntry> lots =
                (List<AuctionLotSummaryEntry>) event.results;
        if (lots.size() == 1 && detailUrl == null) {
            lotSummary = lots.get(0);
            detailUrl = lotSummary.getDetailUrl();
            applyLotDetails();  // adds query parameters for loading lots
            fetchLot(detailUrl);
        }
    }

    /**
     * Three cases, checked in order. With a lot summary and a URL, the detail loads unless a load
     * of that URL is already running. Otherwise an auction summary loads its lot list, even if a
     * URL was given. Otherwise a non-null URL loads directly with no in-flight check. After a
     * single-lot query, lotSummary and detailUrl are both set, so the first case applies.
     */
    @Override
    protected final void fetchLot(String url) {
        LotController controller = getLotController();
        if (lotSummary != null && url != null) {
            if (!controller.isLoadingLotDetail(url)) {
                controller.loadLotDetail(url);
            }
        } else if (auctionSummary != null) {
            controller.loadAuctionLots(auctionSummary.getLotUrl(), false);
        } else if (url != null) {
            controller.loadLotDetail(url);
        }
    }

    /**
     * Rebuilds detailUrl through AuctionsApiUrlParamBuilder, adding the tenant's item-review
     * fieldsets when they are configured; with none, the URL is still rebuilt. A null detailUrl
     * stays null, so the lot-query handler calls this again once it knows the URL.
     */
    private void applyLotDetails() {
        if (detailUrl != null) {
            AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(detailUrl);
            Fieldset[] fieldsets = TenantBuildRules.getInstance().getItemReviewFieldsets();

            if (fieldsets != null) {
                builder.setFieldset(Arrays.asList(fieldsets));
            }
            detailUrl = builder.build();
        }
    }

    /**
     * Passes the current lotDetail as an extra to DocumentActivity; no network request starts
     * here.
     */
    private void reloadLot() {
        Intent intent = new Intent(getActivity(), DocumentActivity.class);
        intent.putExtra(DocumentActivity.LOT_DETAILS_EXTRA, lotDetail);
        startActivity(intent);
    }
}
