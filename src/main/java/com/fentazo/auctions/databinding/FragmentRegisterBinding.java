/*
 * Declares the shared binding type for the fragment_register layout: the container view and the
 * sign-in logo, plus the ColorManager and IconManager that drive them. Subclasses supply both
 * views through the constructor and implement the two setters, and the getters read the protected
 * fields those setters write. The static inflate and bind methods go through the data binding
 * library, which returns the subclass that matches the inflated layout variant, so callers work
 * only with this type.
 */
package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.IconManager;
import com.fentazo.auctions.bidalotcoinauction.R;

public abstract class FragmentRegisterBinding extends ViewDataBinding {
    /**
     * Written by the subclass setters and read back by getColorManager; may be null.
     */
    protected ColorManager mColorManager;
    protected IconManager mIconManager;
    /**
     * Nullable because a subclass may pass null for it, as FragmentRegisterBindingLandImpl does.
     */
    @Nullable

    public final LinearLayout screenContainer;
    @NonNull

    public final ImageView signinAppLogo;

    /**
     * localFieldCount is passed through to ViewDataBinding; both subclasses pass 0.
     */
    protected FragmentRegisterBinding(@Nullable DataBindingComponent bindingComponent, @Nullable View root, int localFieldCount, LinearLayout linearLayout, ImageView imageView) {
        super(bindingComponent, root, localFieldCount);
        this.screenContainer = linearLayout;
        this.signinAppLogo = imageView;
    }

    public abstract void setColorManager(@Nullable ColorManager ColorManager);

    public abstract void setIconManager(@Nullable IconManager IconManager);

    @Nullable
    public IconManager getIconManager() {
        return this.mIconManager;
    }

    @Nullable
    public ColorManager getColorManager() {
        return this.mColorManager;
    }

    @NonNull
    public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentRegisterBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentRegisterBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_register, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, still through DataBindingUtil, so the
        // matching subclass is created.
        return (FragmentRegisterBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_register, (ViewGroup) null, false, bindingComponent);
    }

    @NonNull
    public static FragmentRegisterBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Binds an existing view by layout id; the library decides which subclass to build, and
        // the result is cast to this base type.
        return (FragmentRegisterBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.fragment_register);
    }
}
