package com.fentazo.auctions.event;

public class WatchArtistFailedEvent {

    public final String artistId;
    public final String watchUrl;
    /** true when a watch failed, false when an unwatch failed */
    public final boolean isWatchRequest;
    private final Throwable error;

    public WatchArtistFailedEvent(final String artistId, final String watchUrl,
                                  final boolean isWatchRequest, final Throwable error) {
        this.artistId = artistId;
        this.watchUrl = watchUrl;
        this.isWatchRequest = isWatchRequest;
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
