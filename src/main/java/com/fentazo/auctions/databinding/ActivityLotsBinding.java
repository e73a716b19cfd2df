package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.IconManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.FixedSlidingTabLayout;
import com.fentazo.auctions.ui.widget.TimeLeftView;

/**
 * Binds the auction lots screen that AuctionLotsActivity inflates into the drawer content: the
 * lot list container, the live-now badge and the sharing bar, coloured by the ColorManager; the
 * IconManager sets the logo beside the sharing buttons.
 */
public class ActivityLotsBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.live_now_clickable_badge, 4);
        sViewsWithIds.put(R.id.progressBarLiveNowBadge, 5);
        sViewsWithIds.put(R.id.timeLeftView, 6);
        sViewsWithIds.put(R.id.slidingTabs, 7);
        sViewsWithIds.put(R.id.viewPager, 8);
        sViewsWithIds.put(R.id.fragmentLotQuery, 9);
        sViewsWithIds.put(R.id.containerSharing, 10);
        sViewsWithIds.put(R.id.btnShare, 11);
        sViewsWithIds.put(R.id.btnShareViaEmail, 12);
        sViewsWithIds.put(R.id.btnShareViaFacebook, 13);
        sViewsWithIds.put(R.id.btnShareViaGooglePlus, 14);
        sViewsWithIds.put(R.id.btnShareViaTwitter, 15);
    }
    // views
    @NonNull
    public final ImageView btnShare;
    @NonNull
    public final ImageView btnShareViaEmail;
    @NonNull
    public final ImageView btnShareViaFacebook;
    @NonNull
    public final ImageView btnShareViaGooglePlus;
    @NonNull
    public final ImageView btnShareViaTwitter;
    @NonNull
    public final LinearLayout containerSharing;
    @NonNull
    public final FrameLayout fragmentLotQuery;
    @NonNull
    public final ImageView imgLogo;
    @NonNull
    public final LinearLayout layoutLiveNowBadge;
    @NonNull
    public final TextView lblShare;
    @NonNull
    public final TextView liveNowClickableBadge;
    @NonNull
    public final ProgressBar progressBarLiveNowBadge;
    @NonNull
    public final FixedSlidingTabLayout slidingTabs;
    @NonNull
    public final TimeLeftView timeLeftView;
    @NonNull
    public final ViewPager viewPager;
    @NonNull
    private final LinearLayout mboundView0;
    // variables
    @Nullable
    private ColorManager mColorManager;
    @Nullable
    private IconManager mIconManager;
    // dirty flags: one bit a variable in the order above, then the invalidate-all bit
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityLotsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private ActivityLotsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.layoutLiveNowBadge = (LinearLayout) bindings[1];
        this.layoutLiveNowBadge.setTag(null);
        this.lblShare = (TextView) bindings[2];
        this.lblShare.setTag(null);
        this.imgLogo = (ImageView) bindings[3];
        this.imgLogo.setTag(null);
        this.liveNowClickableBadge = (TextView) bindings[4];
        this.progressBarLiveNowBadge = (ProgressBar) bindings[5];
        this.timeLeftView = (TimeLeftView) bindings[6];
        this.slidingTabs = (FixedSlidingTabLayout) bindings[7];
        this.viewPager = (ViewPager) bindings[8];
        this.fragmentLotQuery = (FrameLayout) bindings[9];
        this.containerSharing = (LinearLayout) bindings[10];
        this.btnShare = (ImageView) bindings[11];
        this.btnShareViaEmail = (ImageView) bindings[12];
        this.btnShareViaFacebook = (ImageView) bindings[13];
        this.btnShareViaGooglePlus = (ImageView) bindings[14];
        this.btnShareViaTwitter = (ImageView) bindings[15];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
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
        else if (12 == variableId) {
            setIconManager((IconManager) variable);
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

    public void setIconManager(@Nullable IconManager iconManager) {
        this.mIconManager = iconManager;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Nullable
    public IconManager getIconManager() {
        return mIconManager;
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
        IconManager iconManager = mIconManager;
        if ((dirtyFlags & 0x5L) != 0 && colorManager != null) {
            ViewBindingAdapters.setViewBackgroundTint(this.layoutLiveNowBadge, colorManager);
            this.lblShare.setTextColor(colorManager.getThemeColor());
        }
        if ((dirtyFlags & 0x6L) != 0 && iconManager != null) {
            ViewBindingAdapters.setLogo(this.imgLogo, iconManager);
        }
    }

    @NonNull
    public static ActivityLotsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityLotsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable DataBindingComponent bindingComponent) {
        return (ActivityLotsBinding) DataBindingUtil.inflate(inflater, R.layout.activity_lots, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityLotsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityLotsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_lots, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityLotsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityLotsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/activity_lots_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityLotsBinding(bindingComponent, view);
    }
}
