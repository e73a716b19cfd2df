package com.fentazo.auctions.util;

import android.content.res.Resources;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.automation.VariableManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.Fieldset;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * DefaultBuildRules controls what features can be shown per client.
 *
 * The final classes will be displayed on the current tenant.
 * This class provides a bare bones default for other tenants.
 * Each tenant should override this class to provide their own overrides.
 */
public class DefaultBuildRules {
    /**
     * Tenant Cluster number
     */
    public static final int CLUSTER1 = 1;
    public static final int CLUSTER3 = 3;
    public static final int CLUSTER4 = 4;
    public static final int CLUSTER6 = 6;

    /**
     * Tenant Cluster
     */
    @Cluster
    public int getClusterNumber(){
        // Tenants in other clusters must override this. The value must be one of the Cluster
        // constants.
        return CLUSTER1;
    }

    /**
     * Version of the user API:
     * <pre>
     * <em>Default</em>: {@code "v2"}
     * </pre>
     * @return
     */
    public String getUserAPIVersion() {
        return "v2";
    }

    private static TenantBuildRules sInstance;
    private ConfigurationManager mConfigurationManager;
    private VariableManager mVariableManager;

 /*=================
    BEGIN INITIALIZATION METHODS
  =================*/

    public static DefaultBuildRules getInstance(){
        // The first call creates the tenant subclass. Every later call returns that same object,
        // so callers of DefaultBuildRules.getInstance() always get TenantBuildRules behaviour.
        if(sInstance == null) {
           sInstance = new TenantBuildRules();
        }
        return sInstance;
    }
    
    /**
     * Until this runs, and whenever it is given a null configuration manager, every getter that
     * consults the manager returns its built-in or resource default instead.
     */
    public void init(ConfigurationManager configurationManager, VariableManager variableManager){
        mConfigurationManager = configurationManager;
        mVariableManager = variableManager;
    }
    /*=================
        END INITIALIZATION
     =================*/



    /*=================
        BEGIN FINALS
      =================*/

    public final boolean isDemo() {
        // These checks compare build constants exactly and case-sensitively. They are final so
        // that tenant subclasses cannot redefine which environment is running.
        return Constants.BuildInfo.VARIANT.equals("demo");
    }

    public final boolean isDev() {
        // At most one of isDev, isUat, isProd and isTraining can be true, because all four test
        // the same constant.
        return Constants.Enviroment.ENVIRONMENT.equals("DEV");
    }

    public final boolean isUat() {
        return Constants.Enviroment.ENVIRONMENT.equals("UAT");
    }

    public final boolean isProd() {
        return Constants.Enviroment.ENVIRONMENT.equals("PROD");
    }

    public final boolean isTraining() {
        return Constants.Enviroment.ENVIRONMENT.equals("TRAINING");
    }

    /*=================
        END FINALS
      =================*/


    public boolean isConsignmentEnabled(){
        // Both the manager and its configurations must be present. If either is missing,
        // consignment defaults to enabled.
        if(mConfigurationManager != null && mConfigurationManager.getConfigurations() != null){
            return mConfigurationManager.getConfigurations().isConsignmentEnabled();
        }
        return true;
    }

    /**
     * Without a manager, unified registration is off.
     */
    public boolean useUnifiedRegistration() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.useUnifiedLogin();
        }
        return false;
    }

    public boolean isLiveSalesEnabled(){
        // This reads the resource flag directly. No configuration manager value can change it.
        return BaseApplication.getAppInstance().getResources().getBoolean(R.bool.feature_live_sales);
    }


    // === MISC FEATURE TOGGLES === //

    public boolean isCategoryFilterEnabled () {
        // A configured manager always wins over the resource flag. The resource value only applies
        // before init or when the manager is null.
        if (mConfigurationManager != null) {
            return mConfigurationManager.isCategoriesEnabled();
        }
        return BaseApplication.getAppInstance().getResources().getBoolean(R.bool.feature_category_filter);
    }

    /**
     * Sets display of Jump To Lot
     *
     * <p/>
     * Client Config: N/A<br>
     */
    public boolean isJumpToLotEnabled(){
        return BaseApplication.getAppInstance().getResources().getBoolean(R.bool.feature_jump_to_lot);
    }

    /**
     * Sets display of Consignment Depth
     *
     * <p/>
     * Client Config: N/A<br>
     */
    public boolean isConsignmentDepthEnabled () {
        return BaseApplication.getAppInstance().getResources().getBoolean(R.bool.feature_consignment_depth);
    }

    /**
     * Sets display for follow/unfollow artist features
     *
     * <p/>
     * Client Config: Yes, favorite artists option<br>
     */
    public boolean isArtistsEnabled() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.isFavoriteArtistsEnabled();
        }
        return BaseApplication.getAppInstance().getResources().getBoolean(R.bool.feature_artists);
    }


    /**
     * Sets display for sort by artist filter in browse screen
     * <p/>
     * Client Config: Yes, favorite artists option<br>
     */
    public boolean isSortByArtistEnabled() {
        // Once configured, this shares the favorite-artists flag with isArtistsEnabled, so the two
        // can't differ. The separate resource flag only applies before init.
        if (mConfigurationManager != null) {
            return mConfigurationManager.isFavoriteArtistsEnabled();
        }
        return BaseApplication.getAppInstance().getResources().getBoolean(R.bool.show_sort_by_artists);
    }

    /**
     * Toggles usage of max spendable API limits
     *
     * @return
     */
    public boolean isMaxSpendableFeatureEnabled() {
        return BaseApplication.getAppInstance().getResources().getBoolean(R.bool.feature_max_spendable);
    }


    // === FILTERS & BADGES === //

    /**
     * Stripe Token
     */
    public String getStripeToken(){
        // Once a configuration manager is set, its token is returned in every environment and the
        // constants below are never used.
        if (mConfigurationManager != null) {
            return mConfigurationManager.getStripeToken();
        }
        if (isProd()){
            return "YOUR_STRIPE_LIVE_KEY";
        } else {
            return DEFAULT_STRIPE_TOKEN;
        }
    }
    /**
     * CardConnect base url
     */
    public String getCardConnectBaseUrl() {
        // Only the exact PROD environment selects the production URL. DEV, UAT, TRAINING and any
        // other value use the default one.
        if (isProd()){
            return PROD_CARD_CONNECT_BASE_URL;
        }else {
            return DEFAULT_CARD_CONNECT_BASE_URL;
        }
    }

    /**
     * NMI Token
     */
    public String getNMIToken() {
        // In PROD the token is an empty string, not null. Every other environment gets the default
        // token.
        if (isProd()){
            return "";
        } else {
            return DEFAULT_NMI_TOKEN;
        }
    }

    protected static final String PROD_CARD_CONNECT_BASE_URL = "https://fts.cardconnect.com:8443";
    protected static final String DEFAULT_CARD_CONNECT_BASE_URL = "https://fts.cardconnect.com:6443";
    protected static final String DEFAULT_NMI_TOKEN = "YOUR_NMI_TOKEN";
    protected static final String DEFAULT_STRIPE_TOKEN = "YOUR_STRIPE_TEST_KEY";

    /***
     * The override classes may override this for additional logic for Cardconnect
     * @return
     */
    public boolean isUsingCardConnect() {
        return false;
    }

    public String getEstimateString(CurrencyValue lowEstimate, CurrencyValue highEstimate){
        if ((lowEstimate == null && highEstimate == null)){
            return "";
        }
        String resultEstimate = "", lowLotEstimate = null, highLotEstimate = null;
        if (lowEstimate != null) {
            lowLotEstimate = lowEstimate.getValue();
        }
        if (highEstimate != null) {
            highLotEstimate = highEstimate.getValue();
        }
        // The low and high values are compared as strings, so "100" and "100.00" count as
        // different and produce a range. A missing high value also falls back to the single low
        // amount.
        if (lowLotEstimate != null && (lowLotEstimate.equals(highLotEstimate) || highLotEstimate == null)) {
            return CurrencyUtils.getSimpleCurrencyString(lowEstimate);
        }
        // A high estimate with no low estimate never reaches a branch that appends text, so the
        // method returns an empty string in that case.
        if (lowEstimate != null) {
            // lowEstimate is not null
            if (highEstimate != null) {
                // lowEstimate and highEstimate are not null, but not equal
                // because of the if statements above
                resultEstimate += CurrencyUtils.getSimpleCurrencyString(lowEstimate);
                resultEstimate += " - ";
                // The symbol choice for the high value is read from the singleton, not from this
                // instance, so a subclass override only counts when the singleton is that
                // subclass. For example, low 100 and high 200 yield the low amount with its
                // symbol, " - ", and then 200 with or without its symbol.
                if(!TenantBuildRules.getInstance().isShowCurrencySymbolsInBothEstimateValues()){
                    resultEstimate += CurrencyUtils.getSimplePriceString(highLotEstimate);
                }else{
                    resultEstimate += CurrencyUtils.getSimpleCurrencyString(highEstimate);
                }
            }
            else {
                // lowEstimate is not null and highEstimate is null
                resultEstimate += CurrencyUtils.getSimpleCurrencyString(lowEstimate);
            }
        }
        return resultEstimate;
    }

    /**
     * String overload: the low value always carries the currency symbol and the high value never
     * does, whatever isShowCurrencySymbolsInBothEstimateValues returns. A high value with no low
     * value gives an empty string.
     */
    public String getEstimateString(String lowLotEstimate, String highLotEstimate){
        if ((lowLotEstimate == null && highLotEstimate == null) ){
            return "";
        }
        String resultEstimate = "";
        if (lowLotEstimate != null) {
            // lowLotEstimate is not null
            resultEstimate += CurrencyUtils.getSimpleCurrencyString(lowLotEstimate);
            if (highLotEstimate != null) {
                // lowLotEstimate and highLotEstimate are not null
                resultEstimate += " - ";
                resultEstimate += CurrencyUtils.getSimplePriceString(highLotEstimate);
            }
        }
        return resultEstimate;
    }

    /**
     * The date and the time are formatted separately and then placed into the auction_date
     * resource string. The resource decides their order and surrounding text.
     */
    public String getEventDateString(Date eventStartDate){
        String formatedDate = DateUtils.convertDateToString(eventStartDate);
        String time = DateUtils.convertDateToTime(eventStartDate);
        return BaseApplication.getAppInstance().getResources().getString(R.string.auction_date, formatedDate, time);
    }

    public String getEventDateAndTimeString(Date eventStartDate){
        String formatedDate = DateUtils.convertDateToString(eventStartDate);
        String time = DateUtils.convertDateToTime(eventStartDate);
        return BaseApplication.getAppInstance().getResources().getString(R.string.auction_date_time, formatedDate, time);
    }


    public String getEventTimeString(Date eventStartDate){
        String time = DateUtils.convertDateToTime(eventStartDate);
        return BaseApplication.getAppInstance().getResources().getString(R.string.auction_time, time);
    }
    /**
     * DateFormat.getDateInstance uses the device's default locale, so the wording and order of the
     * long date follow the phone's language settings.
     */
    public String getEventFullDate(Date eventStartDate){
        //TODO: get current lcoale to display proper date format
        return DateFormat.getDateInstance(DateFormat.LONG).format(eventStartDate);
    }

    /**
     * Set the default duration for an event.
     *
     * Client Config: NA<br>
     * <em>Default</em>: 2<br>
     * @return int value for the default duration
     */
    public int getEventDefaultDuration(){
        return 2;
    }

    /**
     * Set the maximum bid amount this application can handle
     *
     * Client Config: NA<br>
     * <em>Default</em>: 100000000<br>
     */
    public BigDecimal getMaximumBidAmount(){
        // The BigDecimal is built from an int, so it is exactly 100,000,000 with scale 0. A new
        // instance is returned on each call.
        return new BigDecimal(100000000);
    }

    /**
     * Fieldsets requested in the search query for searching lots.
     *
     * Client Config: NA<br>
     * <em>Default</em>: {@value Fieldset#SUMMARY}, {@value Fieldset#TIMED_AUCTION}, {@value Fieldset#RESERVE_STATUS}<br>
     */
    public Fieldset[] getLotQueryFieldsets(){
        // Each call builds a new array, so callers may change the returned array without affecting
        // later calls.
        if(isRealEstateHybrid()){
            return new Fieldset[]{Fieldset.SUMMARY, Fieldset.TIMED_AUCTION, Fieldset.RESERVE_STATUS, Fieldset.REAL_ESTATE_SUMMARY};
        }
        return new Fieldset[]{Fieldset.SUMMARY, Fieldset.TIMED_AUCTION, Fieldset.RESERVE_STATUS};
    }

    /**
     * Fieldsets requested in the global search query.
     *
     * Client Config: NA<br>
     * <em>Default</em>: {@value Fieldset#SUMMARY}, {@value Fieldset#DETAIL}<br>
     */
    public Fieldset[] getGlobalSearchFieldsets(){
        return new Fieldset[]{Fieldset.SUMMARY, Fieldset.DETAIL};
    }

    /**
     * Fieldsets requested for the lot item review.
     *
     * Client Config: NA<br>
     * <em>Default</em>: {@value Fieldset#DETAIL}, {@value Fieldset#DESCRIPTION}, {@value Fieldset#TIMED_AUCTION}, {@value Fieldset#RESERVE_STATUS}, {@value Fieldset#YOUTUBE}<br>
     */
    public Fieldset[] getItemReviewFieldsets(){
        // The hybrid check comes first, so a hybrid tenant always gets SUMMARY, REAL_ESTATE_DETAIL
        // and DOCUMENT_REPOSITORY even when the document repository flag is off.
        if(isRealEstateHybrid()){
            return new Fieldset[]{Fieldset.SUMMARY, Fieldset.DETAIL, Fieldset.DESCRIPTION, Fieldset.TIMED_AUCTION, Fieldset.YOUTUBE, Fieldset.REAL_ESTATE_DETAIL, Fieldset.DOCUMENT_REPOSITORY, Fieldset.RESERVE_STATUS};
        }
        // This list is the default list plus DOCUMENT_REPOSITORY. It is reached only for tenants
        // that are not hybrid.
        if(isFeatureDocumentRepository()){
            return new Fieldset[]{Fieldset.DETAIL, Fieldset.DESCRIPTION, Fieldset.TIMED_AUCTION, Fieldset.RESERVE_STATUS, Fieldset.YOUTUBE, Fieldset.DOCUMENT_REPOSITORY};
        }
        return new Fieldset[]{Fieldset.DETAIL, Fieldset.DESCRIPTION, Fieldset.TIMED_AUCTION, Fieldset.RESERVE_STATUS, Fieldset.YOUTUBE};
    }



    /*=================
        BEGIN CLIENT CONFIGURABLE BUILD RULES
      =================*/

    /**
     * Use custom price guide for each tenant or just send it to a static url
     *
     * @return Return a static link or override for each tenant with a different url if needed
     * For example <code>return BaseApplication.getAppInstance().getString(R.string.price_guide_dev_url);
     */
    public String customPriceGuideUrl() {
        // TRAINING, and any environment string that is not exactly DEV, UAT or PROD, gets an empty
        // URL.
        if (isDev()){
            return BaseApplication.getAppInstance().getString(R.string.price_guide_dev_url);
        }else if (isUat()){
            return BaseApplication.getAppInstance().getString(R.string.price_guide_uat_url);
        }else if (isProd()){
            return BaseApplication.getAppInstance().getString(R.string.price_guide_prod_url);
        }else {
            return "";
        }
    }

    /**
     * Allow all tenants to support Toggling images or just set custom rules if needed in this class
     * @return
     */
    public boolean areImagesEnableable(){
        return false;
    }

    /**
     * Optional search order parameter to return search results in more relevant order
     *
     * Client Config: N/A<br>
     * <em>Default</em>: {@code true}
     */
    public boolean isUsingRelevanceSearchOrderParameter(){
        return true;
    }

    /**
     * Whether an image disclaimer is shown
     *
     * Client Config: N/A<br>
     * <em>Default</em>: {@code false}
     */
    public boolean isImageDisclaimerVisible(){
        return false;
    }

    /**Lot number formatting whether in a row list or an item review page
     *
     * Client Config: N/A<br>
     * <em>Default</em>: no formatting
     */
    public String formatLotNumber(String lotNumber){
        return lotNumber;
    }

    /**
     * Uses a different ID field for identifying auctions/lots.
     * This method should be paired number with {@link DefaultBuildRules#formatLotNumber(String)}
     * in order to adjust the information displayed to the user
     *
     * Client Config: N/A<br>
     * <em>Default</em>: {@code false}<br>
     */
    public boolean isUsingIdentificationReferences() {
        return false;
    }

    /**
     * Whether lot descriptions are HTML<br>
     */
    public boolean hasHtmlLotDescriptions(){
        return false;
    }

    /**
     * Are there categories
     * @return
     */
    public boolean hasCategories(){
        return false;
    }

    /**
     * Custom privacy policy used in HelpActivity
     *
     * @return Returns a string, if empty then no custom privacy policy is used
     */
    public String customPrivacyPolicy(){
        return "";
    }

    @Nullable
    public String customTermsAndConditionsUrl() {
        return null;
    }

    /**
     * Determines whether to show language Profiles option and support for updating languages.
     *
     * Client Config: N/A<br>
     * <em>Default</em>: {@code true}
     */
    public boolean isSupportingMultiLanguage(){
        return true;
    }

    /**
     * Get error message in case of no access to Auction
     *
     * Client Config: N/A<br>
     * <em>Default</em>: ""<br>
     * @return String message passed to an AlertDialog requiring registration for the auction.
     */
    public String errorMessageAuctionRegistrationRequired(){
        return "";
    }

    /**
     * Determines whether app execution starts from splash activity or goes into auth activity, provide custom logic
     * to stop at auth activity when the user always has to log in.
     *
     * Client Config: N/A<br>
     * <em>Default</em>: {@code false}
     *
     * @return Boolean Whether to finish the activity or not if showing a forced AuthActivitiy.
     */
    public boolean isApplicationStartsWithAuthActivity(){
        return false;
    }

    // === ACCOUNT & PROFILE === //

    /***
     * The override classes may override this for changing which currency codes are supported.
     * If null ensure to set the isOverridingLocationCurrencyCodes to false
     * @return
     */
    public String[] getCurrencyCodes() {
        // Returning null is paired with isOverridingLocaleCurrencyCodes returning false, so that
        // currency codes are taken from the system instead.
        return null;
    }

    /***
     * Indicates whether the override selects its own currency codes or scans the system for all supported codes.
     * @return
     */
    public boolean isOverridingLocaleCurrencyCodes() {
        return false;
    }

    /**
     * States excluded from address forms.
     *
     * <em>Default</em>: {@code null}
     */
    public String[] getExcludedStates() {
        return null;
    }

    /*=================
      END CLIENT CONFIGURABLE BUILD RULES
    =================*/

    /*=================
        BEGIN DEFAULT OVERRIDES
      =================*/

    /**
     * Whether the user's name is shown in the menu drawer
     *
     * Client Config: N/A<br>
     * <em>Default</em>: {@code true}
     */
    public boolean isShowingNameInMenuDrawer() {
        return true;
    }

    /**
     * Whether empty screens use a blank background.
     *
     * Client Config: N/A<br>
     * <em>Default</em>: {@code true}
     */
    public boolean isBlankBackgroundForEmptyScreenEnabled() {
        return true;
    }

    /**
     * Whether terms are available in the application.
     *
     * Client Config: N/A<br>
     * <em>Default</em>: {@code true}
     */
    public boolean isTermsAvailable() {
        return true;
    }

    /**
     * Whether an anonymous description of the user is shown in the bidding room.
     * @return
     */
    public boolean isUsingAnonymousUserDescriptionInBiddingRoom(){
        if(mConfigurationManager != null){
            return mConfigurationManager.isUsingAnonymousUserDescriptionInBiddingRoom();
        }
        return false;
    }

    /**
     * Whether the state is shown in addresses
     *
     * Client Config: N/A<br>
     * <em>Default</em>: {@code true}
     */
    public boolean showStateAddress() {
        return true;
    }

    /**
     * Override to show the refresh menu option on item review page
     *
     * Client Config: N/A<br>
     * <em>Default</em>: {@code false}
     */
    public boolean showRefreshMenuOnLotItemReview() {
        return false;
    }

    /**
     * The watch menu is shown on the lot item review unless the premium layout is used
     */
    public boolean showWatchMenuOnLotItemReview() {
        // This follows hasPremiumLayout, so overriding or configuring the premium layout also
        // hides or shows the watch menu.
        return !hasPremiumLayout();
    }

    /**
     * Whether the tenant uses the real estate hybrid layout
     *
     * <em>Default</em>: {@code false}
     */
    public boolean isRealEstateHybrid(){
        // isRealEstateHybrid also changes the fieldsets requested by getLotQueryFieldsets and
        // getItemReviewFieldsets.
        if(mConfigurationManager != null){
            return mConfigurationManager.isHybrid();
        }
        return false;
    }

    /*=================
        END DEFAULT OVERRIDES
      =================*/

    /*=================
        BEGIN VARIANT BASED BUILD RULES
      =================*/

    /**
     * @return True if the payment method should be preferred and shown by default on a registration page.
     */
    public boolean isPreferredPaymentMethodEnabled() {
        return false;
    }

    /**
     * Handles the visibility of the credit card disclaimer.
     *
     * <em>Default</em>: {@code false}
     */
    public boolean isCreditCardDisclaimerVisible() {
        return false;
    }

    /**
     * Whether adding a credit card is enabled.
     *
     * <em>Default</em>: {@code true}
     */
    public boolean isAddingCreditCardEnabled() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.isCreditCardEnabled();
        }
        return true;
    }

    /**
     * Checks whether advancedBidding feature is enabled .
     *
     * Client Config: NO<br> <br>
     * <em>Default</em>: {@code false}
     */
    public boolean isAdvanceBiddingEnabled() {
        return false;
    }

    /**
     * Checks whether proxy bidding feature should be enabled .
     *
     * Client Config: NO<br>
     * <em>Default</em>: {@code false}
     */
    public boolean isProxyBiddingEnabled() {
        return false;
    }

    /**
     * Checks whether application logo should be visible .
     *
     * <em>Default</em>: {@code true}
     */
    public boolean isApplicationBrandedWithFentaZoLogo() {
        if(mConfigurationManager != null){
            // The manager's flag means hiding the branding, so its value is inverted here. Without
            // a manager the logo is shown.
            return !mConfigurationManager.isHidingAMBranding();
        }
        return true;
    }

    /**
     * Get the phone number to use for Feedback communication
     * Client Config: N/A<br>
     * <em>Default</em>: null<br>
     * @return Phone number of the seller/buyer contact
     */
    public String getContactPhoneNumber(){
        return null;
    }


    /**
     * Get the phone number to use for Feedback communication
     * Client Config: N/A<br>
     * <em>Default</em>: null<br>
     * @return Phone number of the seller/buyer contact
     */
    public String getClientPhoneNumber(){
        if(mConfigurationManager != null){
            return mConfigurationManager.getClientPhoneNumber();
        }
        return null;
    }

    /**
     * Checks whether global search feature should be used or not
     *
     * Client Config: N/A<br>
     * <em>Default</em>: {@code true}
     */
    public boolean isUsingGlobalSearch() {
        return true;
    }

    /**
     *
     * Checks whether to show filter menu options for timed auctions
     *
     * Client Config: NO<br>
     * <em>Default</em>: {@code true}
     */
    public boolean showFilterMenuForTimedAuctions(){
        return true;
    }


    /**
     * Whether inverted theme text colors are used
     *
     * Client Config: N/A<br>
     * <em>Default</em>: {@code false}
     */
    public boolean useInvertedThemeTextColor(){
        return false;
    }

    /**
     * Determine if the user is able to view a header for their past bids
     * @return True if the application supports past bids
     */
    public boolean showsHeaderForPastAuctionLots(){
        return false;
    }

    /**
     * @return True if the application supports showing the total past paid, false otherwise
     */
    public boolean isMyBidsTotalSpentHeaderEnabled(){
        return false;
    }

    /**
     * Determine if the application uses generic images for consignments
     *
     * @return True if the application supports it, false otherwise
     */
    public boolean isGenericConsignmentImages(){
        return true;
    }

    /**
     * Whether the bid list shows an auction header
     *
     * <em>Default</em>: {@code true}
     */
    public boolean hasBidListAuctionHeader() {
        return true;
    }

    //
    // ===NAVIGATION===
    //

    /**
     * Provides the help activity class.
     *
     * <em>Default</em>: {@code null}
     */
    public Class<?> getHelpActivityClass() {
        return null;
    }

    /**
     * Whether the share action bar item is shown.
     *
     * <em>Default</em>: {@code true}
     */
    public boolean isShareActionBarItemEnabled(){
        return true;
    }

    /**
     * Whether browsing is enabled.
     *
     * <em>Default</em>: {@code false}
     */
    public boolean isBrowseEnabled() {
        return false;
    }

    /**
     * Whether departments are enabled.
     *
     * <em>Default</em>: {@code false}
     */
    public boolean isDepartmentsEnabled() {
        return false;
    }

    // ===SERVICES===
    /**
     * Provide the url of the application main server.
     *
     * <em>Default</em>: {@code null}
     */
    public String getServerUrl() {
        return null;
    }
    /**
     * Indicates whether application is using Firebase analytics or not.
     *
     * Enabled when a google_app_id string is configured.
     */
    public boolean isUsingFirebaseAnalytics(){
        // TextUtils.isEmpty treats both null and "" as empty. Analytics is on only when the
        // google_app_id resource has text.
        return !TextUtils.isEmpty(BaseApplication.getAppInstance().getString(R.string.google_app_id));
    }


    // === FEATURE CONFIGURATION === //


    /**
     * Sets the option to display images as a grid
     *
     * Client Config: Yes, Premium layout option<br>
     * <em>Default</em>: {@code false}
     *
     * @return True, if the application ought to display images in a grid
     */
    public boolean hasPremiumLayout() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.hasPremiumLayout();
        }
        return false;
    }

    /**
     * Sets the option to display reserve met text
     *
     * <em>Default</em>: {@code false}
     * @return
     */
    public boolean showReserveMetStatus() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.showsReserveMetStatus();
        }
        return false;
    }


    /**
     * Sets the option for account creation message
     *
     * <em>Default</em>: {@code false}
     * @return
     */
    public boolean isUsingAccountCreationMessage() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.isUsingAccountCreationMessage();
        }
        return false;
    }

    /**
     * Always display the starting price overlay on lot images
     *
     * Client Config: NA<br>
     * <em>Default</em>: {@code false}
     *
     * @return True, if the application ought to display starting price overlay
     */
    public boolean isShowingStartingPriceOverlay() {
        return false;
    }

    /**
     * Sets the option to display starting price text
     *
     * Client Config: Yes, Show Starting price option<br>
     * <em>Default</em>: {@code false}
     * @return true if the starting price should be shown
     */
    public boolean shouldDisplayStartingPrice() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.shouldDisplayStartingPrice();
        }
        return false;
    }

    /**
     * Use square bid icon style
     *
     * Client Config: NA<br>
     * <em>Default</em>: {@code false}
     *
     * @return True, if the application requires square icons based on our SVGs
     */
    public boolean isUsingSquareLotListRowImage(){
        return false;
    }

    /**
     * Whether a footer is used in the my bids and past bids lists
     *
     * Client Config: NA<br>
     * <em>Default</em>: {@code false}
     *
     * @return True, if the application ought to display that feature
     */
    public boolean isUsingFooterForMyBidsAndPastBids(){
        return false;
    }

    /**
     * Show half increment in application
     *
     * Client Config: N/A<br>
     * <em>Default</em>: {@code false}
     *
     * @return True, if the application ought to display half increments in bid division
     */
    public boolean isHalfIncrementEnabled() {
        return false;
    }

    /**
     * Determines whether application ought to display associated with badges from a live sale.
     *
     * Client Config: NO<br>
     * <em>Default</em>: {@code true}
     *
     * @return Boolean value for display of "join live auction now."
     */
    public boolean isJoinLiveAuctionNowBadgeEnabled(){
        return true;
    }

    /**
     * Whether the badge is shown on auction list rows.
     *
     * <em>Default</em>: {@code true}
     */
    public boolean isAuctionListRowBadgeVisible() {
        if (mConfigurationManager != null) {
            // The manager reports the no-overlay cell style, so the badge is visible only when
            // that style is off.
            return !mConfigurationManager.isUsingNoOverlayAuctionCell();
        }
        return true;
    }

    /**
     * Provides the ability to filter lots based on client criteria.
     *
     * <em>Default</em>: {@code true}
     */
    public boolean isLotFilteringEnabled(){
        return true;
    }

    /**
     * Whether the lot item review screen is enabled.
     * <p/>
     * Cluster: Default
     * @return
     */
    public boolean isLotItemReviewEnabled() {
        return true;
    }

    /**
     * Whether the watch indicator in the lot list can be clicked.
     *
     * <em>Default</em>: {@code true}
     */
    public boolean isLotListWatchIndicatorClickable() {
        return true;
    }

    /**
     * Whether lot details can be swiped.
     *
     * <em>Default</em>: {@code false}
     */
    public boolean isFeatureLotDetailsSwipeable() {
        return false;
    }

    /**
     * Checks whether feature flash auctions is enabled.
     *
     * <em>Default</em>: {@code false}
     */
    public boolean isFlashAuctionsEnabled(){
        return false;
    }


    /**
     * Checks whether feature calendar is enabled.
     *
     * <em>Default</em>: {@code false}
     */
    public boolean isCalendarEnabled(){
        return false;
    }

    public boolean isGroupBiddingEnabled(){
        return false;
    }


    public boolean isRegisterToBidEnabled() {
        return true;
    }

    /**
     * Whether the v2 place bid fragment is used.
     *
     * <em>Default</em>: {@code true}
     */
    public boolean usePlaceBidV2Fragment() {
        return true;
    }

    /**
     * Whether a bidding info dialog is shown.
     *
     * Client Config: NA<br>
     * <em>Default</em>: {@code false}
     *
     */
    public boolean isUsingBiddingInfoDialog(){
        return false;
    }

    /**
     * Add Shipping Options button in Payment and Admin Fee section
     *
     * Client Config: NA<br>
     * <em>Default</em>: {@code false}
     *
     * @return True, if the application ought to include the shipping options button <code>shipping_options_button</code>
     * in the <code>item_pay</code> layout.
     */
    public boolean isShippingOptionsEnabled() {
        return false;
    }

    /**
     * Add Pickup Location section in Pay Review and My Lots screens
     *
     * <em>Default</em>: {@code false}
     *
     * @return True, if the application ought to include pickup location section
     */
    public boolean isFeaturePickupLocation() {
        if (mConfigurationManager != null) {
            // Pickup location is off until a manager is configured. isSchedulePickupEnabled relies
            // on this flag as well.
            return mConfigurationManager.isFeaturePickupLocation();
        } else {
            return false;
        }
    }

    /**
     * Add schedule pickup form and shipping calculator functionality, depends on isFeaturePickupLocation flag also
     *
     * Client Config: NA<br>
     * <em>Default</em>: {@code false}
     *
     * @return True, if the application ought to include Schedule Pickup section
     */
    public boolean isSchedulePickupEnabled() {
        return false;
    }

    /**
     * Block absentee bids below starting price
     *
     * @return True, if the application ought to include restrictions for absentee bids less than starting price
     */
    public boolean isBlockAbsenteeBidsBelowStartingPrice() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.isBlockAbsenteeBidsBelowStartingPrice();
        } else {
            return false;
        }
    }

    /**
     * Checks whether feature saved searches is enabled.
     *
     * <em>Default</em>: {@code false}
     */
    public boolean isSavedSearchesEnabled(){
        return false;
    }

    // === OTHER === //

    /**
     * Provides the ability to use Facebook login.
     *
     * Client Config: N/A<br>
     * <em>Default</em>: {@code false}
     */
    public boolean isFacebookLoginEnabled(){
        return false;
    }

    /**
     * Provides the ability to dynamically set the email in a fragment.
     *
     * <em>Default</em>: {@code null}
     */
    public String getEmailToRegisterUser(){
        return null;
    }

    /**
     * Overrides the country default setting when a new address is created.
     *
     * This uses: {@link Locale#getCountry()}
     *
     * <em>Default</em>: the country code of {@link Locale#US}
     */
    public String getDefaultCountryCode(){
        // Locale.US.getCountry() is always "US". The display name below is localized to the
        // device's default locale, for example "United States" in English.
        return Locale.US.getCountry();
    }


    /**
     * Overrides the country default setting when a new address is created
     *
     * This uses: {@link Locale#getDisplayCountry()}
     *
     * <em>Default</em>: the display country of {@link Locale#US}
     */
    public String getDefaultCountry(){
        return Locale.US.getDisplayCountry();
    }

    /**
     * Sets the url for creating an account using a web container
     *
     * <em>Default</em>: <code>""</code>
     *
     */
    public String getCreateAccountUrl() {
        if (mConfigurationManager != null) {
            // With a manager set, the URL comes from the manager unchanged. The empty string is
            // only the fallback before init.
            return mConfigurationManager.getCreateAccountUrl();
        } else {
            return "";
        }
    }

    /**
     * Sets the url for resetting an account using a web container
     *
     * <em>Default</em>: <code>""</code>
     *
     */
    public String getResetPasswordUrl() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.getResetPasswordUrl();
        } else {
            return "";
        }
    }

    /**
     * Whether editing the user profile is disabled<br>
     * <em>Default</em>: {@code false}
     *
     */
    public boolean isDisableUserProfileEditing() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.isDisableUserProfileEditing();
        } else {
            return false;
        }
    }

    /**
     * Custom text shown for the credit card step of registration<br>
     * <em>Default</em>: <code>""</code>
     *
     */
    public String getRegistrationCreditCardCustomTextBlock() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.getRegistrationCreditCardCustomTextBlock();
        } else {
            return "";
        }
    }

    /**
     * Auth0 login is enabled when the user controller has an Auth0 client.
     *
     */
    public boolean isFeatureAuth0Login() {
        // Auth0 login depends only on whether the user controller holds an Auth0 client, not on
        // the configuration manager.
        return (BaseApplication.getAppInstance().getUserController().auth0 != null);
    }

    /***
     * Url used for auction registration
     *
     * @return The url or customize this method in the tenantBuildRules
     */
    public String getFeatureAuctionRegistrationUrl(){
        String url = "";
        if (mConfigurationManager != null) {
            // The manager's value is returned as is, so this can be null when a manager is
            // present. It is "" only when no manager is set.
            url = mConfigurationManager.getFeatureAuctionRegistrationUrl();
        }
        return url;
    }

    /**
     * Determine if the password length is validated on registration
     *
     * @return Boolean value for password length validation
     */
    public boolean isValidatingPasswordLength() {
        return true;
    }

    /**
     * Set custom account info enabled
     *
     * <em>Default</em>: {@code true}
     */
    public boolean isAccountInfoEnabled(){
        return true;
    }

    /**
     * Determine whether user should be allowed to bid lower value while doing live bidding
     * in an auction
     *
     * <em> Default </em>: true
     *
     * @return if we should allow the user to bid lower value in bid queue
     */
    public boolean isAllowingLowerBids() {
        if (mConfigurationManager != null) {
            // Lower bids and bid deletion both default to allowed when no manager is set. This is
            // the opposite of most toggles here.
            return mConfigurationManager.isAllowingLowerBids();
        } else {
            return true;
        }
    }

    /**
     * Determine whether user should be allowed to delete bids in bid queue
     * while doing live bidding in an auction
     *
     * <em> Default </em>: true
     *
     * @return if we should allow the user to delete bids in bid queue
     */
    public boolean isAllowingDeletingBids() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.isAllowingDeletingBids();
        } else {
            return true;
        }
    }

    /**
     * Determine whether user can bypass user's bidding registration screen
     * when bidding live in any auction in the event
     *
     * <em> Default </em>: false
     *
     * @return if we should allow the user to bypass user's bidding registration screen
     */
    public boolean isBypassingBidderRegistration() {
        if (mConfigurationManager != null) {
            // The result is the manager's bypassUserRegistration value. Without a manager it is
            // false.
            return mConfigurationManager.bypassUserRegistration();
        } else {
            return false;
        }
    }

    /**Whether the user is logged in automatically after registration.
     *
     * <em>Default</em>: true
     *
     * @return true if the user should be logged in after registration
     */
    public boolean isUsingAutoLoginAfterRegistration() {
        return true;
    }

    /**
     * Check if help is shown in the menu drawer
     *
     * <em>Default</em>: false
     */
    public boolean isMenuDrawerHelpEnabled() {
        return false;
    }

    /**
     * Check if a title strip is shown above the video.
     *
     * @return <code>true</code> if the title strip is shown, <code>false</code> otherwise.
     */
    public boolean isUsingTitleStripAboveTheVideo() {
        return true;
    }

    /**
     * Whether auction registration asks for an age confirmation.
     *
     * @return
     */
    public boolean hasAuctionRegistrationAgeConfirmation() {
        return true;
    }


    /**
     * Whether registration asks to confirm the password.
     *
     * @return
     */
    public boolean hasRegistrationPasswordConfirmation() {
        return false;
    }


    /**
     * Whether user registration asks for an age confirmation.
     *
     * @return
     */
    public boolean hasUserRegistrationAgeConfirmation() {
        return true;
    }

    /**
     * Enables the ability to split the prices by , or . based on a locale
     *
     * @return True, if the application splits the price based on the , or . semantic. If false, then the default behavior is to use a comma.
     */
    public boolean isApplicationUsingDecimalPrices() {
        return true;
    }

    /**
     * Whether the lot review shows a single image.
     *
     * @return <code>true</code> if a single image is shown, <code>false</code> otherwise.
     */
    public boolean isSingleImageInLotReview() {
        return false;
    }

    /**
     * Whether the currency symbol is shown on both the low and the high estimate.
     *
     * <em>Default</em>: {@code true}
     */
    public boolean isShowCurrencySymbolsInBothEstimateValues() {
        return true;
    }

    public boolean isUsingDarkTheme() {
        return BaseApplication.getAppInstance()
                .getResources().getBoolean(R.bool.dark_theme_enabled);
    }

    public boolean isAuctionShareEnabled() {
        return false;
    }

    public boolean isSortByEstimateEnabled() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.showsSortByEstimates();
        }
        // Before a manager is set, this reads a resource default. This differs from the other sort
        // toggles below, which fall back to false.
        return BaseApplication.getAppInstance().getResources().
                getBoolean(R.bool.show_sort_by_estimate_default);
    }

    public boolean isSortByMostRecentlyListedEnabled() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.showsSortByMostRecentlyListed();
        }
        return false;
    }

    public boolean isSortByBidsEnabled() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.showsSortByBids();
        }
        return false;
    }

    public boolean isCategoriesCustomSortOrderEnabled() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.isCategoriesCustomSortOrderEnabled();
        }
        return false;
    }

    public boolean isSortByVintageEnabled() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.showsSortByVintage();
        }

        return false;
    }

    /**
     * Show make an offer button under place bid button
     * @return true if Make An Offer button should be enabled, false otherwise
     */
    public boolean isMakeAnOfferButtonEnabled() {
        if (mConfigurationManager != null) {
            // Without a manager the Make An Offer button is enabled. With a manager,
            // getClientEmail supplies the recipient, and it may be null.
            return mConfigurationManager.showMakeAnOfferButton();
        } else {
            return true;
        }
    }

    /**
     * Get client email (for "Make An Offer")
     * @return A client email
     */
    public String getClientEmail() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.getClientEmail();
        }
        return null;
    }

    /**
     * Get the contact email address
     * @return the contact email address, or null if none is set
     */
    public String getContactEmailAddress(){
        return null;
    }

    public boolean showContactUsButtonsOnLotReview(){
        if (mConfigurationManager != null) {
           return mConfigurationManager.showContactUsButtonsOnLotReview();
        }
        return false;
    }

    /**
     * Enables comments feature completely in application
     *
     * @return whether comments feature is enabled or not
     */
    public boolean isUsingComments() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.isUsingComments();
        }
        return false;
    }

    /**
     * The default returns null, meaning no custom share text. Tenants override this to build text
     * from the auction, the lot and the provider id.
     */
    public String getCustomShareText(Resources resources, int shareType,
                                     AuctionSummaryEntry auctionSummaryEntry,
                                     AuctionLotDetailEntry lotDetailEntry,
                                     String customProviderId) {
        return null;
    }

    public String getCustomShareShortFormText(Resources resources, int shareType, AuctionSummaryEntry auctionSummaryEntry, AuctionLotDetailEntry lotDetailEntry, String customProviderId) {
        return null;
    }

    /**
     * @return default/custom share url
     */
    @Nullable
    public String getShareLotUrl() {
        // Null when no manager is set. Callers must handle a missing share URL.
        if (mConfigurationManager != null) {
            return mConfigurationManager.getShareLotUrl();
        }
        return null;
    }

    /**
     * SOURCE retention means the annotation exists only for lint checks of the int values. The
     * cluster numbers skip 2 and 5, and only these four are accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            CLUSTER1,
            CLUSTER3,
            CLUSTER4,
            CLUSTER6
    })
    public @interface Cluster {
    }

    /**
     * Feature that enables document repository
     * @return
     */
    public boolean isFeatureDocumentRepository() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.isFeatureDocumentRepository();
        }
        return false;
    }


    /**Toggle whether to show a black or white slider image
     * @return true if slider should use white theme image
     */
    public boolean isUsingWhiteThemeSlider() {
        if (mConfigurationManager != null) {
            return mConfigurationManager.isUsingWhiteTheme();
        }
        return false;
    }
}
