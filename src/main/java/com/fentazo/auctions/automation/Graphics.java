package com.fentazo.auctions.automation;

/**
 * The image URLs of the tenant's branding.
 */
public class Graphics {

    private String logo3x;
    private String splashScreenLogo3x;
    private String logoLogin;

    public String getLogo3x() {
        return logo3x;
    }

    public String getSplashScreenLogo3x() {
        return splashScreenLogo3x;
    }

    public String getLogoLogin() {
        return logoLogin;
    }
}
