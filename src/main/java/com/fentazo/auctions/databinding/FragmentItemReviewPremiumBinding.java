/*
 * Binds the fragment_item_review_premium layout: it maps the inflated tree into typed view fields
 * and holds two variables, a ConfigurationManager and a ColorManager. Setters and invalidateAll
 * set bits in mDirtyFlags and request a rebind. executeBindings takes and clears those bits,
 * colors the offer button's text from the ColorManager, and hands the ConfigurationManager to the
 * nested view_item_artist_premium binding before running it. Each variable refreshes only what
 * depends on it, while a full refresh pushes both. bind and the inflate overloads are the entry
 * points and reject a view whose root tag does not name this layout.
 */
package com.fentazo.auctions.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.AbsenteeBidView;
import com.fentazo.auctions.ui.widget.DocumentView;

public class FragmentItemReviewPremiumBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final AbsenteeBidView absenteeBidView;
    @NonNull
    public final Button btnAction;
    @NonNull
    public final LinearLayout btnFollow;
    @NonNull
    public final Button btnOffer;
    @NonNull
    public final LinearLayout btnShare;
    @NonNull
    public final LinearLayout btnWatch;
    @NonNull
    public final DocumentView documentView;
    @NonNull
    public final ImageView imgFollowArtist;
    @NonNull
    public final ImageView imgWatch;
    @Nullable
    public final View layoutComments;
    @Nullable
    public final View layoutFeedback;
    @NonNull
    public final LinearLayout layoutSocialButtons;
    @NonNull
    public final TextView lblDisclaimer;
    @NonNull
    public final TextView lblFollow;
    @NonNull
    public final TextView lblLotNumber;
    @NonNull
    public final TextView lblTimeLeft;
    @NonNull
    public final TextView lblTitle;
    @NonNull
    public final TextView lblWatch;
    @NonNull
    private final LinearLayout mboundView1;
    @NonNull
    private final LinearLayout mboundView2;
    @NonNull
    private final LinearLayout mboundView3;
    @Nullable
    private final ViewItemArtistPremiumBinding mboundView31;
    /**
     * Guarded by this object's lock. It starts with every bit set until the constructor's
     * invalidateAll narrows it to 0x4.
     */
    private long mDirtyFlags = -1L;
    private ConfigurationManager mConfigurationManager;
    private ColorManager mColorManager;
    @NonNull
    public final AbsenteeBidView proxyBidView;
    @NonNull
    public final RelativeLayout root;
    @NonNull
    public final FrameLayout youtubePlayerContainer;

    static {
        // There are 25 slots. Index 0 is the root RelativeLayout, 1 to 4 are tagged views
        // including btnOffer, 7 is the included binding, and the rest are views found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(25);
        // The LinearLayout at slot 3 hosts view_item_artist_premium, whose binding is stored at
        // slot 7.
        sIncludes.setIncludes(3,
            new String[] {"view_item_artist_premium"},
            new int[] {7},
            new int[] {R.layout.view_item_artist_premium});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layoutComments, 5);
        sViewsWithIds.put(R.id.layoutFeedback, 6);
        sViewsWithIds.put(R.id.layoutSocialButtons, 8);
        sViewsWithIds.put(R.id.btnShare, 9);
        sViewsWithIds.put(R.id.btnFollow, 10);
        sViewsWithIds.put(R.id.imgFollowArtist, 11);
        sViewsWithIds.put(R.id.lblFollow, 12);
        sViewsWithIds.put(R.id.btnWatch, 13);
        sViewsWithIds.put(R.id.imgWatch, 14);
        sViewsWithIds.put(R.id.lblWatch, 15);
        sViewsWithIds.put(R.id.lblDisclaimer, 16);
        sViewsWithIds.put(R.id.lblLotNumber, 17);
        sViewsWithIds.put(R.id.lblTimeLeft, 18);
        sViewsWithIds.put(R.id.lblTitle, 19);
        sViewsWithIds.put(R.id.proxyBidView, 20);
        sViewsWithIds.put(R.id.btnAction, 21);
        sViewsWithIds.put(R.id.youtubePlayerContainer, 22);
        sViewsWithIds.put(R.id.documentView, 23);
        sViewsWithIds.put(R.id.absenteeBidView, 24);
    }

    public FragmentItemReviewPremiumBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // mapBindings walks the tree once and fills all 25 slots. Each cast below throws
        // ClassCastException if the layout holds a view of another type.
        final Object[] bindings = mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds);
        this.absenteeBidView = (AbsenteeBidView) bindings[24];
        this.btnAction = (Button) bindings[21];
        this.btnFollow = (LinearLayout) bindings[10];
        this.btnOffer = (Button) bindings[4];
        // Views reached through binding tags have those tags cleared once they are mapped.
        this.btnOffer.setTag(null);
        this.btnShare = (LinearLayout) bindings[9];
        this.btnWatch = (LinearLayout) bindings[13];
        this.documentView = (DocumentView) bindings[23];
        this.imgFollowArtist = (ImageView) bindings[11];
        this.imgWatch = (ImageView) bindings[14];
        this.layoutComments = (View) bindings[5];
        this.layoutFeedback = (View) bindings[6];
        this.layoutSocialButtons = (LinearLayout) bindings[8];
        this.lblDisclaimer = (TextView) bindings[16];
        this.lblFollow = (TextView) bindings[12];
        this.lblLotNumber = (TextView) bindings[17];
        this.lblTimeLeft = (TextView) bindings[18];
        this.lblTitle = (TextView) bindings[19];
        this.lblWatch = (TextView) bindings[15];
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView31 = (ViewItemArtistPremiumBinding) bindings[7];
        setContainedBinding(this.mboundView31);
        this.proxyBidView = (AbsenteeBidView) bindings[20];
        this.root = (RelativeLayout) bindings[0];
        // Clearing the root's tag also means a second bind on this same view fails the tag check
        // in bind.
        this.root.setTag(null);
        this.youtubePlayerContainer = (FrameLayout) bindings[22];
        setRootTag(root);
        // Schedules the first full pass, which sets the button color and hands the configuration
        // to the nested binding even while both variables are null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The full-refresh bit 0x4 lies in both masks used by executeBindings, so it
                // refreshes the color and the nested configuration together.
                mDirtyFlags = 0x4L;
        }
        mboundView31.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView31.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 8 selects the configuration and id 7 the color. Any other id returns false, and a
        // value of the wrong type fails the cast.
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

    public void setConfigurationManager(@Nullable ConfigurationManager configurationManager) {
        this.mConfigurationManager = configurationManager;
        synchronized(this) {
            // Marks only bit 0x1, so the next pass updates the nested binding but leaves the
            // button color as it is.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Nullable
    public ConfigurationManager getConfigurationManager() {
        return mConfigurationManager;
    }

    public void setColorManager(@Nullable ColorManager colorManager) {
        this.mColorManager = colorManager;
        synchronized(this) {
            // Marks only bit 0x2, which reaches the button color but not the nested binding.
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
        // No observable fields are registered, so no field change ever marks this binding dirty.
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included binding gets the same owner, so both observe one lifecycle.
        mboundView31.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags in one locked step means a setter that runs during binding
        // sets a fresh bit and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read on every pass, but used only when bit 0x1 or 0x4 is set.
        ConfigurationManager configurationManager = mConfigurationManager;
        // Defaults to 0, so a null ColorManager yields color int 0, which is fully transparent
        // text.
        int colorManagerThemeColor = 0;
        ColorManager colorManager = mColorManager;

        // Mask 0x6 covers colorManager and full refresh. For example, flags 0x1 from
        // setConfigurationManager give 0x1 & 0x6 = 0, so the color is not touched.
        if ((dirtyFlags & 0x6L) != 0) {
                if (colorManager != null) {
                    // read colorManager.themeColor
                    colorManagerThemeColor = colorManager.getThemeColor();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.btnOffer.setTextColor(colorManagerThemeColor);
        }
        // Mask 0x5 covers configurationManager and full refresh. Flags 0x2 give 0x2 & 0x5 = 0, so
        // the nested binding keeps its value, while 0x4 after invalidateAll passes the current one
        // even if it is null.
        if ((dirtyFlags & 0x5L) != 0) {
            this.mboundView31.setConfigurationManager(configurationManager);
        }
        // Runs the included binding's pending work on every pass, so a configuration set just
        // above is applied in the same pass.
        executeBindingsOn(mboundView31);
    }

    /**
     * Uses the default DataBindingComponent. With attachToRoot false, the parent only supplies
     * layout parameters.
     */
    public static FragmentItemReviewPremiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentItemReviewPremiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentItemReviewPremiumBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_item_review_premium, root, attachToRoot, bindingComponent);
    }
    public static FragmentItemReviewPremiumBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentItemReviewPremiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then validates and binds the result.
        return bind(inflater.inflate(R.layout.fragment_item_review_premium, null, false), bindingComponent);
    }
    public static FragmentItemReviewPremiumBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentItemReviewPremiumBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag. A view from another layout, or one already bound
        // here, throws.
        if (!"layout/fragment_item_review_premium_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentItemReviewPremiumBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): configurationManager
        flag 1 (0x2L): colorManager
        flag 2 (0x4L): null
    flag mapping end*/
}
