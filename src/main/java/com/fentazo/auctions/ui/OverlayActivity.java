/*
 * Shows the jump-to-lot overlay layout, inflated through data binding so its views get the brand
 * colour manager. The menu drawer is off, and the overlay closes either on Up or through
 * dismissOverlayClick.
 */
package com.fentazo.auctions.ui;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.ActivityOverlayJumpToLotBinding;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.MenuDrawerActivity;

public class OverlayActivity extends MenuDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMenuDrawerEnabled(false);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_overlay_jump_to_lot;
    }

    @Override
    protected boolean useDataBinding(ViewGroup rootView) {
        // Attaching to rootView places the bound overlay directly in the activity's content;
        // returning true reports that the view was inflated by binding.
        ActivityOverlayJumpToLotBinding binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_overlay_jump_to_lot, rootView, true);

        BrandingController branding = BaseApplication.getAppInstance().getBrandingController();
        binding.setColorManager(branding.getColorManager());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Up finishes the overlay, but the item is still passed to super, and super's result is
        // what gets returned.
        if (itemId == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Has the public (View) signature a layout click handler needs; it closes the overlay.
     */
    public void dismissOverlayClick(View view) {
        finish();
    }
}
