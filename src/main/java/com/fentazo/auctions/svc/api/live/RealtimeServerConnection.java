package com.fentazo.auctions.svc.api.live;

/**
 * Where an auction's realtime (live sale) server is: the auction's realtime_server_url. Its REST
 * endpoints (timestamp, join room, bids) hang off baseUrl; the room's socket is
 * ws(s)://.../v1/auctions/{auctionId}/socket on the same host.
 */
public class RealtimeServerConnection {

    public final String baseUrl;

    public RealtimeServerConnection(String url) {
        String base = url != null ? url.trim() : "";
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        this.baseUrl = base;
    }

    /** The URL of the auction room's socket. */
    public String getSocketUrl(String auctionId) {
        String url = baseUrl;
        if (url.startsWith("https://")) {
            url = "wss://" + url.substring("https://".length());
        } else if (url.startsWith("http://")) {
            url = "ws://" + url.substring("http://".length());
        }
        return url + "/v1/auctions/" + auctionId + "/socket";
    }
}
