/*
 * Wraps the sell-process description layout, a LinearLayout root holding one EditText, and exposes
 * that EditText to callers. A binding is made through an inflate overload or bind, which checks
 * the root's layout tag before the constructor places the views into slots. The ColorManager
 * variable can be set through setVariable or its setter, but this binding only stores it. No dirty
 * bit is set for it, and executeBindings only clears the flags, so no view property is ever
 * written from it.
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
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;

public class ViewSellprocessDescriptionBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final EditText txtDescription;
    @Nullable
    private ColorManager mColorManager;
    /**
     * Dirty bits: -1 sets every bit, so a new binding reports pending work until its first pass;
     * invalidateAll sets 2 and executeBindings resets the value to 0.
     */
    private long mDirtyFlags = -1L;

    static {
        ViewSellprocessDescriptionBinding.sViewsWithIds.put(R.id.txtDescription, 1);
    }

    public ViewSellprocessDescriptionBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fills a two-slot array: slot 0 holds the root layout, found by its binding tag, and slot
        // 1 holds the EditText, found through sViewsWithIds.
        Object[] bindings = ViewSellprocessDescriptionBinding.mapBindings(bindingComponent, root, 2, ViewSellprocessDescriptionBinding.sIncludes, ViewSellprocessDescriptionBinding.sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the binding tag on the root once it has been found, so the tag is free for app
        // use; txtDescription was found by id, so its tag is left alone.
        this.mboundView0.setTag(null);
        this.txtDescription = (EditText) bindings[1];
        // Links this binding to the root view so it can later be looked up from the view, then
        // schedules the first pass.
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
        // 7 is the only id this binding accepts; any other id returns false, which tells the
        // caller the variable was not taken here.
        if (7 == variableId) {
            this.setColorManager((ColorManager) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        // Only stores the value: no dirty bit is set, no rebind is requested, and executeBindings
        // never reads the field.
        mColorManager = ColorManager;
    }

    @Nullable
    public ColorManager getColorManager() {
        return mColorManager;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing in this layout is bound to an expression, so a pass only clears the pending
            // state that hasPendingBindings reports.
            mDirtyFlags = 0L;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @NonNull
    public static ViewSellprocessDescriptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewSellprocessDescriptionBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewSellprocessDescriptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and builds the binding through its own layout
        // lookup; the cast relies on that lookup mapping this layout to this class.
        return (ViewSellprocessDescriptionBinding) DataBindingUtil.inflate(inflater, R.layout.view_sellprocess_description, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ViewSellprocessDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewSellprocessDescriptionBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewSellprocessDescriptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with a null parent so the view is attached to nothing, then binds the detached
        // root.
        return ViewSellprocessDescriptionBinding.bind(inflater.inflate(R.layout.view_sellprocess_description, null, false), bindingComponent);
    }

    @NonNull
    public static ViewSellprocessDescriptionBinding bind(@NonNull View view) {
        return ViewSellprocessDescriptionBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewSellprocessDescriptionBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this exact layout tag; a view from another layout, or one whose tag
        // app code has replaced, fails here with a RuntimeException.
        if (!"layout/view_sellprocess_description_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
        }
        return new ViewSellprocessDescriptionBinding(bindingComponent, view);
    }
}
