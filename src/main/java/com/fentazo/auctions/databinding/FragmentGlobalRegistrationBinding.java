/*
 * Holds direct references to the views of the fragment_global_registration layout and colors the
 * register button, both checkboxes, the shipping-address switch, the title spinner and the five
 * text fields from one ColorManager. The constructor maps the inflated view tree into a fixed-size
 * array, assigns each view field from its slot, then calls invalidateAll so that the first pass
 * applies colors. setColorManager and invalidateAll set bits in mDirtyFlags and request a rebind.
 * executeBindings later reads and clears those bits under the object lock and pushes the colors
 * onto the views. The static inflate and bind methods create instances, and bind rejects a view
 * whose root tag does not name this layout.
 */
package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatEditText;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.AddressView;

public class FragmentGlobalRegistrationBinding extends ViewDataBinding {

    /**
     * This layout includes no other binding layouts, so mapBindings receives null for includes.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to array slots for views that carry an id but take no part in binding. The
     * static block fills slots 11 to 14, and mapBindings finds slots 0 to 10 without this table.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Bit 0x1 marks a changed ColorManager and bit 0x2 a full invalidation. The value -1 sets
     * every bit until the constructor's invalidateAll replaces it with 0x2.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    public final Button btnRegister;
    @NonNull
    public final CheckBox checkboxFirst;
    @NonNull
    public final CheckBox checkboxSecond;
    @NonNull
    public final TextView labelCheckboxFirst;
    @NonNull
    public final TextView labelCheckboxSecond;
    @NonNull
    public final AddressView regBillingAddressView;
    @NonNull
    public final AddressView regShippingAddressView;
    @NonNull
    public final Switch registrationUseShippingAddress;
    @NonNull
    public final NestedScrollView rootScrollView;
    @NonNull
    public final Spinner spinnerTitle;
    @NonNull
    public final EditText txtEmail;
    @NonNull
    public final AppCompatEditText txtFirstName;
    @NonNull
    public final EditText txtLastName;
    @NonNull
    public final EditText txtPassword;
    @NonNull
    public final EditText txtPhoneNumber;

    static {
        sViewsWithIds.put(R.id.regShippingAddressView, 11);
        sViewsWithIds.put(R.id.regBillingAddressView, 12);
        sViewsWithIds.put(R.id.labelCheckboxFirst, 13);
        sViewsWithIds.put(R.id.labelCheckboxSecond, 14);
    }

    public FragmentGlobalRegistrationBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The slot count 15 covers indices 0 to 14, the highest slot used below. An index at or
        // beyond the count would not fit in the array.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.btnRegister = (Button) bindings[10];
        // Views taken from binding slots have their tag cleared once they are captured. The four
        // id-only views at slots 11 to 14 are left untouched.
        this.btnRegister.setTag(null);
        this.checkboxFirst = (CheckBox) bindings[8];
        this.checkboxFirst.setTag(null);
        this.checkboxSecond = (CheckBox) bindings[9];
        this.checkboxSecond.setTag(null);
        this.labelCheckboxFirst = (TextView) bindings[13];
        this.labelCheckboxSecond = (TextView) bindings[14];
        this.regBillingAddressView = (AddressView) bindings[12];
        this.regShippingAddressView = (AddressView) bindings[11];
        this.registrationUseShippingAddress = (Switch) bindings[7];
        this.registrationUseShippingAddress.setTag(null);
        this.rootScrollView = (NestedScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        this.spinnerTitle = (Spinner) bindings[1];
        this.spinnerTitle.setTag(null);
        this.txtEmail = (EditText) bindings[4];
        this.txtEmail.setTag(null);
        this.txtFirstName = (AppCompatEditText) bindings[2];
        this.txtFirstName.setTag(null);
        this.txtLastName = (EditText) bindings[3];
        this.txtLastName.setTag(null);
        this.txtPassword = (EditText) bindings[6];
        this.txtPassword.setTag(null);
        this.txtPhoneNumber = (EditText) bindings[5];
        this.txtPhoneNumber.setTag(null);
        // Hands the root to the base class so the root view can later be mapped back to this
        // binding. invalidateAll then schedules the first pass, so colors are applied even if
        // setColorManager is never called.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns rather than ORs, so a pending 0x1 bit is replaced. Either bit alone passes the
        // mask 3 test in executeBindings, so the colors are still applied.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, and executeBindings clears the flags back to zero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 7 is accepted, and it is routed to setColorManager. Any other id returns false
        // without a cast and leaves the binding unchanged. A value of another type under id 7
        // fails the cast with ClassCastException.
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the manager, marks bit 0x1, notifies observers of property 7 and asks for a rebind.
     * The views change only when executeBindings runs, not inside this call. Null is accepted, and
     * it leads executeBindings to use text color 0.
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
        // Copies and clears the flags under the lock, so a setter that runs during the view
        // updates sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.fentazo.auctions.automation.ColorManager colorManagerGetBtnTextColor = null;
        // Stays 0 when the manager is null, and that 0 is what setTextColor receives.
        int colorManagerGetBtnTextColorAndroidColorWhiteColorManagerGetBtnTextColor = 0;

        colorManagerGetBtnTextColor = mColorManager;

        // Mask 3 is bit 0x1 or bit 0x2. For example, flags 0x1 from setColorManager give 0x1 & 3 =
        // 1, so the button text color is read.
        if ((dirtyFlags & 3L) != 0) {
                if (colorManagerGetBtnTextColor != null) {
                    // read ColorManager.getBtnTextColor()
                    colorManagerGetBtnTextColorAndroidColorWhiteColorManagerGetBtnTextColor = colorManagerGetBtnTextColor.getBtnTextColor();
                }
        }
        // Only btnRegister's text color uses the int read above. Every adapter call instead
        // receives the manager itself, which may be null.
        if ((dirtyFlags & 3L) != 0) {

            this.btnRegister.setTextColor(colorManagerGetBtnTextColorAndroidColorWhiteColorManagerGetBtnTextColor);
            ViewBindingAdapters.setThemedBackground(this.btnRegister, colorManagerGetBtnTextColor, null);
            ViewBindingAdapters.setCompoundButtonColor(this.checkboxFirst, colorManagerGetBtnTextColor);
            ViewBindingAdapters.setCompoundButtonColor(this.checkboxSecond, colorManagerGetBtnTextColor);
            ViewBindingAdapters.setSwitchColor(this.registrationUseShippingAddress, colorManagerGetBtnTextColor);
            ViewBindingAdapters.setViewBackgroundTint(this.spinnerTitle, colorManagerGetBtnTextColor);
            ViewBindingAdapters.setViewBackgroundTint(this.txtEmail, colorManagerGetBtnTextColor);
            ViewBindingAdapters.setViewBackgroundTint(this.txtFirstName, colorManagerGetBtnTextColor);
            ViewBindingAdapters.setViewBackgroundTint(this.txtLastName, colorManagerGetBtnTextColor);
            ViewBindingAdapters.setViewBackgroundTint(this.txtPassword, colorManagerGetBtnTextColor);
            ViewBindingAdapters.setViewBackgroundTint(this.txtPhoneNumber, colorManagerGetBtnTextColor);
        }
    }

    @NonNull
    public static FragmentGlobalRegistrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Uses the app-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentGlobalRegistrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates into the given parent and creates this binding for the layout's
        // root.
        return (FragmentGlobalRegistrationBinding) DataBindingUtil.inflate(inflater,
                R.layout.fragment_global_registration, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentGlobalRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentGlobalRegistrationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root element's layout params are not applied until the
        // view is added somewhere. The view then passes through bind's tag check.
        return bind(inflater.inflate(R.layout.fragment_global_registration, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentGlobalRegistrationBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentGlobalRegistrationBinding bind(@NonNull View view,
            @Nullable DataBindingComponent bindingComponent) {
        // The root tag must name this layout's first variant, so a view inflated from another
        // layout throws here.
        if (!"layout/fragment_global_registration_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentGlobalRegistrationBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered with the base class, so there are no field changes
        // to handle.
        return false;
    }
    @Nullable
    private com.fentazo.auctions.automation.ColorManager mColorManager;
}
