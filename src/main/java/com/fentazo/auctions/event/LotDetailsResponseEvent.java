package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;

public class LotDetailsResponseEvent {

    /** the detail URL that was requested */
    public final String url;
    /** the loaded lot; subscribers read it as lotDetail and as lotEntry */
    public final AuctionLotDetailEntry lotDetail;
    public final AuctionLotDetailEntry lotEntry;

    public LotDetailsResponseEvent(final String url, final AuctionLotDetailEntry lotDetail) {
        this.url = url;
        this.lotDetail = lotDetail;
        this.lotEntry = lotDetail;
    }
}
