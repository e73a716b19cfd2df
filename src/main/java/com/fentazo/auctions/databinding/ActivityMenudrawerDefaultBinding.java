package com.fentazo.auctions.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.IconManager;
import com.fentazo.auctions.bidalotcoinauction.R;

/**
 * Binds the screen frame of MenuDrawerActivity: the drawer (root_drawer) holding the toolbar, the
 * content container root_content and the default menu, to which both managers are handed on.
 */
public class ActivityMenudrawerDefaultBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, new String[] {"menu_drawer"}, new int[] {2}, new int[] {R.layout.menu_drawer});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.content_layout, 3);
        sViewsWithIds.put(R.id.root_content, 4);
    }
    // views
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final FrameLayout rootContent;
    @NonNull
    public final Toolbar toolbar;
    @Nullable
    public final MenuDrawerBinding menuDrawer;
    @NonNull
    private final DrawerLayout mboundView0;
    // variables
    @Nullable
    private ColorManager mColorManager;
    @Nullable
    private IconManager mIconManager;
    // dirty flags: one bit a variable in the order above, then the invalidate-all bit
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityMenudrawerDefaultBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ActivityMenudrawerDefaultBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (DrawerLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.toolbar = (Toolbar) bindings[1];
        this.toolbar.setTag(null);
        this.menuDrawer = (MenuDrawerBinding) bindings[2];
        setContainedBinding(this.menuDrawer);
        this.contentLayout = (LinearLayout) bindings[3];
        this.rootContent = (FrameLayout) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        menuDrawer.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (menuDrawer.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        }
        else if (12 == variableId) {
            setIconManager((IconManager) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setColorManager(@Nullable ColorManager colorManager) {
        this.mColorManager = colorManager;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Nullable
    public ColorManager getColorManager() {
        return mColorManager;
    }

    public void setIconManager(@Nullable IconManager iconManager) {
        this.mIconManager = iconManager;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Nullable
    public IconManager getIconManager() {
        return mIconManager;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        menuDrawer.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ColorManager colorManager = mColorManager;
        IconManager iconManager = mIconManager;
        if ((dirtyFlags & 0x5L) != 0 && colorManager != null) {
            this.toolbar.setBackgroundColor(colorManager.getToolbarColor());
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.menuDrawer.setColorManager(colorManager);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.menuDrawer.setIconManager(iconManager);
        }
        executeBindingsOn(menuDrawer);
    }

    @NonNull
    public static ActivityMenudrawerDefaultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityMenudrawerDefaultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return (ActivityMenudrawerDefaultBinding) DataBindingUtil.inflate(inflater, R.layout.activity_menudrawer_default, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityMenudrawerDefaultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityMenudrawerDefaultBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_menudrawer_default, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityMenudrawerDefaultBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityMenudrawerDefaultBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/activity_menudrawer_default_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityMenudrawerDefaultBinding(bindingComponent, view);
    }
}
