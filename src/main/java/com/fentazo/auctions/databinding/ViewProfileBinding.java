/*
 * Binds the profile layout to a ColorManager so that only the name label's text colour follows the
 * theme colour; the other views are only stored in fields. A static inflate or bind builds the
 * instance; its constructor maps eleven slots and calls invalidateAll. setColorManager and
 * invalidateAll record dirty bits under the instance lock and request a rebind. executeBindings
 * consumes those bits and sets the label colour whenever either bit is present.
 */
package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;

public class ViewProfileBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // The nine views reached only by id fill slots 2 to 10. The root (slot 0) and the name
        // label (slot 1) are found by mapBindings through their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.profile_option_account_info, 2);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.profile_option_change_password, 3);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.profile_option_shipping, 4);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.profile_option_saved_searches, 5);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.profile_label_email, 6);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblEmail, 7);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.profile_label_phone, 8);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblPhone, 9);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.tvSettingTitle, 10);
    }
    // views
    @Nullable
    public final View profileOptionAccountInfo;
    @Nullable
    public final View profileOptionChangePassword;
    @Nullable
    public final View profileOptionSavedSearches;
    @Nullable
    public final View profileOptionShipping;
    @NonNull
    public final TextView lblEmail;
    @NonNull
    public final TextView lblName;
    @NonNull
    public final TextView lblPhone;
    @NonNull
    public final TextView profileLabelEmail;
    @NonNull
    public final TextView profileLabelPhone;
    @NonNull
    public final TextView tvSettingTitle;
    @NonNull
    private final LinearLayout rootLayout;
    // variables
    @Nullable
    private ColorManager mColorManager;
    /**
     * 0x1 flags a changed ColorManager and 0x2 a full rebind; the constructor's invalidateAll
     * replaces the all-ones start value with 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ViewProfileBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 11 must cover the highest slot used, which is 10 for tvSettingTitle.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ViewProfileBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.lblEmail = ((TextView) bindings[7]);
        this.lblName = ((TextView) bindings[1]);
        // Only the name label and the root were found by binding tag, so only they get their tag
        // cleared.
        this.lblName.setTag(null);
        this.lblPhone = ((TextView) bindings[9]);
        this.rootLayout = ((LinearLayout) bindings[0]);
        this.rootLayout.setTag(null);
        this.profileLabelEmail = ((TextView) bindings[6]);
        this.profileLabelPhone = ((TextView) bindings[8]);
        this.profileOptionAccountInfo = ((View) bindings[2]);
        this.profileOptionChangePassword = ((View) bindings[3]);
        this.profileOptionSavedSearches = ((View) bindings[5]);
        this.profileOptionShipping = ((View) bindings[4]);
        this.tvSettingTitle = ((TextView) bindings[10]);
        setRootTag(root);
        // Queues the first bind, so the label colour is set even before any ColorManager arrives.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any pending bits; since both bits pass the same 0x3 test, nothing is
                // lost.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 7 is the only one handled; other ids return false, so the caller knows the variable
        // is not taken here.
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
            // Set under the lock that executeBindings reads and clears, so a concurrent change is
            // picked up by the following bind rather than lost.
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
        // Always false: the binding observes no fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear happen in one locked step; later changes set fresh bits and
            // request another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int colorPrimary = 0;
        final ColorManager colorManager = mColorManager;

        // Example: setColorManager after the first bind leaves the flags at 0x1, and 0x1 & 0x3 =
        // 0x1, so getThemeColor supplies colorPrimary. With a null manager the value stays 0.
        if ((dirtyFlags & 0x3L) != 0 && colorManager != null) {
            colorPrimary = colorManager.getThemeColor();
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // A null ColorManager leaves the label with colour value 0.
            this.lblName.setTextColor(colorPrimary);
        }
    }
    @NonNull
    public static ViewProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout, attaching it to root when attachToRoot is true, and
        // returns the binding built for it.
        return android.databinding.DataBindingUtil.<ViewProfileBinding>inflate(inflater, com.fentazo.auctions.bidalotcoinauction.R.layout.view_profile, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ViewProfileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflated with no parent, so no container layout params are applied; bind then checks the
        // root tag.
        return bind(inflater.inflate(com.fentazo.auctions.bidalotcoinauction.R.layout.view_profile, null, false), bindingComponent);
    }
    @NonNull
    public static ViewProfileBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewProfileBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any view whose tag is not this layout's binding tag is rejected with a RuntimeException
        // that names the tag found.
        if (!"layout/view_profile_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewProfileBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): null
    flag mapping end*/
}
