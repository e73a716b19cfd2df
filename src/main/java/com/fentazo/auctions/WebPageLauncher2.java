package com.fentazo.auctions;

import android.content.Intent;

import com.fentazo.auctions.ui.WebViewActivity;

import java9.util.function.Function;

/**
 * Opens the given page in a {@link WebViewActivity} started from the fragment.
 */
final class WebPageLauncher2 implements Function<String, Object> {
    private final ClassicAuctionInfoFragmentPremiumImpl activity;

    WebPageLauncher2(ClassicAuctionInfoFragmentPremiumImpl fragment) { activity = fragment; }

    @Override
    public final Object apply(String o) {
        // Any non-String argument throws ClassCastException here. The result is always null.
        String page = (String)o;

        // Needs the fragment to be attached, because its activity is the intent's context.
        Intent intent = new Intent(activity.getActivity(), WebViewActivity.class);
        intent.putExtra(WebViewActivity.ARG_PAGE, page);
        intent.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);
        activity.startActivity(intent);
        return null;
    }
}
