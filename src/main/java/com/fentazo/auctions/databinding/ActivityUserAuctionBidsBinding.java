/*
 * Binds the activity_user_auction_bids layout to one ColorManager variable and paints the sliding
 * tab strip's background from that manager's toolbar color. The constructor maps the layout's
 * views into fields, tags the root with this binding and marks everything dirty. setColorManager
 * and invalidateAll set bits in mDirtyFlags and request a rebind. The framework later runs
 * executeBindings, which takes and clears those bits and applies the color. The static inflate and
 * bind factories either inflate the layout or wrap a root view that is already inflated and
 * carries the matching tag.
 */
package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayout;

public class ActivityUserAuctionBidsBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array for views that are found by id rather than by a
     * binding tag; here the fragment container goes to slot 2.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    public final FrameLayout fragment;

    @Nullable
    private ColorManager mColorManager;

    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final FixedSlidingTabLayout slidingTabs;
    /**
     * Value 1 marks a changed ColorManager and value 2 marks a full invalidation. After
     * construction, every read and write of this field holds this object's lock.
     */
    private long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fragment, 2);
    }

    public ActivityUserAuctionBidsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Sets every bit for now; invalidateAll at the end of the constructor narrows this to 2.
        this.mDirtyFlags = -1L;
        // Collects 3 views: slot 0 is the root layout, slot 1 is the tab strip, and slot 2 is the
        // fragment container reached through sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.fragment = (FrameLayout) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the binding marker tag once the view has been located, so the tag is free again.
        this.rootLayout.setTag(null);
        this.slidingTabs = (FixedSlidingTabLayout) bindings[1];
        this.slidingTabs.setTag(null);
        // Associates this binding with the root view so the binding can be looked up from that
        // view later.
        setRootTag(root);
        // Forces a first pass of executeBindings, so the tab background is set even if no
        // ColorManager is ever supplied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing, so a pending ColorManager bit is replaced. Value 2 alone
            // still passes the mask-3 test in executeBindings, so the color is reapplied either
            // way.
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Accepts only variable id 7, the same id that setColorManager announces. Any other id
        // returns false. A non-ColorManager object under id 7 fails the cast with
        // ClassCastException.
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        // Only the dirty bit is written under the lock; the field itself is assigned outside it.
        this.mColorManager = ColorManager;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        // Tells property listeners that id 7 changed, then schedules executeBindings.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Nullable
    public ColorManager getColorManager() {
        return this.mColorManager;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor passes 0 observed fields to super, so no field change here can trigger a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Takes and clears the flags in one locked step. A setColorManager call that lands while
        // binding is running leaves its bit set for the next pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        int toolbarColor = 0;
        ColorManager ColorManager = this.mColorManager;
        // Mask 3 covers both bits: flags 1 after setColorManager, or 2 after invalidateAll, both
        // give a nonzero result. A null ColorManager leaves toolbarColor at 0.
        if (((dirtyFlags & 3) != 0) && ColorManager != null) {
            toolbarColor = ColorManager.getToolbarColor();
        }
        if ((dirtyFlags & 3) != 0) {
            // Wraps the color int in a drawable; a color of 0 is fully transparent in ARGB.
            ViewBindingAdapter.setBackground(this.slidingTabs, Converters.convertColorToDrawable(toolbarColor));
        }
    }

    @NonNull
    public static ActivityUserAuctionBidsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityUserAuctionBidsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityUserAuctionBidsBinding) DataBindingUtil.inflate(inflater, R.layout.activity_user_auction_bids, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityUserAuctionBidsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityUserAuctionBidsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root gets no parent layout params; the view is then
        // wrapped through bind.
        return bind(inflater.inflate(R.layout.activity_user_auction_bids, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityUserAuctionBidsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityUserAuctionBidsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root's tag must name this layout's first variant. A view from another layout, or a
        // view without a tag, raises a RuntimeException that reports the tag it found.
        if ("layout/activity_user_auction_bids_0".equals(view.getTag())) {
            return new ActivityUserAuctionBidsBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
