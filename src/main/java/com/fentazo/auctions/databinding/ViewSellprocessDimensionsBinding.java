/*
 * Wraps the sell-process dimensions layout: a Switch, three DecimalEditText fields and a depth
 * container, all exposed as public fields. The constructor places the views into slots and calls
 * invalidateAll, which sets a dirty bit and requests a rebind; setColorManager sets a different
 * bit and does the same. executeBindings then snapshots and clears the bits. When either bit is
 * set, it passes the current ColorManager to the adapters that tint the switch and the three
 * fields, even when no ColorManager has been set and the value is null.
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
import android.widget.LinearLayout;
import android.widget.Switch;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.DecimalEditText;

public class ViewSellprocessDimensionsBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final LinearLayout containerDepth;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final Switch switchMeasure;
    @NonNull
    public final DecimalEditText txtDimensionDepth;
    @NonNull
    public final DecimalEditText txtDimensionHeight;
    @NonNull
    public final DecimalEditText txtDimensionWidth;
    @Nullable
    private ColorManager mColorManager;
    /**
     * Bit 1 marks a ColorManager change and bit 2 a full refresh; -1 starts with every bit set, so
     * the binding reports pending work before its first pass.
     */
    private long mDirtyFlags = -1L;

    static {
        ViewSellprocessDimensionsBinding.sViewsWithIds.put(R.id.containerDepth, 5);
    }

    public ViewSellprocessDimensionsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Six slots: 0 is the root, 1 the switch, 2 the height field, 3 the width field, 4 the
        // depth field and 5 the depth container.
        Object[] bindings = ViewSellprocessDimensionsBinding.mapBindings(bindingComponent, root, 6, ViewSellprocessDimensionsBinding.sIncludes, ViewSellprocessDimensionsBinding.sViewsWithIds);
        this.containerDepth = (LinearLayout) bindings[5];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Each view found by tag has its binding tag cleared after lookup; containerDepth was
        // found by id and keeps its tag.
        this.mboundView0.setTag(null);
        this.switchMeasure = (Switch) bindings[1];
        this.switchMeasure.setTag(null);
        this.txtDimensionDepth = (DecimalEditText) bindings[4];
        this.txtDimensionDepth.setTag(null);
        this.txtDimensionHeight = (DecimalEditText) bindings[2];
        this.txtDimensionHeight.setTag(null);
        this.txtDimensionWidth = (DecimalEditText) bindings[3];
        this.txtDimensionWidth.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
            // OR keeps a full-refresh bit that is already pending: flags of 2 become 3, and both
            // bits lead to the same tint pass.
            mDirtyFlags |= 1L;
        }
        // Notifies this binding's listeners of a change under id 7, then requests a pass to apply
        // the new colors.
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
            // Reads and clears the flags under the lock, so a setter call made during the pass
            // sets its bit again and gets another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ColorManager colorManagerColorManager = mColorManager;
        // Mask 3 covers both bits: setColorManager leaves the flags at 1 and invalidateAll at 2,
        // and both 1&3 and 2&3 are non-zero, so all four tint calls run in either case.
        if ((dirtyFlags & 3L) != 0L) {
            ViewBindingAdapters.setViewBackgroundTint(this.switchMeasure, colorManagerColorManager);
            ViewBindingAdapters.setEditTextTint(this.txtDimensionDepth, colorManagerColorManager);
            ViewBindingAdapters.setEditTextTint(this.txtDimensionHeight, colorManagerColorManager);
            ViewBindingAdapters.setEditTextTint(this.txtDimensionWidth, colorManagerColorManager);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change is ever reported.
        return false;
    }

    @NonNull
    public static ViewSellprocessDimensionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewSellprocessDimensionsBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewSellprocessDimensionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast relies on DataBindingUtil mapping this layout to this class.
        return (ViewSellprocessDimensionsBinding) DataBindingUtil.inflate(inflater, R.layout.view_sellprocess_dimensions, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ViewSellprocessDimensionsBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewSellprocessDimensionsBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewSellprocessDimensionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and then goes through bind, so the layout-tag check still
        // runs.
        return ViewSellprocessDimensionsBinding.bind(inflater.inflate(R.layout.view_sellprocess_dimensions, null, false), bindingComponent);
    }

    @NonNull
    public static ViewSellprocessDimensionsBinding bind(@NonNull View view) {
        return ViewSellprocessDimensionsBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewSellprocessDimensionsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root without this layout tag throws a RuntimeException here, before any slot is
        // mapped.
        if (!"layout/view_sellprocess_dimensions_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
        }
        return new ViewSellprocessDimensionsBinding(bindingComponent, view);
    }
}
