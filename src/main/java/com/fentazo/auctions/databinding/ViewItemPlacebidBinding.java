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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;

/**
 * Binds the absentee bid panel of AbsenteeBidView: the bid texts, the absentee and group areas
 * and the bid, max bid, edit and group buttons in the branding colours.
 */
public class ViewItemPlacebidBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view_item_placebid_youbid_textview, 6);
        sViewsWithIds.put(R.id.view_item_placebid_bid_textview, 7);
        sViewsWithIds.put(R.id.view_item_placebid_absentee_layout, 8);
        sViewsWithIds.put(R.id.view_item_placebid_group_layout, 9);
        sViewsWithIds.put(R.id.view_item_placebid_grouptype_textview, 10);
    }
    // views
    @NonNull
    public final Button viewItemEditbidButton;
    @NonNull
    public final RelativeLayout viewItemPlacebidAbsenteeLayout;
    @NonNull
    public final Button viewItemPlacebidAddtogroupButton;
    @NonNull
    public final TextView viewItemPlacebidBidTextview;
    @NonNull
    public final Button viewItemPlacebidButton;
    @NonNull
    public final Button viewItemPlacebidEditButton;
    @NonNull
    public final RelativeLayout viewItemPlacebidGroupLayout;
    @NonNull
    public final TextView viewItemPlacebidGrouptypeTextview;
    @NonNull
    public final Button viewItemPlacebidProxybutton;
    @NonNull
    public final TextView viewItemPlacebidYoubidTextview;
    @NonNull
    private final LinearLayout mboundView0;
    // variables
    @Nullable
    private ColorManager mColorManager;
    // dirty flags: one bit a variable in the order above, then the invalidate-all bit
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ViewItemPlacebidBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private ViewItemPlacebidBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.viewItemPlacebidButton = (Button) bindings[1];
        this.viewItemPlacebidButton.setTag(null);
        this.viewItemPlacebidProxybutton = (Button) bindings[2];
        this.viewItemPlacebidProxybutton.setTag(null);
        this.viewItemPlacebidEditButton = (Button) bindings[3];
        this.viewItemPlacebidEditButton.setTag(null);
        this.viewItemEditbidButton = (Button) bindings[4];
        this.viewItemEditbidButton.setTag(null);
        this.viewItemPlacebidAddtogroupButton = (Button) bindings[5];
        this.viewItemPlacebidAddtogroupButton.setTag(null);
        this.viewItemPlacebidYoubidTextview = (TextView) bindings[6];
        this.viewItemPlacebidBidTextview = (TextView) bindings[7];
        this.viewItemPlacebidAbsenteeLayout = (RelativeLayout) bindings[8];
        this.viewItemPlacebidGroupLayout = (RelativeLayout) bindings[9];
        this.viewItemPlacebidGrouptypeTextview = (TextView) bindings[10];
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
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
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
        if ((dirtyFlags & 0x3L) != 0 && colorManager != null) {
            ViewBindingAdapters.setThemedBackground(this.viewItemPlacebidButton, colorManager, null);
            ViewBindingAdapters.setThemedBackground(this.viewItemPlacebidProxybutton, colorManager, null);
            ViewBindingAdapters.setThemedBackground(this.viewItemPlacebidEditButton, colorManager, null);
            ViewBindingAdapters.setThemedBackground(this.viewItemEditbidButton, colorManager, null);
            ViewBindingAdapters.setThemedBackground(this.viewItemPlacebidAddtogroupButton, colorManager, null);
        }
    }

    @NonNull
    public static ViewItemPlacebidBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewItemPlacebidBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return (ViewItemPlacebidBinding) DataBindingUtil.inflate(inflater, R.layout.view_item_placebid, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ViewItemPlacebidBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewItemPlacebidBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.view_item_placebid, null, false), bindingComponent);
    }

    @NonNull
    public static ViewItemPlacebidBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewItemPlacebidBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/view_item_placebid_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewItemPlacebidBinding(bindingComponent, view);
    }
}
