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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.bidalotcoinauction.R;

/**
 * Binds the artist section of the lot details: the header, which the ConfigurationManager's
 * artist title replaces when it has one, the artist's name and the follow action.
 */
public class ViewItemArtistBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.lblArtist, 2);
        sViewsWithIds.put(R.id.btnWatchArtist, 3);
    }
    // views
    @NonNull
    public final TextView btnWatchArtist;
    @NonNull
    public final TextView lblArtist;
    @NonNull
    public final TextView lblArtistHeader;
    @NonNull
    private final LinearLayout mboundView0;
    // variables
    @Nullable
    private ConfigurationManager mConfigurationManager;
    // dirty flags: one bit a variable in the order above, then the invalidate-all bit
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ViewItemArtistBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ViewItemArtistBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.lblArtistHeader = (TextView) bindings[1];
        this.lblArtistHeader.setTag(null);
        this.lblArtist = (TextView) bindings[2];
        this.btnWatchArtist = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
        if (8 == variableId) {
            setConfigurationManager((ConfigurationManager) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setConfigurationManager(@Nullable ConfigurationManager configurationManager) {
        this.mConfigurationManager = configurationManager;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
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
        ConfigurationManager configurationManager = mConfigurationManager;
        if ((dirtyFlags & 0x3L) != 0 && configurationManager != null) {
            this.lblArtistHeader.setText(BrandingController.transformArtistText(String.valueOf(this.lblArtistHeader.getText()), configurationManager.getTitleForArtist()));
        }
    }

    @NonNull
    public static ViewItemArtistBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewItemArtistBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return (ViewItemArtistBinding) DataBindingUtil.inflate(inflater, R.layout.view_item_artist, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ViewItemArtistBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewItemArtistBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.view_item_artist, null, false), bindingComponent);
    }

    @NonNull
    public static ViewItemArtistBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewItemArtistBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/view_item_artist_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewItemArtistBinding(bindingComponent, view);
    }
}
