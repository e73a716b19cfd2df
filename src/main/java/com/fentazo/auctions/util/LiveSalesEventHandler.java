package com.fentazo.auctions.util;

import android.content.Context;

import com.fentazo.auctions.svc.api.live.LiveSales;
import com.fentazo.auctions.svc.node.RTCurrentAbsenteeBid;
import com.fentazo.auctions.svc.node.RTOffIncrementBidding;
import com.fentazo.auctions.svc.node.RTPendingBid;

import de.greenrobot.event.EventBus;

/**
 * Hands the live-sales EventBus's room events (posted by LiveAuctionService) to the screen's
 * message and error receivers, on the main thread, while registered (onStart to onStop). Join
 * errors come on the default bus.
 */
public class LiveSalesEventHandler {

    private final LiveSalesMessageReceiver messageReceiver;
    private final LiveSalesErrorReceiver errorReceiver;

    public LiveSalesEventHandler(LiveSalesMessageReceiver messageReceiver, LiveSalesErrorReceiver errorReceiver) {
        this.messageReceiver = messageReceiver;
        this.errorReceiver = errorReceiver;
    }

    public void register(Context context) {
        EventBus liveBus = BaseApplication.get(context).getLiveSalesEventBus();
        if (!liveBus.isRegistered(this)) {
            liveBus.register(this);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregister(Context context) {
        BaseApplication.get(context).getLiveSalesEventBus().unregister(this);
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LiveSales.ConnectedEvent event) {
        messageReceiver.onConnected();
    }

    public void onEventMainThread(LiveSales.JoinedRoomEvent event) {
        messageReceiver.onJoinRoom(event.userDetails, event.video);
    }

    public void onEventMainThread(LiveSales.BidSentEvent event) {
        messageReceiver.onBidSent(event.response);
    }

    public void onEventMainThread(LiveSales.NewBidEvent event) {
        messageReceiver.onNewBid(event.bid);
    }

    public void onEventMainThread(LiveSales.CancelledBidEvent event) {
        messageReceiver.onCancelledBid(event.bid);
    }

    public void onEventMainThread(LiveSales.RejectedBidEvent event) {
        messageReceiver.onRejectedBid();
    }

    public void onEventMainThread(LiveSales.AskingPriceChangedEvent event) {
        messageReceiver.onAskingPriceChanged(event.state);
    }

    public void onEventMainThread(LiveSales.FairWarningEvent event) {
        messageReceiver.onFairWarning(event.state);
    }

    public void onEventMainThread(LiveSales.LastCallEvent event) {
        messageReceiver.onLastCall(event.state);
    }

    public void onEventMainThread(LiveSales.PlainMessageEvent event) {
        messageReceiver.onPlainMessage(event.state);
    }

    public void onEventMainThread(LiveSales.LotResumedEvent event) {
        messageReceiver.onLotResumed(event.state);
    }

    public void onEventMainThread(LiveSales.LotPausedEvent event) {
        messageReceiver.onLotPaused();
    }

    public void onEventMainThread(LiveSales.LotClosedEvent event) {
        messageReceiver.onLotClosed(event.state);
    }

    public void onEventMainThread(LiveSales.LotPassedEvent event) {
        messageReceiver.onLotPassed();
    }

    public void onEventMainThread(LiveSales.WonLotEvent event) {
        messageReceiver.onLotWon(event.state);
    }

    public void onEventMainThread(LiveSales.LotMessageEvent event) {
        messageReceiver.onLotMessage(event.message);
    }

    public void onEventMainThread(LiveSales.HighestBidderEvent event) {
        messageReceiver.onHighestBidder(event.state);
    }

    public void onEventMainThread(RTPendingBid event) {
        messageReceiver.onPendingBids(event);
    }

    public void onEventMainThread(RTCurrentAbsenteeBid event) {
        messageReceiver.onCurrenAbsenteeBid(event);
    }

    public void onEventMainThread(RTOffIncrementBidding event) {
        messageReceiver.onOffIncrementBidding(event);
    }

    public void onEventMainThread(LiveSales.JoinRoomErrorEvent event) {
        errorReceiver.onJoinRoomError(event.error);
    }

    public void onEventMainThread(LiveSales.ConnectionErrorEvent event) {
        errorReceiver.onConnectionError(event.error);
    }

    public void onEventMainThread(LiveSales.BidErrorEvent event) {
        errorReceiver.onBidError(event.error);
    }
}
