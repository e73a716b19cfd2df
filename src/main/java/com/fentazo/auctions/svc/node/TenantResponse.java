package com.fentazo.auctions.svc.node;

/**
 * The tenant and its settings: which card processor it uses ("stripe", "nmi", "cardconnect") and
 * whether its branding is downloaded at start.
 */
public class TenantResponse
{
    protected String payment_processor;
    protected boolean is_branding_automation_enabled;
    protected TenantEntry tenant;

    public TenantResponse()
    {
    }

    public TenantEntry getTenant()
    {
        return tenant;
    }

    public String getPaymentProcessor()
    {
        return payment_processor;
    }

    public boolean isBrandingAutomationEnabled()
    {
        return is_branding_automation_enabled;
    }
}
