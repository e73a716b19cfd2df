/*
 * Binds the normal registration-success layout, a ScrollView with a Button and a divider View, to
 * an optional ColorManager that styles the button's text color and background. Changes are
 * recorded as bits in mDirtyFlags and applied later by executeBindings, which takes and clears the
 * bits under the object lock. Every static inflate or bind path checks the layout tag and ends in
 * the constructor, which maps the three views and marks the binding fully dirty.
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

public class FragmentRegistrationSuccessNormalBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds;

    static {
        // The divider has no binding expression, so it is located by its id and placed in slot 2
        // instead of being found by a tag.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.divider, 2);
    }

    @NonNull
    public final View divider;
    @NonNull
    public final Button registrationBtnContinue;
    @NonNull
    private final ScrollView scrollView;
    /**
     * Bit 0x1 means the ColorManager was replaced and bit 0x2 means a full invalidate. The
     * constructor's invalidateAll replaces the -1 start value with 0x2.
     */
    private long mDirtyFlags = -1;
    @Nullable
    private ColorManager mColorManager;

    public FragmentRegistrationSuccessNormalBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fills a three-slot array: 0 is the root ScrollView, 1 the button, and 2 the divider
        // found by id. Only the two tag-located views have their tags cleared below.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includes, viewsWithIds);
        this.divider = (View) bindings[2];
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.registrationBtnContinue = (Button) bindings[1];
        this.registrationBtnContinue.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pass styles the button even if a
        // ColorManager is never set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reports pending work while any dirty bit remains. executeBindings zeroes the flags,
            // so right after a pass this returns false.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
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
        // Notifies property listeners with the same id 7 that setVariable accepts, then schedules
        // a rebind through the base class.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Nullable
    public ColorManager getColorManager() {
        return mColorManager;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field of this binding is observed, so this never marks anything dirty. The dirty bits
        // are set only by setColorManager and invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int colorManagerBtnTextColor = 0;
        ColorManager colorManager = mColorManager;

        // Mask 0x3 matches either a new ColorManager (0x1) or a full invalidate (0x2). For
        // example, flags 0x2 from the constructor pass the test, so the getter runs if a
        // ColorManager is present.
        if ((dirtyFlags & 0x3L) != 0) {
            if (colorManager != null) {
                // read colorManager.btnTextColor
                colorManagerBtnTextColor = colorManager.getBtnTextColor();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.registrationBtnContinue.setTextColor(colorManagerBtnTextColor);
            // The background adapter is called on every rebind that passes the mask, with null as
            // its third argument.
            ViewBindingAdapters.setThemedBackground(this.registrationBtnContinue, colorManager, null);
        }
    }

    @NonNull
    public static FragmentRegistrationSuccessNormalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentRegistrationSuccessNormalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Goes through DataBindingUtil, so the inflated layout is attached to root when
        // attachToRoot is true.
        return (FragmentRegistrationSuccessNormalBinding) DataBindingUtil.<FragmentRegistrationSuccessNormalBinding>inflate(inflater, R.layout.fragment_registration_success_normal, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentRegistrationSuccessNormalBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentRegistrationSuccessNormalBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, then passes the view through bind so the layout tag is
        // checked before the constructor runs.
        return bind(inflater.inflate(R.layout.fragment_registration_success_normal, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentRegistrationSuccessNormalBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentRegistrationSuccessNormalBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_registration_success_normal_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentRegistrationSuccessNormalBinding(bindingComponent, view);
    }
}
