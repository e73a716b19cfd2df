/*
 * Base activity for screens with a branded toolbar. onCreate binds activity_toolbar to the
 * branding color manager and installs the toolbar as the action bar. It then inflates the subclass
 * layout from getContentView into root_content, unless useDataBinding(container) returns true, in
 * which case the subclass fills the container itself. When the color manager asks for the white
 * theme, the toolbar's context and its popup get the white styles, and the back arrow is set
 * afterwards.
 */
package com.fentazo.auctions.ui;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.ActivityToolbarBinding;
import com.fentazo.auctions.util.BaseActivity;
import com.fentazo.auctions.util.BaseApplication;

public abstract class ToolbarActivity extends BaseActivity {

    private Toolbar mToolbar;

    /**
     * Layout resource that onCreate inflates into root_content; it is ignored when useDataBinding
     * reports that the container was filled.
     */
    protected abstract int getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrandingController bController = BaseApplication.getAppInstance().getBrandingController();
        ColorManager cManager = bController.getColorManager();
        ActivityToolbarBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_toolbar);
        binding.setColorManager(cManager);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            // The toolbar becomes the action bar only when the layout holds R.id.toolbar;
            // getToolbar returns null otherwise.
            setSupportActionBar(mToolbar);
        }
        ViewGroup container = (ViewGroup) findViewById(R.id.root_content);
        if (!useDataBinding(container)) {
            View.inflate(this, getContentView(), container);
        }
        //branding: Now we check if the Branding/Automation manager is using the use white theme or not
        if(cManager.isUsingWhiteTheme()){
            //we force the use the Theme - AppTheme.Toolbar.White / AppTheme.Toolbar.White.Popup from the styles.xml
            getToolbar().getContext().setTheme(R.style.AppTheme_Toolbar_White);
            // The theme is applied after the toolbar is inflated, so it changes only the toolbar
            // context and its popup, not the rest of the activity.
            getToolbar().setPopupTheme(R.style.AppTheme_Toolbar_White_Popup);
        }
        setDarkBackArrow();
    }

    protected void setToolbarVisible(boolean visible) {
        // Needs R.id.toolbar to be in the layout, because mToolbar is used here without a null
        // check.
        mToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }


}
