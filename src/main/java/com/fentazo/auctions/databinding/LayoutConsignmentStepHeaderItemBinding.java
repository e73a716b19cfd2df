/*
 * Holds typed references to the views of a consignment step header item and sets the text color of
 * stepHItemNumber from a ColorManager. The static inflate and bind methods build an instance, and
 * the constructor maps four views by index, then calls invalidateAll so that the first pass runs.
 * setColorManager and invalidateAll each set a bit in mDirtyFlags and request a rebind.
 * executeBindings takes and clears those bits under the object lock, then reads the manager's
 * theme color and applies it to the number text.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;

public class LayoutConsignmentStepHeaderItemBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // The two image views are found by id at indices 2 and 3 of the 4-slot array; the root
        // (index 0) and stepHItemNumber (index 1) are found through their layout tags.
        viewsWithIds.put(R.id.stepHItemBg, 2);
        viewsWithIds.put(R.id.stepHItemTick, 3);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    public final ImageView stepHItemBg;
    @NonNull
    public final TextView stepHItemNumber;
    @NonNull
    public final ImageView stepHItemTick;
    // variables
    @Nullable
    private ColorManager mColorManager;

    public LayoutConsignmentStepHeaderItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Each cast below relies on the view at that index having the named type; a mismatch
        // throws ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includes, viewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.stepHItemBg = (ImageView) bindings[2];
        this.stepHItemNumber = (TextView) bindings[1];
        // Only the two views found by tag have their tags cleared after lookup; the image views
        // keep theirs.
        this.stepHItemNumber.setTag(null);
        this.stepHItemTick = (ImageView) bindings[3];
        setRootTag(root);
        // Overwrites the all-ones starting value of mDirtyFlags with 0x2 and schedules the first
        // binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 marks a full invalidation; the ColorManager uses 0x1, and executeBindings
                // tests both through the mask 0x3.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 7 is the only variable id accepted; any other id returns false with no change, and a
        // non-ColorManager value throws ClassCastException.
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        // The field is written before the flag is set and a rebind is requested, so the following
        // pass reads this value or a newer one.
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
        // No observable fields were registered in the super call, so this never has a change to
        // react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the flags in one locked step means a setColorManager that runs
            // during this pass sets bit 0x1 again and is picked up by a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        com.fentazo.auctions.automation.ColorManager colorManager = mColorManager;
        // colorManager != null
        boolean colorManagerJavaLangObjectNull = false;
        // colorManager != null ? colorManager.getThemeColor() : 0
        int colorManagerThemeColor = 0;

        if ((dirtyFlags & 0x3L) != 0) {

            // A null manager leaves the color at 0, so stepHItemNumber gets fully transparent
            // text; getThemeColor is called only on a non-null manager.
            colorManagerJavaLangObjectNull = (colorManager) != (null);
            if (colorManagerJavaLangObjectNull) {


                colorManagerThemeColor = colorManager.getThemeColor();
            }
        }
        // Example: flags 0x1 or 0x2 give a non-zero result under 0x3, so the color is written to
        // stepHItemNumber.
        if ((dirtyFlags & 0x3L) != 0) {

            this.stepHItemNumber.setTextColor(colorManagerThemeColor);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    public static LayoutConsignmentStepHeaderItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutConsignmentStepHeaderItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (LayoutConsignmentStepHeaderItemBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.layout_consignment_step_header_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LayoutConsignmentStepHeaderItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutConsignmentStepHeaderItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then binds the root view that results.
        return bind(inflater.inflate(R.layout.layout_consignment_step_header_item, null, false), bindingComponent);
    }
    @NonNull
    public static LayoutConsignmentStepHeaderItemBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutConsignmentStepHeaderItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root's tag must equal this layout's marker string; otherwise a RuntimeException that
        // names the tag found is thrown and no binding is created.
        if (!"layout/layout_consignment_step_header_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutConsignmentStepHeaderItemBinding(bindingComponent, view);
    }
}
