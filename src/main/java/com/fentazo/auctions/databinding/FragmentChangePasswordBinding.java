/*
 * Holds typed references to the views of the change-password layout and colors its single button
 * from a ColorManager. The three password inputs are found by id only and typed as plain View, so
 * they get no styling here. The static inflate and bind methods create the binding.
 * setColorManager and invalidateAll set dirty bits and request a rebind. executeBindings takes and
 * clears those bits under the lock before setting the button's text color and themed background.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;

public class FragmentChangePasswordBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final Button changePasswordBtn;
    @Nullable
    public final View changePasswordConfirmNew;
    @Nullable
    public final View changePasswordNew;
    @Nullable
    public final View changePasswordOld;
    @Nullable
    private ColorManager mColorManager;
    /**
     * Bit 1 marks a new color manager and bit 2 a full invalidation. The value -1 sets all bits,
     * so the binding reports pending work before its first pass.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout mboundView1;
    @NonNull
    private final ScrollView scrollView;

    static {
        // Slots 3 to 5 are filled by id lookup for the three password views. Slots 0 to 2 hold the
        // scroll view, its inner LinearLayout and the button.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.change_password_old, 3);
        sViewsWithIds.put(R.id.change_password_new, 4);
        sViewsWithIds.put(R.id.change_password_confirm_new, 5);
    }

    public FragmentChangePasswordBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Six slots are returned, and each cast below depends on its slot holding the expected
        // view type.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.changePasswordBtn = (Button) bindings[2];
        this.changePasswordBtn.setTag(null);
        this.changePasswordConfirmNew = (View) bindings[5];
        this.changePasswordNew = (View) bindings[4];
        this.changePasswordOld = (View) bindings[3];
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        // The inner layout's binding tag is cleared here; nothing in this class reads the field
        // afterwards.
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces the bits with 2 alone, which the mask of 3 in executeBindings still
            // matches.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only variable id 7 is accepted. Other ids return false and leave the binding unchanged.
        if (7 != variableId) {
            return false;
        }
        setColorManager((ColorManager) variable);
        return true;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        // The reference is stored before the bit is set, so the pass scheduled below sees the new
        // manager.
        this.mColorManager = ColorManager;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Nullable
    public ColorManager getColorManager() {
        return this.mColorManager;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The bits are read and cleared under the lock, so a bit set by another thread
            // afterwards schedules another pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ColorManager colorManager = this.mColorManager;
        int colorManagerBtnTextColor = 0;
        // Example: a new manager gives flags 1, and 1 & 3 = 1, so the button is restyled. With a
        // null manager the text color written is 0 and the adapter receives null.
        long j = dirtyFlags & 3;
        if (!(j == 0 || colorManager == null)) {
            colorManagerBtnTextColor = colorManager.getBtnTextColor();
        }
        if (j != 0) {
            this.changePasswordBtn.setTextColor(colorManagerBtnTextColor);
            ViewBindingAdapters.setThemedBackground(this.changePasswordBtn, colorManager, null);
        }
    }

    @NonNull
    public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout, optionally attaching it to root, and the binding it
        // returns is cast to this class.
        Object ret = DataBindingUtil.inflate(inflater, R.layout.fragment_change_password, root, attachToRoot, bindingComponent);
        if (ret != null) {
            return (FragmentChangePasswordBinding) ((ViewDataBinding) ret);
        }
        return (FragmentChangePasswordBinding) ret;
    }

    @NonNull
    public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // The layout is inflated with no parent, and bind then checks the resulting root.
        return bind(inflater.inflate(R.layout.fragment_change_password, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentChangePasswordBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentChangePasswordBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged layout/fragment_change_password_0 is accepted. Anything else,
        // including an untagged view, throws with the found tag in the message.
        if ("layout/fragment_change_password_0".equals(view.getTag())) {
            return new FragmentChangePasswordBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever asks for a rebind.
        return false;
    }
}
