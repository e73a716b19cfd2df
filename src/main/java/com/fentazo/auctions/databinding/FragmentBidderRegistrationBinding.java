/*
 * Holds typed references to the views of the bidder registration layout and restyles some of them
 * from a ColorManager. The constructor maps the inflated view tree into a slot array and assigns
 * each field from its slot. The static inflate and bind methods are the entry points that create
 * the binding. Setting the color manager or calling invalidateAll sets dirty bits and requests a
 * rebind. executeBindings later reads and clears those bits under the object's lock, then applies
 * the button text color, the button background and the tint of the four text fields.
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

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.AddressView;

/**
 * The only bindable value is the color manager, and no observable fields are tracked, so
 * onFieldChange always returns false.
 */
public class FragmentBidderRegistrationBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final AddressView addressView;
    @NonNull
    public final Button btnNext;
    @Nullable
    private ColorManager mColorManager;
    /**
     * Bit 1 marks a new color manager and bit 2 a full invalidation. Starting at -1 sets every
     * bit, so hasPendingBindings reports true until the first executeBindings clears them.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ScrollView scrollView;
    @NonNull
    public final Spinner spinnerTitle;
    @NonNull
    public final EditText txtCompanyName;
    @NonNull
    public final EditText txtFirstName;
    @NonNull
    public final EditText txtLastName;
    @NonNull
    public final EditText txtPhoneNumber;

    static {
        // These two views have an id but no binding tag, so they are found by id and placed at
        // slots 6 and 7. The tagged views the constructor reads fill slots 0 to 5.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.spinnerTitle, 6);
        sViewsWithIds.put(R.id.addressView, 7);
    }

    public FragmentBidderRegistrationBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // mapBindings walks the view tree once and returns eight slots. Each cast below must match
        // the view type the layout puts in that slot, or the constructor fails with a
        // ClassCastException.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.addressView = (AddressView) bindings[7];
        this.btnNext = (Button) bindings[5];
        // The views this class styles were found through their binding tag, and that tag is
        // cleared once the reference is held.
        this.btnNext.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.spinnerTitle = (Spinner) bindings[6];
        this.txtCompanyName = (EditText) bindings[4];
        this.txtCompanyName.setTag(null);
        this.txtFirstName = (EditText) bindings[1];
        this.txtFirstName.setTag(null);
        this.txtLastName = (EditText) bindings[2];
        this.txtLastName.setTag(null);
        this.txtPhoneNumber = (EditText) bindings[3];
        this.txtPhoneNumber.setTag(null);
        setRootTag(root);
        // Sets the full-invalidation bit, so the first scheduled pass styles every view even
        // before a color manager is set.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, so bit 1 is dropped. Bit 2 alone still passes the mask
            // of 3 in executeBindings, so nothing is lost.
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

    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any id other than 7 returns false, which tells the caller the variable does not belong
        // to this layout.
        if (7 != variableId) {
            return false;
        }
        setColorManager((ColorManager) variable);
        return true;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        // The field is written outside the lock, and only the dirty bit is guarded. The next
        // executeBindings reads whatever manager is stored at that moment, so two quick calls
        // apply only the last one.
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
            // The bits are read and cleared under the lock, so a bit set by another thread after
            // this point triggers a fresh pass instead of being wiped.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ColorManager colorManager = this.mColorManager;
        int colorManagerBtnTextColor = 0;
        // Example: after only invalidateAll the flags are 2, and 2 & 3 = 2, so the views are
        // restyled. A later pass with flags 0 gives 0 and touches nothing.
        long j = dirtyFlags & 3;
        // With a null manager the text color stays 0 and the adapters below receive null. The
        // views are still updated whenever a bit is set.
        if (!(j == 0 || colorManager == null)) {
            colorManagerBtnTextColor = colorManager.getBtnTextColor();
        }
        if (j != 0) {
            this.btnNext.setTextColor(colorManagerBtnTextColor);
            ViewBindingAdapters.setThemedBackground(this.btnNext, colorManager, null);
            ViewBindingAdapters.setViewBackgroundTint(this.txtCompanyName, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.txtFirstName, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.txtLastName, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.txtPhoneNumber, colorManager);
        }
    }

    @NonNull
    public static FragmentBidderRegistrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentBidderRegistrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and returns its binding, which is cast to this
        // class. The new view is attached to root only when attachToRoot is true.
        Object ret = DataBindingUtil.inflate(inflater, R.layout.fragment_bidder_registration, root, attachToRoot, bindingComponent);
        if (ret != null) {
            return (FragmentBidderRegistrationBinding) ((ViewDataBinding) ret);
        }
        return (FragmentBidderRegistrationBinding) ret;
    }

    @NonNull
    public static FragmentBidderRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentBidderRegistrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and binds the result directly, so the new root gets no layout
        // params from a container.
        return bind(inflater.inflate(R.layout.fragment_bidder_registration, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentBidderRegistrationBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentBidderRegistrationBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry the tag layout/fragment_bidder_registration_0. Any other view,
        // including one with no tag, makes bind throw, and the message shows the tag it found.
        if ("layout/fragment_bidder_registration_0".equals(view.getTag())) {
            return new FragmentBidderRegistrationBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
