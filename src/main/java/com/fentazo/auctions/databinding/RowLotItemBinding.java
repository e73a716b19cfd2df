/*
 * Holds typed references to the views of the row_lot_item layout and keeps one variable, a
 * ColorManager, whose join-auction colour it applies to the commodity-type and time-left labels.
 * The static inflate and bind methods lead to the constructor, which fills the fields through
 * mapBindings and then calls invalidateAll. invalidateAll and setColorManager set bits in
 * mDirtyFlags under this object's lock and ask for a rebind. executeBindings later takes and
 * clears those bits and copies the colour onto the two labels. mDirtyFlags is the only state
 * shared between the setters and that pass.
 */
package com.fentazo.auctions.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class RowLotItemBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Each entry maps a layout view id to its slot in the array mapBindings returns. The 13
        // entries fill slots 3 to 15, while slot 0 holds the root and slots 1 and 2 hold the two
        // labels whose colour is bound.
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lotRow, 3);
        // This id comes from a library's R class rather than the app's, so the layout's content
        // view has to use that id for slot 4 to be filled.
        sViewsWithIds.put(com.auth0.android.lock.R.id.content, 4);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.title_container, 5);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.imgWatchIndicator, 6);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblTitle, 7);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.imgThumbnail, 8);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.overlayThumbnail, 9);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblLotNumber, 10);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblArtist, 11);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblEstimate, 12);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblStartingPrice, 13);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblBid, 14);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.fakeRow, 15);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout content;
    @NonNull
    public final android.widget.RelativeLayout fakeRow;
    @NonNull
    public final com.fentazo.auctions.ui.widget.NetworkImageView imgThumbnail;
    @NonNull
    public final android.widget.ImageView imgWatchIndicator;
    @NonNull
    public final android.widget.TextView lblArtist;
    @NonNull
    public final android.support.v7.widget.AppCompatTextView lblBid;
    @NonNull
    public final android.widget.TextView lblCommodityType;
    @NonNull
    public final android.support.v7.widget.AppCompatTextView lblEstimate;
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
    private final android.widget.RelativeLayout rootContainer;
    @NonNull
    public final com.fentazo.auctions.ui.widget.OverlayView overlayThumbnail;
    @NonNull
    public final android.widget.RelativeLayout titleContainer;
    // variables
    @Nullable
    private com.fentazo.auctions.automation.ColorManager mColorManager;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public RowLotItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The array has 16 slots: the root, two bound labels and 13 id entries. A change to the
        // layout's ids or bound views means this count and the indices below must change together.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.content = (android.widget.RelativeLayout) bindings[4];
        this.fakeRow = (android.widget.RelativeLayout) bindings[15];
        this.imgThumbnail = (com.fentazo.auctions.ui.widget.NetworkImageView) bindings[8];
        this.imgWatchIndicator = (android.widget.ImageView) bindings[6];
        this.lblArtist = (android.widget.TextView) bindings[11];
        this.lblBid = (android.support.v7.widget.AppCompatTextView) bindings[14];
        this.lblCommodityType = (android.widget.TextView) bindings[2];
        // Only the root and the two bound labels get their tag cleared; views found by id keep
        // their own tags.
        this.lblCommodityType.setTag(null);
        this.lblEstimate = (android.support.v7.widget.AppCompatTextView) bindings[12];
        this.lblLotNumber = (android.widget.TextView) bindings[10];
        this.lblStartingPrice = (android.widget.TextView) bindings[13];
        this.lblTimeLeft = (android.widget.TextView) bindings[1];
        this.lblTimeLeft.setTag(null);
        this.lblTitle = (android.widget.TextView) bindings[7];
        this.lotRow = (android.widget.LinearLayout) bindings[3];
        this.rootContainer = (android.widget.RelativeLayout) bindings[0];
        this.rootContainer.setTag(null);
        this.overlayThumbnail = (com.fentazo.auctions.ui.widget.OverlayView) bindings[9];
        this.titleContainer = (android.widget.RelativeLayout) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so a pending 0x1 is replaced by 0x2.
                // executeBindings tests both bits together, so the outcome is the same.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any id other than 7 returns false, so the caller can tell the variable is not in this
        // layout. An object of another type fails the cast with ClassCastException.
        boolean variableSet = true;
        // 7 is the binding id of colorManager
        if (7 == variableId) {
            setColorManager((com.fentazo.auctions.automation.ColorManager) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setColorManager(@Nullable com.fentazo.auctions.automation.ColorManager ColorManager) {
        this.mColorManager = ColorManager;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners hear of the change to variable 7 before the rebind is scheduled.
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Nullable
    public com.fentazo.auctions.automation.ColorManager getColorManager() {
        return mColorManager;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields every report returns false, so field changes never cause a
        // rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing the flags in one locked step means a setter that runs during
            // this pass sets fresh bits and gets its own pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // This stays 0 when no ColorManager is set, and 0 as an Android colour int is fully
        // transparent, so the labels then show transparent text.
        int colorManagerJoinAuctionColor = 0;
        com.fentazo.auctions.automation.ColorManager colorManager = mColorManager;

        // The mask 0x3 covers the colorManager bit and the invalidate bit. After setColorManager
        // alone, dirtyFlags is 0x1, and 0x1 & 0x3 = 1, so the colour is read; with no bits set,
        // the labels are left as they are.
        if ((dirtyFlags & 0x3L) != 0) {

                if (colorManager != null) {
                    // read colorManager.joinAuctionColor
                    colorManagerJoinAuctionColor = colorManager.getJoinAuctionColor();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            this.lblCommodityType.setTextColor(colorManagerJoinAuctionColor);
            this.lblTimeLeft.setTextColor(colorManagerJoinAuctionColor);
        }
    }
    @NonNull
    public static RowLotItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RowLotItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (RowLotItemBinding)android.databinding.DataBindingUtil.inflate(inflater, com.fentazo.auctions.bidalotcoinauction.R.layout.row_lot_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static RowLotItemBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RowLotItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and goes through bind, so the root tag is checked just as for
        // a view inflated elsewhere.
        return bind(inflater.inflate(com.fentazo.auctions.bidalotcoinauction.R.layout.row_lot_item, null, false), bindingComponent);
    }
    @NonNull
    public static RowLotItemBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RowLotItemBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root of row_lot_item is expected to carry this tag. A view from another layout, or
        // with no tag, ends in a RuntimeException that names the tag found.
        if (!"layout/row_lot_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RowLotItemBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): null
        flag 2 (0x3L): variable already read.
    flag mapping end*/
}
