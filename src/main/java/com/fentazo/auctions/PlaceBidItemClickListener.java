/*
 * List listener that passes the clicked row's position to PlaceBidV2FragmentDefaultImpl as its
 * selected index; the row view and id are ignored.
 */
package com.fentazo.auctions;

import android.view.View;
import android.widget.AdapterView;

final class PlaceBidItemClickListener implements AdapterView.OnItemClickListener {
  private final PlaceBidV2FragmentDefaultImpl host;
  
  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    host.setSelectedIndex(position);
  }
  
  PlaceBidItemClickListener(PlaceBidV2FragmentDefaultImpl host)
  {
    this.host = host;
  }
}
