/*
 * Decides whether an AbsenteeBidView is shown for a lot. The rule is picked by the view's mode
 * (absentee or premium absentee versus proxy) and by whether the lot's auction is timed or live.
 * Each handler computes one flag from lot and auction state plus TenantBuildRules, sets the view
 * VISIBLE or GONE, and returns the flag. A null lot or view, or any other mode, returns false
 * without touching the view.
 */
package com.fentazo.auctions.util;

import android.view.View;

import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.ui.widget.AbsenteeBidView;

public class AbsenteeBidViewHelper {

    /**
     * Changes visibility of AbsenteeBidView instance based on the lot info, the view's mode and the tenant's
     * build rules
     *
     * @param lot
     * @param absenteeBidView
     * @return true if absenteeBidView is visible, false otherwise
     */
    public boolean changeVisibility(AuctionLotDetailEntry lot, AbsenteeBidView absenteeBidView) {
        if (lot == null || absenteeBidView == null) {
            return false;
        }

        switch (absenteeBidView.getMode()) {
            case ABSENTEE_BID:
            case PREMIUM_ABSENTEE_BID:
                if (lot.isTimedAuction()) {
                    return timedAuctionHandler(lot, absenteeBidView);
                } else {
                    return liveAuctionHandler(lot, absenteeBidView);
                }
            case PROXY_BID:
                if (lot.isTimedAuction()) {
                    return timedAuctionProxyHandler(lot, absenteeBidView);
                } else {
                    return liveAuctionProxyHandler(lot, absenteeBidView);
                }
            default:
                break;
        }

        return false;
    }


    private boolean timedAuctionHandler(
            AuctionLotDetailEntry lot,
            AbsenteeBidView absenteeBidView) {
        // All five conditions must hold, including that the auction has started.
        boolean displayLot = lot.isBiddingEnabled()
                && lot.isActive()
                && lot.isAuctionLotInProgress()
                && lot.getAuction().isStarted()
                && lot.isBiddingAvailable();

        TenantBuildRules tenantBuildRules = TenantBuildRules.getInstance();
        // Tenant override: in a real-estate hybrid build, a timed auction with exactly one lot
        // shows the view whenever bidding is available. This holds even if the lot is inactive or
        // not in progress.
        if (tenantBuildRules.isRealEstateHybrid()
                && lot.getAuction().getLotCount() == 1
                && lot.getAuction().isTimedAuction()
                && lot.isBiddingAvailable()) {
            displayLot = true;
        }

        changeVisibility(displayLot, absenteeBidView);
        return displayLot;
    }

    private boolean liveAuctionHandler(
            AuctionLotDetailEntry lot,
            AbsenteeBidView absenteeBidView) {
        // Same checks as the timed rule, minus the test that the auction has started.
        boolean displayLot = lot.isBiddingEnabled()
                && lot.isActive()
                && lot.isAuctionLotInProgress()
                && lot.isBiddingAvailable();

        changeVisibility(displayLot, absenteeBidView);
        return displayLot;
    }

    private boolean timedAuctionProxyHandler(
            AuctionLotDetailEntry lot,
            AbsenteeBidView absenteeBidView) {

        // The timed and live proxy rules are identical. The auction must allow proxy bidding, the
        // tenant must enable it, and the lot must have bidding available.
        boolean displayLot = lot.getAuction().isProxyBiddingAvailable() &&
                TenantBuildRules.getInstance().isProxyBiddingEnabled()
                && lot.isBiddingAvailable();

        changeProxyVisibility(displayLot, absenteeBidView);
        return displayLot;
    }

    private boolean liveAuctionProxyHandler(
            AuctionLotDetailEntry lot,
            AbsenteeBidView absenteeBidView) {
        boolean displayLot = lot.getAuction().isProxyBiddingAvailable() &&
                TenantBuildRules.getInstance().isProxyBiddingEnabled()
                && lot.isBiddingAvailable();

        changeProxyVisibility(displayLot, absenteeBidView);
        return displayLot;
    }

    /**
     * Group bidding is hidden only when the tenant disables it. Nothing here shows it again, so
     * once hidden it stays hidden on this view.
     */
    private void changeVisibility(boolean isVisible, AbsenteeBidView absenteeBidView) {
        absenteeBidView.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        if (!TenantBuildRules.getInstance().isGroupBiddingEnabled()) {
            absenteeBidView.hideGroupBidding();
        }
    }

    /**
     * Proxy mode always hides group bidding, whatever the tenant setting.
     */
    private void changeProxyVisibility(boolean isVisible, AbsenteeBidView absenteeBidView) {
        if (absenteeBidView != null) {
            absenteeBidView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            absenteeBidView.hideGroupBidding();
        }
    }
}
