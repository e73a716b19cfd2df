/*
 * Binds a RelativeLayout screen holding a toolbar, a content frame and a crouton container, and
 * colors the toolbar background from a ColorManager variable. The content and crouton frames have
 * no bindings and are exposed as fields for callers to fill. Setting the ColorManager marks a
 * dirty bit and schedules a rebind. executeBindings then reads the toolbar color and sets it as a
 * color drawable background. The static inflate and bind methods build an instance after checking
 * the root view's layout tag.
 */
package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;

public class ActivityToolbarBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Slots 2 and 3 hold the id-only views; slots 0 and 1 are the root and the toolbar, which are
     * the bound views.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.root_content, 2);
        sViewsWithIds.put(R.id.croutonContainer, 3);
    }

    // views
    @NonNull
    public final FrameLayout croutonContainer;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    public final FrameLayout rootContent;
    @NonNull
    public final Toolbar toolbar;
    // variables
    @Nullable
    private ColorManager mColorManager;

    public ActivityToolbarBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Four slots in total: root, toolbar, rootContent and croutonContainer.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.croutonContainer = (FrameLayout) bindings[3];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rootContent = (FrameLayout) bindings[2];
        this.toolbar = (Toolbar) bindings[1];
        // Tags are cleared only on the root and the toolbar, the views this class writes to.
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the invalidate-all bit, and it lies inside the 0x3 mask checked in
            // executeBindings.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                // There are no nested bindings here, so any set bit means a rebind is owed.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 7 is the colorManager id; other ids return false so the caller knows nothing was set.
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
            // Sets the flag under the lock shared with executeBindings, so a change made during a
            // pass still triggers the next one.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        // Only schedules the rebind; the toolbar is updated later, in executeBindings.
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
            // Reads and clears the flags together, so bits set afterwards lead to a new pass.
            mDirtyFlags = 0;
        }
        // Defaults to 0, so a null colorManager gives the toolbar a fully transparent background.
        int colorManagerToolbarColor = 0;

        ColorManager colorManager = mColorManager;

        // Flags of 0x1 after setColorManager, or 0x2 after invalidateAll, both pass the 0x3 mask.
        // Flags of 0 skip the read and the update.
        if ((dirtyFlags & 0x3L) != 0) {
                if (colorManager != null) {
                    // read colorManager.toolbarColor
                    colorManagerToolbarColor = colorManager.getToolbarColor();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Converters wraps the color in a drawable, because setBackground takes a drawable
            // rather than a color int.
            ViewBindingAdapter.setBackground(this.toolbar, Converters.convertColorToDrawable(colorManagerToolbarColor));
        }
    }

    @NonNull
    public static ActivityToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityToolbarBinding) DataBindingUtil.inflate(inflater, R.layout.activity_toolbar, root,
                attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityToolbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, then passes the view through the tag check in bind.
        return bind(inflater.inflate(R.layout.activity_toolbar, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityToolbarBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityToolbarBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged layout/activity_toolbar_0 is accepted; any other view throws with its
        // actual tag in the message.
        if (!"layout/activity_toolbar_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityToolbarBinding(bindingComponent, view);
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
