package com.fentazo.auctions.svc.node;

/**
 * An amount (a decimal string as the API sends it, e.g. "1500.00") in a currency (ISO code).
 */
public class CurrencyValue
{
    private final String value;
    private final String currencyCode;

    public CurrencyValue(String value, String currencyCode)
    {
        this.value = value;
        this.currencyCode = currencyCode;
    }

    public String getValue()
    {
        return value;
    }

    public String getCurrencyCode()
    {
        return currencyCode;
    }
}
