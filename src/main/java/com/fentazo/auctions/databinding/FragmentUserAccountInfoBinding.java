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
import android.widget.LinearLayout;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.bidalotcoinauction.R;

/**
 * Binds the account info screen, handing both managers on to the included account info layout.
 */
public class FragmentUserAccountInfoBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        sIncludes.setIncludes(0, new String[] {"layout_user_account_info"}, new int[] {1}, new int[] {R.layout.layout_user_account_info});
    }
    // views
    @Nullable
    private final LayoutUserAccountInfoBinding accountInfo;
    @NonNull
    private final LinearLayout mboundView0;
    // variables
    @Nullable
    private ColorManager mColorManager;
    @Nullable
    private ConfigurationManager mConfigurationManager;
    // dirty flags: one bit a variable in the order above, then the invalidate-all bit
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentUserAccountInfoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private FragmentUserAccountInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.accountInfo = (LayoutUserAccountInfoBinding) bindings[1];
        setContainedBinding(this.accountInfo);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        accountInfo.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (accountInfo.hasPendingBindings()) {
            return true;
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
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        accountInfo.setLifecycleOwner(lifecycleOwner);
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
        if ((dirtyFlags & 0x5L) != 0) {
            this.accountInfo.setColorManager(colorManager);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.accountInfo.setConfigurationManager(configurationManager);
        }
        executeBindingsOn(accountInfo);
    }

    @NonNull
    public static FragmentUserAccountInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentUserAccountInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return (FragmentUserAccountInfoBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_user_account_info, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentUserAccountInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentUserAccountInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_user_account_info, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentUserAccountInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentUserAccountInfoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_user_account_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentUserAccountInfoBinding(bindingComponent, view);
    }
}
