/*
 * Shows the full description of one lot, passed in the intent together with a starting scroll
 * position, with the menu drawer disabled and the lot title as the screen title.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.fentazo.auctions.LotDescriptionFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.MenuDrawerActivity;

public class DescriptionActivity extends MenuDrawerActivity {

    public static final String TAG = "DescriptionActivity";

    public static final String EXTRA_LOT_DETAIL = TAG + ".lotDetail";
    public static final String EXTRA_TOP_POS = TAG + ".topPos";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read our extras
        Bundle args = getIntent().getExtras();

        setMenuDrawerEnabled(false);

        // Without extras the screen stays empty. With them, the lot sets the title and, together
        // with the scroll position, builds the description fragment; getInt yields 0 when no
        // position was passed.
        if (args != null) {
            // get lot details
            AuctionLotSummaryEntry lot = args.getParcelable(EXTRA_LOT_DETAIL);
            // set title to lot title
            setTitle(lot.getTitle());
            // get fragment top scroll position
            int topPos = args.getInt(EXTRA_TOP_POS);

            // set the fragment
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // replace rather than add, so on recreation the restored fragment is swapped for a new
            // one instead of being doubled.
            ft.replace(R.id.fragment, LotDescriptionFragment.newInstance(lot, topPos));
            ft.commit();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up finishes this activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            // implement an up option
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_base;
    }

}
