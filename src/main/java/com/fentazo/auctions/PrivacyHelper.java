package com.fentazo.auctions;

import android.content.Context;
import android.content.Intent;

import com.fentazo.auctions.ui.WebViewActivity;

public class PrivacyHelper {

    /**
     * Opens the privacy policy as a page of the screen it is opened from, so Back returns there.
     */
    public static Intent getPrivacyIntent(final Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.ARG_PAGE, WebViewActivity.PAGE_PRIVACY_POLICY);
        intent.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);
        return intent;
    }
}
