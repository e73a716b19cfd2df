package com.fentazo.auctions.automation;

/**
 * Posted on the default EventBus when the tenant's branding (or its logos) could not be had.
 */
public class BrandingDownloadErrorEvent {

    private final Throwable error;

    public BrandingDownloadErrorEvent(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    public String toString() {
        return "BrandingDownloadErrorEvent{" + error + "}";
    }
}
