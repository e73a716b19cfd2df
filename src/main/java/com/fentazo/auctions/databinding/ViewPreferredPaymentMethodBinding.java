/*
 * Binds the preferred-payment-method layout to a ColorManager, so the spinner's background tint
 * and the underline's background colour follow the theme colour. A static inflate or bind call
 * builds the instance. Its constructor maps the views into a five-slot array and calls
 * invalidateAll. setColorManager and invalidateAll set bits in mDirtyFlags under the instance lock
 * and request a rebind. executeBindings later takes and clears those bits and re-applies the
 * colours when either bit is set.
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
import android.widget.Spinner;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;

public class ViewPreferredPaymentMethodBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes =
            null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views that have an id but no binding expression take the slots after the bound ones:
        // root 0, spinner 1, underline 2, then header 3 and description 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.registrationPrefPaymentMethodHeader, 3);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.registrationPrefPaymentMethodDesc, 4);
    }
    // views
    @NonNull
    public final Spinner registrationPrefPaymentMethod;
    @NonNull
    public final TextView registrationPrefPaymentMethodDesc;
    @NonNull
    public final TextView registrationPrefPaymentMethodHeader;
    @NonNull
    public final View registrationPrefPaymentMethodUnderline;
    // variables
    @Nullable
    private ColorManager mColorManager;
    /**
     * Bit 0x1 marks a new ColorManager and bit 0x2 a full rebind; all bits start set until the
     * constructor's invalidateAll narrows them to 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    private final LinearLayout rootLayout;

    public ViewPreferredPaymentMethodBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills a 5-slot array in the slot order above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ViewPreferredPaymentMethodBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.registrationPrefPaymentMethod = ((Spinner) bindings[1]);
        // Clearing the tag removes the binding marker that mapBindings used to find this view; the
        // header and description were found by id and keep their tags.
        this.registrationPrefPaymentMethod.setTag(null);
        this.registrationPrefPaymentMethodDesc = ((TextView) bindings[4]);
        this.registrationPrefPaymentMethodHeader = ((TextView) bindings[3]);
        this.registrationPrefPaymentMethodUnderline = ((View) bindings[2]);
        this.registrationPrefPaymentMethodUnderline.setTag(null);
        this.rootLayout = ((LinearLayout) bindings[0]);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Schedules the first bind, so the colours are applied even if no ColorManager is ever
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing replaces a pending 0x1 bit, which loses nothing
                // because executeBindings tests both bits with one 0x3 mask.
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
        // Only variable id 7 is accepted and routed to setColorManager; any other id returns false
        // and changes nothing.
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
            // Raised under the same lock that executeBindings uses to read and clear the flags, so
            // a change made during a bind survives for the next pass.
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
        // No observable fields are registered (the constructor passes 0 to super), so nothing here
        // can dirty the binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and zeroed together; bits set after this point belong to the next
            // bind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int prefRootColor = 0;
        final ColorManager colorManager = mColorManager;

        // Example: right after construction the flags are 0x2 and 0x2 & 0x3 = 0x2, so this runs;
        // with no ColorManager yet, prefRootColor stays 0.
        if ((dirtyFlags & 0x3L) != 0 && colorManager != null) {
            prefRootColor = colorManager.getThemeColor();
        }
        if ((dirtyFlags & 0x3L) != 0) {
            com.fentazo.auctions.automation.bindings.ViewBindingAdapters.setViewBackgroundTint(this.registrationPrefPaymentMethod, colorManager);
            // The underline gets a drawable of prefRootColor, which is colour 0 when no
            // ColorManager is set, while setViewBackgroundTint receives the possibly null
            // ColorManager itself.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.registrationPrefPaymentMethodUnderline, android.databinding.adapters.Converters.convertColorToDrawable(prefRootColor));
        }
    }
    @NonNull
    public static ViewPreferredPaymentMethodBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewPreferredPaymentMethodBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ViewPreferredPaymentMethodBinding>inflate(inflater, com.fentazo.auctions.bidalotcoinauction.R.layout.view_preferred_payment_method, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ViewPreferredPaymentMethodBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewPreferredPaymentMethodBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.fentazo.auctions.bidalotcoinauction.R.layout.view_preferred_payment_method, null, false), bindingComponent);
    }
    @NonNull
    public static ViewPreferredPaymentMethodBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewPreferredPaymentMethodBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's binding tag; a view from another layout, or one with
        // no tag, makes bind throw a RuntimeException.
        if (!"layout/view_preferred_payment_method_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewPreferredPaymentMethodBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): null
    flag mapping end*/
}
