/*
 * Shows one lot address on a map hosted in a MapView. newInstance puts the address entry into the
 * arguments, onCreateView reads it back, creates the map view and asks for the map, and onMapReady
 * then places the marker and moves the camera. Every lifecycle override forwards its callback to
 * the MapView, and the map's own saved state travels in a nested bundle under "MapViewBundleKey".
 * onMapReady reads addressEntry without a null check, so the fragment needs arguments holding an
 * entry.
 */
package com.fentazo.auctions;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

public class AddressMapFragment
  extends BaseFragment
  implements OnMapReadyCallback
{
  /**
   * Argument key: the fully qualified class name followed by ".address".
   */
  private static final String ADDRESS_ARG = AddressMapFragment.class.getName() + ".address";
  /**
   * Created in onCreateView; the lifecycle forwards below use it without a null check, so they
   * rely on the view having been created.
   */
  private MapView mapView;
  private AuctionLotAddressEntry addressEntry;
  
  public AddressMapFragment() {}
  
  /**
   * The entry is stored as a Parcelable and read back in onCreateView, not in onCreate.
   */
  public static AddressMapFragment newInstance(AuctionLotAddressEntry addressEntry)
  {
    AddressMapFragment fragment = new AddressMapFragment();
    Bundle args = new Bundle();
    args.putParcelable(ADDRESS_ARG, addressEntry);
    fragment.setArguments(args);
    return fragment;
  }
  
  @Override
  public final void onMapReady(GoogleMap googleMap)
  {
    // A null result selects the geocoding branch below instead of the direct marker.
    AddressCoordinates coordinates = addressEntry.getGpsCoordinates();
    // The marker title is "line one, city", for example "12 Main St, Springfield"; line two
    // stands in for an empty line one.
    String title = String.format("%1$s, %2$s", new Object[] { TextUtils.isEmpty(addressEntry.getAddressLineOne()) ? addressEntry.getAddressLineTwo() : addressEntry.getAddressLineOne(), addressEntry.getCity() });
    double latitude;
    double longitude;
    if (coordinates != null)
    {
      latitude = coordinates.getLatitude();
      longitude = coordinates.getLongitude();
      googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(title));
    }
    else
    {
      // Without coordinates the address itself is looked up. The look-up goes over the network, so
      // it runs on a thread of its own and the map is set up on the main thread once it is done,
      // unless the fragment is gone by then: a found address is marked, an unknown one centres on
      // 0, 0.
      Geocoder geocoder = new Geocoder(getActivity());
      Handler mainHandler = new Handler(Looper.getMainLooper());
      new Thread(() -> {
        List<Address> found = null;
        try
        {
          // At most one match is requested; an IOException leaves found null, which counts as an
          // unknown address.
          found = geocoder.getFromLocationName(title, 1);
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        boolean known = found != null && !found.isEmpty();
        LatLng point = known ? new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude()) : new LatLng(0.0D, 0.0D);
        mainHandler.post(() -> {
          if (!isAdded()) {
            return;
          }
          if (known) {
            googleMap.addMarker(new MarkerOptions().position(point).title(title));
          }
          googleMap.moveCamera(CameraUpdateFactory.newLatLng(point));
          googleMap.animateCamera(CameraUpdateFactory.zoomIn());
        });
      }).start();
      // Returns early so the synchronous camera steps below run only when coordinates were
      // present.
      return;
    }
    // Both camera updates use the same point as the marker and are applied in order.
    CameraUpdate centerUpdate = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));
    CameraUpdate zoomUpdate = CameraUpdateFactory.zoomIn();
    googleMap.moveCamera(centerUpdate);
    googleMap.animateCamera(zoomUpdate);
  }
  
  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_map, container, false);
    Bundle mapViewBundle = null;
    if (savedInstanceState != null) {
      // Restores the map state written by onSaveInstanceState under the same key.
      mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
    }
    Bundle args = getArguments();
    if (args != null) {
      addressEntry = args.getParcelable(ADDRESS_ARG);
    }
    mapView = view.findViewById(R.id.map);
    // MapView.onCreate runs with every StrictMode check lifted, and the finally block restores the
    // previous policy even if onCreate throws.
    StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.getThreadPolicy();
    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(oldThreadPolicy).permitAll().build());
    try
    {
      mapView.onCreate(mapViewBundle);
    }
    finally
    {
      StrictMode.setThreadPolicy(oldThreadPolicy);
    }
    // Must run on the main thread; onMapReady follows once the map exists.
    mapView.getMapAsync(this);
    return view;
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Reuses a nested bundle if one is already there, otherwise attaches a new one before the
    // MapView writes into it.
    Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
    if (mapViewBundle == null)
    {
      mapViewBundle = new Bundle();
      outState.putBundle("MapViewBundleKey", mapViewBundle);
    }
    mapView.onSaveInstanceState(mapViewBundle);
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
    // Pause and destroy reach the MapView before super; start, resume, stop and low memory reach
    // it after super.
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
