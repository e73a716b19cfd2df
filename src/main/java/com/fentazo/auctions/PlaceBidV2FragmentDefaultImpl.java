/*
 * Shows a lot's details with a list of bid amounts to choose from, and lets a registered user
 * place, update or delete a bid through the parent's listener. bindViews fills the lot and group
 * widgets from the "parcelables" argument array. loadBids then restarts loader 0 with the raw max
 * bid, the base bid, the lot and the mode. onLoadFinished copies the amounts into bidValues,
 * refreshes the bid labels and preselects a row in adapter.selectedPosition, which placeBid later
 * reads. Event handlers, live between onStart and onStop, reload amounts after a profile refresh,
 * hide progress on a submit error, and finish the activity after a submit or delete response or
 * when this lot ends.
 */
package com.fentazo.auctions;

import android.app.AlertDialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.adapter.PlaceBidAmountAdapter;
import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentPlacebidV2Binding;
import com.fentazo.auctions.event.BidSubmitErrorEvent;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.event.DeleteBidResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.api.timed.TimedAuctionEvent;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.RTAuctionLotEnd;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;
import com.fentazo.auctions.ui.widget.BiddingInfoDialog;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.PercentageUtils;
import com.fentazo.auctions.util.PlaceBidListLoader;
import com.fentazo.auctions.util.StaticNavigationHandler;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Place bid fragment listing the selectable bid amounts.
 */
public class PlaceBidV2FragmentDefaultImpl extends PlaceBidFormFragment implements LoaderManager.LoaderCallbacks<List<String>> {

    /**
     * Backs pricesList over bidValues; its selectedPosition is the selection placeBid reads, and
     * onLoadFinished and setSelectedIndex write it.
     */
    protected PlaceBidAmountAdapter adapter;

    protected TextView artistText;

    protected TextView lotNumberText;

    protected TextView lotTitleText;

    protected TextView estimateText;

    protected TextView currentBidText;

    protected Button placeBidButton2;

    protected Button updateBidButton;

    protected Button deleteBidButton;

    /**
     * Unformatted max amount of the user's existing bid as returned by BidEntry.getMaxBid, not the
     * display text. showBidEntry sets or clears it; loadBids sends it to the loader as the
     * absentee bid, and onLoadFinished uses it to pick the preselected row.
     */
    protected String maxBid;

    protected LinearLayout bidLayout;

    protected LinearLayout deleteContainer;

    protected Button selectGroupButton;

    protected ListView pricesList;

    protected ProgressBar listProgressBar;

    protected TextView groupLabel;

    protected RelativeLayout groupBiddingLayout;

    protected NetworkImageView thumbnailView;

    protected ProgressBar progressBar;

    /**
     * Mirrors adapter.selectedPosition only when set through setSelectedIndex; onLoadFinished
     * changes the adapter's copy alone.
     */
    protected int selectedIndex;

    /**
     * Bundle keys shared by loadBids, which writes the loader arguments, and onCreateLoader, which
     * reads them back.
     */
    private static final String lotSummaryKey = "auctionLotSummary";

    private static final String baseBidKey = "baseBid";

    private static final String absenteeBidKey = "absenteeBid";

    private TextView additionalInfoText;

    /**
     * Set from the lot's bid entry in bindViews; setBidLayout recomputes it so that a
     * timed-auction bid also counts.
     */
    protected boolean hasExistingBid;

    /**
     * Amount strings shown in the list, in loader order, each of which must parse as a BigDecimal
     * for findBidIndex. It is cleared and refilled in place and never reassigned after the
     * initializer, since the adapter is given this reference.
     */
    protected List<String> bidValues;

    {
        // Created in the initializer, so it exists before bindViews hands it to the adapter and
        // before any loader result arrives.
        bidValues = new ArrayList<String>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started before any view exists and with no arguments, so onCreateLoader builds the
        // context-only loader; loadBids later restarts the same id 0 with real arguments.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated through data binding so the layout can read the branding color manager that is
        // set next.
        FragmentPlacebidV2Binding fragmentPlacebidV2Binding =
                DataBindingUtil.inflate(inflater, R.layout.fragment_placebid_v2, container, false);

        fragmentPlacebidV2Binding.setColorManager(BaseApplication.getAppInstance().getBrandingController().getColorManager());
        View view = fragmentPlacebidV2Binding.getRoot();

        getActivity().setTitle(getString(R.string.fragment_placebid_placebid));

        // Defaults to 11 when the argument is missing; it travels to the loader, where only the
        // value 12 turns the loader's flag on.
        mode = getArguments().getInt(".Mode", 11);

        bindViews(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // register events
        EventBus.getDefault().register(this);
        // Both buses must be registered for the onEventMainThread handlers to run; onStop
        // unregisters from both, so a stopped fragment gets no events.
        BaseApplication.get(getActivity()).getTimedAuctionSocketEventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // unregister events
        EventBus.getDefault().unregister(this);
        BaseApplication.get(getActivity()).getTimedAuctionSocketEventBus().unregister(this);
    }

    @Override
    public void bindViews(View view) {

        // set group select button only if it is in the view hierarchy
        selectGroupButton = (Button) view.findViewById(R.id.btnSelectGroup);
        // Listeners go only on optional buttons that this layout actually contains; the place and
        // delete buttons are expected to be present.
        if (selectGroupButton != null) {
            selectGroupButton.setOnClickListener(this);
        }

        artistText = (TextView) view.findViewById(R.id.lblArtist);
        lotNumberText = (TextView) view.findViewById(R.id.lblLotNumber);
        lotTitleText = (TextView) view.findViewById(R.id.lblLotTitle);
        estimateText = (TextView) view.findViewById(R.id.lblEstimate);
        currentBidText = (TextView) view.findViewById(R.id.lblCurrentBid);

        pricesList = (ListView) view.findViewById(R.id.listViewPrices);
        thumbnailView = (NetworkImageView) view.findViewById(R.id.imgLotThumbnail);
        bidLayout = (LinearLayout) view.findViewById(R.id.bidLayout);
        // Looked up inside bidLayout, so bidLayout has to be found first.
        TextView howBiddingWorksTextView = (TextView) bidLayout.findViewById(R.id.lblHowBiddingWorks);

        // When the bidding info dialog is used, show the "how bidding works" link.
        if(TenantBuildRules.getInstance().isUsingBiddingInfoDialog()) {
            howBiddingWorksTextView.setVisibility(View.VISIBLE);
            howBiddingWorksTextView.setOnClickListener(this);
        }

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        deleteContainer = (LinearLayout) view.findViewById(R.id.containerDelete);
        updateBidButton = (Button) view.findViewById(R.id.btnUpdateBid);
        if (updateBidButton != null) {
            updateBidButton.setOnClickListener(this);
        }

        placeBidButton2 = (Button) view.findViewById(R.id.btnPlaceBid);
        placeBidButton2.setOnClickListener(this);

        deleteBidButton = (Button) view.findViewById(R.id.btnDeleteBid);
        deleteBidButton.setOnClickListener(this);

        listProgressBar = (ProgressBar) view.findViewById(R.id.listProgressBar);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // bind lot summary values to view widgets
        Bundle args = getArguments();
        // Index 0 must hold the AuctionLotSummaryEntry and index 1 the GroupEntry, which may be
        // null.
        Parcelable[] parcelables = args.getParcelableArray("parcelables");

        // Runs after every lot widget is found, because bindLot writes to them and may call
        // setBidLayout. bidValues is still empty at this point, so the minimum-bid text waits for
        // the first load.
        bindLot(parcelables[0]);
        // Must be found before bindGroup, which returns early when groupLabel is null.
        groupLabel = (TextView) view.findViewById(R.id.lblGroup);
        bindGroup(parcelables[1]);

        if (TenantBuildRules.getInstance().isAdvanceBiddingEnabled()) {
            String placeBidTextRes = lotSummary.isTimedAuction() ?
                    getString(R.string.view_item_placebid) :
                    getString(R.string.view_item_placebid_live);

            placeBidButton2.setText(placeBidTextRes);
        }

        // Built after bindLot because it needs the lot's auction.
        adapter = new PlaceBidAmountAdapter(getActivity(), lotSummary.getAuction(), bidValues);
        pricesList.setAdapter(adapter);
        pricesList.setOnItemClickListener(new PlaceBidItemClickListener(this));
        pricesList.setStackFromBottom(false);

        loadBids();

        BidEntry bid = lotSummary.getBidEntry();
        hasExistingBid = bid != null;
        if (hasExistingBid) {
            getBaseActivity().setTitle(getString(R.string.fragment_placebid_editbid));
            // The delete and update buttons appear only when the build rules allow deleting and
            // the lot is neither a timed auction nor a timed-then-live auction whose existing bid
            // is timed.
            boolean showDelete = lotSummary.isTimedAuction() || (lotSummary.isTimedThenLiveAuction() && bid.isTimedBid());

            // show delete bid button
            if (!showDelete && DefaultBuildRules.getInstance().isAllowingDeletingBids()) {
                deleteBidButton.setVisibility(View.VISIBLE);

                // Update replaces the place-bid button only when this layout has the delete
                // container.
                if (deleteContainer != null) {
                    deleteContainer.setVisibility(View.VISIBLE);
                    // only show update bid when we have delete bid
                    updateBidButton.setVisibility(View.VISIBLE);
                    // placebid button is not shown when update bid is shown
                    placeBidButton2.setVisibility(View.GONE);
                }
            }
        }

        groupLabel = (TextView) view.findViewById(R.id.lblGroup);
        groupBiddingLayout = (RelativeLayout) view.findViewById(R.id.layoutGroupBidding);

        if (groupBiddingLayout != null) {
            // The group bidding row is visible only when the tenant enables group bidding.
            if (TenantBuildRules.getInstance().isGroupBiddingEnabled()) {
                groupBiddingLayout.setVisibility(View.VISIBLE);
            } else {
                groupBiddingLayout.setVisibility(View.GONE);
            }
        }
        View imageDisclaimer = view.findViewById(R.id.lblDisclaimer);
        if (imageDisclaimer != null) {
            imageDisclaimer.setVisibility(TenantBuildRules.getInstance().isImageDisclaimerVisible() ? View.VISIBLE : View.GONE);
        }

        this.additionalInfoText = (TextView) view.findViewById(R.id.bidPageAdditionalInfoText);

        // The text comes from the branding configuration, and the view is hidden when none is
        // configured.
        if(this.additionalInfoText != null) {

            ConfigurationManager configurationManager = BaseApplication.getAppInstance()
                    .getBrandingController()
                    .getConfigurationManager();

            if(configurationManager.hasBidPageAdditionalInfoText()) {
                this.additionalInfoText.setVisibility(View.VISIBLE);
                this.additionalInfoText.setText(configurationManager.getBidPageAdditionalInfoText());
            } else {
                this.additionalInfoText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the field and the adapter's selection in step and redraws the rows so the new
     * highlight shows; placeBid later indexes bidValues with this position.
     */
    final void setSelectedIndex(int index) {
        selectedIndex = index;
        adapter.selectedPosition = index;
        adapter.notifyDataSetChanged();
    }

    /**
     * Amounts reload on every resume, in addition to the load bindViews starts, so a newly bound
     * view loads twice.
     */
    @Override
    public void onResume() {
        super.onResume();

        // reload the bid amounts
        loadBids();
    }

    /**
     * The info item is shown only when the tenant uses the bidding info dialog and the auction
     * uses percentage bidding.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.findItem(R.id.menu_info)
                .setVisible(TenantBuildRules.getInstance().isUsingBiddingInfoDialog() &&
                        lotSummary.getAuction().isPercentageBidding());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // if we are using bidding info dialog then we will display a information dialog
            case R.id.menu_info:
                BiddingInfoDialog.create(lotSummary.getAuction()).show(getFragmentManager(), null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Registration is read once per click. For update, delete and place, an unregistered user
        // is routed to listener.onSubmit instead of the action.
        boolean isRegistered = AuthController.getInstance().isRegistered();

        switch (v.getId()) {
            case R.id.btnSelectGroup:
                listener.onCancel();
                break;
            case R.id.btnUpdateBid:
                if (!isRegistered) {
                    listener.onSubmit();
                    return;
                }

                // Update and delete both ask for confirmation first. The positive button's
                // listener is given this fragment, and Cancel only closes the dialog.
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.dialog_update_bid)
                        .setPositiveButton(R.string.btn_update, new PlaceBidRetryClickListener(this))
                        .setNeutralButton(R.string.btnCancel, null)
                        .show();
                break;
            case R.id.btnDeleteBid:

                if (!isRegistered) {
                    listener.onSubmit();
                    return;
                }

                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.dialog_delete_bid)
                        .setPositiveButton(R.string.placebid_delete, new PlaceBidCloseClickListener(this))
                        .setNeutralButton(R.string.btnCancel, null)
                        .show();
                break;
            case R.id.btnPlaceBid:

                if (!isRegistered) {
                    listener.onSubmit();
                    return;
                }

                placeBid();
                break;

            // if we have how bidding works button on bid layout.
            case R.id.lblHowBiddingWorks: {
                StaticNavigationHandler.showHowBiddingWorksView(this.getActivity());
                break;
            }
        }
    }

    /**
     * Sends the selected amount string to the listener and shows the progress bar. The bar stays
     * until a BidSubmitErrorEvent hides it or a response event finishes the activity. Does nothing
     * when there is no listener.
     */
    private void placeBid() {
        if (listener != null) {
            int selectedAmountIndex = adapter.selectedPosition;
            // A negative selection or an empty list means there is nothing to bid, so the user
            // gets an alert and nothing is sent.
            if (selectedAmountIndex < 0 || bidValues.size() <= 0) {
                CroutonWrapper.showAlert(getActivity(), getString(R.string.select_place_bid));
                return;
            }

            String bidAmount = bidValues.get(selectedAmountIndex);
            listener.onMessage(bidAmount);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repeats placeBid with whatever row is currently selected.
     */
    final void retryPlaceBid() {
        placeBid();
    }

    /**
     * Calls the listener's deleteBid and shows progress. A DeleteBidResponseEvent then finishes
     * the activity, and a BidSubmitErrorEvent hides the bar.
     */
    final void requestGroupSelection() {
        if (listener == null) {
            return;
        }

        listener.deleteBid();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected final void bindLot(Parcelable bundle) {
        lotSummary = (AuctionLotSummaryEntry) bundle;
        // The lot is stored even when null; a null lot leaves every widget untouched.
        if (lotSummary == null) {
            return;
        }

        if (thumbnailView != null) {
            thumbnailView.setImageUrl(lotSummary.getThumbnailUrl(), ImageLoaderWrapper.getImageLoader());
        }

        String estimateText = Utils.getEstimateValueText(lotSummary);
        // An empty estimate hides the row, but the formatted text is still set on it.
        if (estimateText == null || TextUtils.isEmpty(estimateText)) {
            this.estimateText.setVisibility(View.GONE);
        }

        this.estimateText.setText(String.format(getString(R.string.lot_estimate), estimateText));

        lotTitleText.setText(Html.fromHtml(lotSummary.getTitle()));

        String artist = lotSummary.getArtistName();
        if (artist != null && !TextUtils.isEmpty(artist)) {
            artistText.setText(artist);
            artistText.setVisibility(View.VISIBLE);
        }

        // With no artist line the title gets exactly two lines; with one it is held to a single
        // line.
        if (artist == null || TextUtils.isEmpty(artist)) {
            lotTitleText.setMaxLines(2);
            lotTitleText.setMinLines(2);
        } else {
            lotTitleText.setMaxLines(1);
            lotTitleText.setMinLines(1);
        }

        lotTitleText.setText(Html.fromHtml(lotSummary.getTitle()));

        lotNumberText.setText(getString(R.string.lot_number, lotSummary.getLotIdentity()));

        BidEntry bid = lotSummary.getBidEntry();

        // No bid clears the current-bid line; otherwise showBidEntry formats it and sets maxBid.
        if (bid != null) {
            showBidEntry(bid);
        } else {
            currentBidText.setText("");
        }
    }

    @Override
    protected final void bindGroup(Parcelable parcelable) {
        // group is stored even when the label is absent from the layout.
        group = (GroupEntry) parcelable;

        if (groupLabel == null) {
            return;
        }

        // A missing group or group name gives the "no group" texts. selectGroupButton is
        // dereferenced here, so it must exist whenever groupLabel does.
        if (group == null || group.getName() == null) {
            groupLabel.setText(getString(R.string.fragment_placebid_nogroup));
            selectGroupButton.setText(getString(R.string.view_group_select));
        } else {
            groupLabel.setText(getString(R.string.fragment_placebid_group) + group.getName());
            selectGroupButton.setText(getString(R.string.view_group_change));
        }
    }

    /**
     * Reads this lot's bid back from the user controller by auction and lot id and stores it on
     * the lot summary. It then restarts the amount load so the labels and the preselection reflect
     * the refreshed bid.
     */
    public void onEventMainThread(UserProfileRefreshedEvent event) {

        String auctionId = lotSummary.getAuction().getId();
        String lotId = lotSummary.getId();

        BidEntry bid = BaseApplication.getAppInstance().getUserController().findBid(auctionId, lotId);
        lotSummary.setBidEntry(bid);

        // reload the bid amounts
        loadBids();

        // Progress started by a submit or delete request is cleared here.
        progressBar.setVisibility(View.GONE);

        // reload the bid amounts
        loadBids();
    }

    /**
     * A successful submit or delete response closes the screen.
     */
    public void onEventMainThread(BidSubmitResponseEvent event) {
        finishActivity();
    }

    public void onEventMainThread(DeleteBidResponseEvent event) {
        finishActivity();
    }

    /**
     * getActivity is checked because the event can arrive while the fragment is detached.
     */
    private void finishActivity() {
        if (getActivity() != null)
            getActivity().finish();
    }

    public void onEventMainThread(BidSubmitErrorEvent event) {
        progressBar.setVisibility(View.GONE);
    }

    // loads the list of bid amounts
    protected void loadBids() {
        // Unregistered users get no list and no load. Otherwise bidValues is emptied before the
        // restart, so onLoadFinished can append without duplicates. With a null lotSummary the
        // list is emptied but no load starts.
        if (!AuthController.getInstance().isRegistered()) {
            pricesList.setVisibility(View.GONE);
            return;
        } else {
            pricesList.setVisibility(View.VISIBLE);
        }

        bidValues.clear();

        // getCurrentBidAmount chooses the base bid, which may differ from the raw maxBid for timed
        // lots.
        Bundle args = new Bundle();
        args.putString(absenteeBidKey, maxBid);
        args.putString(baseBidKey, getCurrentBidAmount());
        args.putParcelable(lotSummaryKey, lotSummary);
        args.putInt(".Mode", mode);

        if (lotSummary != null) {
            // forceLoad makes the restarted loader fetch fresh amounts, and setLoading swaps the
            // list for the spinner until onLoadFinished.
            getLoaderManager().restartLoader(0, args, this).forceLoad();
            setLoading(true);
        }
    }

    /**
     * Formats the bid as a percentage or currency string for display, keeps the unformatted max in
     * maxBid, and chooses between the bid layout and the single current-bid line.
     */
    private void showBidEntry(BidEntry bid) {
        String bidAmount = null;

        // With no bid, maxBid is cleared. For advance-bidding or premium layouts, the bid layout
        // then shows the generic place-bid label.
        if (bid == null) {
            maxBid = null;
            currentBidText.setText("");

            if (TenantBuildRules.getInstance().isAdvanceBiddingEnabled()
                    || TenantBuildRules.getInstance().hasPremiumLayout()) {
                setBidLayout(null);
            }

            return;
        }

        boolean isPercentageBidding = lotSummary.getAuction().isPercentageBidding();
        if (isPercentageBidding) {
            bidAmount = PercentageUtils.getPercentageString(bid.getMaxBid(isPercentageBidding));
        } else {
            bidAmount = CurrencyUtils.getSimpleCurrencyString(bid.getMaxBidCurrencyValue());
        }

        // The raw value is kept so it can be compared numerically with the loader's amounts.
        maxBid = bid.getMaxBid(isPercentageBidding);

        // Timed auctions and advance or premium layouts use the bid layout; all other cases show
        // the "you bid" line.
        if (lotSummary.isTimedAuction()
                || TenantBuildRules.getInstance().isAdvanceBiddingEnabled()
                || TenantBuildRules.getInstance().hasPremiumLayout()) {

            if (bidLayout != null) {
                setBidLayout(bidAmount);
            }
        } else {
            currentBidText.setText(getString(R.string.fragment_placebid_youbid, bidAmount));
            currentBidText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows bidLayout in place of currentBidText and fills its labels. A null or empty bidAmount
     * selects the generic place-bid label. The minimum-bid line is written only once bidValues has
     * amounts, because getNextHigherBid falls back to bidValues.get(0).
     */
    protected void setBidLayout(String bidAmount) {
        bidLayout.setVisibility(View.VISIBLE);

        // the bid layout replaces the current bid text
        currentBidText.setVisibility(View.GONE);

        // With the footer rule on, an info line explains timed or live bidding depending on the
        // lot.
        if (TenantBuildRules.getInstance().isUsingFooterForMyBidsAndPastBids()) {

            TextView infoText = (TextView) bidLayout.findViewById(R.id.lblBidInfo);

            int infoTextResource = lotSummary.isTimedAuction()
                    ? R.string.placebid_v2_timedauction_info_text
                    : R.string.placebid_v2_liveauction_info_text;

            infoText.setText(getString(infoTextResource));
            infoText.setVisibility(View.VISIBLE);
        }

        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        if (!TenantBuildRules.getInstance().isAdvanceBiddingEnabled() && !TextUtils.isEmpty(bidAmount)) {

            // Counts a timed-auction bid as existing too, which chooses between the edit text and
            // the "you bid" text.
            hasExistingBid = (lotSummary.getBidEntry() != null) || (lotSummary.getTimedAuctionBid() != null);

            int placeBidTextRes = hasExistingBid
                    ? R.string.fragment_placebid_editbid
                    : R.string.fragment_placebid_youbid;

            spannableString.append(getResources().getString(placeBidTextRes, bidAmount));
        } else {
            spannableString.append(getString(R.string.view_item_placebid));
        }

        TextView bidAmountTextView = (TextView) bidLayout.findViewById(R.id.lblBid);

        bidAmountTextView.setVisibility(View.VISIBLE);
        bidAmountTextView.setText(spannableString.toString());

        // set the current bid text
        if (bidValues.size() > 0) {
            // currency string of the next higher bid
            String nextHigherBid = CurrencyUtils.getSimpleCurrencyString(
                    new CurrencyValue(getNextHigherBid(), lotSummary.getCurrencyCode()));

            TextView minimumBidTextView = (TextView) bidLayout.findViewById(R.id.lblBidDesc);

            // minimum text view is gone when live absentee bidding and
            // absentee bids below starting price is not allowed in that case
            // bidders are not allowed to place below starting price
            boolean goneTheMinimumBidTextView = lotSummary.getAuction().isLiveAuction()
                    && TenantBuildRules.getInstance().isAllowingLowerBids()
                    && TenantBuildRules.getInstance().isBlockAbsenteeBidsBelowStartingPrice();

            // GONE to hide minimum text view
            minimumBidTextView.setVisibility(goneTheMinimumBidTextView ? View.GONE : View.VISIBLE);

            // set minimum or higher.
            minimumBidTextView.setText(String.format(getString(R.string.fragment_placebid_v2_minimumorhigher), nextHigherBid));
        }
    }

    /**
     * Final wrapper around loadBids, which subclasses may still override.
     */
    protected final void refreshBids() {
        // reload the bid amounts
        loadBids();
    }

    /**
     * Shows either the list or its spinner, never both; either view may be absent.
     */
    private void setLoading(boolean loading) {

        if (pricesList != null) {
            pricesList.setVisibility(loading ? View.GONE : View.VISIBLE);
        }

        if (listProgressBar != null) {
            listProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns the row one step above the given amount, used as the preselected row. An amount
     * equal to a row, or strictly between that row and the next, selects the next row; a match on
     * the last row stays there. With ["100","110","120"], "110" gives 2, "105" gives 1 and "120"
     * gives 2, while an empty amount, "90" or "130" gives 0.
     */
    private int findBidIndex(String bidAmount) {

        if (TextUtils.isEmpty(bidAmount)) {
            return 0;
        }

        for (int i = 0; i < bidValues.size(); i++) {

            String currentValue = bidValues.get(i);

            // Values are parsed as BigDecimal, so a non-numeric string throws
            // NumberFormatException. compareTo ignores scale, so "110" and "110.00" count as
            // equal.
            BigDecimal minValue = new BigDecimal(currentValue);

            BigDecimal maxValue = null;

            if ((i + 1) < bidValues.size()) {
                maxValue = new BigDecimal(bidValues.get(i + 1));
            }

            BigDecimal maxBid = new BigDecimal(bidAmount);

            boolean inRange = (maxBid.compareTo(minValue) == 0) ||
                    (maxBid.compareTo(minValue) > 0 && maxValue != null && maxBid.compareTo(maxValue) < 0);

            if (inRange) {

                if ((i + 1) < bidValues.size()) {
                    return i + 1;
                } else {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * When lower bids are allowed and the current bid equals a row by string equality, returns the
     * following row. Every other case, including a match on the last row, returns the first row.
     * With ["100","110","120"], current "110" gives "120" and current "120" gives "100". bidValues
     * must not be empty.
     */
    private String getNextHigherBid() {
        String currentBid = getCurrentBidAmount();
        if (currentBid != null && DefaultBuildRules.getInstance().isAllowingLowerBids()) {
            for (int i = 0; i < bidValues.size(); i++) {
                if (currentBid.equals(bidValues.get(i)) && (i + 1) < bidValues.size()) {
                    return bidValues.get(i + 1);
                }
            }
        }
        return bidValues.get(0);
    }

    /**
     * Starts from maxBid. For timed or timed-then-live lots that carry a timed bid, it uses the
     * timed amount when there is no live bid entry, and otherwise the larger of the timed and live
     * max amounts. Example: timed "150" with live "200" gives "200"; timed "250" with live "200"
     * gives "250".
     */
    private String getCurrentBidAmount() {
        String currentBid = maxBid;

        if (lotSummary != null && (lotSummary.isTimedAuction() || lotSummary.isTimedThenLiveAuction())) {

            TimedAuctionBidEntry timedAuctionBidEntry = lotSummary.getTimedAuctionBid();

            if (timedAuctionBidEntry != null) {
                boolean percentageBidding = lotSummary.getAuction().isPercentageBidding();
                String timedAuctionBidAmount = timedAuctionBidEntry.getAmount(percentageBidding);

                if (lotSummary.getBidEntry() != null) {
                    // Use the timed bid amount unless it's empty, then default to the max bid
                    BidEntry liveAuctionBid = lotSummary.getBidEntry();
                    // An empty timed amount takes the live max, so the comparison below finds them
                    // equal and keeps that value.
                    timedAuctionBidAmount =
                            TextUtils.isEmpty(timedAuctionBidAmount)
                                    ? liveAuctionBid.getMaxBid(percentageBidding) : timedAuctionBidAmount;

                    String liveAuctionBidAmount = liveAuctionBid.getMaxBid(percentageBidding);
                    if (liveAuctionBidAmount != null
                            && new BigDecimal(timedAuctionBidAmount).compareTo(new BigDecimal(liveAuctionBidAmount)) < 0) {
                        currentBid = liveAuctionBidAmount;
                    } else {
                        currentBid = timedAuctionBidAmount;
                    }
                } else {
                    currentBid = timedAuctionBidAmount;
                }
            }
        }

        return currentBid;
    }

    /**
     * A null bundle comes only from the initLoader call in onCreate and yields a loader built from
     * the context alone. Otherwise the lot, base bid and absentee bid come from loadBids'
     * arguments, with a flag that is true only for mode 12.
     */
    @Override
    public final Loader<List<String>> onCreateLoader(int id, Bundle bundle) {
        if (bundle != null) {
            AuctionLotSummaryEntry lotSummary = bundle.getParcelable(lotSummaryKey);
            String baseBid = bundle.getString(baseBidKey);
            String absenteeBid = bundle.getString(absenteeBidKey);

            int mode = bundle.getInt(".Mode");

            return new PlaceBidListLoader(getContext(), getUserController(), lotSummary, absenteeBid,
                    baseBid, (mode == 12));
        }

        return new PlaceBidListLoader(getContext());
    }

    @Override
    public void onLoaderReset(Loader<List<String>> loader) {
        // bidValues holds its own copy of the amounts, so nothing refers to the loader's data.
    }

    /**
     * An empty result counts as a failure: the dialog's Yes listener is given this fragment, No
     * only closes the dialog, and the spinner is hidden over an empty list.
     */
    @Override
    public void onLoadFinished(Loader<List<String>> loader, List<String> data) {
        // if there is error then display a dialog to retry loading bid values
        if (data.isEmpty()) {

            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.error_title_unknown)
                    .setMessage(R.string.error_loading_bid_values)
                    .setPositiveButton(R.string.btnYes, new PlaceBidDismissClickListener(this))
                    .setNeutralButton(R.string.btnNo, null)
                    .show();
            setLoading(false);
            return;
        }

        // Amounts are appended only when the adapter exists; loadBids has already emptied
        // bidValues.
        if (adapter != null) {

            int indexToClick = 0;
            setLoading(false);

            bidValues.addAll(data);

            BidEntry bid = lotSummary.getBidEntry();
            // Runs after the amounts are in, so setBidLayout can now fill the minimum-bid text.
            showBidEntry(bid);

            TimedAuctionBidEntry timedBid = lotSummary.getTimedAuctionBid();

            // The higher of the rows derived from the max bid and the timed bid wins. Example:
            // with amounts ["100","110","120"], maxBid "100" gives row 1 and a timed bid of "110"
            // gives row 2, so row 2 is selected.
            if (maxBid != null) {
                indexToClick = findBidIndex(maxBid);
            }

            if (timedBid != null) {
                int timedBidIndex = findBidIndex(timedBid.getAmount(lotSummary.getAuction().isPercentageBidding()));

                if (timedBidIndex > indexToClick) {
                    indexToClick = timedBidIndex;
                }
            }

            adapter.selectedPosition = indexToClick;

            pricesList.setSelection(indexToClick);
            pricesList.smoothScrollToPosition(indexToClick);

            // Posted to the main looper, so the redraw runs after this callback and the selection
            // calls above have returned.
            new Handler(Looper.getMainLooper()).post(() -> adapter.notifyDataSetChanged());
        }
    }

    /**
     * Hides the list behind the spinner and asks the user controller to refresh the user's
     * details; the list stays hidden until a later load finishes.
     */
    final void reloadUserBids() {
        setLoading(true);
        getUserController().refreshUserDetails();
    }

    public void onEventMainThread(TimedAuctionEvent.Bid bidEvent) {

    }

    /**
     * Closes the screen only when the ended lot's row id matches this lot's id, compared through
     * Utils.equals.
     */
    public final void onEventMainThread(TimedAuctionEvent.AuctionLotEnd event) {

        RTAuctionLotEnd payload = event.rtAuctionLotEnd;

        if (Utils.equals(lotSummary.getId(), payload.getRowId())) {

            getActivity().finish();
        }
    }

    /**
     * Always returns an empty string; the chosen amount reaches the listener through placeBid
     * instead.
     */
    @Override
    protected final String getBidAmount() {
        return "";
    }
}
