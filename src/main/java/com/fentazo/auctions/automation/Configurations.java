/*
 * Holds one brand's configuration values and exposes them as typed queries. Each on/off setting is
 * an int flag whose boolean getter is true only for exactly 1, so both the unset and the off state
 * read as false. The boolean setters store 1 or 0, while a few setters take the raw int and store
 * it unchanged. Text values are returned exactly as stored, null included. The product string is
 * kept raw and turned into a Product constant on each read, with CORE as the catch-all.
 */
package com.fentazo.auctions.automation;

public class Configurations {

    // Flag fields hold -1 when unset, 1 when on and 0 when off
    private final int VAL_NOT_SET = -1;
    /**
     * Its value is returned by getAppCenterAppKey and written by setHockeyAppKey.
     */
    private String hockeyAppKey;
    private String googleAnalyticsKey;
    /**
     * Kept as the raw string so that isPremiumEnabled can compare it exactly, while getProduct
     * converts it without regard to case.
     */
    private String product;
    private String gcmSenderId;
    private int isFavoriteArtistsEnabled = VAL_NOT_SET;
    private int isCategoriesEnabled = VAL_NOT_SET;
    private int isConsignmentEnabled = VAL_NOT_SET;
    private int bypassUserRegistration = VAL_NOT_SET;
    private int isAllowingToLowerAbsenteeBid = VAL_NOT_SET;
    private int isAllowingToDeleteNormalAbsenteeBid = VAL_NOT_SET;
    private int isAllowingToDeleteProxyAbsenteeBid = VAL_NOT_SET;
    private int isUsingCreditCards = VAL_NOT_SET;
    private int isUsingAccountCreationMessage = VAL_NOT_SET;
    private int isUsingNoOverlayAuctionCell = VAL_NOT_SET;
    private int isUsingAnonymousUserDescriptionInBiddingRoom = VAL_NOT_SET;
    private int showsReserveMetStatus = VAL_NOT_SET;
    private int showMakeAnOfferButton = VAL_NOT_SET;
    private int shouldDisplayStartingPrice = VAL_NOT_SET;
    /**
     * Unlike every other flag field, this one starts at 1, so the estimates sort option reads as
     * shown until it is turned off.
     */
    private int showSortByEstimatesFilterOption = 1;
    private int showSortByMostRecentlyListedFilterOption = VAL_NOT_SET;
    private int showSortByBidsFilterOption = VAL_NOT_SET;
    private int showSortByVintageFilterOption = VAL_NOT_SET;
    private int menuLabelIsUppercase = VAL_NOT_SET;
    private int menuItemsHaveIcons = VAL_NOT_SET;
    private int usesWhiteSplashIcon = VAL_NOT_SET;
    private int useUnifiedLoginV2 = VAL_NOT_SET;
    private int hideAMBranding = VAL_NOT_SET;
    private String clientBaseUrlString;
    private String homeAddressLabel;
    /**
     * Has a setter that takes the raw int, so any stored value other than 1 reads as not disabled.
     */
    private int disableCroppingForAuctionImage = VAL_NOT_SET;
    private String clientEmail;
    private String clientPhoneNumber;
    private int showContactUsBottonsOnLotReview = VAL_NOT_SET;
    private int isUsingComments = VAL_NOT_SET;
    private int isCategoriesCustomSortOrderEnabled = VAL_NOT_SET;
    private BrandedString titleForArtist;
    private BrandedString titleForCategories;
    private String menuOptionAccountTitle;
    private String shareLotUrl;
    private String titleForLogin;
    private String bidPageAdditionalInfoText;
    private String biddingRoomFooterText;
    /**
     * A string, not a number; it is returned unparsed and has no setter here.
     */
    private String auctionRegistrationMinAge;
    private int featureDocumentRepository = VAL_NOT_SET;
    private int featurePickupLocation = VAL_NOT_SET;
    private int blockAbsenteeBidsBelowStartingPrice = VAL_NOT_SET;
    private String createAccountUrl;
    private String resetPasswordUrl;
    private int disableUserProfileEditing = VAL_NOT_SET;
    private String registrationCreditCardCustomTextBlock;
    private String feature_auction_registration_url;

    /**
     * Compares against 1, so a field still at -1 and one set to 0 give the same false answer.
     */
    public boolean isUsingNoOverlayAuctionCell() {
        return isUsingNoOverlayAuctionCell == 1;
    }

    public boolean isUsingAnonymousUserDescriptionInBiddingRoom() {
        return isUsingAnonymousUserDescriptionInBiddingRoom == 1;
    }

    public boolean showsReserveMetStatus() {
        return showsReserveMetStatus == 1;
    }

    public boolean showMakeAnOfferButton() {
        return showMakeAnOfferButton == 1;
    }

    public boolean shouldDisplayStartingPrice() {
        return shouldDisplayStartingPrice == 1;
    }

    public boolean isUsingWhiteSplashIcon() {
        return usesWhiteSplashIcon == 1;
    }

    public String getGoogleAnalyticsKey() {
        return googleAnalyticsKey;
    }

    public void setGoogleAnalyticsKey(String googleAnalyticsKey) {
        this.googleAnalyticsKey = googleAnalyticsKey;
    }

    public String getAppCenterAppKey() {
        return hockeyAppKey;
    }

    public void setHockeyAppKey(String hockeyAppKey) {
        this.hockeyAppKey = hockeyAppKey;
    }

    /**
     * Re-parsed on every call; for example a stored "REAL_ESTATE_HYBRID" matches
     * case-insensitively and returns REAL_ESTATE_HYBRID.
     */
    public Product getProduct() {
        return Product.fromValue(this.product);
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public boolean isFavoriteArtistsEnabled() {
        return isFavoriteArtistsEnabled == 1;
    }

    /**
     * Stores 1 or 0 and never -1, so once called the flag can no longer read as unset.
     */
    public void setFavoriteArtistsEnabled(boolean isFavoriteArtistsEnabled) {
        this.isFavoriteArtistsEnabled = isFavoriteArtistsEnabled ? 1 : 0;
    }

    public boolean isCategoriesEnabled() {
        return isCategoriesEnabled == 1;
    }

    public void setCategoriesEnabled(boolean isCategoriesEnabled) {
        this.isCategoriesEnabled = isCategoriesEnabled ? 1 : 0;
    }

    public boolean isConsignmentEnabled() {
        return isConsignmentEnabled == 1;
    }

    public void setConsignmentEnabled(boolean isConsignmentEnabled) {
        this.isConsignmentEnabled = isConsignmentEnabled ? 1 : 0;
    }

    public boolean isBypassUserRegistration() {
        return bypassUserRegistration == 1;
    }

    public void setBypassUserRegistration(boolean bypassUserRegistration) {
        this.bypassUserRegistration = bypassUserRegistration ? 1 : 0;
    }

    public boolean isAllowingToLowerAbsenteeBid() {
        return isAllowingToLowerAbsenteeBid == 1;
    }

    public void setAllowingToLowerAbsenteeBid(boolean isAllowingToLowerAbsenteeBid) {
        this.isAllowingToLowerAbsenteeBid = isAllowingToLowerAbsenteeBid ? 1 : 0;
    }

    public boolean isAllowingToDeleteNormalAbsenteeBid() {
        return isAllowingToDeleteNormalAbsenteeBid == 1;
    }

    public void setAllowingToDeleteNormalAbsenteeBid(boolean isAllowingToDeleteNormalAbsenteeBid) {
        this.isAllowingToDeleteNormalAbsenteeBid = isAllowingToDeleteNormalAbsenteeBid ? 1 : 0;
    }

    public boolean isAllowingToDeleteProxyAbsenteeBid() {
        return isAllowingToDeleteProxyAbsenteeBid == 1;
    }

    public void setAllowingToDeleteProxyAbsenteeBid(boolean isAllowingToDeleteProxyAbsenteeBid) {
        this.isAllowingToDeleteProxyAbsenteeBid = isAllowingToDeleteProxyAbsenteeBid ? 1 : 0;
    }

    public boolean showSortByEstimates() {
        return showSortByEstimatesFilterOption == 1;
    }

    public void setShowSortByEstimates(boolean showEstimates) {
        this.showSortByEstimatesFilterOption = showEstimates ? 1 : 0;
    }

    public boolean showSortByMostRecentlyListed() {
        return showSortByMostRecentlyListedFilterOption == 1;
    }

    public void setShowSortByMostRecentlyListed(boolean showSortByMostRecentlyListedFilterOption) {
        this.showSortByMostRecentlyListedFilterOption = showSortByMostRecentlyListedFilterOption ? 1 : 0;
    }

    public boolean showSortByBids() {
        return showSortByBidsFilterOption == 1;
    }

    public void setShowSortByBids(boolean showSortByBids) {
        this.showSortByBidsFilterOption = showSortByBids ? 1 : 0;
    }

    public boolean showSortByVintage() {
        return showSortByVintageFilterOption == 1;
    }

    public void setShowSortByVintage(boolean showSortByVintage) {
        this.showSortByVintageFilterOption = showSortByVintage ? 1 : 0;
    }

    public boolean isUsingAccountCreationMessage() {
        return isUsingAccountCreationMessage == 1;
    }

    /**
     * Matches the raw product string exactly; the same value passed through getProduct matches no
     * constant and comes back as CORE.
     */
    public boolean isPremiumEnabled() {
        return "core_premium_1".equals(product);
    }

    public boolean isUsingCreditCards() {
        return isUsingCreditCards == 1;
    }

    public boolean useUnifiedLogin() {
        return useUnifiedLoginV2 == 1;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public BrandedString getTitleForArtist() {
        return titleForArtist;
    }

    public BrandedString getTitleForCategories() {
        return titleForCategories;
    }

    public String getTitleForAccountMenu() {
        return this.menuOptionAccountTitle;
    }

    public String getClientBaseUrlString() {
        return clientBaseUrlString;
    }

    public boolean isMenuItemIconVisible() {
        return menuItemsHaveIcons == 1;
    }

    public boolean isMenuLabelUppercase() {
        return menuLabelIsUppercase == 1;
    }

    public boolean isHidingAMBranding() {
        return hideAMBranding == 1;
    }

    public String getHomeAddressLabel() {
        return homeAddressLabel;
    }

    public final boolean isCroppingForAuctionImageDisabled() {
        return disableCroppingForAuctionImage == 1;
    }

    /**
     * Stores the argument unchanged, so only 1 switches cropping off and values such as 2 or -5
     * leave it on.
     */
    public final void setDisableCroppingForAuctionImage(int disableCroppingForAuctionImage) {
        this.disableCroppingForAuctionImage = disableCroppingForAuctionImage;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    public String getClientPhoneNumber() {
        return clientPhoneNumber;
    }

    public void setClientPhoneNumber(String clientPhoneNumber) {
        this.clientPhoneNumber = clientPhoneNumber;
    }

    /**
     * Takes a raw int like setDisableCroppingForAuctionImage, so only 1 makes the getter below
     * return true.
     */
    public void setShowContactUsButtonsOnLotReview(int showContactUsButtons) {
        this.showContactUsBottonsOnLotReview = showContactUsButtons;
    }

    public boolean showContactUsButtonsOnLotReview() {
        return showContactUsBottonsOnLotReview == 1;
    }

    public boolean isUsingComments() {
        return isUsingComments == 1;
    }

    /**
     * Stores 1 or 0, so after any call the flag reads as set.
     */
    public void setIsCategoriesCustomSortOrderEnabled(boolean customSortOrderEnabled) {
        this.isCategoriesCustomSortOrderEnabled = customSortOrderEnabled ? 1 : 0;
    }

    public boolean isCategoriesCustomSortOrderEnabled() {
        return isCategoriesCustomSortOrderEnabled == 1;
    }

    public String getShareLotUrl() {
        return shareLotUrl;
    }

    public String getTitleForLogin() {
        return titleForLogin;
    }

    public String getBidPageAdditionalInfoText() {
        return bidPageAdditionalInfoText;
    }

    public String getBiddingRoomFooterText() {
        return biddingRoomFooterText;
    }

    public String getAuctionRegistrationMinAge() {
        return auctionRegistrationMinAge;
    }

    public boolean isFeatureDocumentRepository() {
        return featureDocumentRepository == 1;
    }

    public boolean isFeaturePickupLocation() {
        return featurePickupLocation == 1;
    }

    public boolean isBlockAbsenteeBidsBelowStartingPrice() {
        return blockAbsenteeBidsBelowStartingPrice == 1;
    }

    public String getCreateAccountUrl(){
        return createAccountUrl;
    }

    public String getResetPasswordUrl(){
        return resetPasswordUrl;
    }

    public boolean isDisableUserProfileEditing() {
        return disableUserProfileEditing == 1;
    }

    public String getRegistrationCreditCardCustomTextBlock(){
        return registrationCreditCardCustomTextBlock;
    }

    public String getFeatureAuctionRegistrationUrl(){
        return feature_auction_registration_url;
    }

    /**
     * Each constant carries the lowercase text it is matched against when the product string is
     * parsed.
     */
    public enum Product {

        CORE("core"),
        REAL_ESTATE_HYBRID("real_estate_hybrid"),
        REAL_ESTATE("real_estate");
        private String value;

        Product(String value) {
            this.value = value;
        }

        /**
         * Scans the constants in declaration order and returns the first whose text equals the
         * argument, ignoring case.
         */
        public static Product fromValue(String name) {
            for (Product type : Product.values()) {
                // Calling equalsIgnoreCase on the constant's text with a null argument returns
                // false, so a null product falls through to the default.
                if (type.value.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            // Any unmatched text, including "core_premium_1", an empty string or null, resolves to
            // CORE.
            return CORE;
        }

        /**
         * Returns the lowercase matching text, not the constant name, so REAL_ESTATE prints as
         * "real_estate".
         */
        @Override
        public final String toString() {
            return value;
        }
    }

}
