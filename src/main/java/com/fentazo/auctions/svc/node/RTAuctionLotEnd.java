package com.fentazo.auctions.svc.node;

/**
 * Realtime message: a lot of a timed auction closed, with its result.
 */
public class RTAuctionLotEnd
{
    protected String row_id;
    protected String status;
    protected String winning_bid_id;
    protected TimedAuctionBidEntry winning_bid;
    protected String sold_price;
    protected String extended_end_time;

    public RTAuctionLotEnd()
    {
    }

    public String getRowId()
    {
        return row_id;
    }

    public String getStatus()
    {
        return status;
    }

    public String getWinningBidId()
    {
        return winning_bid_id;
    }

    public TimedAuctionBidEntry getWinningBid()
    {
        return winning_bid;
    }

    public String getSoldPrice()
    {
        return sold_price;
    }

    public String getExtendedEndTime()
    {
        return extended_end_time;
    }
}
