/*
 * Paints the footer's outer container with the brand dark color taken from a ColorManager.
 * setColorManager, or setVariable with id 7, stores the manager, sets dirty bit 0x1 and requests a
 * rebind, and invalidateAll sets 0x2. executeBindings reads and clears the bits under the lock.
 * When either bit is set, it converts the color into a drawable and uses it as the outer
 * FrameLayout's background. The title, description, bid and view labels and the image container
 * are only exposed as id-found references for callers to fill.
 */
package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;

public class ViewAuctioninfoFooterBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Id-only views go into slots 2 to 6 of the mapBindings array, after the two tagged
        // layouts in slots 0 and 1.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.containerLotImage, 2);
        sViewsWithIds.put(R.id.lblFooterTitle, 3);
        sViewsWithIds.put(R.id.lblFooterDescription, 4);
        sViewsWithIds.put(R.id.lblFooterBid, 5);
        sViewsWithIds.put(R.id.lblView, 6);
    }
    @NonNull
    public final FrameLayout containerAuctionInfoFooter;
    /**
     * Held as a plain View, so callers must cast it for any type-specific call.
     */
    @Nullable
    public final View containerLotImage;
    @NonNull
    public final TextView lblFooterBid;
    @NonNull
    public final TextView lblFooterDescription;
    @NonNull
    public final TextView lblFooterTitle;
    @NonNull
    public final TextView lblView;

    @NonNull
    private final RelativeLayout footerRoot;
    @Nullable
    private ColorManager mColorManager;
    /**
     * 0x1 marks a color manager change and 0x2 a full refresh. The initial -1 sets every bit.
     */
    private long mDirtyFlags = -1;

    public ViewAuctioninfoFooterBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Seven slots: 0 is the outer FrameLayout, 1 the inner RelativeLayout, and 2 to 6 the
        // id-found views.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.containerAuctionInfoFooter = (FrameLayout)bindings[0];
        // Only the two tagged layouts have their tags cleared, and the id-found views keep theirs.
        this.containerAuctionInfoFooter.setTag(null);
        this.containerLotImage = (View)bindings[2];
        this.footerRoot = (RelativeLayout)bindings[1];
        this.footerRoot.setTag(null);
        this.lblFooterBid = (TextView)bindings[5];
        this.lblFooterDescription = (TextView)bindings[4];
        this.lblFooterTitle = (TextView)bindings[3];
        this.lblView = (TextView)bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 alone passes the mask-3 check, so a full invalidate always repaints the
                // background.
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
        // Only id 7 is handled, and any other id returns false without scheduling a rebind.
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the manager, sets bit 0x1 under the lock, notifies observers of id 7 and schedules
     * executeBindings. Null is allowed.
     */
    public void setColorManager(@Nullable ColorManager ColorManager) {
        this.mColorManager = ColorManager;
        synchronized(this) {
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
        // No observable fields are registered, so this never requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing in one locked step keeps a setter that runs during the pass
            // from losing its bit.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays at 0 when no manager is set, and the background is then built from color 0.
        int colorManagerGetBrandDarkColor = 0;
        ColorManager colorManager = mColorManager;
        // 3 is 0x1 | 0x2, so the color is fetched after a manager change or a full refresh.
        if((dirtyFlags & 3) != 0) {
            if(colorManager != null) {
                colorManagerGetBrandDarkColor = colorManager.getBrandDarkColor();
            }
        }
        if ((dirtyFlags & 3) != 0) {
            // For example, right after construction the flags are 0x2 and the manager is null, so
            // the background is still set, from color 0. Only the outer FrameLayout is painted.
            ViewBindingAdapter.setBackground(this.containerAuctionInfoFooter, Converters.convertColorToDrawable(colorManagerGetBrandDarkColor));
        }
    }
    @NonNull
    public static ViewAuctioninfoFooterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewAuctioninfoFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and then runs the tag check in bind.
        return bind(inflater.inflate(R.layout.view_auctioninfo_footer, null, false), bindingComponent);
    }
    @NonNull
    public static ViewAuctioninfoFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewAuctioninfoFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ViewAuctioninfoFooterBinding)DataBindingUtil.inflate(inflater, R.layout.view_auctioninfo_footer, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ViewAuctioninfoFooterBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewAuctioninfoFooterBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose root tag is not this layout's marker.
        if (!"layout/view_auctioninfo_footer_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewAuctioninfoFooterBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): null
    flag mapping end*/
}
