package com.fentazo.auctions.svc.node;

/**
 * Realtime message of a live sale: the user's bid is pending on the floor.
 */
public class RTPendingBid
{

    public RTPendingBid()
    {
    }
}
