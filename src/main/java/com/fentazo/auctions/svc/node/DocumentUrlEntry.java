package com.fentazo.auctions.svc.node;

/**
 * A document's download URL (response.url), signed for a short time, or an error.
 */
public class DocumentUrlEntry
{
    protected Response response;
    protected ErrorMessage error;

    public DocumentUrlEntry()
    {
    }

    public static class Response
    {
        protected String url;

        public String getUrl()
        {
            return url;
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
