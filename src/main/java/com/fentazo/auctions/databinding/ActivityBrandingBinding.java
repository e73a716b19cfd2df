/*
 * Binds the branding screen's layout to a BrandingViewModel: a reload button, a progress bar and a
 * status text inside a root RelativeLayout. Setting the view model or a change it reports sets
 * bits in mDirtyFlags and requests a rebind; executeBindings then snapshots the flags, reads only
 * the view model fields whose bits are set and pushes them to the matching views. Bit 0x20 marks a
 * full refresh from invalidateAll, bit 0x1 a new view model, and bits 0x4, 0x8 and 0x10 single
 * field changes. The static inflate and bind methods create an instance from the activity_branding
 * layout.
 */
package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.BrandingActivity;
import com.fentazo.auctions.ui.widget.BrandedProgressBar;

public class ActivityBrandingBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    public final Button btnReload;
    @NonNull
    public final BrandedProgressBar progressBar;
    @NonNull
    public final TextView textView;
    @Nullable
    private BrandingActivity.BrandingViewModel mBrandingViewModel;
    @Nullable
    private ConfigurationManager mConfigurationManager;
    private OnClickListenerImpl mBrandingViewModelOnReloadAndroidViewViewOnClickListener;
    @NonNull
    private final RelativeLayout mboundView0;
    private long mDirtyFlags = -1L;

    public ActivityBrandingBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 1 reserves one observed-object slot, which setBrandingViewModel fills through
        // updateRegistration(0, ...).
        super(bindingComponent, root, 1);
        // Maps the layout's four views into bindings[0..3]; the null tables mean no view has an id
        // or an included layout.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.btnReload = (Button) bindings[3];
        this.btnReload.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.progressBar = (BrandedProgressBar) bindings[1];
        this.progressBar.setTag(null);
        this.textView = (TextView) bindings[2];
        this.textView.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first binding pass sets every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 32 is 0x20, a bit contained in every view mask in executeBindings (0x21, 0x25, 0x29,
            // 0x31), so all four view updates run.
            mDirtyFlags = 32;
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
        // Only ids 8 and 5 are accepted; any other id returns false so the caller can tell the
        // variable does not belong to this layout.
        if (8 == variableId) {
            setConfigurationManager((ConfigurationManager) variable);
        } else if (5 == variableId) {
            setBrandingViewModel((BrandingActivity.BrandingViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setConfigurationManager(@Nullable ConfigurationManager ConfigurationManager) {
        this.mConfigurationManager = ConfigurationManager;
    }

    @Nullable
    public ConfigurationManager getConfigurationManager() {
        return mConfigurationManager;
    }

    public void setBrandingViewModel(@Nullable BrandingActivity.BrandingViewModel BrandingViewModel) {
        // Registers the new object in slot 0 so its property changes arrive through onFieldChange,
        // replacing the listener on any previous one.
        updateRegistration(0, BrandingViewModel);
        this.mBrandingViewModel = BrandingViewModel;
        synchronized (this) {
            // 0x1 is in every view mask, so a new view model refreshes the click listener, both
            // visibilities and the text.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Nullable
    public BrandingActivity.BrandingViewModel getBrandingViewModel() {
        return mBrandingViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered object, so any other slot id is ignored.
        switch (localFieldId) {
            case 0:
                return onChangeBrandingViewModel((BrandingActivity.BrandingViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeBrandingViewModel(BrandingActivity.BrandingViewModel BrandingViewModel, int fieldId) {
        // Field id 0 means any property may have changed, so it is treated like a new view model;
        // the other ids each mark one view's bit.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 15) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 13) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 6) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock means changes reported during binding set fresh
            // bits and cause another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int loadingVisibleProgressbar = 0;
        String statusTextString = null;
        BrandingActivity.BrandingViewModel brandingViewModel = mBrandingViewModel;
        boolean brandingViewModelVisible = false;
        android.view.View.OnClickListener brandingViewModelOnReloadAndroidViewView = null;
        int loadingViewVISIBLEViewGONE = 0;
        boolean brandingViewModelLoading = false;

        // 0x3d is 0x20 | 0x10 | 0x8 | 0x4 | 0x1, so this block runs when any view needs a value;
        // each inner test reads only what its bit asks for.
        if ((dirtyFlags & 0x3dL) != 0) {


            if ((dirtyFlags & 0x25L) != 0) {
                // With no view model the defaults remain: false gives View.GONE for the progress
                // bar.
                if (brandingViewModel != null) {
                    // read brandingViewModel.visible
                    brandingViewModelVisible = brandingViewModel.visible;
                }
                if ((dirtyFlags & 0x25L) != 0) {
                    if (brandingViewModelVisible) {
                        dirtyFlags |= 0x80L;
                    } else {
                        dirtyFlags |= 0x40L;
                    }
                }


                // read brandingViewModel.visible ? View.VISIBLE : View.GONE
                loadingVisibleProgressbar = ((brandingViewModelVisible) ? (View.VISIBLE) : (View.GONE));
            }
            if ((dirtyFlags & 0x29L) != 0) {


                if (brandingViewModel != null) {
                    // read brandingViewModel.statusText
                    statusTextString = brandingViewModel.statusText;
                }
            }
            if ((dirtyFlags & 0x21L) != 0) {



                // When the view model is null the local listener stays null, so the button's click
                // listener is removed below.
                if (brandingViewModel != null) {
                    // read brandingViewModel::onReload
                    if (this.mBrandingViewModelOnReloadAndroidViewViewOnClickListener == null) {
                        this.mBrandingViewModelOnReloadAndroidViewViewOnClickListener = new OnClickListenerImpl();
                    }
                    brandingViewModelOnReloadAndroidViewView = this.mBrandingViewModelOnReloadAndroidViewViewOnClickListener.setValue(brandingViewModel);
                }
            }
            if ((dirtyFlags & 0x31L) != 0) {
                if (brandingViewModel != null) {
                    // read brandingViewModel.loading
                    brandingViewModelLoading = brandingViewModel.loading;
                }
                if ((dirtyFlags & 0x31L) != 0) {
                    if (brandingViewModelLoading) {
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }


                // read brandingViewModel.loading ? View.VISIBLE : View.GONE
                loadingViewVISIBLEViewGONE = ((brandingViewModelLoading) ? (View.VISIBLE) : (View.GONE));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x21L) != 0) {

            this.btnReload.setOnClickListener(brandingViewModelOnReloadAndroidViewView);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // The reload button is shown while loading is true and otherwise set to View.GONE,
            // which also frees its layout space.
            this.btnReload.setVisibility(loadingViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            this.progressBar.setVisibility(loadingVisibleProgressbar);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            TextViewBindingAdapter.setText(this.textView, statusTextString);
        }
    }
    @NonNull
    public static ActivityBrandingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityBrandingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityBrandingBinding)DataBindingUtil.inflate(inflater, com.fentazo.auctions.bidalotcoinauction.R.layout.activity_branding, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityBrandingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityBrandingBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and goes through bind, which checks the root's layout tag.
        return bind(inflater.inflate(com.fentazo.auctions.bidalotcoinauction.R.layout.activity_branding, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityBrandingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityBrandingBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The tag identifies a root inflated from activity_branding; any other view or a missing
        // tag fails here instead of casting the wrong views.
        if (!"layout/activity_branding_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityBrandingBinding(bindingComponent, view);
    }
    /**
     * Reused click listener that forwards each click to the view model's onReload.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private BrandingActivity.BrandingViewModel value;
        public OnClickListenerImpl setValue(BrandingActivity.BrandingViewModel value) {
            this.value = value;
            // Returning null for a null value lets the caller install no listener at all.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value must have been set through setValue before any click arrives.
            this.value.onReload(arg0); 
        }
    }
}
