package com.fentazo.auctions.svc;

/**
 * Lot statuses a list query can filter by; toString gives the value the REST API takes (the
 * lot's status string).
 */
public enum StatusField
{
    SOLD("sold"), EXPIRED("expired"), RESERVE_NOT_MET("reserve_not_met");

    private final String value;

    StatusField(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
