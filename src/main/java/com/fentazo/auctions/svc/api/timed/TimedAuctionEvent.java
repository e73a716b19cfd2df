package com.fentazo.auctions.svc.api.timed;

import com.fentazo.auctions.svc.node.RTAuctionEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotGroupExtendedEndTime;
import com.fentazo.auctions.svc.node.RTOutbid;
import com.fentazo.auctions.svc.node.RTTimedBid;

/**
 * The messages of the timed-auction socket, as TimedAuctionService posts them on the application's
 * timed-auction EventBus (BaseApplication.getTimedAuctionSocketEventBus()).
 */
public abstract class TimedAuctionEvent {

    private TimedAuctionEvent() {
    }

    /** A bid was placed on a timed lot. */
    public static final class Bid extends TimedAuctionEvent {
        public final RTTimedBid rtTimedBid;

        public Bid(RTTimedBid rtTimedBid) {
            this.rtTimedBid = rtTimedBid;
        }
    }

    /** The user's bid on a timed lot was outbid. */
    public static final class Outbid extends TimedAuctionEvent {
        public final RTOutbid rtOutbid;

        public Outbid(RTOutbid rtOutbid) {
            this.rtOutbid = rtOutbid;
        }
    }

    /** A timed lot closed. */
    public static final class AuctionLotEnd extends TimedAuctionEvent {
        public final RTAuctionLotEnd rtAuctionLotEnd;

        public AuctionLotEnd(RTAuctionLotEnd rtAuctionLotEnd) {
            this.rtAuctionLotEnd = rtAuctionLotEnd;
        }
    }

    /** A timed auction closed. */
    public static final class AuctionEnd extends TimedAuctionEvent {
        public final RTAuctionEnd rtAuctionEnd;

        public AuctionEnd(RTAuctionEnd rtAuctionEnd) {
            this.rtAuctionEnd = rtAuctionEnd;
        }
    }

    /** The end time of a group of timed lots was extended. */
    public static final class AuctionLotGroupExtendedEndTime extends TimedAuctionEvent {
        public final RTAuctionLotGroupExtendedEndTime rtGroupEndTime;

        public AuctionLotGroupExtendedEndTime(RTAuctionLotGroupExtendedEndTime rtGroupEndTime) {
            this.rtGroupEndTime = rtGroupEndTime;
        }
    }
}
