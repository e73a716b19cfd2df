package com.fentazo.auctions.svc.node;

/**
 * The signed-in user's profile as the REST API wraps it.
 */
public class CustomerDetailResponse
{
    public CustomerDetailRecord response;
    public ErrorMessage error;

    public CustomerDetailResponse()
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
