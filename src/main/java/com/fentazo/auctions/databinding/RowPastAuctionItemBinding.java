/*
 * Holds typed references to the views of the row_past_auction_item layout and keeps a ColorManager
 * variable that supplies two upcoming-item-list colours. The primary colour goes to the lot-count
 * label and the secondary one to the bid-count label. bind checks the root tag, and the
 * constructor fills the fields through mapBindings and calls invalidateAll. setColorManager and
 * invalidateAll set bits in mDirtyFlags under the object's lock before requesting a rebind.
 * executeBindings then takes and clears those bits and, when either is set, reads both colours and
 * applies them.
 */
package com.fentazo.auctions.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class RowPastAuctionItemBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Maps seven view ids to slots 4 to 10. Slot 0 is the LinearLayout root, slot 1 is the
        // content layout, and slots 2 and 3 are the lot-count and bid-count labels.
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.auctionBadge, 4);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.imgThumbnail, 5);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblTitle, 6);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.divider, 7);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.imgAuctionType, 8);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblAuctionType, 9);
        sViewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblDescription, 10);
    }
    // views
    @Nullable
    public final android.view.View auctionBadge;
    @NonNull
    public final android.widget.RelativeLayout content;
    @NonNull
    public final View divider;
    @NonNull
    public final android.widget.ImageView imgAuctionType;
    @NonNull
    public final com.fentazo.auctions.ui.widget.NetworkImageView imgThumbnail;
    @NonNull
    public final android.widget.TextView lblAuctionType;
    @NonNull
    public final android.widget.TextView lblBidCount;
    @NonNull
    public final android.widget.TextView lblDescription;
    @NonNull
    public final android.widget.TextView lblLotCount;
    @NonNull
    public final android.widget.TextView lblTitle;
    @NonNull
    private final android.widget.LinearLayout rootContainer;
    // variables
    @Nullable
    private com.fentazo.auctions.automation.ColorManager mColorManager;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public RowPastAuctionItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The array has 11 slots: the root, three tagged views and seven id entries. The indices
        // below depend on this layout, so any change there must be matched here.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.auctionBadge = (android.view.View) bindings[4];
        this.content = (android.widget.RelativeLayout) bindings[1];
        // Tags are cleared on the root, content and the two count labels; id-mapped views keep
        // theirs.
        this.content.setTag(null);
        this.divider = (android.view.View) bindings[7];
        this.imgAuctionType = (android.widget.ImageView) bindings[8];
        this.imgThumbnail = (com.fentazo.auctions.ui.widget.NetworkImageView) bindings[5];
        this.lblAuctionType = (android.widget.TextView) bindings[9];
        this.lblBidCount = (android.widget.TextView) bindings[3];
        this.lblBidCount.setTag(null);
        this.lblDescription = (android.widget.TextView) bindings[10];
        this.lblLotCount = (android.widget.TextView) bindings[2];
        this.lblLotCount.setTag(null);
        this.lblTitle = (android.widget.TextView) bindings[6];
        this.rootContainer = (android.widget.LinearLayout) bindings[0];
        this.rootContainer.setTag(null);
        setRootTag(root);
        // First pass: invalidateAll turns the all-ones start value into 0x2, which passes the 0x3
        // test and sets both colours.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replacing pending bits with 0x2 loses nothing, since executeBindings reads 0x1
                // and 0x2 through one mask.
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
        boolean variableSet = true;
        // 7 is the binding id of colorManager
        if (7 == variableId) {
            // Only id 7 is handled, and other ids return false. A value that is not a ColorManager
            // throws ClassCastException.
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
        // Property listeners hear of variable 7 changing before the rebind is requested.
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Nullable
    public com.fentazo.auctions.automation.ColorManager getColorManager() {
        return mColorManager;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The switch is empty: with no observed fields this always returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags together inside the lock keeps bits set by a concurrent
            // setter for the following pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.fentazo.auctions.automation.ColorManager colorManager = mColorManager;
        // Both colours default to 0, a fully transparent colour int, so with no ColorManager both
        // count labels get transparent text.
        int colorManagerUpcomingItemListColor = 0;
        int colorManagerUpcomingItemListSecondaryColor = 0;

        // For example, dirtyFlags 0x2 after invalidateAll gives 0x2 & 0x3 = 2, so both getters
        // run. dirtyFlags 0 skips them, and the labels keep their last colours.
        if ((dirtyFlags & 0x3L) != 0) {

                if (colorManager != null) {
                    // read colorManager.upcomingItemListColor
                    colorManagerUpcomingItemListColor = colorManager.getUpcomingItemListColor();
                    // read colorManager.upcomingItemListSecondaryColor
                    colorManagerUpcomingItemListSecondaryColor = colorManager.getUpcomingItemListSecondaryColor();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            this.lblBidCount.setTextColor(colorManagerUpcomingItemListSecondaryColor);
            this.lblLotCount.setTextColor(colorManagerUpcomingItemListColor);
        }
    }
    @NonNull
    public static RowPastAuctionItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RowPastAuctionItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Passing root and attachToRoot lets DataBindingUtil add the row to a parent; the returned
        // binding is cast to this type.
        return (RowPastAuctionItemBinding)android.databinding.DataBindingUtil.inflate(inflater, com.fentazo.auctions.bidalotcoinauction.R.layout.row_past_auction_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static RowPastAuctionItemBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RowPastAuctionItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflated with no parent, so that bind can verify the root tag.
        return bind(inflater.inflate(com.fentazo.auctions.bidalotcoinauction.R.layout.row_past_auction_item, null, false), bindingComponent);
    }
    @NonNull
    public static RowPastAuctionItemBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RowPastAuctionItemBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The row_past_auction_item root is expected to carry this tag. Any other tag, or none,
        // gives a RuntimeException with the tag in its message.
        if (!"layout/row_past_auction_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RowPastAuctionItemBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): null
        flag 2 (0x3L): variable already read.
    flag mapping end*/
}
