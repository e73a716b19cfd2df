package com.fentazo.auctions.svc;

/**
 * A yes/no filter of a list query (e.g. watched lots only); toString gives the value the REST
 * API takes.
 */
public enum BooleanQueryValue
{
    ALWAYS_TRUE("true");

    private final String value;

    BooleanQueryValue(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
