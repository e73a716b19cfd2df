/*
 * Wraps the sign-in layout: two EditText fields, a login Button and a forgot-password TextView,
 * all exposed as public fields. The ColorManager variable drives all of the styling. Setting it
 * marks a dirty bit and requests a rebind. executeBindings then copies the ColorManager's button
 * text color onto the login button, applies a themed background to that button under a fixed type
 * key, and tints both text fields. A null ColorManager still reaches every call, and the text
 * color is then left at 0.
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
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;

public class ViewSigninBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final TextView btnForgotPassword;
    @NonNull
    public final Button btnLogin;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final EditText txtEmail;
    @NonNull
    public final EditText txtPassword;
    @Nullable
    private ColorManager mColorManager;
    private long mDirtyFlags = -1L;

    static {
        // btnForgotPassword has no expression, so it is found by id and placed in slot 4.
        ViewSigninBinding.sViewsWithIds.put(R.id.btnForgotPassword, 4);
    }

    public ViewSigninBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Five slots: 0 is the root, 1 the email field, 2 the password field, 3 the login button
        // and 4 the forgot-password view.
        Object[] bindings = ViewSigninBinding.mapBindings(bindingComponent, root, 5, ViewSigninBinding.sIncludes, ViewSigninBinding.sViewsWithIds);
        this.btnForgotPassword = (TextView) bindings[4];
        this.btnLogin = (Button) bindings[3];
        this.btnLogin.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtEmail = (EditText) bindings[1];
        this.txtEmail.setTag(null);
        this.txtPassword = (EditText) bindings[2];
        this.txtPassword.setTag(null);
        this.setRootTag(root);
        // Starts with a full refresh, so the first pass styles the views even if setColorManager
        // is never called.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the flags rather than OR-ing them; bit 2 alone is enough because mask 3
            // also covers it.
            this.mDirtyFlags = 2L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts, including the -1 start value before the first pass.
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 7 is the only id this binding accepts; other ids return false.
        if (7 == variableId) {
            this.setColorManager((ColorManager) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        mColorManager = ColorManager;
        synchronized (this) {
            // OR keeps any full-refresh bit that is already pending.
            mDirtyFlags |= 1L;
        }
        this.notifyPropertyChanged(7);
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
            // Snapshot and clear under the lock, so a change made during the pass schedules
            // another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ColorManager colorManagerColorManager = mColorManager;
        // Stays 0 when no ColorManager is set; as an ARGB color int, 0 is fully transparent.
        int colorManagerBtnTextColor = 0;
        // The getter is called only when a bit in mask 3 is set.
        if ((dirtyFlags & 3L) != 0L) {
            if (colorManagerColorManager != null) {
                colorManagerBtnTextColor = colorManagerColorManager.getBtnTextColor();
            }
        }
        // Same mask: after setColorManager the flags are 1, and 1&3 is 1, so the text color,
        // background and both tints are applied together.
        if ((dirtyFlags & 3L) != 0L) {
            this.btnLogin.setTextColor(colorManagerBtnTextColor);
            // The string selects which themed background applies to the button; it is passed to
            // the adapter unchanged.
            ViewBindingAdapters.setThemedBackground(this.btnLogin, colorManagerColorManager, "TYPE_COLOR_LOGIN_REGISTER_BUTTON");
            ViewBindingAdapters.setEditTextTint(this.txtEmail, colorManagerColorManager);
            ViewBindingAdapters.setEditTextTint(this.txtPassword, colorManagerColorManager);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so this never reports a change.
        return false;
    }

    @NonNull
    public static ViewSigninBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewSigninBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewSigninBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast relies on DataBindingUtil mapping this layout to this class.
        return (ViewSigninBinding) DataBindingUtil.inflate(inflater, R.layout.view_signin, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ViewSigninBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewSigninBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewSigninBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, then binds, so the tag check still applies.
        return ViewSigninBinding.bind(inflater.inflate(R.layout.view_signin, null, false), bindingComponent);
    }

    @NonNull
    public static ViewSigninBinding bind(@NonNull View view) {
        return ViewSigninBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewSigninBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A mismatched or missing layout tag throws a RuntimeException.
        if (!"layout/view_signin_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
        }
        return new ViewSigninBinding(bindingComponent, view);
    }
}
