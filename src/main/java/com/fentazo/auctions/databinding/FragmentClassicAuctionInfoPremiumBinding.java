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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.NetworkImageView;

/**
 * Binds the premium auction info screen: the auction's image, texts, badges and registration state,
 * with its buttons and section headers in the branding colours.
 */
public class FragmentClassicAuctionInfoPremiumBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imgFeature, 10);
        sViewsWithIds.put(R.id.lblTitle, 11);
        sViewsWithIds.put(R.id.lblEventDate, 12);
        sViewsWithIds.put(R.id.lblLocation, 13);
        sViewsWithIds.put(R.id.lblAuctionType, 14);
        sViewsWithIds.put(R.id.imgAuctionType, 15);
        sViewsWithIds.put(R.id.timed_auction_badge, 16);
        sViewsWithIds.put(R.id.badgeDateFrom, 17);
        sViewsWithIds.put(R.id.badgeDivider, 18);
        sViewsWithIds.put(R.id.badgeDateTo, 19);
        sViewsWithIds.put(R.id.pendingRegistrationView, 20);
        sViewsWithIds.put(R.id.imgStatusMessage, 21);
        sViewsWithIds.put(R.id.lblStatusMessage, 22);
        sViewsWithIds.put(R.id.lblDetailsMessage, 23);
        sViewsWithIds.put(R.id.layoutTermsApprovedState, 24);
        sViewsWithIds.put(R.id.lblTermsApprovedState, 25);
        sViewsWithIds.put(R.id.lblDescription, 26);
        sViewsWithIds.put(R.id.lblLocationDescription, 27);
        sViewsWithIds.put(R.id.lblViewingInfo, 28);
    }
    // views
    @NonNull
    public final TextView badgeDateFrom;
    @NonNull
    public final TextView badgeDateTo;
    @NonNull
    public final TextView badgeDivider;
    @NonNull
    public final Button btnAddToCalendar;
    @NonNull
    public final Button btnContactUs;
    @NonNull
    public final Button btnContactUsEmail;
    @NonNull
    public final Button btnRegisterToBid;
    @NonNull
    public final Button btnViewLots;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final ImageView imgAuctionType;
    @NonNull
    public final NetworkImageView imgFeature;
    @NonNull
    public final ImageView imgStatusMessage;
    @NonNull
    public final LinearLayout layoutTermsApprovedState;
    @NonNull
    public final TextView lblAuctionType;
    @NonNull
    public final TextView lblDescription;
    @NonNull
    public final TextView lblDescriptionHeader;
    @NonNull
    public final TextView lblDetailsMessage;
    @NonNull
    public final TextView lblEventDate;
    @NonNull
    public final TextView lblLocation;
    @NonNull
    public final TextView lblLocationDescription;
    @NonNull
    public final TextView lblLocationDescriptionHeader;
    @NonNull
    public final TextView lblStatusMessage;
    @NonNull
    public final TextView lblTermsApprovedState;
    @NonNull
    public final TextView lblTitle;
    @NonNull
    public final TextView lblViewingInfo;
    @NonNull
    public final TextView lblViewingInfoHeader;
    @NonNull
    public final LinearLayout pendingRegistrationView;
    @NonNull
    public final LinearLayout timedAuctionBadge;
    @NonNull
    private final ScrollView mboundView0;
    // variables
    @Nullable
    private ColorManager mColorManager;
    // dirty flags: one bit a variable in the order above, then the invalidate-all bit
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentClassicAuctionInfoPremiumBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }

    private FragmentClassicAuctionInfoPremiumBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.btnRegisterToBid = (Button) bindings[2];
        this.btnRegisterToBid.setTag(null);
        this.btnViewLots = (Button) bindings[3];
        this.btnViewLots.setTag(null);
        this.btnAddToCalendar = (Button) bindings[4];
        this.btnAddToCalendar.setTag(null);
        this.btnContactUs = (Button) bindings[5];
        this.btnContactUs.setTag(null);
        this.btnContactUsEmail = (Button) bindings[6];
        this.btnContactUsEmail.setTag(null);
        this.lblDescriptionHeader = (TextView) bindings[7];
        this.lblDescriptionHeader.setTag(null);
        this.lblLocationDescriptionHeader = (TextView) bindings[8];
        this.lblLocationDescriptionHeader.setTag(null);
        this.lblViewingInfoHeader = (TextView) bindings[9];
        this.lblViewingInfoHeader.setTag(null);
        this.imgFeature = (NetworkImageView) bindings[10];
        this.lblTitle = (TextView) bindings[11];
        this.lblEventDate = (TextView) bindings[12];
        this.lblLocation = (TextView) bindings[13];
        this.lblAuctionType = (TextView) bindings[14];
        this.imgAuctionType = (ImageView) bindings[15];
        this.timedAuctionBadge = (LinearLayout) bindings[16];
        this.badgeDateFrom = (TextView) bindings[17];
        this.badgeDivider = (TextView) bindings[18];
        this.badgeDateTo = (TextView) bindings[19];
        this.pendingRegistrationView = (LinearLayout) bindings[20];
        this.imgStatusMessage = (ImageView) bindings[21];
        this.lblStatusMessage = (TextView) bindings[22];
        this.lblDetailsMessage = (TextView) bindings[23];
        this.layoutTermsApprovedState = (LinearLayout) bindings[24];
        this.lblTermsApprovedState = (TextView) bindings[25];
        this.lblDescription = (TextView) bindings[26];
        this.lblLocationDescription = (TextView) bindings[27];
        this.lblViewingInfo = (TextView) bindings[28];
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
            ViewBindingAdapters.setThemedBackground(this.btnRegisterToBid, colorManager, null);
            ViewBindingAdapters.setThemedBackground(this.btnViewLots, colorManager, null);
            ViewBindingAdapters.setThemedBackground(this.btnAddToCalendar, colorManager, null);
            ViewBindingAdapters.setThemedBackground(this.btnContactUs, colorManager, null);
            ViewBindingAdapters.setThemedBackground(this.btnContactUsEmail, colorManager, null);
            this.lblDescriptionHeader.setTextColor(colorManager.getThemeColor());
            this.lblLocationDescriptionHeader.setTextColor(colorManager.getThemeColor());
            this.lblViewingInfoHeader.setTextColor(colorManager.getThemeColor());
        }
    }

    @NonNull
    public static FragmentClassicAuctionInfoPremiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentClassicAuctionInfoPremiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return (FragmentClassicAuctionInfoPremiumBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_classic_auction_info_premium, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentClassicAuctionInfoPremiumBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentClassicAuctionInfoPremiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_classic_auction_info_premium, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentClassicAuctionInfoPremiumBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentClassicAuctionInfoPremiumBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_classic_auction_info_premium_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentClassicAuctionInfoPremiumBinding(bindingComponent, view);
    }
}
