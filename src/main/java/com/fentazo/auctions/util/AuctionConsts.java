/*
 * Holds compile-time string constants for OAuth client credentials, the push messaging sender ID,
 * an encryption key, production and development analytics IDs, and keys for payment and app
 * distribution services.
 */
package com.fentazo.auctions.util;

public class AuctionConsts {

    public static final String OAUTH_CLIENT_USER = "YOUR_OAUTH_CLIENT_ID";
    public static final String OAUTH_CLIENT_PASS = "YOUR_OAUTH_CLIENT_SECRET";

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";

    public static final String ANALYTICS_GOOGLE_PROD = "YOUR_ANALYTICS_PROD_ID";
    public static final String ANALYTICS_GOOGLE_DEV = "YOUR_ANALYTICS_DEV_ID";

    public static final String NMI_TOKEN = "";
    public static final String APPCENTER_APP_ID = "YOUR_APPCENTER_APP_ID";
    public static final String STRIPE_TOKEN = "YOUR_STRIPE_PUBLISHABLE_KEY";


}
