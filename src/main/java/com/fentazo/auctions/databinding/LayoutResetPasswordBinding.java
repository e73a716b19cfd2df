/*
 * Binds the reset-password layout, an email field and a submit button inside a LinearLayout, to an
 * optional ColorManager that themes both. setColorManager sets bit 0x1 and invalidateAll sets bit
 * 0x2, and each requests a rebind. executeBindings snapshots and clears the bits under the
 * instance lock. It then sets the button's text colour and themed background, and tints the email
 * field's background. Every static inflate and bind overload ends in the constructor.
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
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;

public class LayoutResetPasswordBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    // views
    @NonNull
    public final Button resetPasswordBtnSubmit;
    @NonNull
    public final EditText resetPasswordEmail;
    // variables
    @Nullable
    private ColorManager mColorManager;

    // To store dirty state of fields
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout mboundView0;

    public LayoutResetPasswordBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Three slots: 0 is the LinearLayout root, 1 the email EditText and 2 the submit Button. A
        // layout that differs fails in the casts below.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // The tags on all three captured views are cleared.
        this.mboundView0.setTag(null);
        this.resetPasswordBtnSubmit = (Button) bindings[2];
        this.resetPasswordBtnSubmit.setTag(null);
        this.resetPasswordEmail = (EditText) bindings[1];
        this.resetPasswordEmail.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites any pending 0x1 bit. Since 0x2 alone passes the 0x3 test, the first pass
            // and any later full invalidation reapply all three view updates.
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
        // Only variable id 7 is accepted; any other id returns false and changes nothing.
        if (7 == variableId) {
            setColorManager((com.fentazo.auctions.automation.ColorManager) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setColorManager(@Nullable com.fentazo.auctions.automation.ColorManager colorManager) {
        this.mColorManager = colorManager;
        synchronized (this) {
            // Bit 0x1 marks the ColorManager as changed, under the lock shared with
            // executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Nullable
    public com.fentazo.auctions.automation.ColorManager getColorManager() {
        return mColorManager;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // super was given 0 observed fields, so no field change dirties this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Snapshot and clear in one locked step so that a concurrent setColorManager sets a
            // new bit instead of being lost.
            mDirtyFlags = 0;
        }
        @android.support.annotation.ColorInt int colorManagerBtnTextColor = 0;
        com.fentazo.auctions.automation.ColorManager colorManager = mColorManager;

        // Either bit triggers the update. For example, flags of 0x1 give 0x1 & 0x3 = 1.
        if ((dirtyFlags & 0x3L) != 0) {



                // With no ColorManager the button text colour stays 0, which is fully transparent.
                // The manager is still passed as null to both adapters below.
                if (colorManager != null) {
                    // read ColorManager.btnTextColor
                    colorManagerBtnTextColor = colorManager.getBtnTextColor();
                }


            if ((dirtyFlags & 0x3L) != 0) {

                // The text colour, the button background and the email tint are always applied
                // together from the same manager.
                this.resetPasswordBtnSubmit.setTextColor(colorManagerBtnTextColor);
                ViewBindingAdapters.setThemedBackground(this.resetPasswordBtnSubmit, colorManager, null);
                ViewBindingAdapters.setViewBackgroundTint(this.resetPasswordEmail, colorManager);
            }
        }
    }

    @NonNull
    public static LayoutResetPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutResetPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate returns the binding for this layout id, which is why the cast
        // holds.
        return (LayoutResetPasswordBinding) DataBindingUtil.inflate(inflater, R.layout.layout_reset_password, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static LayoutResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutResetPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind(), so the root tag is checked before
        // construction.
        return bind(inflater.inflate(R.layout.layout_reset_password, null, false), bindingComponent);
    }

    @NonNull
    public static LayoutResetPasswordBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutResetPasswordBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any root whose tag is not exactly this layout's tag, such as a view from another
        // layout, before the constructor's casts can fail.
        if (!"layout/layout_reset_password_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutResetPasswordBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): ColorManager
        flag 1 (0x2L): null
    flag mapping end*/

}
