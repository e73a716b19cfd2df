/*
 * Holds typed references to the views of a bid-lot list item and sets the text color of
 * lblTimeLeft from a ColorManager. The other views take no part in binding and are exposed only so
 * that calling code can fill them. The static inflate and bind methods build an instance, and the
 * constructor maps the views by index, then calls invalidateAll so that a first pass runs.
 * setColorManager and invalidateAll each mark a bit in mDirtyFlags and request a rebind.
 * executeBindings clears those bits under the object lock, computes the manager's theme color and
 * writes it to lblTimeLeft.
 */
package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.ui.widget.OverlayView;
import com.auth0.android.lock.R;

public class LayoutBidLotListItemBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // Ten views are found by id at indices 2–11 of the 12-slot array; index 0 (the root) and
        // index 1 (lblTimeLeft) are found through their layout tags.
        viewsWithIds.put(R.id.content, 2);
        viewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.title_container, 3);
        viewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.imgWatchIndicator, 4);
        viewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblTitle, 5);
        viewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.imgThumbnail, 6);
        viewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.overlayThumbnail, 7);
        viewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblLotNumber, 8);
        viewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblArtist, 9);
        viewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblEstimate, 10);
        viewsWithIds.put(com.fentazo.auctions.bidalotcoinauction.R.id.lblBid, 11);
    }
    // views
    @NonNull
    public final RelativeLayout content;
    @NonNull
    public final NetworkImageView imgThumbnail;
    @NonNull
    public final ImageView imgWatchIndicator;
    @NonNull
    public final TextView lblArtist;
    @NonNull
    public final TextView lblBid;
    @NonNull
    public final TextView lblEstimate;
    @NonNull
    public final TextView lblLotNumber;
    @NonNull
    public final TextView lblTimeLeft;
    @NonNull
    public final TextView lblTitle;
    @NonNull
    public final OverlayView overlayThumbnail;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final RelativeLayout titleContainer;
    // variables
    @Nullable
    private ColorManager mColorManager;

    public LayoutBidLotListItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Each cast relies on the view at that index having the named type; a mismatch throws
        // ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, includes, viewsWithIds);
        this.content = (RelativeLayout) bindings[2];
        this.imgThumbnail = (NetworkImageView) bindings[6];
        this.imgWatchIndicator = (ImageView) bindings[4];
        this.lblArtist = (TextView) bindings[9];
        this.lblBid = (TextView) bindings[11];
        this.lblEstimate = (TextView) bindings[10];
        this.lblLotNumber = (TextView) bindings[8];
        this.lblTimeLeft = (TextView) bindings[1];
        // Only lblTimeLeft and the root were found by tag, so only their tags are cleared after
        // lookup.
        this.lblTimeLeft.setTag(null);
        this.lblTitle = (TextView) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.overlayThumbnail = (OverlayView) bindings[7];
        this.titleContainer = (RelativeLayout) bindings[3];
        // Stores this binding on the root view so that the binding can later be retrieved from
        // that view.
        setRootTag(root);
        // Overwrites the all-ones starting value of mDirtyFlags with 0x2 and schedules the first
        // binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-invalidation bit; together with the ColorManager bit 0x1 it
                // makes up the 0x3 mask tested in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // There are no included bindings, so pending work depends only on this object's flags.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 7 is the only variable id accepted; any other id returns false with no change. A
        // non-null value that is not a ColorManager throws ClassCastException.
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        // The field is written before the flag is set and a rebind is requested, so the following
        // pass reads this value or a newer one.
        this.mColorManager = ColorManager;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        // Bit 0x1 stays set until executeBindings clears it, so the new theme color reaches
        // lblTimeLeft on that pass.
        super.requestRebind();
    }
    @Nullable
    public ColorManager getColorManager() {
        return mColorManager;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The super call registered zero observable fields, so no field change ever needs
        // handling.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared together under the lock; a setColorManager that runs
            // during this pass sets bit 0x1 again and gets its own later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        com.fentazo.auctions.automation.ColorManager colorManager = mColorManager;
        // colorManager != null
        boolean colorManagerJavaLangObjectNull = false;
        // colorManager != null ? colorManager.getThemeColor() : 0
        int colorManagerThemeColor = 0;

        // Example: with flags 0x1 (new manager) or 0x2 (full invalidation), masking with 0x3 gives
        // 1 or 2, so the color is recomputed.
        if ((dirtyFlags & 0x3L) != 0) {

            // getThemeColor is called only on a non-null manager; with a null manager the color
            // stays 0, which setTextColor takes as fully transparent.
            colorManagerJavaLangObjectNull = (colorManager) != (null);
            if (colorManagerJavaLangObjectNull) {


                colorManagerThemeColor = colorManager.getThemeColor();
            }
        }
        // Same mask test as above, so the color computed there is written only when one of the two
        // bits was set.
        if ((dirtyFlags & 0x3L) != 0) {

            this.lblTimeLeft.setTextColor(colorManagerThemeColor);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    public static LayoutBidLotListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Falls back to the default DataBindingComponent held by DataBindingUtil.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutBidLotListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (LayoutBidLotListItemBinding)android.databinding.DataBindingUtil.inflate(inflater, com.fentazo.auctions.bidalotcoinauction.R.layout.layout_bid_lot_list_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LayoutBidLotListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutBidLotListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then binds the root view that results.
        return bind(inflater.inflate(com.fentazo.auctions.bidalotcoinauction.R.layout.layout_bid_lot_list_item, null, false), bindingComponent);
    }
    @NonNull
    public static LayoutBidLotListItemBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutBidLotListItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root's tag must match this layout's marker string; a view from any other layout is
        // rejected with a RuntimeException that shows the tag found.
        if (!"layout/layout_bid_lot_list_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutBidLotListItemBinding(bindingComponent, view);
    }
}
