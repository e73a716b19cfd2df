package com.fentazo.auctions.automation;

/**
 * Posted on the default EventBus when the tenant's branding was downloaded.
 */
public class BrandingDownloadSuccessEvent {

    private final BrandingResponse brandingResponse;

    public BrandingDownloadSuccessEvent(BrandingResponse brandingResponse) {
        this.brandingResponse = brandingResponse;
    }

    public BrandingResponse getBrandingResponse() {
        return brandingResponse;
    }
}
