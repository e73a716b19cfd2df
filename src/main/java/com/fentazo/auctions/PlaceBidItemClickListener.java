package com.fentazo.auctions;

import android.view.View;
import android.widget.AdapterView;

/**
 * A row click passes its position to the host as the selected index. The row id is ignored.
 */
final class PlaceBidItemClickListener implements AdapterView.OnItemClickListener {
  private final PlaceBidV2FragmentDefaultImpl host;
  
  @Override
  public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    host.setSelectedIndex(paramInt);
  }
  
  PlaceBidItemClickListener(PlaceBidV2FragmentDefaultImpl paramPlaceBidV2FragmentDefaultImpl)
  {
    host = paramPlaceBidV2FragmentDefaultImpl;
  }
}
