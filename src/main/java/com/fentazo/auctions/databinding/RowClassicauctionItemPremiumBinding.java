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
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.NetworkImageView;

/**
 * Binds one auction row of the premium list: its image, texts, live-now and timed badges, and the
 * themed calendar and join buttons; the live-now badge gets the ColorManager.
 */
public class RowClassicauctionItemPremiumBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(24);
        sIncludes.setIncludes(0, new String[] {"view_live_now"}, new int[] {3}, new int[] {R.layout.view_live_now});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imgThumbnail, 4);
        sViewsWithIds.put(R.id.timed_auction_badge, 5);
        sViewsWithIds.put(R.id.badgeDateFrom, 6);
        sViewsWithIds.put(R.id.badgeDivider, 7);
        sViewsWithIds.put(R.id.badgeDateTo, 8);
        sViewsWithIds.put(R.id.lblTitle, 9);
        sViewsWithIds.put(R.id.lblDescription, 10);
        sViewsWithIds.put(R.id.lblLotCount, 11);
        sViewsWithIds.put(R.id.lblBidCount, 12);
        sViewsWithIds.put(R.id.lblEventDate, 13);
        sViewsWithIds.put(R.id.lblEventDateEnd, 14);
        sViewsWithIds.put(R.id.lblLocation, 15);
        sViewsWithIds.put(R.id.lblAuctionType, 16);
        sViewsWithIds.put(R.id.imgAuctionType, 17);
        sViewsWithIds.put(R.id.lblTimeLeft, 18);
        sViewsWithIds.put(R.id.prebiddingDateContainer, 19);
        sViewsWithIds.put(R.id.lblPreBiddingDate, 20);
        sViewsWithIds.put(R.id.lblVerticalDivider, 21);
        sViewsWithIds.put(R.id.lblLiveAuctionDate, 22);
        sViewsWithIds.put(R.id.lblLiveIndicator, 23);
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
    public final Button btnJoinLiveAuction;
    @NonNull
    public final ImageView imgAuctionType;
    @NonNull
    public final NetworkImageView imgThumbnail;
    @NonNull
    public final TextView lblAuctionType;
    @NonNull
    public final TextView lblBidCount;
    @NonNull
    public final TextView lblDescription;
    @NonNull
    public final TextView lblEventDate;
    @NonNull
    public final TextView lblEventDateEnd;
    @NonNull
    public final TextView lblLiveAuctionDate;
    @NonNull
    public final TextView lblLiveIndicator;
    @NonNull
    public final TextView lblLocation;
    @NonNull
    public final TextView lblLotCount;
    @NonNull
    public final TextView lblPreBiddingDate;
    @NonNull
    public final TextView lblTimeLeft;
    @NonNull
    public final TextView lblTitle;
    @NonNull
    public final TextView lblVerticalDivider;
    @NonNull
    public final LinearLayout prebiddingDateContainer;
    @NonNull
    public final LinearLayout timedAuctionBadge;
    @Nullable
    public final ViewLiveNowBinding liveNowBadge;
    @NonNull
    private final LinearLayout mboundView0;
    // variables
    @Nullable
    private ColorManager mColorManager;
    // dirty flags: one bit a variable in the order above, then the invalidate-all bit
    private long mDirtyFlags = 0xffffffffffffffffL;

    public RowClassicauctionItemPremiumBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }

    private RowClassicauctionItemPremiumBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.btnAddToCalendar = (Button) bindings[1];
        this.btnAddToCalendar.setTag(null);
        this.btnJoinLiveAuction = (Button) bindings[2];
        this.btnJoinLiveAuction.setTag(null);
        this.liveNowBadge = (ViewLiveNowBinding) bindings[3];
        setContainedBinding(this.liveNowBadge);
        this.imgThumbnail = (NetworkImageView) bindings[4];
        this.timedAuctionBadge = (LinearLayout) bindings[5];
        this.badgeDateFrom = (TextView) bindings[6];
        this.badgeDivider = (TextView) bindings[7];
        this.badgeDateTo = (TextView) bindings[8];
        this.lblTitle = (TextView) bindings[9];
        this.lblDescription = (TextView) bindings[10];
        this.lblLotCount = (TextView) bindings[11];
        this.lblBidCount = (TextView) bindings[12];
        this.lblEventDate = (TextView) bindings[13];
        this.lblEventDateEnd = (TextView) bindings[14];
        this.lblLocation = (TextView) bindings[15];
        this.lblAuctionType = (TextView) bindings[16];
        this.imgAuctionType = (ImageView) bindings[17];
        this.lblTimeLeft = (TextView) bindings[18];
        this.prebiddingDateContainer = (LinearLayout) bindings[19];
        this.lblPreBiddingDate = (TextView) bindings[20];
        this.lblVerticalDivider = (TextView) bindings[21];
        this.lblLiveAuctionDate = (TextView) bindings[22];
        this.lblLiveIndicator = (TextView) bindings[23];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        liveNowBadge.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (liveNowBadge.hasPendingBindings()) {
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
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        liveNowBadge.setLifecycleOwner(lifecycleOwner);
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
            ViewBindingAdapters.setThemedBackground(this.btnAddToCalendar, colorManager, null);
            ViewBindingAdapters.setThemedBackground(this.btnJoinLiveAuction, colorManager, null);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.liveNowBadge.setColorManager(colorManager);
        }
        executeBindingsOn(liveNowBadge);
    }

    @NonNull
    public static RowClassicauctionItemPremiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RowClassicauctionItemPremiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return (RowClassicauctionItemPremiumBinding) DataBindingUtil.inflate(inflater, R.layout.row_classicauction_item_premium, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static RowClassicauctionItemPremiumBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RowClassicauctionItemPremiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.row_classicauction_item_premium, null, false), bindingComponent);
    }

    @NonNull
    public static RowClassicauctionItemPremiumBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RowClassicauctionItemPremiumBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/row_classicauction_item_premium_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RowClassicauctionItemPremiumBinding(bindingComponent, view);
    }
}
