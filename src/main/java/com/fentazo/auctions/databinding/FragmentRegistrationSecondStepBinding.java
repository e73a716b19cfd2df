/*
 * Applies a ColorManager's button text color and themed background to the Next button of the
 * second registration step and exposes the address view. ColorManager is the only bindable
 * variable, and nothing is observed, so onFieldChange always returns false. setColorManager sets
 * bit 0x1 and invalidateAll sets 0x2, and executeBindings restyles the button when either is
 * pending. The static inflate and bind factories all reach the constructor after checking the
 * root's tag.
 */
package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.AddressView;

public class FragmentRegistrationSecondStepBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.regAddressView, 2);
    }

    @NonNull
    public final AddressView regAddressView;
    @NonNull
    public final Button regBtnNext;
    @NonNull
    private final ScrollView rootScrollView;
    /**
     * Pending-work bits, read and written under synchronized(this): 0x1 ColorManager set, 0x2 full
     * invalidation.
     */
    private long mDirtyFlags = -1;
    @Nullable
    private ColorManager mColorManager;

    public FragmentRegistrationSecondStepBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 observed fields, since nothing here notifies this binding of changes.
        super(bindingComponent, root, 0);
        // 3 slots: 0 is the root, 1 is the button found by tag, and 2 is the address view found by
        // id.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootScrollView = (ScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        // No setTag(null) here because this view was located by id, and no binding ever updates
        // it.
        this.regAddressView = (AddressView) bindings[2];
        this.regBtnNext = (Button) bindings[1];
        this.regBtnNext.setTag(null);
        setRootTag(root);
        // Sets 0x2, so the button is styled on the first pass even with a null ColorManager.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, replacing any pending bits with the full-invalidation bit.
            mDirtyFlags = 0x2L;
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
        // 7 matches the id passed to notifyPropertyChanged below; any other id returns false to
        // signal it was not handled.
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        // The field is written outside the lock, and only the dirty bit is set under it.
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
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the bits under the lock means a change during the pass schedules
            // another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int colorManagerBtnTextColorInt1 = 0;
        ColorManager colorManager = mColorManager;

        int colorManagerBtnTextColorInt = 0;

        // 0x3 is either bit. Example: flags 0x1 after setColorManager give 0x1 & 0x3 = 1, so the
        // button is restyled.
        if ((dirtyFlags & 0x3L) != 0) {


            // With a null manager the text color stays 0, which is fully transparent.
            if (colorManager != null) {
                colorManagerBtnTextColorInt1 = colorManager.getBtnTextColor();
                colorManagerBtnTextColorInt = colorManagerBtnTextColorInt1;
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.regBtnNext.setTextColor(colorManagerBtnTextColorInt);
            ViewBindingAdapters.setThemedBackground(this.regBtnNext, colorManager, null);
        }
    }

    @NonNull
    public static FragmentRegistrationSecondStepBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the application's default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    public static FragmentRegistrationSecondStepBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentRegistrationSecondStepBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_registration_second_step, root, attachToRoot, bindingComponent);
    }


    @NonNull
    public static FragmentRegistrationSecondStepBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    public static FragmentRegistrationSecondStepBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and unattached, then goes through bind's tag check.
        return bind(inflater.inflate(R.layout.fragment_registration_second_step, null, false), bindingComponent);
    }


    @NonNull
    public static FragmentRegistrationSecondStepBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    public static FragmentRegistrationSecondStepBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; any other view, or one with no tag, throws a
        // RuntimeException.
        if (!"layout/fragment_registration_second_step_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentRegistrationSecondStepBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): null
    flag mapping end*/
}
