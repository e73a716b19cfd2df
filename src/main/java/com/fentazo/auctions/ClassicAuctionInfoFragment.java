package com.fentazo.auctions;

import android.os.Bundle;
import android.view.View;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseDialogFragment;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.TenantBuildRules;

/**
 * An auction's information page (title, dates, image, description, viewing information and the
 * user's registration state); shown inline as a page or as a dialog.
 */
public abstract class ClassicAuctionInfoFragment extends BaseDialogFragment {

    public static final String ARG_AUCTION = "ClassicAuctionInfoFragment.auction";

    /** What the page's buttons and links ask of the host activity. */
    public interface AuctionInfoListener {
        void startRegistration();

        void dialPhone();

        void openTermsAndConditions();

        void emailContact();

        void showLotsTab();

        void joinNow();
    }

    /** The info page of the auction, in the tenant's layout. */
    public static ClassicAuctionInfoFragment newInstance(AuctionSummaryEntry auction) {
        ClassicAuctionInfoFragment fragment = TenantBuildRules.getInstance().hasPremiumLayout()
                ? new ClassicAuctionInfoFragmentPremiumImpl()
                : new ClassicAuctionInfoFragmentDefaultImpl();
        Bundle args = new Bundle();
        args.putParcelable(ARG_AUCTION, auction);
        fragment.setArguments(args);
        return fragment;
    }

    /** Asks the server for the auction again; the answer rebinds the page. */
    public abstract void reloadAuction();

    protected abstract void bindRegistration(View fragmentView);

    /** The user's registrations may have changed: shows the registration state again. */
    public void onUserProfileRefreshed() {
        if (getView() != null) {
            bindRegistration(getView());
        }
    }

    public BaseApplication getBaseApplication() {
        return BaseApplication.getAppInstance();
    }

    public ImageLoaderWrapper getImageLoader() {
        return ImageLoaderWrapper.getImageLoader();
    }
}
