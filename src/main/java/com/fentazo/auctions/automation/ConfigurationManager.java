/*
 * Wraps a brand configuration object and answers feature and text queries for the rest of the app,
 * turning an absent configuration into fixed fallbacks. Each flag query returns false when no
 * configuration is held and otherwise delegates to Configurations. Each text query returns null,
 * an empty string or a fixed default string, depending on the method. The configuration is fixed
 * at construction, while the Stripe and NMI tokens are held separately and set through their own
 * setters. Nothing here synchronizes access, so setting a token and reading it from different
 * threads relies on the caller's ordering.
 */
package com.fentazo.auctions.automation;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fentazo.auctions.bidalotcoinauction.R;

public class ConfigurationManager extends Manager {
    /**
     * Stays null when built through the context-only constructor, which sends every flag query
     * down its false branch.
     */
    private Configurations mConfigurations;

    /**
     * Set only through setStripeToken; it does not come from the configuration object.
     */
    private String mStripeToken;

    /**
     * Set only through setNmiToken, independent of the configuration object.
     */
    private String mNmiToken;

    /**
     * Calls getConfigurations on the response directly, so a null response fails here with a
     * NullPointerException, not later.
     */
    public ConfigurationManager(Context context, BrandingResponse response) {
        super(context, response);
        mConfigurations = response.getConfigurations();
    }

    /**
     * Leaves the configuration null, so every boolean query returns false and every text query
     * takes its fallback.
     */
    public ConfigurationManager(Context context) {
        super(context, null);
    }

    public Configurations getConfigurations() {
        return mConfigurations;
    }

    /**
     * True for both the hybrid and the plain real-estate product; a null or unknown product string
     * maps to CORE and gives false.
     */
    public boolean isHybrid() {
        return mConfigurations != null &&
                (mConfigurations.getProduct() == Configurations.Product.REAL_ESTATE_HYBRID ||
                        mConfigurations.getProduct() == Configurations.Product.REAL_ESTATE);
    }

    /**
     * Premium comes from an exact string match in Configurations, not from the Product enum.
     */
    public boolean hasPremiumLayout() {
        return mConfigurations != null && mConfigurations.isPremiumEnabled();
    }

    public boolean isMenuItemIconVisible() {
        return mConfigurations != null && mConfigurations.isMenuItemIconVisible();
    }

    public boolean isAllowingDeletingBids() {
        return mConfigurations != null && mConfigurations.isAllowingToDeleteNormalAbsenteeBid();
    }

    public boolean isAllowingLowerBids() {
        return mConfigurations != null && mConfigurations.isAllowingToLowerAbsenteeBid();
    }

    public boolean isFavoriteArtistsEnabled() {
        return mConfigurations != null && mConfigurations.isFavoriteArtistsEnabled();
    }

    public boolean isCategoriesEnabled() {
        return mConfigurations != null && mConfigurations.isCategoriesEnabled();
    }

    public boolean bypassUserRegistration() {
        return mConfigurations != null && mConfigurations.isBypassUserRegistration();
    }

    public boolean isUsingAccountCreationMessage() {
        return mConfigurations != null && mConfigurations.isUsingAccountCreationMessage();
    }

    public boolean isMenuLabelUppercase() {
        return mConfigurations != null && mConfigurations.isMenuLabelUppercase();
    }

    public boolean isHidingAMBranding() {
        return mConfigurations != null && mConfigurations.isHidingAMBranding();
    }

    /**
     * Falls back to the fixed string both when the configuration is missing and when its key is
     * null or empty.
     */
    public String getAppCenterAppKey() {
        if (mConfigurations != null && !TextUtils.isEmpty(mConfigurations.getAppCenterAppKey())) {
            return mConfigurations.getAppCenterAppKey();
        }
        return "YOUR_APP_CENTER_APP_KEY";
    }

    public boolean isCreditCardEnabled(){
        return mConfigurations != null && mConfigurations.isUsingCreditCards();
    }

    public boolean useUnifiedLogin() { return mConfigurations != null && mConfigurations.useUnifiedLogin(); }

    /**
     * Unlike getAppCenterAppKey, this checks only for a missing configuration, so a present
     * configuration with no key returns null.
     */
    public String getGoogleAnalyticsKey() {
        if (mConfigurations != null) {
            return mConfigurations.getGoogleAnalyticsKey();
        } else {
            return "YOUR_GOOGLE_ANALYTICS_KEY";
        }
    }
    public void setStripeToken(String token){
        mStripeToken = token;
    }

    /**
     * Only null triggers the fallback; an empty token set earlier is returned as-is.
     */
    public String getStripeToken(){
        if(mStripeToken == null){
            return "YOUR_STRIPE_PUBLISHABLE_KEY";
        }else{
            return mStripeToken;
        }

    }

    /**
     * The fallback applies only when the configuration object is missing; a null sender id inside
     * it passes straight through.
     */
    public String getGcmSenderId() {
        if (mConfigurations == null) {
            return "YOUR_GCM_SENDER_ID";
        } else {
            return mConfigurations.getGcmSenderId();
        }
    }

    public void setNmiToken(String nmiToken){
        mNmiToken = nmiToken;
    }

    /**
     * Returns an empty string when no token was set, so callers get a non-null value, though it
     * may be empty.
     */
    public String getNMIToken() {
        if (mNmiToken == null) {
            return "";
        } else {
            return mNmiToken;
        }
    }

    public boolean isUsingNoOverlayAuctionCell() {
        return mConfigurations != null && mConfigurations.isUsingNoOverlayAuctionCell();
    }

    public boolean isUsingAnonymousUserDescriptionInBiddingRoom() {
        return mConfigurations != null && mConfigurations.isUsingAnonymousUserDescriptionInBiddingRoom();
    }

    public boolean showsSortByEstimates() {
        return mConfigurations != null && mConfigurations.showSortByEstimates();
    }

    public boolean showsSortByMostRecentlyListed() {
        return mConfigurations != null && mConfigurations.showSortByMostRecentlyListed();
    }

    public boolean showsSortByBids() {
        return mConfigurations != null && mConfigurations.showSortByBids();
    }

    public boolean showsSortByVintage() {
        return mConfigurations != null && mConfigurations.showSortByVintage();
    }

    public boolean showsReserveMetStatus() {
        return mConfigurations != null && mConfigurations.showsReserveMetStatus();
    }

    public boolean showMakeAnOfferButton() {
        return mConfigurations != null && mConfigurations.showMakeAnOfferButton();
    }

    public boolean shouldDisplayStartingPrice() {
        return mConfigurations != null && mConfigurations.shouldDisplayStartingPrice();
    }

    /**
     * Returns null both when the configuration is missing and when it has no artist title.
     */
    public BrandedString getTitleForArtist() {
        if (mConfigurations != null) {
            return mConfigurations.getTitleForArtist();
        }
        return null;
    }

    public BrandedString getTitleForCategories() {
        if (mConfigurations != null) {
            return mConfigurations.getTitleForCategories();
        }
        return null;
    }

    @Nullable
    public String getTitleForAccountMenu() {
        if (mConfigurations != null) {
            return mConfigurations.getTitleForAccountMenu();
        }
        return null;
    }

    public String getClientBaseUrlString() {
        if (mConfigurations != null) {
            return mConfigurations.getClientBaseUrlString();
        }
        return null;
    }

    public boolean isUsingWhiteSplashIcon() {
        return mConfigurations != null && mConfigurations.isUsingWhiteSplashIcon();
    }

    /**
     * Maps the configured label to a string resource id through exact, case-sensitive matching, so
     * "shipping address" in lowercase yields -1.
     */
    public int getHomeAddressLabel() {
        if (mConfigurations != null && mConfigurations.getHomeAddressLabel() != null) {
            String homeAddressLabel = mConfigurations.getHomeAddressLabel();

            if ("Shipping Address".equals(homeAddressLabel)) {
                return R.string.home_address_label_shipping;
            } else if ("Primary Address".equals(homeAddressLabel)) {
                return R.string.home_address_label_primary;
            } else if ("Billing Address".equals(homeAddressLabel)) {
                return R.string.home_address_label_billing;
            }
        }
        // A missing configuration, a null label or any unrecognized text all return -1, which
        // callers must treat as "no resource".
        return -1;
    }

    public String getClientEmail() {
        if (mConfigurations != null) {
            return mConfigurations.getClientEmail();
        }
        return null;
    }

    public String getClientPhoneNumber() {
        if (mConfigurations != null) {
            return mConfigurations.getClientPhoneNumber();
        }
        return null;
    }

    public boolean showContactUsButtonsOnLotReview() {
        return mConfigurations != null && mConfigurations.showContactUsButtonsOnLotReview();
    }

    public boolean isUsingComments() {
        return mConfigurations != null && mConfigurations.isUsingComments();
    }

    public boolean isCategoriesCustomSortOrderEnabled() {
        return mConfigurations != null && mConfigurations.isCategoriesCustomSortOrderEnabled();
    }
    @Nullable
    public String getShareLotUrl() {
        if (mConfigurations != null) {
            return mConfigurations.getShareLotUrl();
        }
        return null;
    }

    public String getTitleForLogin() {
        if (mConfigurations != null) {
            return mConfigurations.getTitleForLogin();
        }
        return null;
    }
    /**
     * TextUtils.isEmpty treats both null and "" as absent, so a blank login title reports false
     * here even though getTitleForLogin returns it.
     */
    public boolean hasTitleForLogin() {
        return mConfigurations != null && !TextUtils.isEmpty(mConfigurations.getTitleForLogin());
    }

    public String getBidPageAdditionalInfoText() {
        if (mConfigurations != null) {
            return mConfigurations.getBidPageAdditionalInfoText();
        }

        return null;
    }

    /**
     * Same null-or-empty rule as hasTitleForLogin, applied to the bid page text.
     */
    public boolean hasBidPageAdditionalInfoText() {
        return mConfigurations != null && !TextUtils.isEmpty(mConfigurations.getBidPageAdditionalInfoText());
    }

    public String getBiddingRoomFooterText() {
        if (mConfigurations != null) {
            return mConfigurations.getBiddingRoomFooterText();
        }

        return null;
    }

    public boolean hasBiddingRoomFooterText() {
        return mConfigurations != null && !TextUtils.isEmpty(mConfigurations.getBiddingRoomFooterText());
    }

    public boolean isFeatureDocumentRepository() {
        return mConfigurations != null && mConfigurations.isFeatureDocumentRepository();
    }

    public boolean isFeaturePickupLocation() {
        return mConfigurations != null && mConfigurations.isFeaturePickupLocation();
    }

    public boolean isBlockAbsenteeBidsBelowStartingPrice() {
        return mConfigurations != null && mConfigurations.isBlockAbsenteeBidsBelowStartingPrice();
    }

    /**
     * The empty-string fallback covers only a missing configuration; a configuration without this
     * URL still returns null.
     */
    public String getCreateAccountUrl(){
        if(mConfigurations!=null)
            return mConfigurations.getCreateAccountUrl();
        else
            return "";
    }

    public String getResetPasswordUrl(){
        if(mConfigurations!=null)
            return mConfigurations.getResetPasswordUrl();
        else
            return "";
    }

    public boolean isDisableUserProfileEditing() {
        return mConfigurations != null && mConfigurations.isDisableUserProfileEditing();
    }

    /**
     * Same rule as the URL getters: an empty string when no configuration is held, and possibly
     * null when one is.
     */
    public String getRegistrationCreditCardCustomTextBlock(){
        if(mConfigurations!=null)
            return mConfigurations.getRegistrationCreditCardCustomTextBlock();
        else
            return "";
    }

    public String getFeatureAuctionRegistrationUrl(){
        if(mConfigurations!=null)
            return mConfigurations.getFeatureAuctionRegistrationUrl();
        else
            return "";
    }

}
