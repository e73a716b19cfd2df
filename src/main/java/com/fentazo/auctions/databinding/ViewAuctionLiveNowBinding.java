/*
 * Colors the live-now label from two inputs: an IconManager that builds a branded drawable and a
 * ColorManager that supplies the join-auction color. Each setter records its own dirty bit (0x1
 * for the icon, 0x2 for the color), notifies observers and schedules a rebind, and invalidateAll
 * sets 0x4 for a full refresh. executeBindings reads and clears the flags under the lock and
 * computes the color first. It then passes that color to the icon manager to build the label's
 * start drawable, and sets the label's text color. The badge layout and progress bar are only
 * exposed as id-found references, and nothing here changes them.
 */
package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.IconManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.BrandedProgressBar;

public class ViewAuctionLiveNowBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.progressBarLiveNowBadge, 2);
        sViewsWithIds.put(R.id.layoutLiveNowBadge, 3);
    }
    @NonNull
    public final LinearLayout layoutLiveNowBadge;
    @NonNull
    public final BrandedProgressBar progressBarLiveNowBadge;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final TextView liveNowLabel;
    @Nullable
    private IconManager mIconManager;

    @Nullable
    private ColorManager mColorManager;
    /**
     * Bits: 0x1 is the icon manager, 0x2 the color manager and 0x4 a full refresh. The initial -1
     * sets every bit.
     */
    private long mDirtyFlags = -1;

    public ViewAuctionLiveNowBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Four slots: 0 is the root, 1 the label, 2 the progress bar and 3 the badge layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        // The two id-found views keep their tags, and only the tagged root and label have them
        // cleared.
        this.layoutLiveNowBadge = (LinearLayout)bindings[3];
        this.rootLayout = (LinearLayout)bindings[0];
        this.rootLayout.setTag(null);
        this.liveNowLabel = (TextView)bindings[1];
        this.liveNowLabel.setTag(null);
        this.progressBarLiveNowBadge = (BrandedProgressBar)bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 alone passes both the mask-7 and mask-6 checks, so a full invalidate redoes
                // both the drawable and the text color.
                mDirtyFlags = 0x4L;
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
        // Id 12 goes to the icon manager and id 7 to the color manager. Any other id returns false
        // without a rebind.
        if (12 == variableId) {
            setIconManager((IconManager) variable);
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
     * Bit 0x1 falls under mask 7 but not mask 6, so changing only the icon manager rebuilds the
     * drawable and leaves the text color alone.
     */
    public void setIconManager(@Nullable IconManager IconManager) {
        this.mIconManager = IconManager;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Nullable
    public IconManager getIconManager() {
        return mIconManager;
    }
    /**
     * Bit 0x2 falls under both mask 7 and mask 6, because the color feeds both the drawable and
     * the text color.
     */
    public void setColorManager(@Nullable ColorManager ColorManager) {
        this.mColorManager = ColorManager;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stay in force when a manager is null: color 0 and no drawable.
        Drawable brandedIcon = null;
        int colorManagerGetJoinAuctionColor = 0;
        IconManager iconManager = mIconManager;
        ColorManager colorManager = mColorManager;
        // Mask 7 covers all three bits, since the drawable depends on both managers.
        if((dirtyFlags & 7) != 0) {
            if(colorManager != null) {
                // The color is fetched before the icon call because that call takes it as an
                // argument. With a null color manager, 0 is passed.
                colorManagerGetJoinAuctionColor = colorManager.getJoinAuctionColor();
            }
            if(iconManager != null) {
                // The icon_dot drawable is loaded through the label view and handed, together with
                // the color, to getBrandedIcon.
                brandedIcon = iconManager.getBrandedIcon(getDrawableFromResource(this.liveNowLabel, R.drawable.icon_dot), colorManagerGetJoinAuctionColor);
            }
        }
        // This runs even when brandedIcon is null, for example when no icon manager is set, and it
        // then leaves the label without a start drawable.
        if ((dirtyFlags & 7) != 0) {
            TextViewBindingAdapter.setDrawableStart(this.liveNowLabel, brandedIcon);
        }
        // 6 is 0x2 | 0x4. For example, if only setIconManager was called the flags are 0x1, 0x1 &
        // 6 = 0, and the text color keeps its last value.
        if ((dirtyFlags & 6) != 0) {
            this.liveNowLabel.setTextColor(colorManagerGetJoinAuctionColor);
        }
    }
    @NonNull
    public static ViewAuctionLiveNowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewAuctionLiveNowBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.view_auction_live_now, null, false), bindingComponent);
    }
    @NonNull
    public static ViewAuctionLiveNowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewAuctionLiveNowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ViewAuctionLiveNowBinding)DataBindingUtil.inflate(inflater, R.layout.view_auction_live_now, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ViewAuctionLiveNowBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewAuctionLiveNowBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose root tag is not this layout's marker, before the constructor can
        // cast its slots.
        if (!"layout/view_auction_live_now_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewAuctionLiveNowBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): iconManager
        flag 1 (0x2L): colorManager
        flag 2 (0x4L): null
    flag mapping end*/
}
