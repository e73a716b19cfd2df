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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.AddressView;
import com.fentazo.auctions.ui.widget.IdentificationReferencesView;

/**
 * Binds the shipping address form: the user's name and contact fields, tinted by the ColorManager,
 * the address and identification views, and the section title that the ConfigurationManager may
 * rename.
 */
public class LayoutEditShippingAddressBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.edit_shipping_address_userinfo_layout, 6);
        sViewsWithIds.put(R.id.edit_shipping_title_spinner, 7);
        sViewsWithIds.put(R.id.edit_shipping_address_address_layout, 8);
        sViewsWithIds.put(R.id.edit_shipping_address_address_view, 9);
        sViewsWithIds.put(R.id.edit_identification_references, 10);
        sViewsWithIds.put(R.id.identificationReferencesView, 11);
    }
    // views
    @NonNull
    public final LinearLayout editIdentificationReferences;
    @NonNull
    public final LinearLayout editShippingAddressAddressLayout;
    @NonNull
    public final AddressView editShippingAddressAddressView;
    @NonNull
    public final EditText editShippingAddressEmail;
    @NonNull
    public final EditText editShippingAddressName;
    @NonNull
    public final EditText editShippingAddressPhone;
    @NonNull
    public final EditText editShippingAddressSurname;
    @NonNull
    public final LinearLayout editShippingAddressUserinfoLayout;
    @NonNull
    public final Spinner editShippingTitleSpinner;
    @NonNull
    public final IdentificationReferencesView identificationReferencesView;
    @NonNull
    public final TextView lblShippingAddress;
    @NonNull
    private final LinearLayout mboundView0;
    // variables
    @Nullable
    private ColorManager mColorManager;
    @Nullable
    private ConfigurationManager mConfigurationManager;
    // dirty flags: one bit a variable in the order above, then the invalidate-all bit
    private long mDirtyFlags = 0xffffffffffffffffL;

    public LayoutEditShippingAddressBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private LayoutEditShippingAddressBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.lblShippingAddress = (TextView) bindings[1];
        this.lblShippingAddress.setTag(null);
        this.editShippingAddressName = (EditText) bindings[2];
        this.editShippingAddressName.setTag(null);
        this.editShippingAddressSurname = (EditText) bindings[3];
        this.editShippingAddressSurname.setTag(null);
        this.editShippingAddressEmail = (EditText) bindings[4];
        this.editShippingAddressEmail.setTag(null);
        this.editShippingAddressPhone = (EditText) bindings[5];
        this.editShippingAddressPhone.setTag(null);
        this.editShippingAddressUserinfoLayout = (LinearLayout) bindings[6];
        this.editShippingTitleSpinner = (Spinner) bindings[7];
        this.editShippingAddressAddressLayout = (LinearLayout) bindings[8];
        this.editShippingAddressAddressView = (AddressView) bindings[9];
        this.editIdentificationReferences = (LinearLayout) bindings[10];
        this.identificationReferencesView = (IdentificationReferencesView) bindings[11];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        }
        else if (8 == variableId) {
            setConfigurationManager((ConfigurationManager) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setColorManager(@Nullable ColorManager colorManager) {
        this.mColorManager = colorManager;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Nullable
    public ColorManager getColorManager() {
        return mColorManager;
    }

    public void setConfigurationManager(@Nullable ConfigurationManager configurationManager) {
        this.mConfigurationManager = configurationManager;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Nullable
    public ConfigurationManager getConfigurationManager() {
        return mConfigurationManager;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ColorManager colorManager = mColorManager;
        ConfigurationManager configurationManager = mConfigurationManager;
        if ((dirtyFlags & 0x5L) != 0 && colorManager != null) {
            this.lblShippingAddress.setTextColor(colorManager.getThemeColor());
            ViewBindingAdapters.setViewBackgroundTint(this.editShippingAddressName, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.editShippingAddressSurname, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.editShippingAddressEmail, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.editShippingAddressPhone, colorManager);
        }
        if ((dirtyFlags & 0x6L) != 0 && configurationManager != null) {
            ViewBindingAdapters.setShippingAddressText(this.lblShippingAddress, configurationManager);
        }
    }

    @NonNull
    public static LayoutEditShippingAddressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutEditShippingAddressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return (LayoutEditShippingAddressBinding) DataBindingUtil.inflate(inflater, R.layout.layout_edit_shipping_address, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static LayoutEditShippingAddressBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutEditShippingAddressBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.layout_edit_shipping_address, null, false), bindingComponent);
    }

    @NonNull
    public static LayoutEditShippingAddressBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutEditShippingAddressBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/layout_edit_shipping_address_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutEditShippingAddressBinding(bindingComponent, view);
    }
}
