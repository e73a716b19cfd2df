/*
 * Binds a FrameLayout screen that holds a fragment host, a progress container, an error container
 * and a retry button. Only the retry button is themed, from a ColorManager variable. Views with
 * ids but no bindings are exposed as public fields, so callers can show, hide or fill them.
 * Setting the ColorManager marks a dirty bit and schedules a rebind; executeBindings then reads
 * the button text color and applies a themed background. The static inflate and bind methods build
 * an instance after checking the root view's layout tag.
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
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.BrandedProgressBar;

public class ActivitySellprocessBinding extends ViewDataBinding {
    /**
     * This screen includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps each id-only view to its slot in the bindings array. Slots 0 and 1 belong to the root
     * and the retry button, which are the bound views.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.fragment, 2);
        sViewsWithIds.put(R.id.containerProgress, 3);
        sViewsWithIds.put(R.id.progressBar, 4);
        sViewsWithIds.put(R.id.lblProgress, 5);
        sViewsWithIds.put(R.id.containerError, 6);
        sViewsWithIds.put(R.id.lblError, 7);
    }

    // views
    @NonNull
    public final Button btnRetry;
    @NonNull
    public final FrameLayout containerError;
    @NonNull
    public final RelativeLayout containerProgress;
    @NonNull
    public final FrameLayout fragment;
    @NonNull
    public final TextView lblError;
    @NonNull
    public final TextView lblProgress;
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    public final BrandedProgressBar progressBar;
    // variables
    @Nullable
    private ColorManager mColorManager;

    public ActivitySellprocessBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Eight slots: 0 is the root, 1 is btnRetry, and 2 through 7 come from sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.btnRetry = (Button) bindings[1];
        // Tags are cleared only on the two views this class writes to, btnRetry and the root.
        this.btnRetry.setTag(null);
        this.containerError = (FrameLayout) bindings[6];
        this.containerProgress = (RelativeLayout) bindings[3];
        this.fragment = (FrameLayout) bindings[2];
        this.lblError = (TextView) bindings[7];
        this.lblProgress = (TextView) bindings[5];
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.progressBar = (BrandedProgressBar) bindings[4];
        setRootTag(root);
        // Marks everything dirty, so the first pass themes the button even if no ColorManager has
        // been set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the invalidate-all bit, and it lies inside the 0x3 mask that guards every
            // view update in executeBindings.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // There are no nested bindings here, so the flags alone decide the answer.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 7 is the colorManager id; any other id is ignored and reported back as not set.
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
            // Updates the flag under the lock shared with executeBindings, so a change made during
            // a pass still triggers the next one.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        // Only schedules the rebind; the view work happens in executeBindings.
        super.requestRebind();
    }
    @Nullable
    public ColorManager getColorManager() {
        return mColorManager;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Reads and clears the flags together, so setter calls made after this point start a
            // new dirty set.
            mDirtyFlags = 0;
        }
        ColorManager colorManager = mColorManager;

        // Stays 0 when colorManager is null, so the button text then gets color 0, which Android
        // treats as fully transparent.
        int colorManagerBtnTextColor = 0;

        // Flags of 0x1 (after the setter) or 0x2 (after invalidateAll) both give a nonzero result
        // with 0x3, so the color is read. Flags of 0 skip all the work.
        if ((dirtyFlags & 0x3L) != 0) {
                if (colorManager != null) {
                    // read colorManager.btnTextColor
                    colorManagerBtnTextColor = colorManager.getBtnTextColor();
                }
        }
        // Uses the same mask as the read above, so the color is only applied in a pass where it
        // was also read.
        if ((dirtyFlags & 0x3L) != 0) {
            this.btnRetry.setTextColor(colorManagerBtnTextColor);
            // Passes the possibly null colorManager and a null third argument to
            // ViewBindingAdapters, which decides what background the button gets.
            ViewBindingAdapters.setThemedBackground(this.btnRetry, colorManager, null);
        }
    }

    @NonNull
    public static ActivitySellprocessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySellprocessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivitySellprocessBinding) DataBindingUtil.inflate(inflater, R.layout.activity_sellprocess, root,
                attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivitySellprocessBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySellprocessBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached, then passes the view through the tag check in bind.
        return bind(inflater.inflate(R.layout.activity_sellprocess, null, false), bindingComponent);
    }

    @NonNull
    public static ActivitySellprocessBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySellprocessBinding bind(@NonNull View view,
            @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged layout/activity_sellprocess_0 is accepted; anything else throws with
        // the actual tag in the message.
        if (!"layout/activity_sellprocess_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivitySellprocessBinding(bindingComponent, view);
    }

    /**
     * This binding observes no fields, so field changes never cause a rebind.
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
