package com.fentazo.auctions.svc.node;

/**
 * The auction house (tenant) this app is built for.
 */
public class TenantEntry
{
    protected String name;
    protected String brand;
    protected String stripe_id;
    protected String webmodule_base_url;
    protected BrandingEntry branding;

    public TenantEntry()
    {
    }

    public String getName()
    {
        return name;
    }

    public String getBrand()
    {
        return brand;
    }

    public String getStripe_id()
    {
        return stripe_id;
    }

    public String getWebmoduleBaseUrl()
    {
        return webmodule_base_url;
    }

    public BrandingEntry getBranding()
    {
        return branding;
    }
}
