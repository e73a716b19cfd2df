/*
 * Binds the registration-success layout, a ScrollView holding one Button, to an optional
 * ColorManager that styles that button. Setting the ColorManager or calling invalidateAll sets
 * bits in mDirtyFlags and requests a rebind. executeBindings later reads and clears those bits
 * under the object lock, then applies the text color and themed background. Every static inflate
 * and bind path ends in the constructor, which maps the two views and marks everything dirty so
 * the first pass styles the button.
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
import android.widget.ScrollView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;

public class FragmentRegistrationSuccessBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = null;
    @NonNull
    public final Button registrationBtnContinue;
    @NonNull
    private final ScrollView scrollView;
    /**
     * Bit 0x1 marks a new ColorManager and bit 0x2 marks a full invalidate. The -1 start value is
     * replaced by 0x2 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1;
    @Nullable
    private ColorManager mColorManager;

    public FragmentRegistrationSuccessBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fills a two-slot array with the root ScrollView at index 0 and the button at index 1.
        // There are no includes and no views found only by id, so both static tables are null.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, includes, viewsWithIds);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.registrationBtnContinue = (Button) bindings[1];
        this.registrationBtnContinue.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so an earlier 0x1 bit is dropped. 0x2 alone still passes
            // the 0x3 test in executeBindings, so the button is restyled anyway.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 7 is handled, the same id setColorManager reports through
        // notifyPropertyChanged. Any other id returns false and changes nothing.
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        this.mColorManager = ColorManager;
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing the flags in one locked step means a setColorManager call made
            // during the pass sets a fresh bit and triggers another rebind, so it is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With no ColorManager, the text color passed to the button stays 0 and
        // setThemedBackground receives null.
        int colorManagerBtnTextColor = 0;
        ColorManager colorManager = mColorManager;

        if ((dirtyFlags & 0x3L) != 0) {
            if (colorManager != null) {
                // read colorManager.btnTextColor
                colorManagerBtnTextColor = colorManager.getBtnTextColor();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.registrationBtnContinue.setTextColor(colorManagerBtnTextColor);
            ViewBindingAdapters.setThemedBackground(this.registrationBtnContinue, colorManager, null);
        }
    }

    @NonNull
    public static FragmentRegistrationSuccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentRegistrationSuccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentRegistrationSuccessBinding) DataBindingUtil.<FragmentRegistrationSuccessBinding>inflate(inflater, R.layout.fragment_registration_success, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentRegistrationSuccessBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentRegistrationSuccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_registration_success, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentRegistrationSuccessBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentRegistrationSuccessBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws a RuntimeException naming the tag it found when the tag is not this layout's
        // marker string, for example on a view inflated from a different layout.
        if (!"layout/fragment_registration_success_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentRegistrationSuccessBinding(bindingComponent, view);
    }
}
