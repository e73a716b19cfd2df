/*
 * Dialog listener that, whichever button is pressed, makes PlaceBidV2FragmentDefaultImpl reload
 * the user's bids.
 */
package com.fentazo.auctions;

import android.content.DialogInterface;

final class PlaceBidDismissClickListener implements DialogInterface.OnClickListener {
  private final PlaceBidV2FragmentDefaultImpl host;
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    host.reloadUserBids();
  }
  
  PlaceBidDismissClickListener(PlaceBidV2FragmentDefaultImpl host)
  {
    this.host = host;
  }
}
