package com.fentazo.auctions.databinding;

import android.arch.lifecycle.LifecycleOwner;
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
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;

/**
 * Binds the consignment details step: the description, dimensions and contact sections, which get
 * the ColorManager handed on, and the themed next button.
 */
public class FragmentSellprocessDetailsBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, new String[] {"view_sellprocess_description", "view_sellprocess_dimensions", "view_sellprocess_contact"}, new int[] {2, 3, 4}, new int[] {R.layout.view_sellprocess_description, R.layout.view_sellprocess_dimensions, R.layout.view_sellprocess_contact});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txtDimensions, 5);
    }
    // views
    @NonNull
    public final Button btnNext;
    @NonNull
    public final TextView txtDimensions;
    @Nullable
    private final ViewSellprocessDescriptionBinding description;
    @Nullable
    private final ViewSellprocessDimensionsBinding dimensions;
    @Nullable
    private final ViewSellprocessContactBinding contact;
    @NonNull
    private final LinearLayout mboundView0;
    // variables
    @Nullable
    private ColorManager mColorManager;
    // dirty flags: one bit a variable in the order above, then the invalidate-all bit
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentSellprocessDetailsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private FragmentSellprocessDetailsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.btnNext = (Button) bindings[1];
        this.btnNext.setTag(null);
        this.description = (ViewSellprocessDescriptionBinding) bindings[2];
        setContainedBinding(this.description);
        this.dimensions = (ViewSellprocessDimensionsBinding) bindings[3];
        setContainedBinding(this.dimensions);
        this.contact = (ViewSellprocessContactBinding) bindings[4];
        setContainedBinding(this.contact);
        this.txtDimensions = (TextView) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        description.invalidateAll();
        dimensions.invalidateAll();
        contact.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (description.hasPendingBindings()) {
            return true;
        }
        if (dimensions.hasPendingBindings()) {
            return true;
        }
        if (contact.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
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
        synchronized (this) {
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
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        description.setLifecycleOwner(lifecycleOwner);
        dimensions.setLifecycleOwner(lifecycleOwner);
        contact.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ColorManager colorManager = mColorManager;
        if ((dirtyFlags & 0x3L) != 0 && colorManager != null) {
            ViewBindingAdapters.setThemedBackground(this.btnNext, colorManager, null);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.description.setColorManager(colorManager);
            this.dimensions.setColorManager(colorManager);
            this.contact.setColorManager(colorManager);
        }
        executeBindingsOn(description);
        executeBindingsOn(dimensions);
        executeBindingsOn(contact);
    }

    @NonNull
    public static FragmentSellprocessDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSellprocessDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return (FragmentSellprocessDetailsBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_sellprocess_details, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentSellprocessDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSellprocessDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_sellprocess_details, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentSellprocessDetailsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSellprocessDetailsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_sellprocess_details_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSellprocessDetailsBinding(bindingComponent, view);
    }
}
