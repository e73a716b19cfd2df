package com.fentazo.auctions.svc;

/**
 * Fields a list query can be sorted by; toString gives the value of the REST API's order_by
 * parameter.
 */
public enum OrderByField
{
    LOT_NUMBER("lot_number"),
    ARTIST_NAME("artist_name"),
    ESTIMATE_LOW("estimate_low"),
    ESTIMATE_HIGH("estimate_high"),
    TIME_LEFT_ACTIVE("time_left_active"),
    AUCTION_DATE("auction_date"),
    BID_GROUP("bid_group"),
    VINTAGE("vintage"),
    CREATED("created"),
    CURRENT_BID("current_bid"),
    RELEVANCE("relevance"),
    NAME("name"),
    PREFERRED_ORDER("preferred_order");

    private final String value;

    OrderByField(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
