/*
 * Binds the reset-password screen, whose LinearLayout root has only one bound part: an included
 * reset-password layout with its own binding. It holds a ColorManager only to pass it on.
 * executeBindings hands the ColorManager to the child whenever it changes or everything is
 * invalidated, then executes the child. Invalidation, pending-work checks and the lifecycle owner
 * are all forwarded so the two bindings stay in step.
 */
package com.fentazo.auctions.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;

public class FragmentResetPasswordBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewsWithIds = null;

    static {
        // There are two slots. The root LinearLayout at slot 0 includes layout_reset_password, and
        // that include's binding lands in slot 1.
        includes = new ViewDataBinding.IncludedLayouts(2);
        includes.setIncludes(0, new String[]{"layout_reset_password"}, new int[]{1}, new int[]{R.layout.layout_reset_password});
    }

    @Nullable
    private final LayoutResetPasswordBinding includedResetPassword;
    @NonNull
    private final LinearLayout mboundView01;
    /**
     * Bit 0x1 marks a new ColorManager and bit 0x2 a full invalidate. The constructor's
     * invalidateAll replaces the -1 start value with 0x2.
     */
    private long mDirtyFlags = -1;
    @Nullable
    private ColorManager mColorManager;

    public FragmentResetPasswordBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, includes, viewsWithIds);
        this.includedResetPassword = (LayoutResetPasswordBinding) bindings[1];
        // Registers the reset-password binding as contained in this one, so rebind requests from
        // the child are routed through this binding.
        setContainedBinding(this.includedResetPassword);
        this.mboundView01 = (LinearLayout) bindings[0];
        this.mboundView01.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // Invalidates the child too, so a full refresh reaches the included layout and not only
        // this binding's own flag.
        includedResetPassword.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A child with unapplied changes makes this binding report pending work even when its own
        // flags are clear.
        if (includedResetPassword.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 7 is accepted, the same id setColorManager passes to
        // notifyPropertyChanged. Other ids return false.
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        this.mColorManager = ColorManager;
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

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Gives the child the same lifecycle owner as this binding.
        includedResetPassword.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // No view here reads the ColorManager directly. It is only handed on to the child.
        ColorManager colorManager = mColorManager;

        // Either bit passes the 0x3 mask. For example, the first pass after construction has flags
        // 0x2, so the child receives the ColorManager, or null if none was set.
        if ((dirtyFlags & 0x3L) != 0) {
            this.includedResetPassword.setColorManager(colorManager);
        }
        // Always runs, so the child applies the ColorManager it just received and any changes it
        // recorded itself in this same pass.
        executeBindingsOn(includedResetPassword);
    }

    @NonNull
    public static FragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentResetPasswordBinding) DataBindingUtil.<FragmentResetPasswordBinding>inflate(inflater, R.layout.fragment_reset_password, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, then goes through bind so the layout tag is checked first.
        return bind(inflater.inflate(R.layout.fragment_reset_password, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentResetPasswordBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentResetPasswordBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws a RuntimeException naming the tag it found when the tag is not this layout's
        // marker string.
        if (!"layout/fragment_reset_password_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentResetPasswordBinding(bindingComponent, view);
    }
}
