package com.fentazo.auctions;

import android.content.Intent;

import com.fentazo.auctions.ui.WebViewActivity;

import java9.util.function.Function;

/**
 * Opens a link of the auction description in a {@link WebViewActivity} started from the fragment.
 */
final class DescriptionLinkListener implements Function<String, Object> {
    private final ClassicAuctionInfoFragmentDefaultImpl fragment;

    DescriptionLinkListener(ClassicAuctionInfoFragmentDefaultImpl fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object apply(String page) {
        Intent intent = new Intent(fragment.getActivity(), WebViewActivity.class);
        intent.putExtra(WebViewActivity.ARG_PAGE, page);
        intent.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);
        fragment.startActivity(intent);
        return null;
    }
}
