/*
 * Binds the fragment_register layout variant whose root LinearLayout is the screen container and
 * which holds an included view_register binding. The constructor maps four slots, hands the
 * container and logo to the base class and registers the included binding as a child.
 * setIconManager and setColorManager set separate dirty bits. executeBindings forwards the
 * ColorManager to the child, loads the logo from the IconManager and then runs the child's own
 * pending bindings. invalidateAll, hasPendingBindings and setLifecycleOwner each also act on the
 * child.
 */
package com.fentazo.auctions.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.IconManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;

public class FragmentRegisterBindingImpl extends FragmentRegisterBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Bit 1 is the IconManager, bit 2 the ColorManager and bit 4 a full invalidation; mask 5 gates
     * the logo and mask 6 the child's colors.
     */
    private long mDirtyFlags;
    @NonNull
    private final LinearLayout mboundView2;
    /**
     * The included view_register binding at slot 3; setContainedBinding ties it to this binding.
     */
    @Nullable
    private final ViewRegisterBinding mboundView21;

    public FragmentRegisterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings runs before the private constructor so its slots can be passed to the base
        // class constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private FragmentRegisterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (LinearLayout) bindings[0], (ImageView) bindings[1]);
        this.mDirtyFlags = -1;
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag((Object) null);
        this.mboundView21 = (ViewRegisterBinding) bindings[3];
        setContainedBinding(this.mboundView21);
        this.screenContainer.setTag((Object) null);
        this.signinAppLogo.setTag((Object) null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4;
        }
        // Invalidates the child as well, so a full rebind reaches the included views.
        this.mboundView21.invalidateAll();
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Reports pending work if either this binding or the child has dirty bits.
        if (this.mboundView21.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 12 goes to setIconManager and id 7 to setColorManager; any other id returns false.
        if (12 == variableId) {
            setIconManager((IconManager) variable);
        } else if (7 != variableId) {
            return false;
        } else {
            setColorManager((ColorManager) variable);
        }
        return true;
    }

    public void setIconManager(@Nullable IconManager IconManager) {
        this.mIconManager = IconManager;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        this.mColorManager = ColorManager;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.mboundView21.setLifecycleOwner(lifecycleOwner);
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        IconManager iconManager = this.mIconManager;
        ColorManager colorManager = this.mColorManager;
        // Example: after setIconManager only, dirtyFlags is 1, so 6 & 1 = 0 skips the child and 5
        // & 1 = 1 reloads the logo; after invalidateAll (4) both branches run.
        if ((6 & dirtyFlags) != 0) {
            this.mboundView21.setColorManager(colorManager);
        }
        if ((dirtyFlags & 5) != 0) {
            ViewBindingAdapters.setLoginLogo(this.signinAppLogo, iconManager);
        }
        // Runs after the child has received its new ColorManager, so the child's pass sees the
        // updated value.
        ViewDataBinding.executeBindingsOn(this.mboundView21);
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        IncludedLayouts includedLayouts = new IncludedLayouts(4);
        sIncludes = includedLayouts;
        // Slot 2 (mboundView2) holds the view_register include, and that include's binding goes to
        // slot 3.
        includedLayouts.setIncludes(2, new String[]{"view_register"}, new int[]{3}, new int[]{R.layout.view_register});
        sViewsWithIds = null;
    }
}
