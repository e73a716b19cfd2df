package com.fentazo.auctions.svc.node;

/**
 * The server's current UTC time (response.date_time, a server date string), or an error.
 */
public class GetCurrentTimeUtcEntry
{
    protected Response response;
    protected ErrorMessage error;

    public GetCurrentTimeUtcEntry()
    {
    }

    public static class Response
    {
        protected String date_time;

        public String getDateTime()
        {
            return date_time;
        }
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
