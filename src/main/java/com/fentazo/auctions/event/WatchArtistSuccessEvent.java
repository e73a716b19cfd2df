package com.fentazo.auctions.event;

public class WatchArtistSuccessEvent {

    public final String artistId;
    public final String watchUrl;
    /** the artist's new watch state; subscribers read it as watched and as isWatched */
    public final boolean watched;
    public final boolean isWatched;

    public WatchArtistSuccessEvent(final String artistId, final String watchUrl, final boolean watched) {
        this.artistId = artistId;
        this.watchUrl = watchUrl;
        this.watched = watched;
        this.isWatched = watched;
    }
}
