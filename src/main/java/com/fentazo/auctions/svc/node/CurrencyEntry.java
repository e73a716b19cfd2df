package com.fentazo.auctions.svc.node;

/**
 * A currency and its rate: how many US dollars one unit is worth (as the API sends it, a decimal
 * string).
 */
public class CurrencyEntry
{
    protected String currency_code;
    protected String usd_per_unit;

    public CurrencyEntry()
    {
    }

    public String getCurrencyCode()
    {
        return currency_code;
    }

    public String getUsdPerUnit()
    {
        return usd_per_unit;
    }
}
