/*
 * Connects the activity_item_review layout to a ColorManager and passes that ColorManager down to
 * the included live-now badge, whose binding this one contains and drives. The constructor maps
 * the view tree into five slots and then invalidates everything so that a first pass runs. Slot 0
 * is the root LinearLayout, slot 1 the badge binding, and slots 2 to 4 views found by id.
 * setColorManager and badge changes set dirty bits and ask for a rebind. executeBindings reads and
 * clears those bits, hands the ColorManager to the badge when needed, and then runs the badge's
 * own pending work.
 */
package com.fentazo.auctions.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;

public class ActivityItemReviewBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Five matches the slot count passed to mapBindings; the include declared on root slot 0
        // puts the view_auction_live_now binding into slot 1.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, new String[] {"view_auction_live_now"},
            new int[] {1}, new int[] {R.layout.view_auction_live_now});
        sViewsWithIds = new android.util.SparseIntArray();
        // Views referenced only by id take the remaining slots 2 to 4, which the constructor reads
        // back by index.
        sViewsWithIds.put(R.id.timeLeftView, 2);
        sViewsWithIds.put(R.id.fragment, 3);
        sViewsWithIds.put(R.id.lotItemsViewPager, 4);
    }
    // views
    @NonNull
    public final android.widget.FrameLayout fragment;
    @Nullable
    public final com.fentazo.auctions.databinding.ViewAuctionLiveNowBinding liveNowClickableBadge;
    @NonNull
    public final com.fentazo.auctions.ui.widget.SingleFragmentViewPager lotItemsViewPager;
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    public final com.fentazo.auctions.ui.widget.TimeLeftView timeLeftView;
    // variables
    @Nullable
    private ColorManager mColorManager;

    public ActivityItemReviewBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One observed local field is reserved; onFieldChange receives it as localFieldId 0 and
        // treats it as the badge.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.fragment = (android.widget.FrameLayout) bindings[3];
        this.liveNowClickableBadge = (com.fentazo.auctions.databinding.ViewAuctionLiveNowBinding) bindings[1];
        // Makes this binding the badge's container, so the badge's rebind requests go through this
        // binding.
        setContainedBinding(this.liveNowClickableBadge);
        this.lotItemsViewPager = (com.fentazo.auctions.ui.widget.SingleFragmentViewPager) bindings[4];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Tags on mapped views only mark them for mapBindings and are removed once the view is
        // captured.
        this.rootLayout.setTag(null);
        this.timeLeftView = (com.fentazo.auctions.ui.widget.TimeLeftView) bindings[2];
        setRootTag(root);
        // Forces a first executeBindings pass even if no variable is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the initial bit; it falls inside the 0x6 mask in executeBindings, so the
                // badge receives the current ColorManager, even a null one.
                mDirtyFlags = 0x4L;
        }
        // The included badge is invalidated too, so both layouts rebind together.
        liveNowClickableBadge.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the badge counts as pending here, because the badge is executed from
        // this binding's executeBindings.
        if (liveNowClickableBadge.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 7 is the same variable id passed to notifyPropertyChanged; any other id returns false to
        // show this layout has no such variable.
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
            // Bit 0x2 marks the ColorManager as changed for the next pass.
            mDirtyFlags |= 0x2L;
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
        // The included badge gets the same lifecycle owner as this binding.
        liveNowClickableBadge.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLiveNowClickableBadge((com.fentazo.auctions.databinding.ViewAuctionLiveNowBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLiveNowClickableBadge(com.fentazo.auctions.databinding.ViewAuctionLiveNowBinding LiveNowClickableBadge, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Example: if only the badge reports a change, the flags become 0x1, which
                    // misses the 0x6 mask, so executeBindings skips setColorManager and only runs
                    // the badge's bindings.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the lock means bits set by another thread during the pass
            // survive for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // colorManager
        ColorManager colorManager = mColorManager;

        if ((dirtyFlags & 0x6L) != 0) {
            this.liveNowClickableBadge.setColorManager(colorManager);
        }
        // Runs on every pass so the badge's pending bindings complete in the same pass as this
        // binding's.
        executeBindingsOn(liveNowClickableBadge);
    }

    @NonNull
    public static ActivityItemReviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityItemReviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityItemReviewBinding) DataBindingUtil.inflate(inflater, R.layout.activity_item_review, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityItemReviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityItemReviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, then goes through bind so the root tag is checked.
        return bind(inflater.inflate(R.layout.activity_item_review, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityItemReviewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityItemReviewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The inflated root carries this layout tag; any other view, including one with no tag, is
        // rejected with a RuntimeException.
        if (!"layout/activity_item_review_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityItemReviewBinding(bindingComponent, view);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): liveNowClickableBadge
        flag 1 (0x2L): colorManager
        flag 2 (0x4L): null
    flag mapping end*/
}
