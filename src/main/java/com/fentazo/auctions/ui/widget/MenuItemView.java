/*
 * Draws one menu drawer row, an optional tinted icon and a label, configured from XML attributes
 * and the app's branding managers. The constructor reads the image and text attributes in init,
 * then initViews picks a layout, transforms the text and applies colors. Clicks are delivered by
 * this class itself: setOnClickListener only stores the listener, and the dispatch overrides call
 * it on touch or key release while still passing the events on.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.ResourceStyleables;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.TenantBuildRules;

public class MenuItemView extends RelativeLayout {

    private int mImageId;
    private String mText;

    private ImageView mMenuImageView;
    private TextView mMenuTextView;

    private View.OnClickListener listener;

    public MenuItemView(Context context) {
        this(context, null, 0);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Every ACTION_UP that reaches this view fires the listener, whether or not the press began
     * here or moved off; the event then continues to normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                listener.onClick(this);
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only Enter or D-pad center releases count as clicks.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (listener != null) {
                    listener.onClick(this);
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * The listener is not passed to super, so View's own click handling never invokes it; it is
     * only called from the dispatch overrides above.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attribute index 0 is read as the icon resource, defaulting to 0 when absent, and index 1
        // as the label, which may be null. The array must be recycled after reading.
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceStyleables.Styleable.MenuItemView, defStyleAttr, 0);
        mImageId = array.getResourceId(0, 0);
        mText = array.getString(1);
        array.recycle();
    }

    private void initViews() {

        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        ConfigurationManager configurationManager = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager();

        final int menuItemLayout;
        // The premium layout takes precedence over the white theme check, which picks the dark
        // layout; otherwise the default layout is used.
        if (DefaultBuildRules.getInstance().hasPremiumLayout()) {
            menuItemLayout = R.layout.view_menu_item_premium;
        } else if (colorManager.isUsingWhiteTheme()) {
            menuItemLayout = R.layout.view_menu_item_dark;
        } else {
            menuItemLayout = R.layout.view_menu_item;
        }

        inflate(getContext(), menuItemLayout, this);

        mMenuTextView = (TextView) findViewById(R.id.lblMenuItem);

        // The null check lets a row declared without text skip uppercasing.
        if (configurationManager.isMenuLabelUppercase() && mText != null) {
            mText = mText.toUpperCase();
        }

        String menuText = BrandingController.transformToHybridText(mText);
        menuText = BrandingController.transformArtistText(menuText, configurationManager.getTitleForArtist());

        mMenuTextView.setText(menuText);

        mMenuImageView = (ImageView) findViewById(R.id.imgMenuItem);
        mMenuImageView.setVisibility(configurationManager.isMenuItemIconVisible() ? View.VISIBLE : View.GONE);

        // A missing icon hides the image view even when configuration allows icons. When
        // configuration hides icons, a nonzero id still loads its drawable into the hidden view.
        if (mImageId == 0) {
            mMenuImageView.setVisibility(View.GONE);
        } else {

            // Only the artists icon is swapped; other icons pass through.
            if (TenantBuildRules.getInstance().isUsingIdentificationReferences()) {
                if (mImageId == R.drawable.icon_menu_artists) {
                    mImageId = R.drawable.icon_menu_make;
                }
            }

            Drawable drawable = ContextCompat.getDrawable(getContext(), mImageId);
            DrawableCompat.setTint(drawable, colorManager.getMenuDrawerItemTintColor());

            mMenuImageView.setImageDrawable(drawable);
        }

        // This runs from the constructor, before the row has a parent, so it colors the row
        // itself.
        getRootView().setBackgroundColor(colorManager.getMenuDrawerBackgroundColor());
        mMenuTextView.setTextColor(colorManager.getMenuDrawerItemTintColor());
    }

    /**
     * Tints like initViews but skips the artists icon swap and leaves the image view's visibility
     * unchanged.
     */
    public void setImage(int imageResId) {
        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        Drawable drawable = ContextCompat.getDrawable(getContext(), imageResId);
        DrawableCompat.setTint(drawable, colorManager.getMenuDrawerItemTintColor());
        mMenuImageView.setImageDrawable(drawable);
    }

    /**
     * Applies the hybrid transform but not the uppercasing or artist title step used in initViews;
     * setText(int) below applies no transform.
     */
    public void setText(String text) {
        String menuText = BrandingController.transformToHybridText(text);
        mMenuTextView.setText(menuText);
    }

    public void setText(int resId) {
        mMenuTextView.setText(resId);
    }
}
