package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.LiveBidResponse;
import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.svc.node.RTCurrentAbsenteeBid;
import com.fentazo.auctions.svc.node.RTLotMessage;
import com.fentazo.auctions.svc.node.RTOffIncrementBidding;
import com.fentazo.auctions.svc.node.RTPendingBid;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.svc.node.VideoMetaData;

/** What a live sale room screen hears of the room, through LiveSalesEventHandler. */
public interface LiveSalesMessageReceiver {

    void onConnected();

    void onJoinRoom(CustomerDetailRecord customerDetails, VideoMetaData videoInfo);

    void onBidSent(LiveBidResponse message);

    void onNewBid(RTBid bid);

    void onAskingPriceChanged(RTState state);

    void onCancelledBid(RTBid bid);

    void onRejectedBid();

    void onFairWarning(RTState state);

    void onLastCall(RTState state);

    void onPlainMessage(RTState state);

    void onLotResumed(RTState state);

    void onLotPaused();

    void onLotClosed(RTState state);

    void onLotPassed();

    void onLotWon(RTState state);

    void onLotSubjectTo(RTState state);

    void onLotMessage(RTLotMessage lotMessage);

    void onHighestBidder(RTState state);

    void onPendingBids(RTPendingBid pendingBid);

    void onCurrenAbsenteeBid(RTCurrentAbsenteeBid absenteeBid);

    void onOffIncrementBidding(RTOffIncrementBidding offIncrementBidding);
}
