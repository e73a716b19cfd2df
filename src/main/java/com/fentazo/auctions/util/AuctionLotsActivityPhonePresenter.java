package com.fentazo.auctions.util;

import android.view.Menu;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;

/**
 * The phone presenter of the auction lots screen: instantiate picks the premium (tabbed) or the
 * default (single list) layout by the tenant's rules. menu is the catalog options menu once
 * createCatalogOptionsMenu has built it.
 */
public abstract class AuctionLotsActivityPhonePresenter extends AuctionLotsActivityBasePresenter {

    protected Menu menu;

    public AuctionLotsActivityPhonePresenter(AuctionLotsActivity activity, AuctionSummaryEntry auction) {
        super(activity, auction);
    }

    /** The presenter of the tenant's layout: premium when it has one, else the default. */
    public static AuctionLotsActivityBasePresenter instantiate(AuctionLotsActivity activity, AuctionSummaryEntry auction) {
        if (TenantBuildRules.getInstance().hasPremiumLayout()) {
            return new AuctionLotsActivityPhonePresenterPremiumImpl(activity, auction);
        }
        return instantiateDefault(activity, auction);
    }

    /** The single-list presenter, whatever the tenant's layout. */
    public static AuctionLotsActivityBasePresenter instantiateDefault(AuctionLotsActivity activity, AuctionSummaryEntry auction) {
        return new AuctionLotsActivityPhonePresenterDefaultImpl(activity, auction);
    }
}
