package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.QueryInfo;

import java.util.List;

/**
 * One page of lots returned for a lot query URL. Subscribers read the same values under several
 * names: the URL as url, query and queryUrl; the lots as items, lots and results; the page info
 * as queryInfo and pageInfo.
 */
public class LotQueryResponseEvent {

    public final String url;
    public final String query;
    public final String queryUrl;
    public final List<AuctionLotSummaryEntry> items;
    public final List<AuctionLotSummaryEntry> lots;
    public final List<AuctionLotSummaryEntry> results;
    public final QueryInfo queryInfo;
    public final QueryInfo pageInfo;

    public LotQueryResponseEvent(final String url, final List<AuctionLotSummaryEntry> items,
                                 final QueryInfo queryInfo) {
        this.url = url;
        this.query = url;
        this.queryUrl = url;
        this.items = items;
        this.lots = items;
        this.results = items;
        this.queryInfo = queryInfo;
        this.pageInfo = queryInfo;
    }
}
