/*
 * Binds a steps-header layout that includes three copies of the step-header item layout and hands
 * one ColorManager down to all three. The parent owns the three child bindings. invalidateAll,
 * hasPendingBindings and setLifecycleOwner each forward to every child. executeBindings passes the
 * ColorManager into each child, then runs each child's pending bindings in the same pass. In
 * mDirtyFlags, bits 0x1, 0x2 and 0x4 record changes reported by the children, 0x8 records a new
 * ColorManager, and 0x10 records a full invalidation; all are read and cleared under the instance
 * lock.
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
import android.widget.RelativeLayout;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;

public class LayoutRegistrationStepsHeaderBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Five binding slots. The LinearLayout in slot 1 holds three includes of the item layout,
        // which land in slots 2, 3 and 4 in the order listed.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(1, new String[]{"layout_registration_step_header_item", "layout_registration_step_header_item", "layout_registration_step_header_item"},
                new int[]{2, 3, 4},
                new int[]{R.layout.layout_registration_step_header_item, R.layout.layout_registration_step_header_item, R.layout.layout_registration_step_header_item});
        // No id-only views need their own slots in this layout.
        sViewsWithIds = null;
    }

    // views
    @Nullable
    public final LayoutRegistrationStepHeaderItemBinding registrationStep1;
    @Nullable
    public final LayoutRegistrationStepHeaderItemBinding registrationStep2;
    @Nullable
    public final LayoutRegistrationStepHeaderItemBinding registrationStep3;
    // variables
    @Nullable
    private ColorManager mColorManager;

    // To store dirty state of fields
    private long mDirtyFlags = -1L;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final LinearLayout mboundView1;

    public LayoutRegistrationStepsHeaderBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 is the number of locally observed fields, which onFieldChange knows by ids 0 to 2.
        super(bindingComponent, root, 3);
        // The casts below expect slot 0 to be the RelativeLayout, slot 1 the LinearLayout, and
        // slots 2 to 4 the child bindings built for the includes.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.registrationStep1 = (LayoutRegistrationStepHeaderItemBinding) bindings[2];
        // Each child is registered as contained in this binding right after it is captured.
        setContainedBinding(this.registrationStep1);
        this.registrationStep2 = (LayoutRegistrationStepHeaderItemBinding) bindings[3];
        setContainedBinding(this.registrationStep2);
        this.registrationStep3 = (LayoutRegistrationStepHeaderItemBinding) bindings[4];
        setContainedBinding(this.registrationStep3);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites any pending bits with 0x10. Since 0x10 & 0x18 is nonzero, the next pass
            // re-sends the ColorManager to every child.
            mDirtyFlags = 0x10L;
        }
        // The children are invalidated as well, so their own colour is reapplied even when the
        // manager has not changed.
        registrationStep1.invalidateAll();
        registrationStep2.invalidateAll();
        registrationStep3.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reports pending work if this binding or any child has any. The checks stop at the
            // first true.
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
        // Only variable id 7 is accepted; any other id returns false.
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setColorManager(@Nullable ColorManager colorManager) {
        this.mColorManager = colorManager;
        synchronized (this) {
            // Bit 0x8 marks the ColorManager as changed and is set under the lock that
            // executeBindings uses.
            mDirtyFlags |= 0x8L;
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
        // All three children get the same owner as the parent.
        registrationStep1.setLifecycleOwner(lifecycleOwner);
        registrationStep2.setLifecycleOwner(lifecycleOwner);
        registrationStep3.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Id 1 routes to step 3 and id 2 to step 2, matching flag bits 0x2 for step 3 and 0x4 for
        // step 2. Any other id returns false.
        switch (localFieldId) {
            case 0:
                return onChangeRegistrationStep1((LayoutRegistrationStepHeaderItemBinding) object, fieldId);
            case 1:
                return onChangeRegistrationStep3((LayoutRegistrationStepHeaderItemBinding) object, fieldId);
            case 2:
                return onChangeRegistrationStep2((LayoutRegistrationStepHeaderItemBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeRegistrationStep1(LayoutRegistrationStepHeaderItemBinding RegistrationStep1, int fieldId) {
        // Only fieldId 0 dirties the parent, and returning true marks the change as handled. Any
        // other fieldId returns false and leaves the flags unchanged.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeRegistrationStep3(LayoutRegistrationStepHeaderItemBinding RegistrationStep3, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Bit 0x2 belongs to step 3.
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeRegistrationStep2(LayoutRegistrationStepHeaderItemBinding RegistrationStep2, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Bit 0x4 belongs to step 2.
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear together so that changes arriving during the pass set new bits
            // instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.fentazo.auctions.automation.ColorManager colorManager = mColorManager;

        // 0x18 combines the ColorManager bit (0x8) and the full-invalidate bit (0x10). Child bits
        // do not pass: flags of 0x4 give 0x4 & 0x18 = 0, so a child change alone skips the three
        // setColorManager calls.
        if ((dirtyFlags & 0x18L) != 0) {

            // Each child's setColorManager sets that child's own 0x1 bit. A null manager is passed
            // through as is.
            this.registrationStep1.setColorManager(colorManager);
            this.registrationStep2.setColorManager(colorManager);
            this.registrationStep3.setColorManager(colorManager);
        }
        // Runs each child's pending bindings now, after it has received the manager, so its text
        // colour reflects the new value within this pass.
        executeBindingsOn(registrationStep1);
        executeBindingsOn(registrationStep2);
        executeBindingsOn(registrationStep3);
    }

    @NonNull
    public static LayoutRegistrationStepsHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutRegistrationStepsHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate returns the binding for this layout id, which is why the cast
        // holds.
        return (LayoutRegistrationStepsHeaderBinding) DataBindingUtil.inflate(inflater, R.layout.layout_registration_steps_header, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static LayoutRegistrationStepsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutRegistrationStepsHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind(), so the root tag is checked first.
        return bind(inflater.inflate(R.layout.layout_registration_steps_header, null, false), bindingComponent);
    }

    @NonNull
    public static LayoutRegistrationStepsHeaderBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutRegistrationStepsHeaderBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any root whose tag is not exactly this layout's tag before the constructor's
        // casts can fail.
        if (!"layout/layout_registration_steps_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutRegistrationStepsHeaderBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): registrationStep1
        flag 1 (0x2L): registrationStep3
        flag 2 (0x4L): registrationStep2
        flag 3 (0x8L): colorManager
        flag 4 (0x10L): null
    flag mapping end*/

}
