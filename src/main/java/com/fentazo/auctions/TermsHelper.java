package com.fentazo.auctions;

import android.content.Context;
import android.content.Intent;

import com.fentazo.auctions.ui.WebViewActivity;

public class TermsHelper {

    /**
     * Opens the tenant's terms and conditions (WebViewActivity picks the tenant's own terms URL
     * when it has one) as a page of the screen it is opened from, so Back returns there.
     */
    public static Intent getTermsIntentForTenant(final Context context, final DrawerItem from) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.ARG_PAGE, WebViewActivity.PAGE_TERMS_AND_CONDITIONS);
        intent.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);
        return intent;
    }
}
