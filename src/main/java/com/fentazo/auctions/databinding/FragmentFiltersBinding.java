/*
 * Binds the filters screen: a checked text view is found by id, and an included view-mode layout
 * has the ColorManager passed down to its binding. The constructor reserves one observed-field
 * slot, and onFieldChange maps slot 0 to the nested binding, whose whole-object changes set bit
 * 0x1. Setting the color sets 0x2 and invalidateAll sets 0x4. executeBindings hands the manager on
 * only when 0x2 or 0x4 is set, then always runs the nested binding's pass.
 */
package com.fentazo.auctions.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;

public class FragmentFiltersBinding extends ViewDataBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // The include sits inside the view at slot 1 (the content layout), and its binding lands at
    // slot 2, inflated from view_filter_viewmode. The checkbox has no binding expression and is
    // found by id at slot 3.
    sIncludes = new ViewDataBinding.IncludedLayouts(4);
    sIncludes.setIncludes(1, 
      new String[] {"view_filter_viewmode"}, 
      new int[] {2}, 
      new int[] {R.layout.view_filter_viewmode});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.checkboxWinesWithNoWintage, 3);
  }
  // views
  @NonNull
  public final CheckedTextView checkboxWinesWithNoWintage;
  @Nullable
  public final ViewFilterViewmodeBinding filterViewMode;
  // variables
  @Nullable
  private ColorManager mColorManager;
  @NonNull
  private final NestedScrollView rootScrollView;
  @NonNull
  private final LinearLayout contentLayout;
  private long mDirtyFlags = -1L;
  public FragmentFiltersBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    // The last argument reserves one observed-field slot, which onFieldChange handles as index 0.
    super(bindingComponent, root, 1);
    final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
    this.checkboxWinesWithNoWintage = (CheckedTextView) bindings[3];
    this.filterViewMode = (ViewFilterViewmodeBinding) bindings[2];
    setContainedBinding(this.filterViewMode);
    this.rootScrollView = (NestedScrollView) bindings[0];
    this.rootScrollView.setTag(null);
    this.contentLayout = (LinearLayout) bindings[1];
    this.contentLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x4L;
    }
    // Invalidating the nested binding too makes the pass at the end of executeBindings reapply its
    // views.
    filterViewMode.invalidateAll();
    requestRebind();
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending work in the nested binding counts as pending for this one.
    if (filterViewMode.hasPendingBindings()) {
        return true;
    }
    return false;
  }
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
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
    // The nested binding gets the same owner as this one.
    filterViewMode.setLifecycleOwner(lifecycleOwner);
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is the only observed field; any other index is ignored.
    switch (localFieldId) {
      case 0 :
        return onChangeFilterViewMode((ViewFilterViewmodeBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeFilterViewMode(ViewFilterViewmodeBinding FilterViewMode, int fieldId) {
    // Field id 0 stands for a change to the whole object. A change to any single property of the
    // nested binding returns false and sets no bit.
    if (fieldId == 0) {
      synchronized(this) {
          // Bit 0x1 is outside the 0x6 mask in executeBindings, so this change leads only to the
          // nested binding's own pass, not to a new color handoff.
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
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Field Declarations
    ColorManager colorManagerJavaLangObjectRead = null;
    // ColorManager
    colorManagerJavaLangObjectRead = mColorManager;


    // Example: after setColorManager the flags are 0x2, and 0x2 & 0x6 = 2, so the manager goes
    // down. After a nested field change alone the flags are 0x1, and 0x1 & 0x6 = 0, so it does
    // not.
    if ((dirtyFlags & 0x6L) != 0) {
      this.filterViewMode.setColorManager(colorManagerJavaLangObjectRead);
    }
    // Always runs, so changes pending in the nested binding are applied in this same pass.
    executeBindingsOn(filterViewMode);
  }
  @NonNull
  public static FragmentFiltersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static FragmentFiltersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return (FragmentFiltersBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_filters, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static FragmentFiltersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static FragmentFiltersBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent, then goes through bind so that the root tag check still applies.
    return bind(inflater.inflate(R.layout.fragment_filters, null, false), bindingComponent);
  }
  @NonNull
  public static FragmentFiltersBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static FragmentFiltersBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // The root must carry this exact layout tag, or a RuntimeException naming the tag that was
    // found is thrown.
    if (!"layout/fragment_filters_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FragmentFiltersBinding(bindingComponent, view);
  }
}
