/*
 * Holds typed references to the views of the add-credit-card layout and applies a ColorManager to
 * the form's five input views. The static inflate and bind methods create an instance either from
 * a LayoutInflater or from a view that is already inflated. The constructor maps the views by
 * index and then calls invalidateAll so that a first pass is scheduled. Both setColorManager and
 * invalidateAll set a bit in mDirtyFlags and request a rebind. executeBindings later takes and
 * clears those bits under the object lock; if either bit was set, it passes the current
 * ColorManager to ViewBindingAdapters.setBackgroundTintProtected for the two spinners and the
 * three text fields.
 */
package com.fentazo.auctions.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;

public class LayoutAddCreditCardBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Only lblScanCreditCard is looked up by id, at index 6 of the 7-slot array; mapBindings
        // finds the views at indices 0–5 through their layout tags instead.
        sViewsWithIds.put(R.id.lblScanCreditCard, 6);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout lblScanCreditCard;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.Spinner spinnerCreditCardExpirationMonth;
    @NonNull
    public final android.widget.Spinner spinnerCreditCardExpirationYear;
    @NonNull
    public final android.widget.EditText txtCardholderName;
    @NonNull
    public final android.widget.EditText txtCreditCardCVV;
    @NonNull
    public final android.widget.EditText txtCreditCardNumber;
    // variables
    @Nullable
    private ColorManager mColorManager;

    public LayoutAddCreditCardBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Each cast below relies on the view at that index having the named type; a view of
        // another type at an index throws ClassCastException here.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.lblScanCreditCard = (android.widget.LinearLayout) bindings[6];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The tags of views that were found by tag are cleared after lookup; lblScanCreditCard was
        // found by id and keeps its tag.
        this.mboundView0.setTag(null);
        this.spinnerCreditCardExpirationMonth = (android.widget.Spinner) bindings[4];
        this.spinnerCreditCardExpirationMonth.setTag(null);
        this.spinnerCreditCardExpirationYear = (android.widget.Spinner) bindings[5];
        this.spinnerCreditCardExpirationYear.setTag(null);
        this.txtCardholderName = (android.widget.EditText) bindings[1];
        this.txtCardholderName.setTag(null);
        this.txtCreditCardCVV = (android.widget.EditText) bindings[3];
        this.txtCreditCardCVV.setTag(null);
        this.txtCreditCardNumber = (android.widget.EditText) bindings[2];
        this.txtCreditCardNumber.setTag(null);
        // Stores this binding on the root view so that the binding can later be retrieved from
        // that view.
        setRootTag(root);
        // Replaces the all-ones starting value of mDirtyFlags with 0x2 and schedules the first
        // binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-invalidation bit; it passes the 0x3 mask in executeBindings just
                // as the ColorManager bit 0x1 does.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // There are no included bindings, so only this object's flags decide the result.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 7 is the only variable id accepted; for any other id nothing changes and false is
        // returned. A non-null value that is not a ColorManager throws ClassCastException.
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        // The field is written before the flag is set and a rebind is requested, so the pass that
        // follows reads this value or a newer one.
        this.mColorManager = ColorManager;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        // Bit 0x1 stays set until executeBindings clears it, so the new manager is applied on that
        // pass.
        super.requestRebind();
    }
    @Nullable
    public ColorManager getColorManager() {
        return mColorManager;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The super call registered zero observable fields, so there is never a field change to
        // handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared together under the lock, so a setColorManager that runs
            // during this pass sets bit 0x1 again and is handled by a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        com.fentazo.auctions.automation.ColorManager colorManager = mColorManager;

        // Example: after setColorManager the flags are 0x1, and 0x1 & 0x3 = 1; after invalidateAll
        // they are 0x2, and 0x2 & 0x3 = 2. In both cases the tint is applied, and a null
        // ColorManager is passed on as null.
        if ((dirtyFlags & 0x3L) != 0) {

            ViewBindingAdapters.setBackgroundTintProtected(this.spinnerCreditCardExpirationMonth, colorManager);
            ViewBindingAdapters.setBackgroundTintProtected(this.spinnerCreditCardExpirationYear, colorManager);
            ViewBindingAdapters.setBackgroundTintProtected(this.txtCardholderName, colorManager);
            ViewBindingAdapters.setBackgroundTintProtected(this.txtCreditCardCVV, colorManager);
            ViewBindingAdapters.setBackgroundTintProtected(this.txtCreditCardNumber, colorManager);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    public static LayoutAddCreditCardBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Falls back to the default DataBindingComponent held by DataBindingUtil.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutAddCreditCardBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (LayoutAddCreditCardBinding)android.databinding.DataBindingUtil.inflate(inflater, com.fentazo.auctions.bidalotcoinauction.R.layout.layout_add_credit_card, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LayoutAddCreditCardBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutAddCreditCardBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then binds the root view that results.
        return bind(inflater.inflate(com.fentazo.auctions.bidalotcoinauction.R.layout.layout_add_credit_card, null, false), bindingComponent);
    }
    @NonNull
    public static LayoutAddCreditCardBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutAddCreditCardBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root's tag must equal this layout's marker string; a view inflated from another
        // layout is rejected with a RuntimeException that names the tag it found.
        if (!"layout/layout_add_credit_card_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutAddCreditCardBinding(bindingComponent, view);
    }
}
