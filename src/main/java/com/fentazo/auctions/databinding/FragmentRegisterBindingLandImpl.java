/*
 * Binds the fragment_register layout variant with a ScrollView root, no container view for the
 * base class and an included view_register binding. The logo is found by id into slot 3 and the
 * include's binding lands in slot 2, while the ScrollView and its LinearLayout come from binding
 * tags. Only the ColorManager drives binding: setColorManager marks a dirty bit, and
 * executeBindings forwards the manager to the included binding and then runs that binding's
 * pending work. invalidateAll, hasPendingBindings and setLifecycleOwner also act on the child.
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
import android.widget.ScrollView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.IconManager;
import com.fentazo.auctions.bidalotcoinauction.R;

public class FragmentRegisterBindingLandImpl extends FragmentRegisterBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Bit 2 marks a new ColorManager and bit 4 a full invalidation; mask 6 covers both, and
     * nothing in this class sets bit 1.
     */
    private long mDirtyFlags;
    @NonNull
    private final ScrollView mboundView0;
    @NonNull
    private final LinearLayout mboundView1;
    @Nullable
    private final ViewRegisterBinding mboundView11;

    public FragmentRegisterBindingLandImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private FragmentRegisterBindingLandImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes null for screenContainer, so code reading it through the base type must handle
        // null here.
        super(bindingComponent, root, 0, (LinearLayout) null, (ImageView) bindings[3]);
        this.mDirtyFlags = -1;
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag((Object) null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag((Object) null);
        this.mboundView11 = (ViewRegisterBinding) bindings[2];
        // Registers the included binding as a child of this one.
        setContainedBinding(this.mboundView11);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4;
        }
        // Keeps the child's full rebind in step with this one's.
        this.mboundView11.invalidateAll();
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.mboundView11.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 12 is stored through setIconManager and id 7 goes to setColorManager; any other id
        // returns false.
        if (12 == variableId) {
            setIconManager((IconManager) variable);
        } else if (7 != variableId) {
            return false;
        } else {
            setColorManager((ColorManager) variable);
        }
        return true;
    }

    /**
     * Only stores the value for getIconManager; unlike setColorManager it sets no dirty bit and
     * requests no rebind, and executeBindings does not read it.
     */
    public void setIconManager(@Nullable IconManager IconManager) {
        this.mIconManager = IconManager;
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
        this.mboundView11.setLifecycleOwner(lifecycleOwner);
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ColorManager colorManager = this.mColorManager;
        // Example: setColorManager sets 2 and 6 & 2 = 2, so the child gets the manager;
        // invalidateAll sets 4, which also passes the mask.
        if ((6 & dirtyFlags) != 0) {
            this.mboundView11.setColorManager(colorManager);
        }
        ViewDataBinding.executeBindingsOn(this.mboundView11);
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        IncludedLayouts includedLayouts = new IncludedLayouts(4);
        sIncludes = includedLayouts;
        includedLayouts.setIncludes(1, new String[]{"view_register"}, new int[]{2}, new int[]{R.layout.view_register});
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // The logo sits at slot 3 and is found by its id rather than by a binding tag.
        sparseIntArray.put(R.id.signin_app_logo, 3);
    }
}
