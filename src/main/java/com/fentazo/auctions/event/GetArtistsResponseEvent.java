package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.ArtistsResponse;

public class GetArtistsResponseEvent {

    public final ArtistsResponse response;

    public GetArtistsResponseEvent(final ArtistsResponse response) {
        this.response = response;
    }
}
