/*
 * Dialog listener that, for any button, asks PlaceBidV2FragmentDefaultImpl to retry placing the
 * bid.
 */
package com.fentazo.auctions;

import android.content.DialogInterface;

final class PlaceBidRetryClickListener implements DialogInterface.OnClickListener {
  private final PlaceBidV2FragmentDefaultImpl host;
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    host.retryPlaceBid();
  }
  
  PlaceBidRetryClickListener(PlaceBidV2FragmentDefaultImpl host)
  {
    this.host = host;
  }
}
