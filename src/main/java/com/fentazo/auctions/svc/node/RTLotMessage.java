package com.fentazo.auctions.svc.node;

/**
 * Realtime message of a live sale: the lot now on the block, the bids taken on it and its state.
 */
public class RTLotMessage
{
    protected AuctionLotDetailEntry item;
    protected RTState state;
    /** the bids taken on the lot so far, oldest first */
    protected RTBid[] bids;

    public RTLotMessage()
    {
    }

    public AuctionLotDetailEntry getItem()
    {
        return item;
    }

    /**
     * Never null.
     */
    public RTBid[] getBids()
    {
        return bids != null ? bids : new RTBid[0];
    }

    public RTState getState()
    {
        return state;
    }
}
