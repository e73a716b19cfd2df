package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.CategoriesResponse;

public class GetCategoriesResponseEvent {

    public final CategoriesResponse response;

    public GetCategoriesResponseEvent(final CategoriesResponse response) {
        this.response = response;
    }
}
