package com.fentazo.auctions.svc.node;

/**
 * Realtime message: the user was outbid on a lot of a timed auction. It carries what a timed bid
 * message carries: the lot after the bid and the new leading bid.
 */
public class RTOutbid extends RTTimedBid
{
    public RTOutbid()
    {
    }
}
