package com.fentazo.auctions.svc.node;

import java.util.List;

/**
 * Realtime message: the end time of a group of lots was extended; each lot carries its status and
 * new end time.
 */
public class RTAuctionLotGroupExtendedEndTime
{
    protected List<AuctionLotSummaryEntry> lots;

    public RTAuctionLotGroupExtendedEndTime()
    {
    }

    public List<AuctionLotSummaryEntry> getLots()
    {
        return lots;
    }
}
