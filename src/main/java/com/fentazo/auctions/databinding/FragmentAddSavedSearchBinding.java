/*
 * Binds the fragment_add_saved_search layout to a ColorManager, which sets the text color and
 * themed background of its two buttons. The constructor collects the buttons, the root, the
 * spinner and the two text fields into fields, ties the binding to the root and forces a first
 * bind. setColorManager and invalidateAll set bits in mDirtyFlags and request a rebind.
 * executeBindings consumes those bits and restyles both buttons together. The spinner and text
 * fields are only exposed for callers and are never touched by the binding logic. The static
 * inflate and bind helpers build instances from the layout or from a correctly tagged root.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;

public class FragmentAddSavedSearchBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Assigns the views that are found by id to bindings slots 3, 4 and 5: the search-term field,
     * the search-name field and the notify spinner.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    public final Button btnSaveSearch;

    @NonNull
    public final Button btnShowResults;

    @Nullable
    private ColorManager mColorManager;

    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final Spinner spinnerNotifyMe;

    @NonNull
    public final EditText txtSearchName;

    @NonNull
    public final EditText txtSearchTerm;
    /**
     * Value 1 flags a ColorManager change and value 2 flags a full invalidation. After
     * construction it is only touched under this object's lock.
     */
    private long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txtSearchTerm, 3);
        sViewsWithIds.put(R.id.txtSearchName, 4);
        sViewsWithIds.put(R.id.spinner_notify_me, 5);
    }

    public FragmentAddSavedSearchBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Starts with every bit set; invalidateAll below resets this to 2.
        this.mDirtyFlags = -1L;
        // Allocates 6 slots. Slot 0 is the root and slots 1 and 2 are the two buttons, located by
        // binding tags. Slots 3 to 5 come from sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.btnSaveSearch = (Button) bindings[1];
        // Clears each tag-located view's marker tag after lookup. The id-located views in slots 3
        // to 5 keep their tags untouched.
        this.btnSaveSearch.setTag(null);
        this.btnShowResults = (Button) bindings[2];
        this.btnShowResults.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.spinnerNotifyMe = (Spinner) bindings[5];
        this.txtSearchName = (EditText) bindings[4];
        this.txtSearchTerm = (EditText) bindings[3];
        // Registers this binding on the root so it can be retrieved from that view later.
        setRootTag(root);
        // Schedules the first executeBindings, so the buttons get styled even with no ColorManager
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites any pending bit with 2. This still passes the mask-3 test, so both
            // buttons are restyled from the current manager.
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
        // Only id 7 maps to a variable here, the same id setColorManager broadcasts. Other ids
        // return false. A value of the wrong type under id 7 fails the cast.
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        // Assigned before and outside the lock; only the flag update is synchronized.
        this.mColorManager = ColorManager;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        // Signals listeners that id 7 changed, then requests executeBindings.
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Nullable
    public ColorManager getColorManager() {
        return this.mColorManager;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Super was given 0 observed fields, so nothing here ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copies and clears the flags under one lock, so a change arriving during binding
            // still leaves a bit set for the next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        int btnTextColor = 0;
        ColorManager ColorManager = this.mColorManager;
        // Flags 1 (new manager) and 2 (invalidateAll) both survive the mask 3. A null manager
        // leaves btnTextColor at 0, which is a transparent ARGB color.
        if (((dirtyFlags & 3) != 0) && ColorManager != null) {
            btnTextColor = ColorManager.getBtnTextColor();
        }
        if ((dirtyFlags & 3) != 0) {
            // Both buttons get the same text color and the same themed background call. The
            // ColorManager is passed as-is, so it may be null when none has been set.
            this.btnSaveSearch.setTextColor(btnTextColor);
            ViewBindingAdapters.setThemedBackground(this.btnSaveSearch, ColorManager, null);
            this.btnShowResults.setTextColor(btnTextColor);
            ViewBindingAdapters.setThemedBackground(this.btnShowResults, ColorManager, null);
        }
    }

    @NonNull
    public static FragmentAddSavedSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentAddSavedSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentAddSavedSearchBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_add_saved_search, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentAddSavedSearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentAddSavedSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root gets no parent layout params; bind then checks the
        // tag and wraps the view.
        return bind(inflater.inflate(R.layout.fragment_add_saved_search, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentAddSavedSearchBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentAddSavedSearchBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root's tag must match this layout's first variant. Any other or missing tag throws a
        // RuntimeException that includes the tag found.
        if ("layout/fragment_add_saved_search_0".equals(view.getTag())) {
            return new FragmentAddSavedSearchBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
