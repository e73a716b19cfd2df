/*
 * Holds typed references to the views of the row_lot_item_premium layout, whose root is a
 * FrameLayout, and keeps one ColorManager variable whose join-auction colour is applied to the
 * time-left label alone. A view passed to bind must carry the layout's tag; the constructor then
 * fills the fields from mapBindings and calls invalidateAll for the first pass. setColorManager
 * and invalidateAll both set bits in mDirtyFlags inside synchronized(this) and request a rebind.
 * executeBindings takes the bits, clears them and sets the colour.
 */
package com.fentazo.auctions.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class RowLotItemPremiumBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Maps view ids to slots 2 to 14 of the mapBindings array. Slot 0 is the FrameLayout root
        // and slot 1 is the time-left label, the one view with a bound colour.
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lotRow, 2);
        // This id is taken from a library's R class, not the app's, so the layout's content view,
        // here a LinearLayout, must carry that id to fill slot 3.
        sViewsWithIds.put(com.auth0.android.lock.R.id.content, 3);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.imgThumbnail, 4);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.overlayThumbnail, 5);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.title_container, 6);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblLotNumber, 7);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.imgWatchIndicator, 8);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblTitle, 9);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblArtist, 10);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblEstimate, 11);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblStartingPrice, 12);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblBid, 13);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.fakeRow, 14);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout content;
    @NonNull
    public final android.widget.RelativeLayout fakeRow;
    @NonNull
    public final com.fentazo.auctions.ui.widget.NetworkImageView imgThumbnail;
    @NonNull
    public final android.widget.ImageView imgWatchIndicator;
    @NonNull
    public final android.widget.TextView lblArtist;
    @NonNull
    public final android.widget.TextView lblBid;
    @NonNull
    public final android.widget.TextView lblEstimate;
    @NonNull
    public final android.widget.TextView lblLotNumber;
    @NonNull
    public final android.widget.TextView lblStartingPrice;
    @NonNull
    public final android.widget.TextView lblTimeLeft;
    @NonNull
    public final android.widget.TextView lblTitle;
    @NonNull
    public final android.widget.LinearLayout lotRow;
    @NonNull
    private final android.widget.FrameLayout rootContainer;
    @NonNull
    public final com.fentazo.auctions.ui.widget.OverlayView overlayThumbnail;
    @NonNull
    public final android.widget.RelativeLayout titleContainer;
    // variables
    @Nullable
    private com.fentazo.auctions.automation.ColorManager mColorManager;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public RowLotItemPremiumBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The array has 15 slots: the root, one bound label and 13 id entries. A change to the
        // layout's ids or bound views needs this count and every index below updated together.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.content = (android.widget.LinearLayout) bindings[3];
        this.fakeRow = (android.widget.RelativeLayout) bindings[14];
        this.imgThumbnail = (com.fentazo.auctions.ui.widget.NetworkImageView) bindings[4];
        this.imgWatchIndicator = (android.widget.ImageView) bindings[8];
        this.lblArtist = (android.widget.TextView) bindings[10];
        this.lblBid = (android.widget.TextView) bindings[13];
        this.lblEstimate = (android.widget.TextView) bindings[11];
        this.lblLotNumber = (android.widget.TextView) bindings[7];
        this.lblStartingPrice = (android.widget.TextView) bindings[12];
        this.lblTimeLeft = (android.widget.TextView) bindings[1];
        // The tag is cleared on the bound label and the root only; id-mapped views are left as
        // they are.
        this.lblTimeLeft.setTag(null);
        this.lblTitle = (android.widget.TextView) bindings[9];
        this.lotRow = (android.widget.LinearLayout) bindings[2];
        this.rootContainer = (android.widget.FrameLayout) bindings[0];
        this.rootContainer.setTag(null);
        this.overlayThumbnail = (com.fentazo.auctions.ui.widget.OverlayView) bindings[5];
        this.titleContainer = (android.widget.RelativeLayout) bindings[6];
        setRootTag(root);
        // Starts the first pass: mDirtyFlags begins as all ones, and invalidateAll narrows it to
        // 0x2, which still passes the 0x3 test in executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any pending bits. Since executeBindings checks 0x1 and 0x2 as one
                // mask, dropping 0x1 here changes nothing.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones start value before
            // invalidateAll runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 7 is the binding id of colorManager
        if (7 == variableId) {
            // Variable id 7 is the one accepted; every other id returns false. A value that is not
            // a ColorManager throws ClassCastException at the cast.
            setColorManager((com.fentazo.auctions.automation.ColorManager) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setColorManager(@Nullable com.fentazo.auctions.automation.ColorManager ColorManager) {
        // The field write happens outside the lock; only the flag update is guarded.
        this.mColorManager = ColorManager;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Nullable
    public com.fentazo.auctions.automation.ColorManager getColorManager() {
        return mColorManager;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so reports of field changes always return false and never
        // schedule a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking a snapshot and clearing under the lock means bits set by a setter while this
            // pass runs survive for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Left at 0 when colorManager is null; 0 as a colour int is transparent, so the label text
        // becomes invisible.
        int colorManagerJoinAuctionColor = 0;
        com.fentazo.auctions.automation.ColorManager colorManager = mColorManager;

        // For example, a call to setColorManager alone leaves dirtyFlags at 0x1, and 0x1 & 0x3 =
        // 1, so the colour is read and set. A pass with dirtyFlags 0 skips both blocks.
        if ((dirtyFlags & 0x3L) != 0) {

                if (colorManager != null) {
                    // read colorManager.joinAuctionColor
                    colorManagerJoinAuctionColor = colorManager.getJoinAuctionColor();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            this.lblTimeLeft.setTextColor(colorManagerJoinAuctionColor);
        }
    }
    @NonNull
    public static RowLotItemPremiumBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RowLotItemPremiumBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate handles attaching to root and returns the binding, which is cast
        // here to this type.
        return (RowLotItemPremiumBinding)android.databinding.DataBindingUtil.inflate(inflater, com.fentazo.auctions.bidalotcoinauction.R.layout.row_lot_item_premium, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static RowLotItemPremiumBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RowLotItemPremiumBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.fentazo.auctions.bidalotcoinauction.R.layout.row_lot_item_premium, null, false), bindingComponent);
    }
    @NonNull
    public static RowLotItemPremiumBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RowLotItemPremiumBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A root inflated from row_lot_item_premium is expected to carry this tag. A view from
        // another layout, or a null tag, raises a RuntimeException naming the tag seen.
        if (!"layout/row_lot_item_premium_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RowLotItemPremiumBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): null
        flag 2 (0x3L): variable already read.
    flag mapping end*/
}
