/*
 * Binds an auction list row that contains a nested binding for an included live-now layout. One
 * tree walk finds the row views and creates that nested binding in slot 6. The row registers it as
 * a contained binding, and invalidation, the pending-work check and the lifecycle owner are passed
 * down to it. The ColorManager variable colors the bid count, lot count and time-left labels and
 * is handed on to the nested binding. The ConfigurationManager variable is only stored.
 * executeBindings updates this row first and then runs the nested binding's own pass.
 */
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.NetworkImageView;

public class RowClassicauctionItemBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Twenty slots. The view in slot 1 contains an include of the view_live_now layout, and
        // that layout's binding object is placed in slot 6.
        sIncludes = new IncludedLayouts(20);
        sIncludes.setIncludes(1,
            new String[] {"view_live_now"},
            new int[] {6},
            new int[] {R.layout.view_live_now});
        // Maps ids to slots for views that no expression touches. Slots 0 to 4 come from binding
        // tags and slot 6 from the include.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.timed_auction_badge, 5);
        sViewsWithIds.put(R.id.imgThumbnail, 7);
        sViewsWithIds.put(R.id.lblTitle, 8);
        sViewsWithIds.put(R.id.prebiddingDateContainer, 9);
        sViewsWithIds.put(R.id.lblPreBiddingDate, 10);
        sViewsWithIds.put(R.id.lblLiveAuctionDate, 11);
        sViewsWithIds.put(R.id.divider, 12);
        sViewsWithIds.put(R.id.imgAuctionType, 13);
        sViewsWithIds.put(R.id.lblAuctionType, 14);
        sViewsWithIds.put(R.id.layoutEventDate, 15);
        sViewsWithIds.put(R.id.lblEventDate, 16);
        sViewsWithIds.put(R.id.lblEventDateEnd, 17);
        sViewsWithIds.put(R.id.lblLocation, 18);
        sViewsWithIds.put(R.id.lblDescription, 19);
    }
    // views
    @NonNull
    public final RelativeLayout content;
    @NonNull
    public final View divider;
    @NonNull
    public final ImageView imgAuctionType;
    @NonNull
    public final NetworkImageView imgThumbnail;
    @NonNull
    public final LinearLayout layoutEventDate;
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
    public final TextView lblLocation;
    @NonNull
    public final TextView lblLotCount;
    @NonNull
    public final TextView lblPreBiddingDate;
    @NonNull
    public final TextView lblTimeLeft;
    @NonNull
    public final TextView lblTitle;
    /**
     * A binding object for the included layout, not a View. It is driven through setColorManager
     * and executeBindingsOn rather than by setting view properties directly.
     */
    @Nullable
    public final ViewLiveNowBinding liveNowBadge;
    // variables
    @Nullable
    private ConfigurationManager mConfigurationManager;
    @Nullable
    private ColorManager mColorManager;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final LinearLayout prebiddingDateContainer;
    @Nullable
    public final View timedAuctionBadge;

    public RowClassicauctionItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 reserves one observed local field, id 0, which onFieldChange uses for
        // liveNowBadge.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds);
        this.content = (RelativeLayout) bindings[1];
        this.content.setTag(null);
        this.divider = (View) bindings[12];
        this.imgAuctionType = (ImageView) bindings[13];
        this.imgThumbnail = (NetworkImageView) bindings[7];
        this.layoutEventDate = (LinearLayout) bindings[15];
        this.lblAuctionType = (TextView) bindings[14];
        this.lblBidCount = (TextView) bindings[3];
        this.lblBidCount.setTag(null);
        this.lblDescription = (TextView) bindings[19];
        this.lblEventDate = (TextView) bindings[16];
        this.lblEventDateEnd = (TextView) bindings[17];
        this.lblLiveAuctionDate = (TextView) bindings[11];
        this.lblLocation = (TextView) bindings[18];
        this.lblLotCount = (TextView) bindings[2];
        this.lblLotCount.setTag(null);
        this.lblPreBiddingDate = (TextView) bindings[10];
        this.lblTimeLeft = (TextView) bindings[4];
        this.lblTimeLeft.setTag(null);
        this.lblTitle = (TextView) bindings[8];
        this.liveNowBadge = (ViewLiveNowBinding) bindings[6];
        // Registers the nested binding so that its change notifications come back through
        // onFieldChange with local field id 0.
        setContainedBinding(this.liveNowBadge);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.prebiddingDateContainer = (LinearLayout) bindings[9];
        this.timedAuctionBadge = (View) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 lies inside the 0xc mask, so all three labels are rewritten. The nested
                // binding keeps its own flags and is invalidated separately. This also replaces
                // the all-ones starting value of mDirtyFlags.
                mDirtyFlags = 0x8L;
        }
        liveNowBadge.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the nested binding counts as pending for the row, even when this row's
        // own flags are zero.
        if (liveNowBadge.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false and changes nothing. A value of the wrong type fails at the
        // cast.
        if (8 == variableId) {
            setConfigurationManager((ConfigurationManager) variable);
        }
        else if (7 == variableId) {
            setColorManager((ColorManager) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only keeps the reference: no dirty bit is set, no rebind is requested, and executeBindings
     * never reads it.
     */
    public void setConfigurationManager(@Nullable ConfigurationManager ConfigurationManager) {
        this.mConfigurationManager = ConfigurationManager;
    }
    @Nullable
    public ConfigurationManager getConfigurationManager() {
        return mConfigurationManager;
    }
    public void setColorManager(@Nullable ColorManager ColorManager) {
        this.mColorManager = ColorManager;
        synchronized(this) {
            // Bit 0x4 lies inside the 0xc mask, so the next pass recolors the labels and passes
            // the new ColorManager to the nested binding.
            mDirtyFlags |= 0x4L;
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
        // Gives the nested binding the same lifecycle owner as the row.
        liveNowBadge.setLifecycleOwner(lifecycleOwner);
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLiveNowBadge((ViewLiveNowBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLiveNowBadge(ViewLiveNowBinding LiveNowBadge, int fieldId) {
        // Only field id 0 sets bit 0x1 and returns true, and every other id is ignored. Bit 0x1 is
        // outside the 0xc mask, so it only marks pending work, while executeBindingsOn still runs
        // at the end of every pass.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ColorManager colorManager = mColorManager;
        int colorManagerUpcomingItemListColor = 0;
        int colorManagerUpcomingItemListSecondaryColor = 0;

        // Example: after setColorManager the flags are 0x4, and 0x4 & 0xc is nonzero, so the
        // labels update. After only a nested-binding change the flags are 0x1, and 0x1 & 0xc is
        // zero, so the labels are left as they are.
        if ((dirtyFlags & 0xcL) != 0) {



                // With a null ColorManager both colors stay 0.
                if (colorManager != null) {
                    // read colorManager.upcomingItemListColor
                    colorManagerUpcomingItemListColor = colorManager.getUpcomingItemListColor();
                    // read colorManager.upcomingItemListSecondaryColor
                    colorManagerUpcomingItemListSecondaryColor = colorManager.getUpcomingItemListSecondaryColor();
                }
        }
        // batch finished
        if ((dirtyFlags & 0xcL) != 0) {

            // Bid count and time left share the secondary color, and the lot count uses the
            // primary list color. With a null ColorManager all three get color 0, which is fully
            // transparent, and the nested binding receives null.
            this.lblBidCount.setTextColor(colorManagerUpcomingItemListSecondaryColor);
            this.lblLotCount.setTextColor(colorManagerUpcomingItemListColor);
            this.lblTimeLeft.setTextColor(colorManagerUpcomingItemListSecondaryColor);
            this.liveNowBadge.setColorManager(colorManager);
        }
        // Runs after the setColorManager call above, so the nested binding's pass sees the new
        // ColorManager. It runs on every pass, whether or not this row's flags were set.
        executeBindingsOn(liveNowBadge);
    }

    @NonNull
    public static RowClassicauctionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RowClassicauctionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (RowClassicauctionItemBinding) DataBindingUtil.inflate(inflater, R.layout.row_classicauction_item,
                root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static RowClassicauctionItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RowClassicauctionItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.row_classicauction_item, null, false), bindingComponent);
    }

    @NonNull
    public static RowClassicauctionItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RowClassicauctionItemBinding bind(@NonNull View view,
            @Nullable DataBindingComponent bindingComponent) {
        // Throws RuntimeException for any view whose tag is not this layout's marker, before any
        // binding is constructed.
        if (!"layout/row_classicauction_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RowClassicauctionItemBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): liveNowBadge
        flag 2 (0x4L): colorManager
        flag 3 (0x8L): null
    flag mapping end*/
}
