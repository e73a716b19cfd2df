package com.fentazo.auctions.svc.api.live;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.JoinRoomResponse;
import com.fentazo.auctions.svc.node.LiveBidResponse;
import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.svc.node.RTLotMessage;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.svc.node.VideoMetaData;

import java.math.BigDecimal;

/**
 * The events of a live sale. Joining a room is answered on the default EventBus
 * (JoinRoomResponseEvent / JoinRoomErrorEvent); the room's own traffic (lot messages, bids,
 * state changes) and the screen's requests (bid, leave, reconnect) travel on the application's
 * live-sales EventBus.
 */
public final class LiveSales {

    private LiveSales() {
    }

    /** The room of an auction was joined. */
    public static class JoinRoomResponseEvent {
        public final JoinRoomResponse joinRoomResponse;
        public final AuctionSummaryEntry auction;

        public JoinRoomResponseEvent(JoinRoomResponse joinRoomResponse, AuctionSummaryEntry auction) {
            this.joinRoomResponse = joinRoomResponse;
            this.auction = auction;
        }
    }

    /** Joining the room failed; errorCode is the server's error class, when it gave one. */
    public static class JoinRoomErrorEvent {
        public final Exception error;
        public final String errorCode;
        public final AuctionSummaryEntry auction;

        public JoinRoomErrorEvent(Exception error) {
            this(error, null, null);
        }

        public JoinRoomErrorEvent(Exception error, AuctionSummaryEntry auction) {
            this(error, null, auction);
        }

        public JoinRoomErrorEvent(Exception error, String errorCode, AuctionSummaryEntry auction) {
            this.error = error;
            this.errorCode = errorCode;
            this.auction = auction;
        }
    }

    /** The screen leaves the room. */
    public static class LeaveRoomEvent {
    }

    /** The screen asks for the realtime connection to be (re)opened. */
    public static class RequestWebSocketConnectionEvent {
    }

    /** The screen bids amount on a lot. */
    public static class BidEvent {
        public final String lotId;
        public final BigDecimal amount;

        public BidEvent(String lotId, BigDecimal amount) {
            this.lotId = lotId;
            this.amount = amount;
        }
    }

    /** The current lot, its bids and state. */
    public static class LotMessageEvent {
        public final RTLotMessage message;

        public LotMessageEvent(RTLotMessage message) {
            this.message = message;
        }
    }

    /** Base of the events that carry the lot's new state. */
    public abstract static class StateEvent {
        public final RTState state;

        protected StateEvent(RTState state) {
            this.state = state;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{state=" + state + '}';
        }
    }

    public static class AskingPriceChangedEvent extends StateEvent {
        public AskingPriceChangedEvent(RTState state) {
            super(state);
        }
    }

    public static class FairWarningEvent extends StateEvent {
        public FairWarningEvent(RTState state) {
            super(state);
        }
    }

    public static class LastCallEvent extends StateEvent {
        public LastCallEvent(RTState state) {
            super(state);
        }
    }

    public static class LotClosedEvent extends StateEvent {
        public LotClosedEvent(RTState state) {
            super(state);
        }
    }

    public static class LotPassedEvent extends StateEvent {
        public LotPassedEvent(RTState state) {
            super(state);
        }
    }

    public static class LotPausedEvent extends StateEvent {
        public LotPausedEvent(RTState state) {
            super(state);
        }
    }

    public static class LotResumedEvent extends StateEvent {
        public LotResumedEvent(RTState state) {
            super(state);
        }
    }

    /** The signed-in bidder won the current lot. */
    public static class WonLotEvent extends StateEvent {
        public WonLotEvent(RTState state) {
            super(state);
        }
    }

    /** Base of the events that carry one bid. */
    public abstract static class BidMessageEvent {
        public final RTBid bid;

        protected BidMessageEvent(RTBid bid) {
            this.bid = bid;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{bid=" + bid + '}';
        }
    }

    public static class NewBidEvent extends BidMessageEvent {
        public NewBidEvent(RTBid bid) {
            super(bid);
        }
    }

    public static class CancelledBidEvent extends BidMessageEvent {
        public CancelledBidEvent(RTBid bid) {
            super(bid);
        }
    }

    /** The room's socket is open and registered. */
    public static class ConnectedEvent {
    }

    /** The room's socket failed or closed. */
    public static class ConnectionErrorEvent {
        public final Exception error;

        public ConnectionErrorEvent(Exception error) {
            this.error = error;
        }
    }

    /** The room took the bidder in: who they are and the sale's video, if it has one. */
    public static class JoinedRoomEvent {
        public final CustomerDetailRecord userDetails;
        public final VideoMetaData video;

        public JoinedRoomEvent(CustomerDetailRecord userDetails, VideoMetaData video) {
            this.userDetails = userDetails;
            this.video = video;
        }
    }

    /** The server took the screen's bid request. */
    public static class BidSentEvent {
        public final LiveBidResponse response;

        public BidSentEvent(LiveBidResponse response) {
            this.response = response;
        }
    }

    /** The screen's bid failed (server or realtime error). */
    public static class BidErrorEvent {
        public final Exception error;

        public BidErrorEvent(Exception error) {
            this.error = error;
        }
    }

    /** Another bid reached the asking price before the bidder's. */
    public static class RejectedBidEvent {
    }

    public static class HighestBidderEvent extends StateEvent {
        public HighestBidderEvent(RTState state) {
            super(state);
        }
    }

    /** A message from the auctioneer, possibly with a new state of the lot. */
    public static class PlainMessageEvent extends StateEvent {
        public PlainMessageEvent(RTState state) {
            super(state);
        }
    }
}
