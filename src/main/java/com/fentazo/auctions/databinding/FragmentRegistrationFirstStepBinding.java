/*
 * Applies a ColorManager's colors to the first registration step: the Next button's text and
 * background, the terms check box, and the background tint of six text fields. ColorManager is the
 * only bindable variable, and no fields are observed, so onFieldChange always returns false.
 * setColorManager sets bit 0x1 and invalidateAll sets 0x2, and executeBindings reapplies every
 * color whenever either bit is pending. Each static inflate and bind factory ends in the
 * constructor after the root tag check.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;

public class FragmentRegistrationFirstStepBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.regTermsRead, 9);
    }

    @NonNull
    private final ScrollView rootScrollView;
    @NonNull
    public final Button regBtnNext;
    @NonNull
    public final CheckBox regCheckboxTerms;
    @NonNull
    public final EditText regConfirmPassword;
    @NonNull
    public final EditText regEmail;
    @NonNull
    public final EditText regFirstName;
    @NonNull
    public final EditText regLastName;
    @NonNull
    public final EditText regPassword;
    @NonNull
    public final EditText regPhone;
    @NonNull
    public final TextView regTermsRead;
    /**
     * Pending-work bits, read and written under synchronized(this): 0x1 ColorManager set, 0x2 full
     * invalidation.
     */
    private long mDirtyFlags = -1;
    @Nullable
    private ColorManager mColorManager;

    public FragmentRegistrationFirstStepBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 observed fields, since nothing here notifies this binding of changes.
        super(bindingComponent, root, 0);
        // 10 slots: 0 is the root, 1 to 8 are the expression-bound views found by tag, and 9 is
        // the view found by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.rootScrollView = (ScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        this.regBtnNext = (Button) bindings[8];
        this.regBtnNext.setTag(null);
        this.regCheckboxTerms = (CheckBox) bindings[1];
        this.regCheckboxTerms.setTag(null);
        this.regConfirmPassword = (EditText) bindings[4];
        this.regConfirmPassword.setTag(null);
        this.regEmail = (EditText) bindings[2];
        this.regEmail.setTag(null);
        this.regFirstName = (EditText) bindings[5];
        this.regFirstName.setTag(null);
        this.regLastName = (EditText) bindings[6];
        this.regLastName.setTag(null);
        this.regPassword = (EditText) bindings[3];
        this.regPassword.setTag(null);
        this.regPhone = (EditText) bindings[7];
        this.regPhone.setTag(null);
        // Its tag is left untouched because it was located by id rather than by tag.
        this.regTermsRead = (TextView) bindings[9];
        setRootTag(root);
        // Sets 0x2, so the first pass styles all views even with a null ColorManager.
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
            // Any set bit means executeBindings still has work to do.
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
        // No fields are observed, so no change ever requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits under the lock means a change that arrives mid-pass sets
        // fresh bits and schedules another pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int colorManagerBtnTextColorInt1 = 0;
        ColorManager colorManager = mColorManager;

        int colorManagerBtnTextColorInt = 0;

        // 0x3 is either bit. Example: right after construction the flags are 0x2, and 0x2 & 0x3 =
        // 2, so every adapter runs with a null manager and text color 0.
        if ((dirtyFlags & 0x3L) != 0) {


            // Text color stays 0, fully transparent as an ARGB int, when the manager is null.
            if (colorManager != null) {
                colorManagerBtnTextColorInt1 = colorManager.getBtnTextColor();
                colorManagerBtnTextColorInt = colorManagerBtnTextColorInt1;
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.regBtnNext.setTextColor(colorManagerBtnTextColorInt);
            ViewBindingAdapters.setThemedBackground(this.regBtnNext, colorManager, null);
            ViewBindingAdapters.setCompoundButtonColor(this.regCheckboxTerms, colorManager);
            // The same tint call goes to each of the six text fields, with the manager passed
            // through as is, even when it is null.
            ViewBindingAdapters.setViewBackgroundTint(this.regConfirmPassword, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.regEmail, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.regFirstName, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.regLastName, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.regPassword, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.regPhone, colorManager);
        }
    }

    @NonNull
    public static FragmentRegistrationFirstStepBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the application's default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    public static FragmentRegistrationFirstStepBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and creates this binding for it.
        return (FragmentRegistrationFirstStepBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_registration_first_step, root, attachToRoot, bindingComponent);
    }


    @NonNull
    public static FragmentRegistrationFirstStepBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    public static FragmentRegistrationFirstStepBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and unattached, then goes through bind's tag check.
        return bind(inflater.inflate(R.layout.fragment_registration_first_step, null, false), bindingComponent);
    }


    @NonNull
    public static FragmentRegistrationFirstStepBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    public static FragmentRegistrationFirstStepBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; any other view, or one with no tag, throws a
        // RuntimeException.
        if (!"layout/fragment_registration_first_step_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentRegistrationFirstStepBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): null
    flag mapping end*/
}
