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

/**
 * Binds the three-step header of the consignment screens; each step item gets the ColorManager.
 */
public class LayoutConsignmentStepsHeaderBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(1, new String[] {"layout_consignment_step_header_item", "layout_consignment_step_header_item", "layout_consignment_step_header_item"}, new int[] {2, 3, 4}, new int[] {R.layout.layout_consignment_step_header_item, R.layout.layout_consignment_step_header_item, R.layout.layout_consignment_step_header_item});
    }
    // views
    @NonNull
    public final LinearLayout stepsContainer;
    @Nullable
    public final LayoutConsignmentStepHeaderItemBinding registrationStep1;
    @Nullable
    public final LayoutConsignmentStepHeaderItemBinding registrationStep2;
    @Nullable
    public final LayoutConsignmentStepHeaderItemBinding registrationStep3;
    @NonNull
    private final LinearLayout mboundView0;
    // variables
    @Nullable
    private ColorManager mColorManager;
    // dirty flags: one bit a variable in the order above, then the invalidate-all bit
    private long mDirtyFlags = 0xffffffffffffffffL;

    public LayoutConsignmentStepsHeaderBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private LayoutConsignmentStepsHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.stepsContainer = (LinearLayout) bindings[1];
        this.stepsContainer.setTag(null);
        this.registrationStep1 = (LayoutConsignmentStepHeaderItemBinding) bindings[2];
        setContainedBinding(this.registrationStep1);
        this.registrationStep2 = (LayoutConsignmentStepHeaderItemBinding) bindings[3];
        setContainedBinding(this.registrationStep2);
        this.registrationStep3 = (LayoutConsignmentStepHeaderItemBinding) bindings[4];
        setContainedBinding(this.registrationStep3);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        registrationStep1.invalidateAll();
        registrationStep2.invalidateAll();
        registrationStep3.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (registrationStep1.hasPendingBindings()) {
            return true;
        }
        if (registrationStep2.hasPendingBindings()) {
            return true;
        }
        if (registrationStep3.hasPendingBindings()) {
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

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        registrationStep1.setLifecycleOwner(lifecycleOwner);
        registrationStep2.setLifecycleOwner(lifecycleOwner);
        registrationStep3.setLifecycleOwner(lifecycleOwner);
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
        if ((dirtyFlags & 0x3L) != 0) {
            this.registrationStep1.setColorManager(colorManager);
            this.registrationStep2.setColorManager(colorManager);
            this.registrationStep3.setColorManager(colorManager);
        }
        executeBindingsOn(registrationStep1);
        executeBindingsOn(registrationStep2);
        executeBindingsOn(registrationStep3);
    }

    @NonNull
    public static LayoutConsignmentStepsHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutConsignmentStepsHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return (LayoutConsignmentStepsHeaderBinding) DataBindingUtil.inflate(inflater, R.layout.layout_consignment_steps_header, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static LayoutConsignmentStepsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutConsignmentStepsHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.layout_consignment_steps_header, null, false), bindingComponent);
    }

    @NonNull
    public static LayoutConsignmentStepsHeaderBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutConsignmentStepsHeaderBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/layout_consignment_steps_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutConsignmentStepsHeaderBinding(bindingComponent, view);
    }
}
