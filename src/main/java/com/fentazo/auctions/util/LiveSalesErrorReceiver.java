package com.fentazo.auctions.util;

/** The failures of a live sale room that its screen hears, through LiveSalesEventHandler. */
public interface LiveSalesErrorReceiver {

    void onJoinRoomError(Exception error);

    void onConnectionError(Exception error);

    void onBidError(Exception error);
}
