package com.fentazo.auctions.svc.node;

import java.util.List;

/**
 * The currencies the tenant converts estimates into, with their rates.
 */
public class CurrencyResponse
{
    protected List<CurrencyEntry> results;
    protected ErrorMessage error;

    public CurrencyResponse()
    {
    }

    public List<CurrencyEntry> getResults()
    {
        return results;
    }

    public ErrorMessage getError()
    {
        return error;
    }
}
