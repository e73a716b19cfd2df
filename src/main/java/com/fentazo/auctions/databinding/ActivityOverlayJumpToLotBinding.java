/*
 * Binds a LinearLayout root that contains one included layout, held as a child binding, and passes
 * a single ColorManager variable down to that child. Setting the variable marks a dirty bit and
 * schedules a rebind. executeBindings then copies the current ColorManager into the child and runs
 * the child's bindings in the same pass. invalidateAll, hasPendingBindings and setLifecycleOwner
 * also reach into the child, so the two stay in step. The static inflate and bind methods build an
 * instance, but only after checking the root view's layout tag.
 */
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
import android.widget.LinearLayout;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;

public class ActivityOverlayJumpToLotBinding extends ViewDataBinding {
    /**
     * Declares one include on the root (index 0): view_overlay_jump_to_lot goes into binding slot
     * 1 with the given layout id. mapBindings uses this to place the child binding in bindings[1].
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(2);

    static {
        sIncludes.setIncludes(0, new String[]{"view_overlay_jump_to_lot"},
                new int[]{1}, new int[]{R.layout.view_overlay_jump_to_lot});
    }

    /**
     * No id-only views are mapped, so the bindings array holds just the root and the include.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    // views
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * Every invalidation, pending check, lifecycle owner and rebind in this class is forwarded to
     * this child binding.
     */
    @Nullable
    private final ViewOverlayJumpToLotBinding mboundView01;
    // variables
    @Nullable
    private ColorManager mColorManager;

    public ActivityOverlayJumpToLotBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Two slots: slot 0 is the root LinearLayout and slot 1 is the include declared in
        // sIncludes.
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView01 = (ViewOverlayJumpToLotBinding) bindings[1];
        // The child has to be assigned before invalidateAll runs at the end of the constructor,
        // because invalidateAll calls into it.
        setContainedBinding(this.mboundView01);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starting fully dirty makes the first executeBindings pass push the initial ColorManager
        // to the child, even when that value is null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the invalidate-all bit from the flag mapping, and it falls inside the 0x3
            // mask in executeBindings. A full invalidation therefore always reaches the child.
            mDirtyFlags = 0x2L;
        }
        // The child is invalidated too, so its own views rebind even when this binding has nothing
        // new to pass down.
        mboundView01.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means a rebind is owed here; otherwise the answer comes from the child.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 7 is the id this class answers to, and it matches the id setColorManager passes to
        // notifyPropertyChanged. Any other id returns false, which tells the caller the variable
        // was not set here.
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        this.mColorManager = ColorManager;
        synchronized (this) {
            // Sets bit 0x1 under the same lock that executeBindings uses to read and clear the
            // flags, so a change made during a pass is not lost.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        // Only schedules a rebind. executeBindings reads whatever value is current when it
        // actually runs.
        super.requestRebind();
    }
    @Nullable
    public ColorManager getColorManager() {
        return mColorManager;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included layout receives the same owner, because it is a separate binding.
        mboundView01.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and clearing happen in one locked step, so a bit set by a setter after this
            // point triggers another pass instead of being cleared unseen.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ColorManager colorManager = mColorManager;
        // 0x3 covers the colorManager bit and the invalidate-all bit. For example, after only
        // invalidateAll the flags are 0x2, and 0x2 & 0x3 = 0x2, so the child still receives the
        // value.
        if ((dirtyFlags & 0x3L) != 0) {
            this.mboundView01.setColorManager(colorManager);
        }
        // Runs the child's pending bindings now, so both layouts show the same ColorManager after
        // this pass.
        executeBindingsOn(mboundView01);
    }

    @NonNull
    public static ActivityOverlayJumpToLotBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Uses the default component; the four-argument overload does the inflation.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityOverlayJumpToLotBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityOverlayJumpToLotBinding) DataBindingUtil.inflate(inflater,
                R.layout.activity_overlay_jump_to_lot, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityOverlayJumpToLotBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityOverlayJumpToLotBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and without attaching, then passes the result through the tag
        // check in bind.
        return bind(inflater.inflate(R.layout.activity_overlay_jump_to_lot, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityOverlayJumpToLotBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityOverlayJumpToLotBinding bind(@NonNull View view,
            @Nullable DataBindingComponent bindingComponent) {
        // The root must carry the tag layout/activity_overlay_jump_to_lot_0. Any other view,
        // including an untagged one, throws with its actual tag in the message.
        if (!"layout/activity_overlay_jump_to_lot_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityOverlayJumpToLotBinding(bindingComponent, view);
    }

    /**
     * This binding observes no fields, so field changes never trigger a rebind here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): null
    flag mapping end*/
}
