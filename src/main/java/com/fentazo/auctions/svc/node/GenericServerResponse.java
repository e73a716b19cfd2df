package com.fentazo.auctions.svc.node;

/**
 * A REST answer that carries nothing but a possible error.
 */
public class GenericServerResponse
{
    protected ErrorMessage error;

    public GenericServerResponse()
    {
    }

    public boolean hasError()
    {
        return error != null;
    }

    public ErrorMessage getError()
    {
        return error;
    }
}
