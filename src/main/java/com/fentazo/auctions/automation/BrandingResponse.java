package com.fentazo.auctions.automation;

import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * The tenant's branding as the server sends it (colors, graphics, configurations, or an error),
 * completed from the tenant entry by BrandingResourcesDownloadJob.
 */
public class BrandingResponse {

    private Colors colors;
    private Graphics graphics;
    private Configurations configurations;
    private ErrorMessage error;

    private String updatedAt;
    private String brand;
    private String name;
    private String stripeId;
    private String webmoduleUrl;

    public Colors getColors() {
        return colors;
    }

    public Graphics getGraphics() {
        return graphics;
    }

    public Configurations getConfigurations() {
        return configurations;
    }

    public boolean hasError() {
        return error != null;
    }

    public ErrorMessage getError() {
        return error;
    }

    /** When the tenant's branding last changed, as the tenant entry says. */
    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStripeId() {
        return stripeId;
    }

    public void setStripeId(String stripeId) {
        this.stripeId = stripeId;
    }

    public String getWebmoduleUrl() {
        return webmoduleUrl;
    }

    public void setWebmoduleUrl(String webmoduleUrl) {
        this.webmoduleUrl = webmoduleUrl;
    }
}
