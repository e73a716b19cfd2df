/*
 * Function that opens a given URL in WebViewActivity, launched from the owning lot detail
 * fragment; it always returns null.
 */
package com.fentazo.auctions;

import android.content.Intent;

import com.fentazo.auctions.ui.WebViewActivity;

import java9.util.function.Function;

final
class OpenWebPageCallback implements Function<String, Object> {
    private final LotDetailFragment owner;

    @Override
    public final Object apply(String url) {
        LotDetailFragment owner = this.owner;
        String pageUrl = (String)url;
        Intent intent = new Intent(owner.getActivity(), WebViewActivity.class);
        intent.putExtra(WebViewActivity.ARG_PAGE, pageUrl);
        // The page URL goes under ARG_PAGE, and ARG_TOP_LEVEL is set to false for every page
        // opened this way.
        intent.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);
        owner.startActivity(intent);
        return null;
    }

    OpenWebPageCallback(LotDetailFragment owner) {
        this.owner = owner;
    }
}
