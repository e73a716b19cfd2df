/*
 * Wraps a layout whose root is a single TextView and colors its background from the ColorManager's
 * join-auction color. setColorManager and invalidateAll each set a dirty bit and request a rebind.
 * executeBindings reads the color, turns it into a drawable through
 * Converters.convertColorToDrawable and sets that drawable as the view's background. The
 * TextView's text is not bound here.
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
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;

public class ViewTimeLeftBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because the only view is the root, which is found through its binding tag.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    public final TextView lblText;
    @Nullable
    private ColorManager mColorManager;
    private long mDirtyFlags = -1L;

    public ViewTimeLeftBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // One slot: index 0 is the root TextView itself.
        Object[] bindings = ViewTimeLeftBinding.mapBindings(bindingComponent, root, 1, ViewTimeLeftBinding.sIncludes, ViewTimeLeftBinding.sViewsWithIds);
        this.lblText = (TextView) bindings[0];
        // Clearing the binding tag after lookup frees the view's tag for app use.
        this.lblText.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 requests a full refresh and is covered by mask 3.
            this.mDirtyFlags = 2L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 7 is the only id accepted here; other ids return false.
        if (7 == variableId) {
            this.setColorManager((ColorManager) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        mColorManager = ColorManager;
        synchronized (this) {
            // OR keeps any pending full-refresh bit.
            mDirtyFlags |= 1L;
        }
        // Notifies listeners under id 7, then requests a pass so the new color is applied.
        this.notifyPropertyChanged(7);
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
            // Reads and clears under the lock, so a change made during the pass schedules another
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays 0 when no ColorManager is set; converted, that is a fully transparent
        // ColorDrawable, so the background is replaced rather than left as it was.
        int colorManagerJoinAuctionColor = 0;
        ColorManager colorManagerColorManager = mColorManager;
        // The getter is called only when a bit in mask 3 is set; for example, flags of 1 after
        // setColorManager give 1&3 = 1.
        if ((dirtyFlags & 3L) != 0L) {
            if (colorManagerColorManager != null) {
                colorManagerJoinAuctionColor = colorManagerColorManager.getJoinAuctionColor();
            }
        }
        if ((dirtyFlags & 3L) != 0L) {
            // ViewBindingAdapter.setBackground is the data binding library's adapter, not this
            // app's ViewBindingAdapters; it sets the converted drawable as the view background.
            ViewBindingAdapter.setBackground(this.lblText, Converters.convertColorToDrawable(colorManagerJoinAuctionColor));
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so this never reports a change.
        return false;
    }

    @NonNull
    public static ViewTimeLeftBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewTimeLeftBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewTimeLeftBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast relies on DataBindingUtil mapping this layout to this class.
        return (ViewTimeLeftBinding) DataBindingUtil.inflate(inflater, R.layout.view_time_left, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ViewTimeLeftBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewTimeLeftBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewTimeLeftBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then binds, so the tag check still applies.
        return ViewTimeLeftBinding.bind(inflater.inflate(R.layout.view_time_left, null, false), bindingComponent);
    }

    @NonNull
    public static ViewTimeLeftBinding bind(@NonNull View view) {
        return ViewTimeLeftBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewTimeLeftBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root without this layout tag throws a RuntimeException before the constructor runs.
        if (!"layout/view_time_left_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
        }
        return new ViewTimeLeftBinding(bindingComponent, view);
    }
}
