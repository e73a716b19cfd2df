package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.QueryInfo;

import java.util.List;

public class GetAuctionsResponseEvent {

    /** the URL of the request that returned this page */
    public final String url;
    /** the page's auctions; subscribers read them as entries and as auctions */
    public final List<AuctionSummaryEntry> entries;
    public final List<AuctionSummaryEntry> auctions;
    public final QueryInfo queryInfo;

    public GetAuctionsResponseEvent(final String url, final List<AuctionSummaryEntry> entries,
                                    final QueryInfo queryInfo) {
        this.url = url;
        this.entries = entries;
        this.auctions = entries;
        this.queryInfo = queryInfo;
    }
}
