package com.fentazo.auctions;

import android.content.Intent;

import com.fentazo.auctions.ui.WebViewActivity;

import java9.util.function.Function;

/**
 * Opens the given page in a {@link WebViewActivity} started from the fragment.
 */
final class WebPageLauncher2 implements Function<String, Object> {
    private final ClassicAuctionInfoFragmentPremiumImpl host;

    WebPageLauncher2(ClassicAuctionInfoFragmentPremiumImpl fragment) { host = fragment; }

    @Override
    public final Object apply(String page) {
        // Any non-String argument throws ClassCastException before this method runs. The result is
        // always null.
        // Needs the fragment to be attached, because its activity is the intent's context.
        Intent intent = new Intent(host.getActivity(), WebViewActivity.class);
        intent.putExtra(WebViewActivity.ARG_PAGE, page);
        intent.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);
        host.startActivity(intent);
        return null;
    }
}
