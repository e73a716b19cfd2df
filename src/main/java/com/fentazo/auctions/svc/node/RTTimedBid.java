package com.fentazo.auctions.svc.node;

/**
 * Realtime message: a bid was placed on a lot of a timed auction.
 */
public class RTTimedBid
{
    protected AuctionLotDetailEntry auction_lot;
    protected TimedAuctionBidEntry bid;

    public RTTimedBid()
    {
    }

    public AuctionLotDetailEntry getAuctionLot()
    {
        return auction_lot;
    }

    public TimedAuctionBidEntry getBid()
    {
        return bid;
    }
}
