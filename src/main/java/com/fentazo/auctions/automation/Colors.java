package com.fentazo.auctions.automation;

/**
 * The colors of the tenant's branding: hex strings without a leading '#', and the theme flags.
 */
public class Colors {

    private String brandColor;
    private String brandDarkColor;
    private String navigationBarColor;
    private String navigationBarTextColor;
    private String splashBackgroundColor;
    private String loginBackgroundColor;
    private String loginButtonBackgroundColor;
    private String buttonBackgroundColor;
    private String buttonTextColor;
    private String checkboxTintColor;
    private String liveNowColor;
    private String biddingColor;
    private String outbidLabelColor;
    private String watchedStarColor;
    private String liveBiddingStripSliderForegroundColor;
    private boolean usesWhiteTheme;
    private boolean usesWhiteMenu;
    private boolean usingLightStatusBar;

    public String getBrandColor() {
        return brandColor;
    }

    public String getBrandDarkColor() {
        return brandDarkColor;
    }

    public String getNavigationBarColor() {
        return navigationBarColor;
    }

    public String getNavigationBarTextColor() {
        return navigationBarTextColor;
    }

    public String getSplashBackgroundColor() {
        return splashBackgroundColor;
    }

    public String getLoginBackgroundColor() {
        return loginBackgroundColor;
    }

    public String getLoginButtonBackgroundColor() {
        return loginButtonBackgroundColor;
    }

    public String getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public String getCheckboxTintColor() {
        return checkboxTintColor;
    }

    public String getLiveNowColor() {
        return liveNowColor;
    }

    public String getBiddingColor() {
        return biddingColor;
    }

    public String getOutbidLabelColor() {
        return outbidLabelColor;
    }

    public String getWatchedStarColor() {
        return watchedStarColor;
    }

    public String getLiveBiddingStripSliderForegroundColor() {
        return liveBiddingStripSliderForegroundColor;
    }

    public boolean isUsesWhiteTheme() {
        return usesWhiteTheme;
    }

    public boolean isUsesWhiteMenu() {
        return usesWhiteMenu;
    }

    public boolean isUsingLightStatusBar() {
        return usingLightStatusBar;
    }
}
