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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.IconManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;

/**
 * Binds the sign-in screen: the login logo from the IconManager, the included sign-in form,
 * which gets the ColorManager, and the register actions.
 */
public class FragmentSigninBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0, new String[] {"view_signin"}, new int[] {3}, new int[] {R.layout.view_signin});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.lblCreateAccount, 4);
        sViewsWithIds.put(R.id.lblRegister, 5);
        sViewsWithIds.put(R.id.btnImage, 6);
    }
    // views
    @NonNull
    public final ImageView btnImage;
    @NonNull
    public final Button btnRegister;
    @NonNull
    public final ImageView imgLogo;
    @NonNull
    public final TextView lblCreateAccount;
    @NonNull
    public final TextView lblRegister;
    @Nullable
    private final ViewSigninBinding signin;
    @NonNull
    private final LinearLayout mboundView0;
    // variables
    @Nullable
    private ColorManager mColorManager;
    @Nullable
    private IconManager mIconManager;
    // dirty flags: one bit a variable in the order above, then the invalidate-all bit
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentSigninBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private FragmentSigninBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.imgLogo = (ImageView) bindings[1];
        this.imgLogo.setTag(null);
        this.btnRegister = (Button) bindings[2];
        this.btnRegister.setTag(null);
        this.signin = (ViewSigninBinding) bindings[3];
        setContainedBinding(this.signin);
        this.lblCreateAccount = (TextView) bindings[4];
        this.lblRegister = (TextView) bindings[5];
        this.btnImage = (ImageView) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        signin.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (signin.hasPendingBindings()) {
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
        else if (12 == variableId) {
            setIconManager((IconManager) variable);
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

    public void setIconManager(@Nullable IconManager iconManager) {
        this.mIconManager = iconManager;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Nullable
    public IconManager getIconManager() {
        return mIconManager;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        signin.setLifecycleOwner(lifecycleOwner);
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
        IconManager iconManager = mIconManager;
        if ((dirtyFlags & 0x5L) != 0 && colorManager != null) {
            ViewBindingAdapters.setThemedBackground(this.btnRegister, colorManager, null);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.signin.setColorManager(colorManager);
        }
        if ((dirtyFlags & 0x6L) != 0 && iconManager != null) {
            ViewBindingAdapters.setLoginLogo(this.imgLogo, iconManager);
        }
        executeBindingsOn(signin);
    }

    @NonNull
    public static FragmentSigninBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSigninBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return (FragmentSigninBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_signin, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentSigninBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSigninBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_signin, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentSigninBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSigninBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_signin_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSigninBinding(bindingComponent, view);
    }
}
