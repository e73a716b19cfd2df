/*
 * Binds the sell-process contact layout to a ColorManager so the phone-number field's background
 * tint follows it. No colour value is read here; the manager itself goes to ViewBindingAdapters. A
 * static inflate or bind builds the instance, mapping three slots and calling invalidateAll.
 * setColorManager and invalidateAll set dirty bits under the instance lock and request a rebind.
 * executeBindings takes and clears those bits and re-tints the field when either bit is set.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;

public class ViewSellprocessContactBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // lblEmail has only an id and takes slot 2, after the root (slot 0) and the bound phone
        // field (slot 1).
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblEmail, 2);
    }
    // views
    @NonNull
    public final TextView lblEmail;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final EditText txtPhoneNumber;
    // variables
    @Nullable
    private ColorManager mColorManager;
    /**
     * 0x1 marks a new ColorManager and 0x2 a full rebind; invalidateAll in the constructor
     * replaces the all-ones start value with 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ViewSellprocessContactBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots cover indices 0 to 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ViewSellprocessContactBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.lblEmail = ((TextView) bindings[2]);
        this.rootLayout = ((LinearLayout) bindings[0]);
        // The root and the phone field were found by binding tag and have it cleared; lblEmail
        // keeps its tag.
        this.rootLayout.setTag(null);
        this.txtPhoneNumber = ((EditText) bindings[1]);
        this.txtPhoneNumber.setTag(null);
        setRootTag(root);
        // Triggers the first bind, so the field is tinted even without a ColorManager.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment drops a pending 0x1 bit, but 0x2 alone still passes the 0x3 check.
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
        // Id 7 goes to setColorManager; any other id yields false.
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
            // Set under the lock that executeBindings reads through, so no change is lost between
            // passes.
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
        // Returns false because there are no observable fields to watch.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copy and zero happen within one locked block; later updates produce a new bind.
            mDirtyFlags = 0;
        }
        final ColorManager colorManager = mColorManager;
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: flags of 0x1 after setColorManager give 0x1 & 0x3 = 0x1, so the tint call
            // runs; the adapter receives the manager even when it is null.
            com.fentazo.auctions.automation.bindings.ViewBindingAdapters.setViewBackgroundTint(this.txtPhoneNumber, colorManager);
        }
    }
    @NonNull
    public static ViewSellprocessContactBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewSellprocessContactBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil attaches the inflated layout to root only when attachToRoot is true.
        return android.databinding.DataBindingUtil.<ViewSellprocessContactBinding>inflate(inflater, com.fentazo.auctions.bidalotcoinauction.R.layout.view_sellprocess_contact, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ViewSellprocessContactBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewSellprocessContactBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflated without a parent, then passed to bind for the tag check.
        return bind(inflater.inflate(com.fentazo.auctions.bidalotcoinauction.R.layout.view_sellprocess_contact, null, false), bindingComponent);
    }
    @NonNull
    public static ViewSellprocessContactBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewSellprocessContactBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root without this layout's binding tag makes bind throw a RuntimeException.
        if (!"layout/view_sellprocess_contact_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewSellprocessContactBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): null
    flag mapping end*/
}
