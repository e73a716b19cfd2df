/*
 * Binds the fragment_item_review_hybrid layout: it maps the inflated view tree into typed view
 * fields, holds one ColorManager variable, and applies its theme color to the offer button's text.
 * Setters and invalidateAll set bits in mDirtyFlags and request a rebind. executeBindings later
 * takes and clears those bits, updates btnOffer, then runs the nested view_item_artist binding.
 * bind and the inflate overloads are the entry points, and they reject a view whose root tag does
 * not name this layout.
 */
package com.fentazo.auctions.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.AbsenteeBidView;

public class FragmentItemReviewHybridBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final AbsenteeBidView absenteeBidView;
    @NonNull
    public final Button btnOffer;
    @Nullable
    public final View layoutComments;
    /**
     * Declared nullable, so callers check it before use.
     */
    @Nullable
    public final View layoutFeedback;
    @NonNull
    public final TextView lblLotNumber;
    @NonNull
    public final TextView lblTimeLeft;
    @NonNull
    public final TextView lblTitle;
    @NonNull
    private final LinearLayout mboundView1;
    @NonNull
    private final LinearLayout mboundView2;
    @NonNull
    private final LinearLayout mboundView4;
    /**
     * Binding of the included view_item_artist layout. Invalidation, the pending check, the
     * lifecycle owner and each execute pass are all forwarded to it.
     */
    @Nullable
    private final ViewItemArtistBinding mboundView41;
    /**
     * Guarded by this object's lock. It starts with every bit set, and the constructor's
     * invalidateAll then narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;
    private ColorManager mColorManager;
    @NonNull
    public final LinearLayout root;
    @NonNull
    public final FrameLayout youtubePlayerContainer;

    static {
        // There are 13 slots. Index 0 is the root, 1 to 4 are tagged views, 7 is the included
        // binding, and 5, 6 and 8 to 12 are views found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        // The LinearLayout at slot 4 hosts view_item_artist, whose binding is stored at slot 7.
        sIncludes.setIncludes(4,
            new String[] {"view_item_artist"},
            new int[] {7},
            new int[] {R.layout.view_item_artist});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layoutComments, 5);
        sViewsWithIds.put(R.id.layoutFeedback, 6);
        sViewsWithIds.put(R.id.lblLotNumber, 8);
        sViewsWithIds.put(R.id.lblTimeLeft, 9);
        sViewsWithIds.put(R.id.lblTitle, 10);
        sViewsWithIds.put(R.id.absenteeBidView, 11);
        sViewsWithIds.put(R.id.youtubePlayerContainer, 12);
    }

    public FragmentItemReviewHybridBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // mapBindings walks the view tree once and fills all 13 slots. Each field below casts its
        // slot, so a view of another type throws ClassCastException here.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.absenteeBidView = (AbsenteeBidView) bindings[11];
        this.btnOffer = (Button) bindings[3];
        // Views reached through binding tags have those tags cleared once they are mapped.
        this.btnOffer.setTag(null);
        this.layoutComments = (View) bindings[5];
        this.layoutFeedback = (View) bindings[6];
        this.lblLotNumber = (TextView) bindings[8];
        this.lblTimeLeft = (TextView) bindings[9];
        this.lblTitle = (TextView) bindings[10];
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView41 = (ViewItemArtistBinding) bindings[7];
        setContainedBinding(this.mboundView41);
        this.root = (LinearLayout) bindings[0];
        // Clearing the root's tag also means a second bind on this same view fails the tag check
        // in bind.
        this.root.setTag(null);
        this.youtubePlayerContainer = (FrameLayout) bindings[12];
        // Stores this binding on the root view so the view can later be resolved back to it.
        setRootTag(root);
        // Schedules the first full pass, so the button color is applied even if no ColorManager is
        // ever supplied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with the full-refresh bit, which executeBindings
                // treats like a colorManager change.
                mDirtyFlags = 0x2L;
        }
        mboundView41.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A clean parent still reports pending work while the included binding has unapplied
        // changes.
        if (mboundView41.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 7 is the only one accepted. Any other id returns false, and a value that is
        // not a ColorManager fails the cast.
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
            // Only the bit is recorded here. The text color changes later, in the scheduled
            // executeBindings pass.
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
        // No observable fields are registered, so no field change ever marks this binding dirty.
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included binding gets the same owner, so both observe one lifecycle.
        mboundView41.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags in one locked step means a setter that runs during binding
        // sets a fresh bit and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Defaults to 0, so a null ColorManager yields color int 0, which is fully transparent
        // text.
        int colorManagerThemeColor = 0;
        ColorManager colorManager = mColorManager;

        // Worked case: flags are 0x1 after setColorManager and 0x2 after invalidateAll. Both give
        // a nonzero result with 0x3, so either path applies the color, while flags of 0 skip it.
        if ((dirtyFlags & 0x3L) != 0) {
                if (colorManager != null) {
                    // read colorManager.themeColor
                    colorManagerThemeColor = colorManager.getThemeColor();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.btnOffer.setTextColor(colorManagerThemeColor);
        }
        // Runs the included binding's pending work on every pass, whatever bits were set here.
        executeBindingsOn(mboundView41);
    }

    /**
     * Uses the default DataBindingComponent. With attachToRoot false, the parent only supplies
     * layout parameters.
     */
    public static FragmentItemReviewHybridBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentItemReviewHybridBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentItemReviewHybridBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_item_review_hybrid, root, attachToRoot, bindingComponent);
    }
    public static FragmentItemReviewHybridBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentItemReviewHybridBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then validates and binds the result.
        return bind(inflater.inflate(R.layout.fragment_item_review_hybrid, null, false), bindingComponent);
    }
    public static FragmentItemReviewHybridBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentItemReviewHybridBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag. A view from another layout, or one already bound
        // here, throws.
        if (!"layout/fragment_item_review_hybrid_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentItemReviewHybridBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): null
    flag mapping end*/
}
