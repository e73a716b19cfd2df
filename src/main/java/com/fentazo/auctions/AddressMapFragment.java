package com.fentazo.auctions;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AddressCoordinates;
import com.fentazo.auctions.svc.node.AuctionLotAddressEntry;
import com.fentazo.auctions.util.BaseFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

/**
 * Shows one lot address as a marker on a MapView. Each fragment lifecycle callback below forwards
 * to the map by hand.
 */
public class AddressMapFragment
  extends BaseFragment
  implements OnMapReadyCallback
{
  /**
   * The class-name prefix keeps this argument key apart from other keys in the same Bundle.
   */
  private static final String ADDRESS_ARG = AddressMapFragment.class.getName() + ".address";
  private MapView mapView;
  private AuctionLotAddressEntry addressEntry;
  
  public AddressMapFragment() {}
  
  public static AddressMapFragment newInstance(AuctionLotAddressEntry paramAuctionLotAddressEntry)
  {
    AddressMapFragment localAddressMapFragment = new AddressMapFragment();
    Bundle localBundle = new Bundle();
    localBundle.putParcelable(ADDRESS_ARG, paramAuctionLotAddressEntry);
    localAddressMapFragment.setArguments(localBundle);
    return localAddressMapFragment;
  }
  
  @Override
  public final void onMapReady(GoogleMap paramGoogleMap)
  {
    // Requires addressEntry, which onCreateView reads from the arguments that newInstance sets.
    AddressCoordinates localAddressCoordinates = addressEntry.getGpsCoordinates();
    // The marker title is "line one, city", for example "12 Main St, Springfield"; line two
    // stands in for an empty line one.
    String str = String.format("%1$s, %2$s", new Object[] { TextUtils.isEmpty(addressEntry.getAddressLineOne()) ? addressEntry.getAddressLineTwo() : addressEntry.getAddressLineOne(), addressEntry.getCity() });
    // Latitude stays 0 when there are no coordinates.
    double d1 = 0.0D;
    double d2;
    if (localAddressCoordinates != null)
    {
      d1 = localAddressCoordinates.getLatitude();
      d2 = localAddressCoordinates.getLongitude();
      paramGoogleMap.addMarker(new MarkerOptions().position(new LatLng(d1, d2)).title(str));
    }
    else
    {
      // Without coordinates the address itself is looked up; an unknown one centres on 0, 0.
      try
      {
        List<Address> found = new Geocoder(getActivity()).getFromLocationName(str, 1);
        d2 = 0.0D;
        if (found != null && !found.isEmpty()) {
          d1 = found.get(0).getLatitude();
          d2 = found.get(0).getLongitude();
        }
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        d2 = 0.0D;
      }
    }
    // Both camera updates use the same point as the marker and are applied in order.
    CameraUpdate centerUpdate = CameraUpdateFactory.newLatLng(new LatLng(d1, d2));
    CameraUpdate zoomUpdate = CameraUpdateFactory.zoomIn();
    paramGoogleMap.moveCamera(centerUpdate);
    paramGoogleMap.animateCamera(zoomUpdate);
  }
  
  @Override
  @Nullable
  public View onCreateView(LayoutInflater paramLayoutInflater, @Nullable ViewGroup paramViewGroup, @Nullable Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.fragment_map, paramViewGroup, false);
    Bundle localBundle = null;
    if (paramBundle != null) {
      // Map state is kept under its own nested key, so the map never sees the fragment's other
      // saved state.
      localBundle = paramBundle.getBundle("MapViewBundleKey");
    }
    Bundle localArguments = getArguments();
    if (localArguments != null) {
      addressEntry = ((AuctionLotAddressEntry)localArguments.getParcelable(ADDRESS_ARG));
    }
    mapView = ((MapView)localView.findViewById(R.id.map));
    MapView localMapView = mapView;
    StrictMode.ThreadPolicy localThreadPolicy = StrictMode.getThreadPolicy();
    // The thread policy is relaxed to permit all only for the map's onCreate. The finally block
    // restores it even if onCreate throws.
    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(localThreadPolicy).permitAll().build());
    try
    {
      localMapView.onCreate(localBundle);
    }
    finally
    {
      StrictMode.setThreadPolicy(localThreadPolicy);
    }
    // Must run on the main thread; onMapReady follows once the map exists.
    mapView.getMapAsync(this);
    return localView;
  }
  
  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    // Reuses or creates the nested map bundle under the same key that onCreateView reads back.
    Bundle localBundle = paramBundle.getBundle("MapViewBundleKey");
    if (localBundle == null)
    {
      localBundle = new Bundle();
      paramBundle.putBundle("MapViewBundleKey", localBundle);
    }
    mapView.onSaveInstanceState(localBundle);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    mapView.onResume();
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    mapView.onStart();
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    mapView.onStop();
  }
  
  @Override
  public void onPause()
  {
    // onPause and onDestroy forward to the map before calling super, while the other callbacks
    // call super first.
    mapView.onPause();
    super.onPause();
  }
  
  @Override
  public void onDestroy()
  {
    mapView.onDestroy();
    super.onDestroy();
  }
  
  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
    mapView.onLowMemory();
  }
  
  @Override
  protected String getAnalyticsScreenName()
  {
    return null;
  }
}
