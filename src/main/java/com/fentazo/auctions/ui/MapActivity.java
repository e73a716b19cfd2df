/*
 * Shows a map for one lot address: the AddressMapFragment for the EXTRA_ADDRESS parcelable is
 * placed in the base layout's R.id.fragment container. The menu drawer is disabled, and Up closes
 * the screen.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.fentazo.auctions.AddressMapFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotAddressEntry;
import com.fentazo.auctions.util.MenuDrawerActivity;

public class MapActivity extends MenuDrawerActivity {

    public static final String EXTRA_ADDRESS = MapActivity.class.getName() + ".address";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getString(R.string.activity_map_title);
        setTitle(title);

        setMenuDrawerEnabled(false);
        Bundle args = getIntent().getExtras();
        // Requires the launch intent to carry extras, since args is used without a null check. A
        // missing address entry is passed on to the fragment as null.
        AuctionLotAddressEntry addressEntry = args.getParcelable(EXTRA_ADDRESS);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        AddressMapFragment fragment = AddressMapFragment.newInstance(addressEntry);
        transaction.replace(R.id.fragment, fragment);
        transaction.commit();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_base;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up simply finishes, returning to whichever screen launched the map.
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
