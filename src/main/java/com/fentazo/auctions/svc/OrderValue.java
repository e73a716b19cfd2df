package com.fentazo.auctions.svc;

/**
 * Sort direction of a list query; toString gives the value the REST API takes.
 */
public enum OrderValue
{
    ASC("asc"), DESC("desc");

    private final String value;

    OrderValue(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
