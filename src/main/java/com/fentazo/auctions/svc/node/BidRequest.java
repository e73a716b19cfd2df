package com.fentazo.auctions.svc.node;

import java.math.BigDecimal;

/**
 * A live bid as sent to the realtime server; the timestamp is the client's time shifted to the
 * server's clock.
 */
public class BidRequest
{
    protected String user_id;
    protected BigDecimal amount;
    protected String timestamp;
    protected boolean is_proxy_bid;

    public BidRequest(String userId, BigDecimal amount, String timestamp, boolean isProxyBid)
    {
        this.user_id = userId;
        this.amount = amount;
        this.timestamp = timestamp;
        this.is_proxy_bid = isProxyBid;
    }
}
