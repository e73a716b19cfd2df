/*
 * Binds the edit-shipping-address screen: the save button is themed from a ColorManager, and an
 * included address-form layout gets both the ColorManager and a ConfigurationManager. Each setter
 * sets its own dirty bit (0x1 for configuration, 0x2 for color) and asks for a rebind.
 * invalidateAll sets 0x4 and also invalidates the nested binding. executeBindings takes and clears
 * the bits under the lock, themes the button, hands each changed variable to the nested binding
 * and then runs that binding's own pass, so both update in the same step. The lifecycle owner and
 * the pending-binding check also reach the nested binding.
 */
package com.fentazo.auctions.databinding;

import android.arch.lifecycle.LifecycleOwner;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;

public class FragmentEditShippingAddressBinding extends ViewDataBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Four binding slots in total. The include sits inside the view at slot 1 (the content
    // layout), and its binding lands at slot 3, inflated from layout_edit_shipping_address. No
    // views are looked up by id only, so sViewsWithIds is null.
    sIncludes = new ViewDataBinding.IncludedLayouts(4);
    sIncludes.setIncludes(1, 
      new String[] {"layout_edit_shipping_address"}, 
      new int[] {3}, 
      new int[] {R.layout.layout_edit_shipping_address});
    sViewsWithIds = null;
  }
  // views
  @Nullable
  private final LayoutEditShippingAddressBinding shippingAddressBinding;
  @NonNull
  public final Button editShippingAddressSave;
  // variables
  @Nullable
  private ConfigurationManager mConfigurationManager;
  @Nullable
  private ColorManager mColorManager;
  @NonNull
  private final ScrollView rootScrollView;
  @NonNull
  private final LinearLayout contentLayout;
  /**
   * Bit 0x1 is the configuration manager, 0x2 the color manager and 0x4 a full invalidation.
   */
  private long mDirtyFlags = -1L;
  public FragmentEditShippingAddressBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
    this.editShippingAddressSave = (Button) bindings[2];
    this.editShippingAddressSave.setTag(null);
    this.rootScrollView = (ScrollView) bindings[0];
    this.rootScrollView.setTag(null);
    this.contentLayout = (LinearLayout) bindings[1];
    this.contentLayout.setTag(null);
    this.shippingAddressBinding = (LayoutEditShippingAddressBinding) bindings[3];
    // Registers the nested binding as a child, so that rebinds it requests are routed through this
    // binding.
    setContainedBinding(this.shippingAddressBinding);
    setRootTag(root);
    invalidateAll();
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x4L;
    }
    // The nested binding is invalidated as well, so its pass at the end of executeBindings
    // reapplies all of its own views.
    shippingAddressBinding.invalidateAll();
    requestRebind();
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Work is pending if either this binding or the nested one still has dirty state.
    if (shippingAddressBinding.hasPendingBindings()) {
        return true;
    }
    return false;
  }
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // 8 is the configurationManager id and 7 the colorManager id; they match the ids passed to
      // notifyPropertyChanged.
      if (8 == variableId) {
        setConfigurationManager((ConfigurationManager) variable);
      }
      else if (7 == variableId) {
        setColorManager((ColorManager) variable);
      }
      else {
        variableSet = false;
    }
        return variableSet;
  }
  public void setConfigurationManager(@Nullable ConfigurationManager ConfigurationManager) {
    // Sets bit 0x1, which only the 0x5 mask in executeBindings tests, so the change reaches the
    // nested binding but not the button.
    this.mConfigurationManager = ConfigurationManager;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(8);
    super.requestRebind();
  }
  @Nullable
  public ConfigurationManager getConfigurationManager() {
    return mConfigurationManager;
  }
  public void setColorManager(@Nullable ColorManager ColorManager) {
    // Sets bit 0x2, which the 0x6 mask tests: it drives both the button colors and the handoff of
    // this manager to the nested binding.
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
    shippingAddressBinding.setLifecycleOwner(lifecycleOwner);
  }
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Field Declarations
    ConfigurationManager configurationManagerJavaLangObjectRead = null;
    ColorManager colorManagerJavaLangObjectRead = null;
    // ColorManager
    colorManagerJavaLangObjectRead = mColorManager;
    // ConfigurationManager
    configurationManagerJavaLangObjectRead = mConfigurationManager;
    
    int colorManagerGetBtnTextColor = 0;

    
    // Example: if only the configuration changed, the flags are 0x1. Then 0x1 & 0x6 = 0, so the
    // button is left alone, while 0x1 & 0x5 = 1 still forwards the configuration below.
    if((dirtyFlags & 0x6L) != 0) {
      if(colorManagerJavaLangObjectRead != null) {
        colorManagerGetBtnTextColor = colorManagerJavaLangObjectRead.getBtnTextColor();
      }
    }


    if ((dirtyFlags & 0x6L) != 0) {
      this.editShippingAddressSave.setTextColor(colorManagerGetBtnTextColor);
      ViewBindingAdapters.setThemedBackground(this.editShippingAddressSave, colorManagerJavaLangObjectRead, null);
      // The nested binding gets the same manager, which may be null, that themed the save button.
      this.shippingAddressBinding.setColorManager(colorManagerJavaLangObjectRead);
    }

    if ((dirtyFlags & 0x5L) != 0) {
      this.shippingAddressBinding.setConfigurationManager(configurationManagerJavaLangObjectRead);
    }
    // Runs every time, even when no bit of this binding was set, so changes pending in the nested
    // binding are applied in this same pass.
    executeBindingsOn(this.shippingAddressBinding);
  }
  @NonNull
  public static FragmentEditShippingAddressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static FragmentEditShippingAddressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return (FragmentEditShippingAddressBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_edit_shipping_address, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static FragmentEditShippingAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static FragmentEditShippingAddressBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    return bind(inflater.inflate(R.layout.fragment_edit_shipping_address, null, false), bindingComponent);
  }
  @NonNull
  public static FragmentEditShippingAddressBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static FragmentEditShippingAddressBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // The root must carry this exact layout tag, or a RuntimeException naming the tag that was
    // found is thrown.
    if (!"layout/fragment_edit_shipping_address_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new FragmentEditShippingAddressBinding(bindingComponent, view);
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The constructor reserves no observed fields, so this callback has nothing to handle.
    return false;
  }
}
