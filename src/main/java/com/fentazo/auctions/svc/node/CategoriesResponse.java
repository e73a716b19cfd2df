package com.fentazo.auctions.svc.node;

import java.util.ArrayList;

/**
 * A page of categories.
 */
public class CategoriesResponse
{
    public ArrayList<CategorySummaryEntry> result_page;
    public QueryInfo query_info;

    public CategoriesResponse()
    {
    }
}
