/*
 * Shows one live-bidding lot: a child LotItemReviewFragment, an optional child VideoFragment, and
 * labels for lot number, watch star, estimate, title and dimensions. Lot and video metadata come
 * from the arguments each time the view is built. While started, LotMessageEvents from the
 * live-sales bus replace the lot through setLot, which rebuilds the child review fragment and
 * rebinds the labels. showVideo adds or removes the video child and toggles its container, and
 * isVideoVisible reads that container's visibility.
 */
package com.fentazo.auctions;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.api.live.LiveSales;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.VideoMetaData;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;

public class LotVideoReviewFragment extends BaseFragment {
    private static final String PREFIX = "com.fentazo.auctions.cf";
    private static final String VIDEO_META_DATA_KEY = PREFIX + ".videoMetaData";
    private static final String AUCTION_LOT_KEY = PREFIX + ".auctionLot";
    private FrameLayout videoContainer;
    private TextView lotNumberView;
    private ImageView watchIndicator;
    private TextView estimateView;
    private TextView titleView;
    private TextView dimensionsView;
    public ConstraintLayout containerRoomInfo;
    private VideoMetaData videoMetaData;
    private AuctionLotDetailEntry lotEntry;

    public static LotVideoReviewFragment newInstance(VideoMetaData videoMetaData,
                                                     AuctionLotDetailEntry lot) {
        LotVideoReviewFragment fragment = new LotVideoReviewFragment();

        Bundle args = new Bundle();

        args.putParcelable(VIDEO_META_DATA_KEY, videoMetaData);
        args.putParcelable(AUCTION_LOT_KEY, lot);

        fragment.setArguments(args);

        return fragment;
    }

    public LotVideoReviewFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_item_review_container, container, false);

        Bundle args = getArguments();

        // Read here rather than in onCreate, so each new view starts from the argument values, not
        // from a lot or metadata set later.
        videoMetaData = (VideoMetaData) args.getParcelable(VIDEO_META_DATA_KEY);
        lotEntry = (AuctionLotDetailEntry) args.getParcelable(AUCTION_LOT_KEY);

        videoContainer = (FrameLayout) rootView.findViewById(R.id.containerVideo);
        containerRoomInfo = (ConstraintLayout) rootView.findViewById(R.id.containerRoomInfo);
        lotNumberView = (TextView) rootView.findViewById(R.id.lblLotNumber);
        watchIndicator = (ImageView) rootView.findViewById(R.id.indicatorWatch);
        estimateView = (TextView) rootView.findViewById(R.id.lblLotEstimate);
        titleView = (TextView) rootView.findViewById(R.id.lblLotTitle);
        dimensionsView = (TextView) rootView.findViewById(R.id.lblLotDimensions);

        // The child review fragment is placed before the labels are bound; both use lotEntry.
        addItemReviewFragment();
        bindLot(lotEntry);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registers on the application's live-sales bus, not the default EventBus; paired with
        // onStop.
        BaseApplication.get(getActivity()).getLiveSalesEventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        BaseApplication.get(getActivity()).getLiveSalesEventBus().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.LotMessageEvent event) {
        setLot(event.message.getItem());
    }

    /**
     * Hiding removes the video child found by its tag. Showing with null metadata reveals the
     * container but leaves any existing child in place.
     */
    public final void showVideo(VideoMetaData metaData, boolean visible) {
        videoMetaData = metaData;

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Visibility changes at once, while the committed transaction is applied later.
        videoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (!visible) {
            Fragment currentFrag = getChildFragmentManager().findFragmentByTag(VideoFragment.class.getName());
            if (currentFrag != null) {
                transaction.remove(currentFrag);
            }
        } else {
            if (videoMetaData != null) {
                Fragment fragment = VideoFragment.newInstance(videoMetaData);
                // The class-name tag is what the hide branch uses to find this child.
                transaction.replace(R.id.containerVideo, fragment, VideoFragment.class.getName());
            }
        }

        // Like any commit, this must happen before the host saves its state or FragmentManager
        // throws.
        transaction.commit();
    }

    public final boolean isVideoVisible() {
        // False before the view exists, because the container is still null.
        return videoContainer != null && (videoContainer.getVisibility() == View.VISIBLE);
    }

    public final void setLot(AuctionLotDetailEntry lot) {
        lotEntry = lot;

        // The child review fragment is replaced on every call, even for the same lot.
        addItemReviewFragment();
        bindLot(lotEntry);
    }

    private void bindLot(AuctionLotDetailEntry lot) {
        // A null lot leaves every label unchanged; callers have already replaced the child
        // fragment with it.
        if (lot == null) {
            return;
        }

        Resources res = getActivity().getResources();

        boolean premiumUi = TenantBuildRules.getInstance().hasPremiumLayout();

        // The premium and standard formats differ; the lot number fills the placeholder in either.
        lotNumberView.setText(String.format(res.getString(premiumUi ? R.string.lot_number_premium : R.string.lot_number), lot.getLotNumber()));

        if (lot.isWatched()) {

            watchIndicator.setVisibility(View.VISIBLE);

            // SRC_ATOP tints only the star's opaque pixels with the branding watch color.
            watchIndicator.setColorFilter(BaseApplication.getAppInstance().getBrandingController().getColorManager()
                    .getWatchStarColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            // INVISIBLE keeps the star's space, so the layout does not shift when watch state
            // changes.
            watchIndicator.setVisibility(View.INVISIBLE);
        }

        final String formattedEstimate = Utils.getEstimateValueText(lot);

        // The estimate shows only in the premium layout and only when non-empty; otherwise it
        // stays invisible and keeps its space.
        if (premiumUi && !TextUtils.isEmpty(formattedEstimate)) {
            estimateView.setVisibility(View.VISIBLE);
            estimateView.setText(String.format(res.getString(R.string.details_estimate_value_premium), formattedEstimate));
        } else {
            estimateView.setVisibility(View.INVISIBLE);
        }

        titleView.setText(lot.getTitle());
        dimensionsView.setText(lot.getDimensions());
    }

    private void addItemReviewFragment() {
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        Fragment f = LotItemReviewFragment.newInstanceForLiveBidding(lotEntry);
        // replace removes whatever child sits in the container, so repeated calls keep a single
        // review fragment.
        t.replace(R.id.containerItemReview, f);
        t.commit();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }
}
