/*
 * Opens a page in WebViewActivity, with ARG_TOP_LEVEL false, from
 * LotItemReviewFragmentHybridImpl's activity. Its return value is always null; only the started
 * activity matters.
 */
package com.fentazo.auctions;

import android.content.Intent;

import com.fentazo.auctions.ui.WebViewActivity;

import java9.util.function.Function;

final class LotReviewWebPageOpener implements Function<String, Object> {
  private final LotItemReviewFragmentHybridImpl host;
  
  @Override
  public final Object apply(String page)
  {
    Intent intent = new Intent(host.getActivity(), WebViewActivity.class);
    intent.putExtra(WebViewActivity.ARG_PAGE, page);
    intent.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);
    host.startActivity(intent);
    return null;
  }
  
  LotReviewWebPageOpener(LotItemReviewFragmentHybridImpl fragment)
  {
    host = fragment;
  }
}
