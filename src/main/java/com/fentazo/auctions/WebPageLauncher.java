/*
 * Function that opens the given page in WebViewActivity from LotDetailFragment's activity, flagged
 * as not top level, and always returns null since only the started activity matters.
 */
package com.fentazo.auctions;

import android.content.Intent;

import com.fentazo.auctions.ui.WebViewActivity;

import java9.util.function.Function;

final class WebPageLauncher implements Function<String, Object> {
  private final LotDetailFragment host;
  
  @Override
  public final Object apply(String page)
  {
    Intent intent = new Intent(host.getActivity(), WebViewActivity.class);
    intent.putExtra(WebViewActivity.ARG_PAGE, page);
    intent.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);
    host.startActivity(intent);
    return null;
  }
  
  WebPageLauncher(LotDetailFragment fragment)
  {
    host = fragment;
  }
}
