package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.SavedSearchEntry;

import java.util.List;

/** The user's saved searches, as the server lists them. */
public class GetSavedSearchesResponseEvent {

    public final List<SavedSearchEntry> searches;

    public GetSavedSearchesResponseEvent(List<SavedSearchEntry> searches) {
        this.searches = searches;
    }
}
