/*
 * Binds the fragment_post_comment layout, a ScrollView root with one EditText, and tints that
 * EditText's background from a ColorManager. The constructor maps both views by their binding tags
 * into a two-slot array and marks the binding dirty. setColorManager or setVariable stores the
 * manager and requests a rebind. executeBindings clears the dirty bits under the lock and passes
 * the manager to ViewBindingAdapters.setViewBackgroundTint. Static inflate and bind methods create
 * instances, and bind rejects views not tagged for this layout.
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
import android.widget.EditText;
import android.widget.ScrollView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;

public class FragmentPostCommentBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because no view is found by id; both slots come from binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @Nullable
    private ColorManager mColorManager;
    /**
     * Bit 1 records a new ColorManager and bit 2 a full invalidation; the tint is reapplied when
     * either is set.
     */
    private long mDirtyFlags;
    @NonNull
    private final ScrollView mboundView0;
    @NonNull
    public final EditText text;

    public FragmentPostCommentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        // Two slots: 0 is the ScrollView root and 1 is the EditText.
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag((Object) null);
        this.text = (EditText) bindings[1];
        // Clears the tag used to locate the EditText so the tag is free again.
        this.text.setTag((Object) null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value makes hasPendingBindings true; 2 alone is enough to reapply the
            // tint.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Only id 7 is handled; other ids return false, and a value that is not a ColorManager throws
     * ClassCastException.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (7 != variableId) {
            return false;
        }
        setColorManager((ColorManager) variable);
        return true;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        this.mColorManager = ColorManager;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Nullable
    public ColorManager getColorManager() {
        return this.mColorManager;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and clearing together under the lock means a change made during this pass is
            // kept for the next one.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ColorManager ColorManager = this.mColorManager;
        // Example: invalidateAll sets 2 and 3 & 2 = 2, so the tint is reapplied even when
        // mColorManager is still null, and the adapter receives that null.
        if ((3 & dirtyFlags) != 0) {
            ViewBindingAdapters.setViewBackgroundTint(this.text, ColorManager);
        }
    }

    @NonNull
    public static FragmentPostCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentPostCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentPostCommentBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_post_comment, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentPostCommentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentPostCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Because this inflates without a parent and then binds, the root must carry the tag
        // checked in bind.
        return bind(inflater.inflate(R.layout.fragment_post_comment, (ViewGroup) null, false), bindingComponent);
    }

    @NonNull
    public static FragmentPostCommentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentPostCommentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if ("layout/fragment_post_comment_0".equals(view.getTag())) {
            return new FragmentPostCommentBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    /**
     * No fields are observed, so no field change causes a rebind.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
