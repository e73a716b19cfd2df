/*
 * Holds typed references to the seven input views of the address layout and tints their
 * backgrounds from a ColorManager. The constructor takes the views from the array that mapBindings
 * fills, then calls invalidateAll, so a first rebind is always queued. setColorManager, or
 * setVariable with id 7, stores the manager, sets dirty bit 0x1 and requests a rebind.
 * executeBindings later reads and clears mDirtyFlags under the object lock and reapplies the tint
 * to all seven views when either bit is set. The static inflate and bind helpers check the root
 * view's tag before building an instance.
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
import android.widget.Spinner;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;

public class ViewAddressFieldsBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    public final Spinner spinnerState;
    @NonNull
    public final EditText txtAddressLine1;
    @NonNull
    public final EditText txtAddressLine2;
    @NonNull
    public final EditText txtCity;
    @NonNull
    public final TextView txtCountry;
    @NonNull
    public final EditText txtPostalCode;
    @NonNull
    public final EditText txtState;
    @NonNull
    private final LinearLayout rootLayout;
    @Nullable
    private ColorManager mColorManager;

    /**
     * Bit set of pending work: 0x1 means the color manager changed and 0x2 means a full refresh.
     * It starts at -1 with all bits set, and every read or write of it happens under the object's
     * lock.
     */
    private long mDirtyFlags = -1;

    public ViewAddressFieldsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Slots follow the casts below: 0 is the root LinearLayout and 1 to 7 are the fields. The
        // array size of 8 has to cover the highest index, 7.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout)bindings[0];
        // The root and each field carried a tag that placed it in the array, and each tag is
        // cleared once its slot has been read.
        this.rootLayout.setTag(null);
        this.spinnerState = (Spinner)bindings[6];
        this.spinnerState.setTag(null);
        this.txtAddressLine1 = (EditText)bindings[1];
        this.txtAddressLine1.setTag(null);
        this.txtAddressLine2 = (EditText)bindings[2];
        this.txtAddressLine2.setTag(null);
        this.txtCity = (EditText)bindings[4];
        this.txtCity.setTag(null);
        this.txtCountry = (TextView)bindings[3];
        this.txtCountry.setTag(null);
        this.txtPostalCode = (EditText)bindings[7];
        this.txtPostalCode.setTag(null);
        this.txtState = (EditText)bindings[5];
        this.txtState.setTag(null);
        // Links the root view back to this instance, so a later binding lookup on that view finds
        // it.
        setRootTag(root);
        // Queues the first pass, so the tint adapter runs even if no ColorManager is ever set, in
        // which case it gets null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x2 alone already passes the mask-3 check in
                // executeBindings and makes a pending 0x1 redundant.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true from construction until the first executeBindings resets the flags, and
            // again after each setter call.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 7 is handled. Any other id returns false and leaves state unchanged, and a value
        // for id 7 that is not a ColorManager throws ClassCastException.
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the manager first, then sets bit 0x1 under the lock, notifies observers of id 7 and
     * schedules executeBindings. Null is accepted and passed unchanged to the tint adapter.
     */
    public void setColorManager(@Nullable ColorManager ColorManager) {
        this.mColorManager = ColorManager;
        synchronized(this) {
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
        // No observable fields are registered, so field callbacks never mark anything dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing happen in one locked step, so a setter that runs during this pass
        // sets fresh bits that trigger another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The manager is read once into a local, so all seven views get the same value even if the
        // setter runs in the middle of the pass.
        ColorManager colorManager = mColorManager;
        // 3 is 0x1 | 0x2, so this branch runs after a manager change or a full invalidate. For
        // example, after construction the flags are 0x2, 0x2 & 3 = 2, and all seven views are
        // tinted.
        if ((dirtyFlags & 3) != 0) {
            ViewBindingAdapters.setViewBackgroundTint(this.spinnerState, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.txtAddressLine1, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.txtAddressLine2, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.txtCity, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.txtCountry, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.txtPostalCode, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.txtState, colorManager);
        }
    }
    @NonNull
    public static ViewAddressFieldsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewAddressFieldsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and then goes through bind, so the root tag check still
        // applies.
        return bind(inflater.inflate(R.layout.view_address_fields, null, false), bindingComponent);
    }
    @NonNull
    public static ViewAddressFieldsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewAddressFieldsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast assumes DataBindingUtil maps view_address_fields to this class.
        return (ViewAddressFieldsBinding)DataBindingUtil.inflate(inflater, R.layout.view_address_fields, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ViewAddressFieldsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewAddressFieldsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose root tag is not this layout's marker, such as a view inflated
        // from a different layout.
        if (!"layout/view_address_fields_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewAddressFieldsBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): null
    flag mapping end*/
}
