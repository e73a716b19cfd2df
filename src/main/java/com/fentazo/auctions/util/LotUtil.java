package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

public class LotUtil {

    /**
     * The URL of an upcoming auction's lots, in lot number order.
     */
    public static String prepareUrlForUpcomingLots(final AuctionSummaryEntry auction) {
        return new AuctionsApiUrlParamBuilder(auction.getLotUrl())
                .orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC)
                .build();
    }
}
