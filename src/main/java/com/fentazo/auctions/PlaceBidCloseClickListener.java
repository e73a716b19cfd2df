/*
 * Dialog listener that, for any button, asks PlaceBidV2FragmentDefaultImpl to request group
 * selection.
 */
package com.fentazo.auctions;

import android.content.DialogInterface;

final class PlaceBidCloseClickListener implements DialogInterface.OnClickListener {
  private final PlaceBidV2FragmentDefaultImpl host;
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    host.requestGroupSelection();
  }
  
  PlaceBidCloseClickListener(PlaceBidV2FragmentDefaultImpl host)
  {
    this.host = host;
  }
}
