/*
 * Binds one step-header item layout to an optional ColorManager, so that the step number's text
 * colour follows the manager's theme colour. The constructor captures the views from the mapped
 * bindings array and marks everything dirty. setColorManager and invalidateAll record changes as
 * bits in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits
 * under the instance lock and applies the colour. Every static inflate and bind overload ends in
 * the constructor, either directly or through DataBindingUtil.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;

public class LayoutRegistrationStepHeaderItemBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Gives the two id-only views fixed slots in the bindings array: the background goes to
        // slot 2 and the tick to slot 3. executeBindings never updates either of them.
        sViewsWithIds.put(R.id.stepHItemBg, 2);
        sViewsWithIds.put(R.id.stepHItemTick, 3);
    }

    // views
    @NonNull
    public final ImageView stepHItemBg;
    @NonNull
    public final TextView stepHItemNumber;
    @NonNull
    public final ImageView stepHItemTick;
    // variables
    @Nullable
    private ColorManager mColorManager;

    // To store dirty state of fields
    private long mDirtyFlags = -1;
    /**
     * Root RelativeLayout, held only so its tag can be cleared in the constructor.
     */
    @NonNull
    private final RelativeLayout mboundView0;

    public LayoutRegistrationStepHeaderItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fills a 4-slot array from the view tree. The casts below expect slot 0 to be the
        // RelativeLayout root, slot 1 the number TextView, and slots 2 and 3 the images; a layout
        // that differs fails here with ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (RelativeLayout) bindings[0];
        // The tags on the root and the number text are cleared once those views are captured; the
        // two images keep whatever tag the layout gave them.
        this.mboundView0.setTag(null);
        this.stepHItemBg = (ImageView) bindings[2];
        this.stepHItemNumber = (TextView) bindings[1];
        this.stepHItemNumber.setTag(null);
        this.stepHItemTick = (ImageView) bindings[3];
        setRootTag(root);
        // Dirties everything, so the first pass sets the text colour even if no ColorManager has
        // been set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. 0x2 alone already passes the 0x3 test in executeBindings,
            // so dropping a pending 0x1 loses nothing.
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
        // Only variable id 7 is accepted; any other id returns false and changes nothing. A value
        // of the wrong type throws ClassCastException in the cast.
        if (7 == variableId) {
            setColorManager((com.fentazo.auctions.automation.ColorManager) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setColorManager(@Nullable com.fentazo.auctions.automation.ColorManager colorManager) {
        this.mColorManager = colorManager;
        synchronized (this) {
            // Bit 0x1 marks the ColorManager as changed. The flags are written under the same lock
            // executeBindings uses to read and clear them.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Nullable
    public com.fentazo.auctions.automation.ColorManager getColorManager() {
        return mColorManager;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // super was given 0 observed fields, so no field change ever dirties this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear in one locked step. A setColorManager that arrives during the
            // pass then sets a fresh bit and requests another rebind instead of being wiped out.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        @android.support.annotation.ColorInt int colorManagerThemeColor = 0;
        com.fentazo.auctions.automation.ColorManager colorManager = mColorManager;

        // Either bit triggers the update. For example, 0x1 from setColorManager gives 0x1 & 0x3 =
        // 1, and 0x2 from invalidateAll gives 2.
        if ((dirtyFlags & 0x3L) != 0) {



                // With no ColorManager the colour stays 0, which sets the number text to fully
                // transparent.
                if (colorManager != null) {
                    // read ColorManager.themeColor
                    colorManagerThemeColor = colorManager.getThemeColor();
                }


            if ((dirtyFlags & 0x3L) != 0) {

                this.stepHItemNumber.setTextColor(colorManagerThemeColor);
            }
        }
    }

    @NonNull
    public static LayoutRegistrationStepHeaderItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutRegistrationStepHeaderItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate returns the binding for this layout id, which is why the cast
        // holds.
        return (LayoutRegistrationStepHeaderItemBinding) DataBindingUtil.inflate(inflater, R.layout.layout_registration_step_header_item, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static LayoutRegistrationStepHeaderItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutRegistrationStepHeaderItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind(), so the root tag is checked before
        // the constructor runs.
        return bind(inflater.inflate(R.layout.layout_registration_step_header_item, null, false), bindingComponent);
    }

    @NonNull
    public static LayoutRegistrationStepHeaderItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutRegistrationStepHeaderItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any root whose tag is not exactly this layout's tag, such as a view inflated
        // from another layout, before the constructor's casts can fail.
        if (!"layout/layout_registration_step_header_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutRegistrationStepHeaderItemBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): ColorManager
        flag 1 (0x2L): null
    flag mapping end*/

}
