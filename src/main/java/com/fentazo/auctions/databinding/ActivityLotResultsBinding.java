/*
 * Keeps the background of the sliding tab strip in the activity_lot_results layout set to the
 * ColorManager's toolbar color. The constructor maps five slots and then invalidates everything:
 * slot 0 is the root FrameLayout, slot 1 the tagged tab strip, and slots 2 to 4 views found by id.
 * setColorManager sets bit 0x1 and invalidateAll sets 0x2. Either bit passes the 0x3 mask in
 * executeBindings, which reads the toolbar color and applies it as a drawable. The static inflate
 * and bind methods produce instances, with bind checking the root tag first.
 */
package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;

public class ActivityLotResultsBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // This layout includes no other layouts, so there are no contained bindings.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Id-only views take slots 2 to 4, after the root and the tab strip.
        sViewsWithIds.put(R.id.fragmentLotQuery, 2);
        sViewsWithIds.put(R.id.containerViewPager, 3);
        sViewsWithIds.put(R.id.viewPagerSearch, 4);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout containerViewPager;
    @NonNull
    public final android.widget.FrameLayout fragmentLotQuery;
    @NonNull
    private final android.widget.FrameLayout rootLayout;
    @NonNull
    public final com.fentazo.auctions.ui.widget.FixedSlidingTabLayout slidingTabs;
    @NonNull
    public final android.support.v4.view.ViewPager viewPagerSearch;
    // variables
    @Nullable
    private ColorManager mColorManager;

    public ActivityLotResultsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed local fields, so onFieldChange never reports a change.
        super(bindingComponent, root, 0);
        // Five is the total slot count read back by index below.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.containerViewPager = (android.widget.LinearLayout) bindings[3];
        this.fragmentLotQuery = (android.widget.FrameLayout) bindings[2];
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.slidingTabs = (com.fentazo.auctions.ui.widget.FixedSlidingTabLayout) bindings[1];
        // The tag only marks the view for mapBindings and is removed once the view is captured.
        this.slidingTabs.setTag(null);
        this.viewPagerSearch = (android.support.v4.view.ViewPager) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the initial bit; it passes the 0x3 mask, so the tab background is written
                // on the first pass even without a ColorManager.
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
        // 7 is the ColorManager variable id, matching notifyPropertyChanged below; any other id
        // returns false.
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
        synchronized(this) {
            // Bit 0x1 marks the ColorManager as changed for the next pass.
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
        synchronized(this) {
            // Reading and clearing under the lock keeps bits set during the pass for the following
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // colorManager
        ColorManager colorManager = mColorManager;
        // Stays 0 when the ColorManager is null, so the tabs get a fully transparent
        // ColorDrawable.
        int colorManagerGetToolbarColor = 0;

        if ((dirtyFlags & 0x3L) != 0) {
            if (colorManager != null) {
                colorManagerGetToolbarColor = colorManager.getToolbarColor();
            }
        }

        // Example: after invalidateAll with no ColorManager, the flags are 0x2, 0x2 & 0x3 is
        // nonzero, and the tabs receive a background of color 0.
        if ((dirtyFlags & 0x3L) != 0) {
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.slidingTabs, android.databinding.adapters.Converters.convertColorToDrawable(colorManagerGetToolbarColor));
        }
    }

    @NonNull
    public static ActivityLotResultsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityLotResultsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil creates the binding registered for this layout, which is this class, so
        // the cast holds.
        return (ActivityLotResultsBinding) DataBindingUtil.inflate(inflater, R.layout.activity_lot_results, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityLotResultsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityLotResultsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, so the root tag is checked.
        return bind(inflater.inflate(R.layout.activity_lot_results, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityLotResultsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityLotResultsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The inflated root carries this layout tag; any other view, or one with no tag, fails
        // with a RuntimeException.
        if (!"layout/activity_lot_results_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityLotResultsBinding(bindingComponent, view);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): null
    flag mapping end*/
}
