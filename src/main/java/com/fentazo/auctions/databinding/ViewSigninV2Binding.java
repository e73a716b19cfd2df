/*
 * Wraps the second sign-in layout, which has AppCompatEditText email and password fields, a login
 * Button and a forgot-password TextView. Setting ColorManager marks a dirty bit and requests a
 * rebind. executeBindings then sets the login button's text color from the ColorManager and
 * applies a themed background under a fixed type key. The two text fields here carry no
 * expressions and receive no tint.
 */
package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;

public class ViewSigninV2Binding extends ViewDataBinding {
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
    public final AppCompatEditText txtEmail;
    @NonNull
    public final AppCompatEditText txtPassword;
    @Nullable
    private ColorManager mColorManager;
    private long mDirtyFlags = -1L;

    static {
        // The two fields and the forgot-password view are found by id; only the root and the login
        // button are found through binding tags.
        ViewSigninV2Binding.sViewsWithIds.put(R.id.txtEmail, 2);
        ViewSigninV2Binding.sViewsWithIds.put(R.id.txtPassword, 3);
        ViewSigninV2Binding.sViewsWithIds.put(R.id.btnForgotPassword, 4);
    }

    public ViewSigninV2Binding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Slots: 0 is the root, 1 the login button, 2 the email field, 3 the password field and 4
        // the forgot-password view; the order differs from ViewSigninBinding's.
        Object[] bindings = ViewSigninV2Binding.mapBindings(bindingComponent, root, 5, ViewSigninV2Binding.sIncludes, ViewSigninV2Binding.sViewsWithIds);
        this.btnForgotPassword = (TextView) bindings[4];
        this.btnLogin = (Button) bindings[1];
        this.btnLogin.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Binding tags are cleared only on the views found by tag; the fields found by id keep
        // their tags.
        this.mboundView0.setTag(null);
        this.txtEmail = (AppCompatEditText) bindings[2];
        this.txtPassword = (AppCompatEditText) bindings[3];
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 requests a full refresh; mask 3 in executeBindings covers it.
            this.mDirtyFlags = 2L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 7 is the only id accepted here; other ids return false.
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
            // OR keeps any full-refresh bit that is already pending, so flags of 2 become 3.
            mDirtyFlags |= 1L;
        }
        // Notifies listeners under id 7, then requests a pass so the button picks up the new
        // colors.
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
            // Reads and clears under the lock, so a setter call during the pass schedules a new
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ColorManager colorManagerColorManager = mColorManager;
        // Left at 0, which is fully transparent as an ARGB int, when no ColorManager is set.
        int colorManagerBtnTextColor = 0;
        if ((dirtyFlags & 3L) != 0L) {
            if (colorManagerColorManager != null) {
                colorManagerBtnTextColor = colorManagerColorManager.getBtnTextColor();
            }
        }
        // Either bit passes mask 3: flags of 1 give 1&3 = 1 and flags of 2 give 2&3 = 2, so both
        // button calls run.
        if ((dirtyFlags & 3L) != 0L) {
            this.btnLogin.setTextColor(colorManagerBtnTextColor);
            // The type key picks the themed background and is passed to the adapter unchanged; a
            // null ColorManager is passed through as well.
            ViewBindingAdapters.setThemedBackground(this.btnLogin, colorManagerColorManager, "TYPE_COLOR_LOGIN_REGISTER_BUTTON");
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so this always returns false.
        return false;
    }

    @NonNull
    public static ViewSigninV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewSigninV2Binding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewSigninV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast relies on DataBindingUtil mapping this layout to this class.
        return (ViewSigninV2Binding) DataBindingUtil.inflate(inflater, R.layout.view_signin_v2, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ViewSigninV2Binding inflate(@NonNull LayoutInflater inflater) {
        return ViewSigninV2Binding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewSigninV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached and then binds, so the tag check still runs.
        return ViewSigninV2Binding.bind(inflater.inflate(R.layout.view_signin_v2, null, false), bindingComponent);
    }

    @NonNull
    public static ViewSigninV2Binding bind(@NonNull View view) {
        return ViewSigninV2Binding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewSigninV2Binding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws a RuntimeException if the root lacks this layout's tag.
        if (!"layout/view_signin_v2_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
        }
        return new ViewSigninV2Binding(bindingComponent, view);
    }
}
