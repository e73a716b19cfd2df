/*
 * Binds the user account info layout to two optional inputs: a color manager that gives the text
 * color of the add-card label, and a configuration manager passed to an adapter that fills the
 * shipping address text. Construction maps the inflated views into an array, keeps typed
 * references to them and schedules a first full binding. Each setter records which input changed
 * as a bit in a shared dirty mask and asks for a rebind. executeBindings later consumes the mask
 * and updates only the views tied to the changed bits. The static inflate and bind methods are how
 * an instance is obtained.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.ExpandedGridView;
import com.fentazo.auctions.ui.widget.IdentificationReferencesView;

public class LayoutUserAccountInfoBinding extends ViewDataBinding {
    /**
     * No included sub-layouts are declared, so null is passed to mapBindings for this argument.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 3 to 14 of the bindings array come from these id entries. Slots 0 to 2 (root scroll
     * view, add-card label, shipping address text) have no entry here, and their tags are cleared
     * in the constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.account_info_add_c_card_header, 3);
        sViewsWithIds.put(R.id.account_info_card_list, 4);
        sViewsWithIds.put(R.id.account_info_add_c_card_layout, 5);
        sViewsWithIds.put(R.id.account_info_edit_shipping_address_layout, 6);
        sViewsWithIds.put(R.id.account_info_edit_shipping_address, 7);
        sViewsWithIds.put(R.id.account_info_user_name_divider, 8);
        sViewsWithIds.put(R.id.account_info_user_name, 9);
        sViewsWithIds.put(R.id.account_info_city_and_street, 10);
        sViewsWithIds.put(R.id.account_info_zip, 11);
        sViewsWithIds.put(R.id.account_info_state, 12);
        sViewsWithIds.put(R.id.account_info_country, 13);
        sViewsWithIds.put(R.id.identificationReferencesView, 14);
    }

    @NonNull
    public final TextView accountInfoAddCCard;
    @NonNull
    public final TextView accountInfoAddCCardHeader;
    @NonNull
    public final RelativeLayout accountInfoAddCCardLayout;
    @NonNull
    public final ExpandedGridView accountInfoCardList;
    @NonNull
    public final TextView accountInfoCityAndStreet;
    @NonNull
    public final TextView accountInfoCountry;
    @NonNull
    public final TextView accountInfoEditShippingAddress;
    @NonNull
    public final RelativeLayout accountInfoEditShippingAddressLayout;
    @NonNull
    public final TextView accountInfoState;
    @NonNull
    public final TextView accountInfoUserName;
    @NonNull
    public final View accountInfoUserNameDivider;
    @NonNull
    public final TextView accountInfoZip;
    @NonNull
    public final IdentificationReferencesView identificationReferencesView;
    @Nullable
    private ColorManager mColorManager;
    @Nullable
    private ConfigurationManager mConfigurationManager;
    @NonNull
    private final ScrollView rootScrollView;

    @NonNull
    private final TextView shippingAddressText;

    public LayoutUserAccountInfoBinding(@NonNull DataBindingComponent component, @NonNull View root) {
        super(component, root, 0);
        // Walks the view tree once and returns 15 slots. The count must cover the highest index
        // read below (14), or those reads would fail with an index error.
        final Object[] bindings = mapBindings(component, root, 15, sIncludes, sViewsWithIds);
        this.accountInfoAddCCard = (TextView) bindings[1];
        // The mapping tag is cleared once the view has been found. The root and shipping address
        // views get the same treatment.
        this.accountInfoAddCCard.setTag(null);
        this.accountInfoAddCCardHeader = (TextView) bindings[3];
        this.accountInfoAddCCardLayout = (RelativeLayout) bindings[5];
        this.accountInfoCardList = (ExpandedGridView) bindings[4];
        this.accountInfoCityAndStreet = (TextView) bindings[10];
        this.accountInfoCountry = (TextView) bindings[13];
        this.accountInfoEditShippingAddress = (TextView) bindings[7];
        this.accountInfoEditShippingAddressLayout = (RelativeLayout) bindings[6];
        this.accountInfoState = (TextView) bindings[12];
        this.accountInfoUserName = (TextView) bindings[9];
        this.accountInfoUserNameDivider = (View) bindings[8];
        this.accountInfoZip = (TextView) bindings[11];
        this.identificationReferencesView = (IdentificationReferencesView) bindings[14];
        this.rootScrollView = (ScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        this.shippingAddressText = (TextView) bindings[2];
        this.shippingAddressText.setTag(null);
        // Attaches this binding to the root view so it can be looked up from that view later.
        setRootTag(root);
        // Sets the full-rebind bit so the first executeBindings applies both the color and the
        // shipping address, even if no setter is ever called.
        invalidateAll();
    }

    /**
     * Bit 0x1 marks a configuration manager change, 0x2 a color manager change and 0x4 a full
     * rebind. The initial -1 leaves every bit pending until the constructor's invalidateAll
     * replaces it with 0x4.
     */
    private long mDirtyFlags = -1;

    /**
     * Replaces the mask rather than OR-ing into it, because 0x4 alone already selects every update
     * in executeBindings.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Returns true from construction until a rebind has consumed the mask, and again after any
     * setter runs.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id 8 routes to the configuration manager and 7 to the color manager. A value of the wrong
     * type fails the cast, and any other id is ignored and reported as false.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (8 == variableId) {
            setConfigurationManager((ConfigurationManager) variable);
        } else if (7 == variableId) {
            setColorManager((ColorManager) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * The field is written outside the lock; only the dirty bit is guarded. executeBindings
     * therefore uses whichever manager was last stored when it runs.
     */
    public void setConfigurationManager(@Nullable ConfigurationManager ConfigurationManager) {
        this.mConfigurationManager = ConfigurationManager;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners for property 8 are told first, then requestRebind schedules executeBindings to
        // apply the change.
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Nullable
    public ConfigurationManager getConfigurationManager() {
        return mConfigurationManager;
    }

    /**
     * Follows the same flow as setConfigurationManager, using bit 0x2 and property id 7.
     */
    public void setColorManager(@Nullable ColorManager ColorManager) {
        this.mColorManager = ColorManager;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Nullable
    public ColorManager getColorManager() {
        return mColorManager;
    }

    /**
     * Copies and clears the mask under the lock. A setter that runs during this pass sets a fresh
     * bit and triggers another pass instead of being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ConfigurationManager configurationManager = mConfigurationManager;
        ColorManager colorManager = mColorManager;

        // Stays 0 when the color manager is null, and setTextColor(0) makes the label fully
        // transparent.
        int colorManagerAuctiontheme = 0;
        // 0x6 matches a color manager change or a full rebind. For example, after only
        // setColorManager the mask is 0x2: 0x2 & 0x6 = 0x2 updates the text color, while 0x2 & 0x5
        // = 0 skips the shipping address.
        if ((dirtyFlags & 0x6L) != 0) {
            if (colorManager != null) {
                colorManagerAuctiontheme = colorManager.getThemeColor();
            }
        }

        if ((dirtyFlags & 0x6L) != 0) {
            this.accountInfoAddCCard.setTextColor(colorManagerAuctiontheme);
        }
        // 0x5 matches a configuration manager change or a full rebind. The adapter receives the
        // manager even when it is null.
        if ((dirtyFlags & 0x5L) != 0) {
            ViewBindingAdapters.setShippingAddressText(this.shippingAddressText, configurationManager);
        }
    }

    /**
     * Uses the default binding component and delegates to the four-argument form.
     */
    @NonNull
    public static LayoutUserAccountInfoBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates through DataBindingUtil with the given parent and attach flag, then casts the
     * result to this binding type.
     */
    @NonNull
    public static LayoutUserAccountInfoBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (LayoutUserAccountInfoBinding) DataBindingUtil.inflate(inflater, R.layout.layout_user_account_info, root,
                attachToRoot, bindingComponent);
    }

    @NonNull
    public static LayoutUserAccountInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent, so the view starts detached, then passes it through the tag check
     * in bind.
     */
    @NonNull
    public static LayoutUserAccountInfoBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.layout_user_account_info, null, false), bindingComponent);
    }

    @NonNull
    public static LayoutUserAccountInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Accepts only a view whose tag is this layout's marker string. Any other tag, including null,
     * throws a RuntimeException that names the tag found.
     */
    @NonNull
    public static LayoutUserAccountInfoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/layout_user_account_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutUserAccountInfoBinding(bindingComponent, view);
    }

    /**
     * Returns false because the constructor registers zero observable fields, so there is nothing
     * here to react to.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
