package com.fentazo.auctions.svc.node;

/**
 * Groups of fields a lot query can ask the REST API for; toString gives the value of its
 * fieldsets parameter.
 */
public enum Fieldset
{
    SUMMARY("summary"),
    DETAIL("detail"),
    DESCRIPTION("description"),
    TIMED_AUCTION("timed_auction"),
    RESERVE_STATUS("reserve_status"),
    YOUTUBE("youtube"),
    DOCUMENT_REPOSITORY("document_repository"),
    REAL_ESTATE_SUMMARY("real_estate_summary"),
    REAL_ESTATE_DETAIL("real_estate_detail");

    private final String value;

    Fieldset(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
