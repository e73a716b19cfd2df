package com.fentazo.auctions.svc.node;

/**
 * Paging information of a list the REST API returns.
 */
public class QueryInfo
{
    public int total_num_results;
    public int page_start_offset;
    public String next_page_url;

    public QueryInfo()
    {
    }

    public int getTotalResultCount()
    {
        return total_num_results;
    }

    public int getPageStartOffset()
    {
        return page_start_offset;
    }

    public String getNextPageURL()
    {
        return next_page_url;
    }
}
