package com.fentazo.auctions.svc.node;

import java.util.ArrayList;

/**
 * A page of artists.
 */
public class ArtistsResponse
{
    public ArrayList<ArtistSummaryEntry> result_page;
    public QueryInfo query_info;

    public ArtistsResponse()
    {
    }
}
