/*
 * Binds the registration form to a ColorManager. It supplies the button text colour, a themed
 * button background, the terms checkbox colour and the background tint of five text fields, all
 * through ViewBindingAdapters. A static inflate or bind builds the instance; its constructor maps
 * twelve slots and calls invalidateAll. setColorManager and invalidateAll set dirty bits under the
 * instance lock and request a rebind. executeBindings takes and clears those bits and restyles
 * every bound view when either bit is set.
 */
package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;

public class ViewRegisterBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The four views without binding expressions occupy slots 8 to 11, after the root (slot 0)
        // and the seven bound views (slots 1 to 7).
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.layoutTerms, 8);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.terms_message, 9);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.cb_email_opt_in, 10);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.tv_terms, 11);
    }
    // views
    @NonNull
    public final Button btnRegister;
    @NonNull
    public final AppCompatCheckBox cbEmailOptIn;
    @NonNull
    public final LinearLayout layoutTerms;
    @NonNull
    private final ScrollView rootLayout;
    @NonNull
    public final CheckBox terms;
    @NonNull
    public final TextView termsMessage;
    @NonNull
    public final TextView tvTerms;
    @NonNull
    public final EditText txtEmail;
    @NonNull
    public final AppCompatEditText txtFirstName;
    @NonNull
    public final EditText txtLastName;
    @NonNull
    public final EditText txtPassword;
    @NonNull
    public final EditText txtPhoneNumber;
    // variables
    @Nullable
    private ColorManager mColorManager;
    /**
     * 0x1 marks a changed ColorManager and 0x2 a full rebind; the initial all-ones value becomes
     * 0x2 once the constructor calls invalidateAll.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ViewRegisterBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 slots, indices 0 to 11, matching the highest id-only slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ViewRegisterBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        // Bound views found by tag have the tag cleared; the id-only layoutTerms, termsMessage,
        // cbEmailOptIn and tvTerms keep theirs.
        this.btnRegister = ((Button) bindings[7]);
        this.btnRegister.setTag(null);
        this.cbEmailOptIn = ((AppCompatCheckBox) bindings[10]);
        this.layoutTerms = ((LinearLayout) bindings[8]);
        this.rootLayout = ((ScrollView) bindings[0]);
        this.rootLayout.setTag(null);
        this.terms = ((CheckBox) bindings[6]);
        this.terms.setTag(null);
        this.termsMessage = ((TextView) bindings[9]);
        this.tvTerms = ((TextView) bindings[11]);
        this.txtEmail = ((EditText) bindings[4]);
        this.txtEmail.setTag(null);
        this.txtFirstName = ((AppCompatEditText) bindings[1]);
        this.txtFirstName.setTag(null);
        this.txtLastName = ((EditText) bindings[2]);
        this.txtLastName.setTag(null);
        this.txtPassword = ((EditText) bindings[5]);
        this.txtPassword.setTag(null);
        this.txtPhoneNumber = ((EditText) bindings[3]);
        this.txtPhoneNumber.setTag(null);
        setRootTag(root);
        // Schedules the first bind, so all seven bound views are styled even while no ColorManager
        // is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces pending bits rather than adding to them; this is harmless because both
                // bits lead to the same restyling.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports work left while any bit is still set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 7 is handled; any other id returns false and leaves the binding untouched.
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
        synchronized(this) {
            // Guarded by the same lock that executeBindings uses, so a change arriving mid-bind
            // stays set for the next pass.
            mDirtyFlags |= 0x1L;
        }
        // Listeners on property 7 are notified before the rebind request.
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Nullable
    public ColorManager getColorManager() {
        return mColorManager;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields were registered, so there is no field change to act on.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Read and clear happen under the lock; bits set afterwards drive the next bind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int colorAccent = 0;
        final ColorManager colorManager = mColorManager;

        // Example: after the constructor's invalidateAll the flags are 0x2, and 0x2 & 0x3 = 0x2.
        // With a ColorManager present, colorAccent comes from getBtnTextColor rather than a theme
        // colour; with none, it stays 0.
        if ((dirtyFlags & 0x3L) != 0 && colorManager != null) {
            colorAccent = colorManager.getBtnTextColor();
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The adapter calls below receive colorManager as is, null included, while the button
            // text gets colorAccent or 0.
            this.btnRegister.setTextColor(colorAccent);
            com.fentazo.auctions.automation.bindings.ViewBindingAdapters.setThemedBackground(this.btnRegister, colorManager, "TYPE_COLOR_LOGIN_REGISTER_BUTTON");
            com.fentazo.auctions.automation.bindings.ViewBindingAdapters.setCompoundButtonColor(this.terms, colorManager);
            // Each of the five text fields has its own tint call, so a new field needs its own
            // line here to follow the theme.
            com.fentazo.auctions.automation.bindings.ViewBindingAdapters.setViewBackgroundTint(this.txtEmail, colorManager);
            com.fentazo.auctions.automation.bindings.ViewBindingAdapters.setViewBackgroundTint(this.txtFirstName, colorManager);
            com.fentazo.auctions.automation.bindings.ViewBindingAdapters.setViewBackgroundTint(this.txtLastName, colorManager);
            com.fentazo.auctions.automation.bindings.ViewBindingAdapters.setViewBackgroundTint(this.txtPassword, colorManager);
            com.fentazo.auctions.automation.bindings.ViewBindingAdapters.setViewBackgroundTint(this.txtPhoneNumber, colorManager);
        }
    }
    @NonNull
    public static ViewRegisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewRegisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil attaches the inflated layout to root only when attachToRoot is true, and
        // returns this binding type.
        return android.databinding.DataBindingUtil.<ViewRegisterBinding>inflate(inflater, com.fentazo.auctions.bidalotcoinauction.R.layout.view_register, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ViewRegisterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewRegisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // No parent is given to the inflater, and bind then validates the root tag before
        // constructing.
        return bind(inflater.inflate(com.fentazo.auctions.bidalotcoinauction.R.layout.view_register, null, false), bindingComponent);
    }
    @NonNull
    public static ViewRegisterBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewRegisterBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The tag check rejects any root not inflated from this layout with a RuntimeException.
        if (!"layout/view_register_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewRegisterBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): null
    flag mapping end*/
}
