/*
 * Compound bid panel that inflates a premium or standard layout chosen by tenant build rules, then
 * forwards button clicks to a Callbacks listener. A Mode value picks which of the place-bid and
 * proxy-bid buttons is shown. Callers usually call getInfoFromBids to cache the user's bid for a
 * lot, then showBidEntry to show either the place-bid state or the bid amount and group, and then
 * handleAuctionType to set labels by auction type. The amount used in the timed-auction outbid
 * message is stored only by setBid, so setBid must run first for that message to appear.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.ViewItemPlacebidBinding;
import com.fentazo.auctions.databinding.ViewItemPlacebidPremiumBinding;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.PercentageUtils;
import com.fentazo.auctions.util.TenantBuildRules;

public class AbsenteeBidView extends RelativeLayout implements View.OnClickListener {
    private Button mAddToGroupButton;
    private Button mEditButton;
    private Button mPlaceBidButton;
    private Button mPlaceProxyBidButton;
    private Button mPremiumEditButton;
    private RelativeLayout mAbsenteeLayout;
    private RelativeLayout mGroupBiddingLayout;
    private TextView mBidTextView;
    private TextView mGroupTypeTextView;
    private TextView mYourBidTextView;
    private Callbacks mCallbacks;
    /**
     * Set only by setBid on the non-percentage path and never cleared, so it keeps the last
     * currency bid when a later call returns early or takes the percentage path.
     */
    private CurrencyValue mCurrentBidValue;
    private BidEntry mBidEntry;
    /**
     * Starts as ABSENTEE_BID, so the view built by initViews shows the single place-bid button.
     */
    private Mode mMode = Mode.ABSENTEE_BID;

    public AbsenteeBidView(Context context) {
        this(context, null);
    }

    public AbsenteeBidView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each constructor ends here; the shorter ones pass null attrs and a defStyle of 0.
     */
    public AbsenteeBidView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    /**
     * Inflates with attachToRoot true, so the bound layout becomes this view's child. Both layouts
     * must contain the five button ids that get a listener, because setOnClickListener is called
     * on each lookup result without a null check.
     */
    public void initViews(Context context) {
        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View viewRoot;
        if (TenantBuildRules.getInstance().hasPremiumLayout()) {
            ViewItemPlacebidPremiumBinding dataBindingItemPremium = DataBindingUtil.inflate(inflater, R.layout.view_item_placebid_premium, this, true);
            dataBindingItemPremium.setColorManager(colorManager);
            viewRoot = dataBindingItemPremium.getRoot();
        } else {
            ViewItemPlacebidBinding dataBinding = DataBindingUtil.inflate(inflater, R.layout.view_item_placebid, this, true);
            dataBinding.setColorManager(colorManager);
            viewRoot = dataBinding.getRoot();
        }

        mPlaceBidButton = (Button) viewRoot.findViewById(R.id.view_item_placebid_button);
        mPlaceBidButton.setOnClickListener(this);

        mPlaceProxyBidButton = (Button) viewRoot.findViewById(R.id.view_item_placebid_proxybutton);
        mPlaceProxyBidButton.setOnClickListener(this);

        mAddToGroupButton = (Button) viewRoot.findViewById(R.id.view_item_placebid_addtogroup_button);
        mAddToGroupButton.setOnClickListener(this);

        mEditButton = (Button) viewRoot.findViewById(R.id.view_item_placebid_edit_button);
        mEditButton.setOnClickListener(this);

        mBidTextView = (TextView) viewRoot.findViewById(R.id.view_item_placebid_bid_textview);

        mGroupTypeTextView = (TextView) viewRoot.findViewById(R.id.view_item_placebid_grouptype_textview);
        mAbsenteeLayout = (RelativeLayout) viewRoot.findViewById(R.id.view_item_placebid_absentee_layout);
        mGroupBiddingLayout = (RelativeLayout) viewRoot.findViewById(R.id.view_item_placebid_group_layout);
        mYourBidTextView = (TextView) viewRoot.findViewById(R.id.view_item_placebid_youbid_textview);
        mPremiumEditButton = (Button) viewRoot.findViewById(R.id.view_item_editbid_button);
        mPremiumEditButton.setOnClickListener(this);

        // Leaves the initial state with the absentee layout hidden and the buttons set by the
        // current mode.
        displayPlaceBid();
    }

    @Override
    public void onClick(View view) {
        // Clicks are dropped while no listener is set.
        if (mCallbacks == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.view_item_placebid_button:
                mCallbacks.onPlaceBidButtonClick();
                break;
            case R.id.view_item_placebid_proxybutton:
                mCallbacks.onProxyBidButtonClick();
                break;
            case R.id.view_item_placebid_addtogroup_button:
                mCallbacks.onAddToGroupButtonClick();
                break;
            // Both the premium and the standard edit button report the same callback, with the
            // proxy flag taken from the current mode.
            case R.id.view_item_editbid_button:
            case R.id.view_item_placebid_edit_button:
                mCallbacks.onEditButtonClick(isProxyBid());
                break;
        }
    }

    public void displayPlaceBid() {
        // Button visibility is reset from the mode first, then the absentee details are hidden.
        handleMode();
        mAbsenteeLayout.setVisibility(View.GONE);
    }

    public void displayAbsenteeBid() {
        // Outside premium mode both bid buttons give way to the absentee layout. In premium mode
        // the absentee layout is left as it was, and the premium edit button is shown instead.
        if (mMode != Mode.PREMIUM_ABSENTEE_BID) {
            mAbsenteeLayout.setVisibility(View.VISIBLE);
            mPlaceBidButton.setVisibility(View.GONE);
            mPlaceProxyBidButton.setVisibility(View.GONE);
        } else {
            mPlaceBidButton.setVisibility(View.GONE);
            mPlaceProxyBidButton.setVisibility(View.GONE);
            mPremiumEditButton.setVisibility(View.VISIBLE);
        }

    }

    private boolean isProxyBid() {
        return (mMode == Mode.PROXY_BID);
    }

    /**
     * The auction's percentage-bidding flag decides how the max bid is read and formatted. A null
     * or empty max bid leaves the text and the stored currency value unchanged.
     */
    public void setBid(AuctionLotSummaryEntry lotSummaryEntry, BidEntry bidEntry) {
        boolean isPA = lotSummaryEntry.getAuction().isPercentageBidding();
        String maxBid = bidEntry.getMaxBid(isPA);

        if (TextUtils.isEmpty(maxBid)) {
            return;
        }

        String bid;

        if (isPA) {
            bid = PercentageUtils.getPercentageString(maxBid);
        } else {
            // The amount is wrapped with the lot's currency code and kept for the outbid message
            // in handleAuctionType.
            mCurrentBidValue = new CurrencyValue(maxBid, lotSummaryEntry.getCurrencyCode());
            bid = CurrencyUtils.getSimpleCurrencyString(mCurrentBidValue);
        }
        mBidTextView.setText(bid);
    }

    public void setGroup(String groupId) {
        // A null group id means a single bid. Any other id is inserted into the group label, and
        // the button switches from adding to a group to viewing the group.
        if (groupId == null) {
            mGroupTypeTextView.setText(R.string.details_absentee_bid_single);
            mAddToGroupButton.setText(R.string.details_absentee_bid_add_to_group);
        } else {
            mGroupTypeTextView.setText(getContext().getString(R.string.details_absentee_bid_group, groupId));
            mAddToGroupButton.setText(R.string.details_absentee_bid_view_group);
        }
    }

    public void setListener(Callbacks listener) {
        this.mCallbacks = listener;
        // A null listener disables both bid buttons and fades them to 40% alpha. A non-null
        // listener leaves enabled state and alpha as they are.
        if (listener == null) {
            mPlaceBidButton.setEnabled(false);
            mPlaceBidButton.setAlpha((float) 0.4);
            mPlaceProxyBidButton.setEnabled(false);
            mPlaceProxyBidButton.setAlpha((float) 0.4);
        }
    }

    /**
     * The result, which may be null, is cached for showBidEntry and getBidEntry.
     */
    public BidEntry getInfoFromBids(AuctionLotSummaryEntry currentAuctionLot) {
        final UserController userController = BaseApplication.getAppInstance().getUserController();
        mBidEntry = userController.findBidForLot(currentAuctionLot);

        return mBidEntry;
    }

    public void showBidEntry(AuctionLotSummaryEntry currentAuctionLot) {
        // Reads the entry cached by getInfoFromBids. With none cached, the place-bid state is
        // shown.
        if (mBidEntry == null) {
            displayPlaceBid();
        } else {
            setBid(currentAuctionLot, mBidEntry);
            setGroup(mBidEntry.getGroupId());
            displayAbsenteeBid();
        }
    }

    public void handleAuctionType(AuctionLotSummaryEntry auctionLotSummaryEntry) {
        // Does nothing until the bid text view exists and a lot is given.
        if (mYourBidTextView == null || auctionLotSummaryEntry == null) {
            return;
        }

        // Proxy mode returns before the themed background is applied at the end of this method.
        if (mMode == Mode.PROXY_BID) {
            mYourBidTextView.setText(R.string.absentee_bidview_proxybid);
            mPlaceBidButton.setText(getResources().getString(R.string.view_item_placebid_proxy));

            mPlaceBidButton.setBackgroundResource(R.drawable.btn_placebid_proxy);

            return;
        }

        if (auctionLotSummaryEntry.isTimedAuction()) {

            // The outbid message needs a stored currency amount, so a percentage bid with no
            // earlier currency bid falls through to the plain max-bid label. When the message is
            // shown it uses two lines and replaces the separate bid text.
            if (auctionLotSummaryEntry.isUserOutbid() && (mCurrentBidValue != null)) {
                mYourBidTextView.setText(String.format(getContext().getString(R.string.absentee_bidview_yourmaxbid_outbid),
                                CurrencyUtils.getSimpleCurrencyString(mCurrentBidValue)));
                mYourBidTextView.setMaxLines(2);
                mBidTextView.setVisibility(GONE);
            } else {
                mBidTextView.setVisibility(VISIBLE);
                mYourBidTextView.setText(R.string.absentee_bidview_yourmaxbid);

            }

            UserController userController = BaseApplication.getAppInstance().getUserController();
            // The button becomes a register prompt only when all five hold: real-estate hybrid
            // tenant, a single-lot timed auction, not yet started, and no registration for that
            // auction.
            if (TenantBuildRules.getInstance().isRealEstateHybrid()
                    && auctionLotSummaryEntry.getAuction().getLotCount() == 1
                    && auctionLotSummaryEntry.getAuction().isTimedAuction()
                    && !auctionLotSummaryEntry.getAuction().isStarted()
                    && !userController.hasRegistration(auctionLotSummaryEntry.getAuction().getId())) {
                mPlaceBidButton.setText(getResources().getString(R.string.btn_register_to_bid));
            } else {
                mPlaceBidButton.setText(getResources().getString(R.string.view_item_placebid));
            }

            mPlaceBidButton.setBackgroundResource(TenantBuildRules.getInstance().hasPremiumLayout()
                    ? R.drawable.btn_placebid_premium : R.drawable.btn_placebid);

        } else {

            mYourBidTextView.setText(R.string.absentee_bidview_youbid);
            mPlaceBidButton.setText(getResources().getString(R.string.view_item_placebid_live));

            mPlaceBidButton.setBackgroundResource(TenantBuildRules.getInstance().hasPremiumLayout()
                    ? R.drawable.btn_placebid_premium : R.drawable.btn_placebid);

        }

        // Reached only by the timed and live branches, so they get the brand colours over the
        // chosen drawable.
        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        ViewBindingAdapters.setThemedBackground(mPlaceBidButton, colorManager, null);
    }

    public BidEntry getBidEntry() {
        return mBidEntry;
    }

    public void hideGroupBidding() {
        mGroupBiddingLayout.setVisibility(GONE);
    }

    /**
     * Changes only button visibility; the absentee layout and the labels set by handleAuctionType
     * are left unchanged.
     */
    public void setMode(Mode mode) {
        mMode = mode;
        handleMode();
    }

    public Mode getMode() {
        return mMode;
    }

    private void handleMode() {
        switch (mMode) {
            case ABSENTEE_BID:
            case PREMIUM_ABSENTEE_BID: {
                mPlaceBidButton.setVisibility(View.VISIBLE);
                mPremiumEditButton.setVisibility(View.GONE);
                mPlaceProxyBidButton.setVisibility(View.GONE);
                break;
            }
            // Unlike the absentee modes, proxy mode leaves the premium edit button's visibility
            // unchanged.
            case PROXY_BID:
                mPlaceBidButton.setVisibility(View.GONE);
                mPlaceProxyBidButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    public enum Mode {
        ABSENTEE_BID,
        PROXY_BID,
        PREMIUM_ABSENTEE_BID
    }

    /**
     * onSubmitBidButtonClick is not invoked by this class; the other four methods are invoked from
     * onClick.
     */
    public interface Callbacks {
        void onPlaceBidButtonClick();

        void onProxyBidButtonClick();

        void onAddToGroupButtonClick();

        void onSubmitBidButtonClick(BidEntry bidEntry);

        void onEditButtonClick(boolean isProxyBid);
    }
}
