package com.fentazo.auctions.svc.node;

/**
 * Realtime message of a live sale: the user's absentee bid on the lot now on the block.
 */
public class RTCurrentAbsenteeBid
{
    protected BidEntry absentee_bid;

    public RTCurrentAbsenteeBid()
    {
    }

    public BidEntry getAbsenteeBid()
    {
        return absentee_bid;
    }
}
