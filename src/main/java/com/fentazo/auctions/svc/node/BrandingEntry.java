package com.fentazo.auctions.svc.node;

/**
 * The tenant's branding package: when it was last changed.
 */
public class BrandingEntry
{
    protected String updated_at;

    public BrandingEntry()
    {
    }

    public String getUpdated_at()
    {
        return updated_at;
    }
}
