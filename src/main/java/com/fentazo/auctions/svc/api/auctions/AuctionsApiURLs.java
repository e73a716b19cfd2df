package com.fentazo.auctions.svc.api.auctions;

import com.fentazo.auctions.util.RESTServerPrefs;

/**
 * Absolute URLs of the REST API's lists (see AuctionsRetrofitApi), built on the REST server URL
 * setting. Screens add query parameters with AuctionsApiUrlParamBuilder.
 */
public final class AuctionsApiURLs {

    private AuctionsApiURLs() {
    }

    private static String base() {
        String url = RESTServerPrefs.getInstance().getServerURL();
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getUpcomingAuctionsURL() {
        return base() + "auctions?status=upcoming";
    }

    public static String getPastAuctionsURL() {
        return base() + "auctions?status=past";
    }

    public static String getCalendarURL() {
        return base() + "auctions/calendar";
    }

    public static String getAuctionURL(String auctionId) {
        return base() + "auctions/" + auctionId;
    }

    public static String getAuctionLotsUrl(String auctionId) {
        return base() + "auctions/" + auctionId + "/lots";
    }

    public static String getLotsURL() {
        return base() + "lots";
    }

    public static String getUpcomingLotsURL() {
        return base() + "lots?status=upcoming";
    }

    public static String getPastLotsURL() {
        return base() + "lots?status=past";
    }

    public static String getLotURL(String lotId) {
        return base() + "lots/" + lotId;
    }

    public static String getCategoriesURL(String auctionId) {
        return auctionId == null ? base() + "categories" : base() + "categories?auction_id=" + auctionId;
    }

    public static String getArtistsURL() {
        return base() + "artists";
    }
}
