package com.fentazo.auctions.svc.node;

/**
 * Realtime message: a timed auction ended.
 */
public class RTAuctionEnd
{
    protected String row_id;

    public RTAuctionEnd()
    {
    }

    public String getRowId()
    {
        return row_id;
    }
}
