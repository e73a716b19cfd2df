package com.fentazo.auctions;

import android.location.a;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AddressCoordinates;
import com.fentazo.auctions.svc.node.AuctionLotAddressEntry;
import com.fentazo.auctions.util.BaseFragment;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.io.IOException;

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
    // The marker title is "line one, city", for example "12 Main St, Springfield".
    String str = String.format("%1$s, %2$s", new Object[] { addressEntry.getAddressLineOne(), addressEntry.getCity() });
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
      // Without coordinates this path always ends in the stub's RuntimeException.
      getActivity();
      new a();
      try
      {
        if (false) {
          throw (IOException)null;
        }
        throw new RuntimeException("Stub!");
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        d2 = 0.0D;
      }
    }
    // Both camera updates use the same point as the marker and are applied in order. A
    // RemoteException from the map is rethrown unchecked.
    CameraUpdate centerUpdate = CameraUpdateFactory.newLatLng(new LatLng(d1, d2));
    CameraUpdate zoomUpdate = CameraUpdateFactory.a();
    try
    {
      paramGoogleMap.a.a(centerUpdate.a);
    }
    catch (RemoteException localRemoteException)
    {
      throw new RuntimeRemoteException(localRemoteException);
    }
    try
    {
      paramGoogleMap.a.b(zoomUpdate.a);
      return;
    }
    catch (RemoteException localRemoteException)
    {
      throw new RuntimeRemoteException(localRemoteException);
    }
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
      localMapView.a.onCreate(localBundle);
      // A null delegate means no map was created, so the Play Services unavailable message is
      // shown in its place.
      if (localMapView.a.getDelegate() == null) {
        DeferredLifecycleHelper.showGooglePlayUnavailableMessage(localMapView);
      }
    }
    finally
    {
      StrictMode.setThreadPolicy(localThreadPolicy);
    }
    MapView asyncMapView = mapView;
    // Must run on the main thread. If the delegate already exists the callback is registered now;
    // otherwise it is added to the helper's list.
    Preconditions.checkMainThread("getMapAsync() must be called on the main thread");
    MapView.b lifecycleHelper = asyncMapView.a;
    if (lifecycleHelper.getDelegate() != null) {
      lifecycleHelper.getDelegate().a(this);
    } else {
      lifecycleHelper.a.add(this);
    }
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
    mapView.a.onSaveInstanceState(localBundle);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    mapView.a.onResume();
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    mapView.a.onStart();
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    mapView.a.onStop();
  }
  
  @Override
  public void onPause()
  {
    // onPause and onDestroy forward to the map before calling super, while the other callbacks
    // call super first.
    mapView.a.onPause();
    super.onPause();
  }
  
  @Override
  public void onDestroy()
  {
    mapView.a.onDestroy();
    super.onDestroy();
  }
  
  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
    mapView.a.onLowMemory();
  }
  
  @Override
  protected String getAnalyticsScreenName()
  {
    return null;
  }
}
