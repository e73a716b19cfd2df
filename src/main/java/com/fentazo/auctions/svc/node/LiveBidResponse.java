package com.fentazo.auctions.svc.node;

/**
 * The answer to a live bid: whether the room still takes the user's manual bids, or an error.
 */
public class LiveBidResponse
{
    protected Response response;
    protected ErrorMessage error;

    public LiveBidResponse()
    {
    }

    public static class Response
    {
        protected boolean manual_bidding_allowed;

        public boolean isManualBiddingAllowed()
        {
            return manual_bidding_allowed;
        }
    }

    public boolean hasError()
    {
        return error != null;
    }

    public Response getResponse()
    {
        return response;
    }

    public ErrorMessage getError()
    {
        return error;
    }
}
