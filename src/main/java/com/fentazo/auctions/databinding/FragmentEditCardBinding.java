/*
 * Binds the edit-card layout's views to one ColorManager variable, so that its two buttons,
 * owner-name field, month and year spinners and shipping-address switch take on theme colors. The
 * constructor maps the inflated view tree into an indexed array, copies the entries into final
 * fields and calls invalidateAll so that the first pass binds everything. setColorManager only
 * records a dirty bit and asks for a rebind. executeBindings later takes and clears the bits under
 * the instance lock, then pushes the colors onto the views. The static inflate and bind overloads
 * create instances from a layout or from an existing root view.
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
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.AddressView;

public class FragmentEditCardBinding extends ViewDataBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // The name label and the address view are found by resource id and stored at slots 7 and 8 of
    // the bindings array; executeBindings never touches either of them.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.edit_card_name, 7);
    sViewsWithIds.put(R.id.addressView, 8);
  }
  // views
  @NonNull
  public final AddressView addressView;
  @NonNull
  public final Button editCardBtnDelete;
  @NonNull
  public final Button editCardBtnSubmit;
  @NonNull
  public final TextView editCardName;
  @NonNull
  public final EditText editCardOwnerName;
  @NonNull
  public final Spinner editCardSpinnerMonth;
  @NonNull
  public final Spinner editCardSpinnerYear;
  @NonNull
  public final Switch registrationUseShippingAddress;
  // variables
  @Nullable
  private ColorManager mColorManager;
  @NonNull
  private final ScrollView rootScrollView;
  /**
   * Bit 0x1 means the color manager changed and bit 0x2 means a full invalidation. Starting at -1
   * sets every bit until invalidateAll overwrites the value in the constructor.
   */
  private long mDirtyFlags = -1L;
  public FragmentEditCardBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // The array has 9 slots: slots 0 to 6 hold tagged views and slots 7 and 8 come from
    // sViewsWithIds.
    final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
    this.addressView = (AddressView) bindings[8];
    this.editCardBtnDelete = (Button) bindings[5];
    this.editCardBtnDelete.setTag(null);
    this.editCardBtnSubmit = (Button) bindings[6];
    this.editCardBtnSubmit.setTag(null);
    this.editCardName = (TextView) bindings[7];
    this.editCardOwnerName = (EditText) bindings[1];
    this.editCardOwnerName.setTag(null);
    this.editCardSpinnerMonth = (Spinner) bindings[2];
    this.editCardSpinnerMonth.setTag(null);
    this.editCardSpinnerYear = (Spinner) bindings[3];
    this.editCardSpinnerYear.setTag(null);
    this.rootScrollView = (ScrollView) bindings[0];
    this.rootScrollView.setTag(null);
    this.registrationUseShippingAddress = (Switch) bindings[4];
    this.registrationUseShippingAddress.setTag(null);
    // Links this binding to the root view, so that later lookups on that view return this
    // instance.
    setRootTag(root);
    // Even with no color manager set, this makes the first pass run: the buttons get text color 0
    // and the adapters receive null.
    invalidateAll();
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigning the value, not OR-ing it, leaves only the full-invalidation bit, which falls
        // inside executeBindings' 0x3 mask.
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
    // 7 is the id of the colorManager variable, and notifyPropertyChanged uses the same id. Any
    // other id returns false, which tells the caller that this layout has no such variable.
    if (7 == variableId) {
      setColorManager((ColorManager) variable);
    }
    else {
      variableSet = false;
    }
        return variableSet;
  }
  /**
   * The reference is stored at once, but the views change only when the requested rebind runs
   * executeBindings.
   */
  public void setColorManager(@Nullable ColorManager ColorManager) {
    this.mColorManager = ColorManager;
    synchronized(this) {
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
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Taking and clearing the bits in one locked step means a setter that runs during the pass
    // sets fresh bits and schedules another pass, so its change is not lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Field Declarations
    ColorManager colorManagerJavaLangObjectRead = null;
    // ColorManager
    colorManagerJavaLangObjectRead = mColorManager;
    
    // Stays 0 when no manager is set, and 0 as an ARGB color is fully transparent.
    int colorManagerGetBtnTextColor = 0;

    
    // Example: after only setColorManager the flags are 0x1, and 0x1 & 0x3 = 1, so the colors are
    // read. After invalidateAll they are 0x2, and 0x2 & 0x3 = 2, so they are read as well.
    if((dirtyFlags & 0x3L) != 0) {
      if(colorManagerJavaLangObjectRead != null) {
        colorManagerGetBtnTextColor = colorManagerJavaLangObjectRead.getBtnTextColor();
      }
    }


    if ((dirtyFlags & 0x3L) != 0) {
      this.editCardBtnDelete.setTextColor(colorManagerGetBtnTextColor);
      // Every adapter call receives the same manager, which may be null, and ViewBindingAdapters
      // decides how each view is themed from it.
      ViewBindingAdapters.setThemedBackground(this.editCardBtnDelete, colorManagerJavaLangObjectRead, null);
      this.editCardBtnSubmit.setTextColor(colorManagerGetBtnTextColor);
      ViewBindingAdapters.setThemedBackground(this.editCardBtnSubmit, colorManagerJavaLangObjectRead, null);
      ViewBindingAdapters.setViewBackgroundTint(this.editCardOwnerName, colorManagerJavaLangObjectRead);
      ViewBindingAdapters.setViewBackgroundTint(this.editCardSpinnerMonth, colorManagerJavaLangObjectRead);
      ViewBindingAdapters.setViewBackgroundTint(this.editCardSpinnerYear, colorManagerJavaLangObjectRead);
      ViewBindingAdapters.setSwitchColor(this.registrationUseShippingAddress, colorManagerJavaLangObjectRead);
    }
  }
  @NonNull
  public static FragmentEditCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent; DataBindingUtil inflates the layout and returns its
    // binding.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static FragmentEditCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return (FragmentEditCardBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_edit_card, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static FragmentEditCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static FragmentEditCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent, then goes through bind so that the root tag check still applies.
    return bind(inflater.inflate(R.layout.fragment_edit_card, null, false), bindingComponent);
  }
  @NonNull
  public static FragmentEditCardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static FragmentEditCardBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // The root must carry this exact layout tag. Any other tag, including null, throws, and the
    // message shows the tag that was found.
    if (!"layout/fragment_edit_card_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FragmentEditCardBinding(bindingComponent, view);
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The constructor reserves no observed fields, so no field change ever marks this binding
    // dirty.
    return false;
  }
}
