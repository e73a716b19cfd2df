/*
 * Binds the splash screen: a background color, a logo image and a branding image. These are driven
 * by three variables, ConfigurationManager, IconManager and ColorManager, each with its own dirty
 * bit. Each setter records its bit and schedules a rebind. executeBindings then updates only the
 * views whose inputs changed, using masks that pair one variable bit with the invalidate-all bit.
 * The logo comes either from a bundled drawable or from a file loaded through ImageLoaderWrapper,
 * depending on the IconManager. The static inflate and bind methods check the root's layout tag
 * before building an instance.
 */
package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.automation.IconManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.ImageLoaderWrapper;

public class ActivitySplashscreenBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * There are no id-only views; the three bound views fill slots 0 to 2.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    // views
    @NonNull
    public final ImageView imgBranding;
    @NonNull
    public final ImageView imgLogo;
    @NonNull
    private final FrameLayout mboundView0;
    // variables
    @Nullable
    private ConfigurationManager mConfigurationManager;
    @Nullable
    private IconManager mIconManager;
    @Nullable
    private ColorManager mColorManager;

    public ActivitySplashscreenBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Three slots: 0 is the root FrameLayout, 1 is imgLogo and 2 is imgBranding.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.imgBranding = (ImageView) bindings[2];
        this.imgBranding.setTag(null);
        this.imgLogo = (ImageView) bindings[1];
        this.imgLogo.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starting dirty means the first executeBindings pass updates all three views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is the invalidate-all bit. It appears in all three masks used by executeBindings
            // (0x9, 0xa and 0xc), so a full invalidation updates every view.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids 8, 12 and 7 match the ids each setter passes to notifyPropertyChanged. Any other id
        // returns false.
        if (8 == variableId) {
            setConfigurationManager((ConfigurationManager) variable);
        }
        else if (12 == variableId) {
            setIconManager((IconManager) variable);
        }
        else if (7 == variableId) {
            setColorManager((ColorManager) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setConfigurationManager(@Nullable ConfigurationManager ConfigurationManager) {
        this.mConfigurationManager = ConfigurationManager;
        synchronized (this) {
            // Bit 0x1 stands for configurationManager; only the branding image depends on it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Nullable
    public ConfigurationManager getConfigurationManager() {
        return mConfigurationManager;
    }
    public void setIconManager(@Nullable IconManager IconManager) {
        this.mIconManager = IconManager;
        synchronized (this) {
            // Bit 0x2 stands for iconManager; only the logo depends on it.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Nullable
    public IconManager getIconManager() {
        return mIconManager;
    }
    public void setColorManager(@Nullable ColorManager ColorManager) {
        this.mColorManager = ColorManager;
        synchronized (this) {
            // Bit 0x4 stands for colorManager; only the root background depends on it.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Nullable
    public ColorManager getColorManager() {
        return mColorManager;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear under one lock, so a setter call made during this pass sets fresh
            // bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ConfigurationManager configurationManager = mConfigurationManager;
        IconManager iconManager = mIconManager;
        ColorManager colorManager = mColorManager;

        // Stays 0 if colorManager is null, which leaves the root with a background of color 0.
        int colorManagerSplashscreenBackgroundColor = 0;

        // 0xc is colorManager (0x4) plus invalidate-all (0x8). For example, after only
        // setIconManager the flags are 0x2, and 0x2 & 0xc = 0, so the background is left alone.
        if ((dirtyFlags & 0xcL) != 0) {
                if (colorManager != null) {
                    // read colorManager.splashscreenBackgroundColor
                    colorManagerSplashscreenBackgroundColor = colorManager.getSplashscreenBackgroundColor();
                }
        }
        // 0x9 is configurationManager (0x1) plus invalidate-all (0x8). The flag picks powered_by
        // when the white splash icon is in use, and powered_by_dark otherwise.
        if ((dirtyFlags & 0x9L) != 0) {
            int brandingDrawable = configurationManager.isUsingWhiteSplashIcon() ? R.drawable.powered_by : R.drawable.powered_by_dark;
            this.imgBranding.setImageDrawable(ContextCompat.getDrawable(imgBranding.getContext(), brandingDrawable));
        }
        // 0xa is iconManager (0x2) plus invalidate-all (0x8). For example, flags of 0x3, from
        // setting both the configuration and icon managers, enter this branch and the 0x9 branch
        // but not the 0xc branches.
        if ((dirtyFlags & 0xaL) != 0) {
            // bundled logo, or the downloaded splash screen logo file
            if (iconManager.isUsingResources()) {
                this.imgLogo.setImageDrawable(ContextCompat.getDrawable(imgLogo.getContext(), R.drawable.logo_big));
            }
            else {
                ImageLoaderWrapper.getImageLoader().load(iconManager.getSplashScreenLogoFile()).into(this.imgLogo, null);
            }
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // Converters wraps the color int in a drawable, because the background setter takes a
            // drawable.
            ViewBindingAdapter.setBackground(this.mboundView0, Converters.convertColorToDrawable(colorManagerSplashscreenBackgroundColor));
        }
    }

    @NonNull
    public static ActivitySplashscreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySplashscreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivitySplashscreenBinding) DataBindingUtil.inflate(inflater, R.layout.activity_splashscreen, root,
                attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivitySplashscreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySplashscreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached, then passes the view through the tag check in bind.
        return bind(inflater.inflate(R.layout.activity_splashscreen, null, false), bindingComponent);
    }

    @NonNull
    public static ActivitySplashscreenBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySplashscreenBinding bind(@NonNull View view,
            @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged layout/activity_splashscreen_0 is accepted; any other view throws
        // with its actual tag in the message.
        if (!"layout/activity_splashscreen_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivitySplashscreenBinding(bindingComponent, view);
    }

    /**
     * This binding observes no fields, so field changes never cause a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): configurationManager
        flag 1 (0x2L): iconManager
        flag 2 (0x4L): colorManager
        flag 3 (0x8L): null
    flag mapping end*/
}
