/*
 * Holds references to the views of the fragment_item_review layout, including a nested
 * ViewItemArtistBinding for an included artist layout. It applies two inputs: a ColorManager that
 * colors btnOffer and lblCommodityType, and a ConfigurationManager that is only forwarded to the
 * nested binding. Each setter sets its own bit in mDirtyFlags and requests a rebind.
 * executeBindings takes and clears the bits under the object lock, updates only the views whose
 * inputs changed, then runs the nested binding's pending work. invalidateAll, hasPendingBindings
 * and setLifecycleOwner all reach into the nested binding too, so the two stay in step.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.AbsenteeBidView;
import com.fentazo.auctions.ui.widget.DocumentView;

public class FragmentItemReviewBinding extends ViewDataBinding {

    /**
     * Built in the static block: the container at slot 4 includes the view_item_artist layout, and
     * that layout's binding lands in slot 9.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Bit 0x1 is the ConfigurationManager, bit 0x2 the ColorManager and bit 0x4 a full
     * invalidation. The value -1 holds until the constructor's invalidateAll sets 0x4.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    public final AbsenteeBidView absenteeBidView;
    @NonNull
    public final Button btnAction;
    @NonNull
    public final Button btnOffer;
    @NonNull
    public final DocumentView documentView;
    /**
     * These three id-only slots are cast to plain View and may be null.
     */
    @Nullable
    public final View includeDocumentView;
    @Nullable
    public final View layoutComments;
    @Nullable
    public final View layoutFeedback;
    @NonNull
    public final TextView lblCommodityType;
    @NonNull
    public final TextView lblDisclaimer;
    @NonNull
    public final TextView lblLiveAuctionDate;
    @NonNull
    public final TextView lblLotNumber;
    @NonNull
    public final TextView lblPreBiddingDate;
    @NonNull
    public final TextView lblTimeLeft;
    @NonNull
    public final TextView lblTitle;
    @NonNull
    private final LinearLayout mboundView1;
    @NonNull
    private final LinearLayout mboundView2;
    @NonNull
    private final LinearLayout mboundView4;
    /**
     * Binding for the included artist layout. This class drives its invalidation, pending state,
     * lifecycle owner and execution.
     */
    @Nullable
    private final ViewItemArtistBinding mboundView41;
    @NonNull
    public final LinearLayout prebiddingDateContainer;
    @NonNull
    public final AbsenteeBidView proxyBidView;
    @NonNull
    public final LinearLayout root;
    @NonNull
    public final FrameLayout youtubePlayerContainer;

    static {
        // The size 22 matches the slot count passed to mapBindings, and the include's slot 9 must
        // agree with the cast in the constructor.
        sIncludes = new ViewDataBinding.IncludedLayouts(22);
        sIncludes.setIncludes(4, new String[]{"view_item_artist"}, new int[]{9}, new int[]{R.layout.view_item_artist});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layoutComments, 6);
        sViewsWithIds.put(R.id.includeDocumentView, 7);
        sViewsWithIds.put(R.id.layoutFeedback, 8);
        sViewsWithIds.put(R.id.lblDisclaimer, 10);
        sViewsWithIds.put(R.id.lblLotNumber, 11);
        sViewsWithIds.put(R.id.lblTimeLeft, 12);
        sViewsWithIds.put(R.id.lblTitle, 13);
        sViewsWithIds.put(R.id.prebiddingDateContainer, 14);
        sViewsWithIds.put(R.id.lblPreBiddingDate, 15);
        sViewsWithIds.put(R.id.lblLiveAuctionDate, 16);
        sViewsWithIds.put(R.id.absenteeBidView, 17);
        sViewsWithIds.put(R.id.proxyBidView, 18);
        sViewsWithIds.put(R.id.btnAction, 19);
        sViewsWithIds.put(R.id.youtubePlayerContainer, 20);
        sViewsWithIds.put(R.id.documentView, 21);
    }

    public FragmentItemReviewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Twenty-two slots cover index 21, the highest used below.
        final Object[] bindings = mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds);
        this.absenteeBidView = (AbsenteeBidView) bindings[17];
        this.btnAction = (Button) bindings[19];
        this.btnOffer = (Button) bindings[5];
        this.btnOffer.setTag(null);
        this.documentView = (DocumentView) bindings[21];
        this.includeDocumentView = (View) bindings[7];
        this.layoutComments = (View) bindings[6];
        this.layoutFeedback = (View) bindings[8];
        this.lblCommodityType = (TextView) bindings[3];
        this.lblCommodityType.setTag(null);
        this.lblDisclaimer = (TextView) bindings[10];
        this.lblLiveAuctionDate = (TextView) bindings[16];
        this.lblLotNumber = (TextView) bindings[11];
        this.lblPreBiddingDate = (TextView) bindings[15];
        this.lblTimeLeft = (TextView) bindings[12];
        this.lblTitle = (TextView) bindings[13];
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        // Registering the nested binding routes its rebind requests through this binding.
        this.mboundView41 = (ViewItemArtistBinding) bindings[9];
        setContainedBinding(this.mboundView41);
        this.prebiddingDateContainer = (LinearLayout) bindings[14];
        this.proxyBidView = (AbsenteeBidView) bindings[18];
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.youtubePlayerContainer = (FrameLayout) bindings[20];
        // Here root is the constructor's View parameter, which shadows the root field, so the tag
        // goes on the view that was passed in.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only 0x4, which replaces any pending setter bits. 0x4 lies inside both mask
                // 6 and mask 5, so every update still runs. The nested binding is invalidated as
                // well, so its own views are refreshed.
                mDirtyFlags = 0x4L;
        }
        mboundView41.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The nested binding can have work of its own even when this binding's flags are zero.
        if (mboundView41.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 8 goes to setConfigurationManager and id 7 to setColorManager, and any other id
        // returns false. A value of the wrong type for its id fails the cast.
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
     * Sets bit 0x1. The value reaches the nested binding only in the next executeBindings pass.
     */
    public void setConfigurationManager(@Nullable ConfigurationManager ConfigurationManager) {
        this.mConfigurationManager = ConfigurationManager;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Nullable
    public ConfigurationManager getConfigurationManager() {
        return mConfigurationManager;
    }

    /**
     * Sets bit 0x2. The two text colors change in the next executeBindings pass.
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
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Forwarded so that the nested binding observes the same lifecycle as this one.
        super.setLifecycleOwner(lifecycleOwner);
        mboundView41.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock keeps any bits set by a setter during this
        // pass for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.fentazo.auctions.automation.ConfigurationManager configurationManager = null;
        com.fentazo.auctions.automation.ColorManager colorManager = null;
        int colorManagerGetJoinAuctionColor = 0;
        int colorManagerGetThemeColor = 0;

        configurationManager = mConfigurationManager;
        colorManager = mColorManager;

        // Mask 6 is the ColorManager bit 0x2 plus the invalidation bit 0x4. After only
        // setConfigurationManager the flags are 0x1, and 0x1 & 6 = 0, so neither color is read nor
        // applied. With a null manager both colors stay 0.
        if ((dirtyFlags & 6L) != 0) {
                if (colorManager != null) {
                    // read ColorManager.getJoinAuctionColor()
                    colorManagerGetJoinAuctionColor = colorManager.getJoinAuctionColor();
                    // read ColorManager.getThemeColor()
                    colorManagerGetThemeColor = colorManager.getThemeColor();
                }
        }
        if ((dirtyFlags & 6L) != 0) {

            this.btnOffer.setTextColor(colorManagerGetThemeColor);
            this.lblCommodityType.setTextColor(colorManagerGetJoinAuctionColor);
        }
        // Mask 5 is the ConfigurationManager bit 0x1 plus the invalidation bit 0x4. Flags of 0x2
        // from setColorManager alone give 0x2 & 5 = 0, so the nested binding is not touched.
        if ((dirtyFlags & 5L) != 0) {
            // pass the configuration on to the included artist layout
            this.mboundView41.setConfigurationManager(configurationManager);
        }
        // Runs whatever the nested binding has pending within this same pass, including the
        // configuration just passed down.
        executeBindingsOn(mboundView41);
    }

    @NonNull
    public static FragmentItemReviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentItemReviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates into the optional parent through DataBindingUtil.
        return (FragmentItemReviewBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_item_review, root,
                attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentItemReviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentItemReviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, then validates the view through bind.
        return bind(inflater.inflate(R.layout.fragment_item_review, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentItemReviewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentItemReviewBinding bind(@NonNull View view,
            @Nullable DataBindingComponent bindingComponent) {
        // A root tag that names another layout throws, instead of producing a binding with
        // mismatched slots.
        if (!"layout/fragment_item_review_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentItemReviewBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so nothing arrives here.
        return false;
    }
    @Nullable
    private com.fentazo.auctions.automation.ConfigurationManager mConfigurationManager;
    @Nullable
    private com.fentazo.auctions.automation.ColorManager mColorManager;
}
