package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.api.timed.TimedAuctionEvent;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RTTimedBid;

/**
 * Matches timed-auction socket messages with the auction or lot a screen shows.
 */
public class AuctionMessagesUtils {

    /** An auction-end message names the ended auction by its row id. */
    public static boolean isMessageForAuction(final TimedAuctionEvent.AuctionEnd event, final AuctionSummaryEntry auction) {
        return auction != null && event.rtAuctionEnd != null
                && Utils.equals(auction.getId(), event.rtAuctionEnd.getRowId());
    }

    /** A group end-time message is for the auction when one of its lots belongs to it. */
    public static boolean isMessageForAuction(final TimedAuctionEvent.AuctionLotGroupExtendedEndTime event,
                                              final AuctionSummaryEntry auction) {
        if (auction == null || event.rtGroupEndTime == null || event.rtGroupEndTime.getLots() == null) {
            return false;
        }
        for (AuctionLotSummaryEntry lot : event.rtGroupEndTime.getLots()) {
            if (lot.getAuction() != null && Utils.equals(auction.getId(), lot.getAuction().getId())) {
                return true;
            }
        }
        return false;
    }

    /** The id of the lot a timed bid was placed on, or null. */
    public static String getAuctionLotId(final RTTimedBid timedBid) {
        AuctionLotDetailEntry lot = timedBid == null ? null : timedBid.getAuctionLot();
        return lot == null ? null : lot.getId();
    }
}
