package com.fentazo.auctions.svc.api.live;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The live-sale service that LiveSalesActivity starts with the joined room and its auction. Each
 * ARG_ name is the same extra as its EXTRA_ twin, so that the screens that put one read the other:
 * the auction (summary) under one key, the joined room under another.
 */
public class LiveAuctionService extends Service {

    public static final String EXTRA_AUCTION = "LiveAuctionService.auction";
    public static final String EXTRA_AUCTION_SUMMARY = EXTRA_AUCTION;
    public static final String ARG_AUCTION = EXTRA_AUCTION;
    public static final String ARG_AUCTION_SUMMARY = EXTRA_AUCTION;

    public static final String EXTRA_JOIN_ROOM_RESPONSE = "LiveAuctionService.joinRoomResponse";
    public static final String ARG_JOIN_ROOM_RESPONSE = EXTRA_JOIN_ROOM_RESPONSE;
    public static final String ARG_ROOM = EXTRA_JOIN_ROOM_RESPONSE;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
