package com.fentazo.auctions.svc.node;

/**
 * Realtime message of a live sale: whether the user may bid off the increment (e.g. half an
 * increment).
 */
public class RTOffIncrementBidding
{
    protected boolean can_bid;

    public RTOffIncrementBidding()
    {
    }

    public boolean canBid()
    {
        return can_bid;
    }
}
