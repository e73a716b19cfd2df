/*
 * Applies colors from a ColorManager, plus a white-slider choice from TenantBuildRules, to the
 * buttons, labels and backgrounds of the activity_live_sale layout. The constructor maps the view
 * tree into 25 slots. Slots 0 to 10 are tagged views whose tags are cleared after mapping, and
 * slots 11 to 24 are views known only by id. Each setter ors in its dirty bit (0x1 for
 * ColorManager, 0x2 for TenantBuildRules) and requests a rebind, while invalidateAll sets 0x4.
 * executeBindings takes one snapshot of the bits, reads only the colors those bits make stale,
 * picks the popup background from the slider rule and then writes the views. With a null
 * ColorManager every color it reads stays 0.
 */
package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.TenantBuildRules;

public class ActivityLiveSaleBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // This layout includes no other layouts, so there are no contained bindings to forward
        // invalidation or a lifecycle owner to.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Id-only views are numbered after the tagged slots 0 to 10, filling 11 to 24.
        sViewsWithIds.put(R.id.imgSpectatorStatus, 11);
        sViewsWithIds.put(R.id.viewPager, 12);
        sViewsWithIds.put(R.id.viewPagerLots, 13);
        sViewsWithIds.put(R.id.messagePopupView, 14);
        sViewsWithIds.put(R.id.auctionInfoFooterView, 15);
        sViewsWithIds.put(R.id.containerSlider, 16);
        sViewsWithIds.put(R.id.btnHalfIncrement, 17);
        sViewsWithIds.put(R.id.slideActionView, 18);
        sViewsWithIds.put(R.id.containerReconnect, 19);
        sViewsWithIds.put(R.id.progressBarReconnecting, 20);
        sViewsWithIds.put(R.id.scrollItemReview, 21);
        sViewsWithIds.put(R.id.containerLiveSaleItemReview, 22);
        sViewsWithIds.put(R.id.containerLiveSaleItemReviewPremium, 23);
        sViewsWithIds.put(R.id.containerProgress, 24);
    }
    // views
    @NonNull
    public final com.fentazo.auctions.ui.widget.AuctionLotInfoFooterView auctionInfoFooterView;
    @NonNull
    public final android.widget.Button btnHalfIncrement;
    @NonNull
    public final android.widget.Button btnLoginToBid;
    @NonNull
    public final android.widget.Button btnReconnect;
    @NonNull
    public final android.widget.Button btnRegisterToBid;
    @NonNull
    public final android.widget.FrameLayout containerLiveSaleItemReview;
    @NonNull
    public final android.widget.FrameLayout containerLiveSaleItemReviewPremium;
    @NonNull
    public final android.widget.FrameLayout containerProgress;
    @NonNull
    public final android.widget.LinearLayout containerReconnect;
    @NonNull
    public final android.widget.LinearLayout containerSlider;
    @NonNull
    public final android.widget.LinearLayout containerTimelinePaddle;
    @NonNull
    public final android.widget.ImageView imgSpectatorStatus;
    @NonNull
    public final android.widget.TextView lblInfo;
    @NonNull
    public final android.widget.TextView lblPaddle;
    @NonNull
    public final com.fentazo.auctions.ui.widget.AuctionMessagePopupView messagePopupView;
    @NonNull
    public final android.widget.LinearLayout messagePopupViewLayout;
    @NonNull
    public final com.fentazo.auctions.ui.widget.BrandedProgressBar progressBarReconnecting;
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    @NonNull
    public final android.widget.ScrollView scrollItemReview;
    @NonNull
    public final com.fentazo.auctions.ui.widget.SlideActionView slideActionView;
    @NonNull
    public final com.fentazo.auctions.ui.widget.FixedSlidingTabLayout slidingTabs;
    @NonNull
    private final View themeBackgroundView;
    @NonNull
    public final View underlinePaddle;
    @NonNull
    public final android.support.v4.view.ViewPager viewPager;
    @NonNull
    public final android.support.v4.view.ViewPager viewPagerLots;
    // variables
    @Nullable
    private ColorManager mColorManager;
    @Nullable
    private TenantBuildRules mTenantBuildRules;

    public ActivityLiveSaleBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed local fields, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0);
        // 25 is the total slot count: 11 tagged slots plus 14 views found by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds);
        this.auctionInfoFooterView = (com.fentazo.auctions.ui.widget.AuctionLotInfoFooterView) bindings[15];
        this.btnHalfIncrement = (android.widget.Button) bindings[17];
        this.btnLoginToBid = (android.widget.Button) bindings[10];
        // Tags on mapped views only mark them for mapBindings and are removed once the view is
        // captured.
        this.btnLoginToBid.setTag(null);
        this.btnReconnect = (android.widget.Button) bindings[8];
        this.btnReconnect.setTag(null);
        this.btnRegisterToBid = (android.widget.Button) bindings[9];
        this.btnRegisterToBid.setTag(null);
        this.containerLiveSaleItemReview = (android.widget.FrameLayout) bindings[22];
        this.containerLiveSaleItemReviewPremium = (android.widget.FrameLayout) bindings[23];
        this.containerProgress = (android.widget.FrameLayout) bindings[24];
        this.containerReconnect = (android.widget.LinearLayout) bindings[19];
        this.containerSlider = (android.widget.LinearLayout) bindings[16];
        this.containerTimelinePaddle = (android.widget.LinearLayout) bindings[2];
        this.containerTimelinePaddle.setTag(null);
        this.imgSpectatorStatus = (android.widget.ImageView) bindings[11];
        this.lblInfo = (android.widget.TextView) bindings[7];
        this.lblInfo.setTag(null);
        this.lblPaddle = (android.widget.TextView) bindings[3];
        this.lblPaddle.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.themeBackgroundView = (android.view.View) bindings[6];
        this.themeBackgroundView.setTag(null);
        this.messagePopupView = (com.fentazo.auctions.ui.widget.AuctionMessagePopupView) bindings[14];
        this.messagePopupViewLayout = (android.widget.LinearLayout) bindings[5];
        this.messagePopupViewLayout.setTag(null);
        this.progressBarReconnecting = (com.fentazo.auctions.ui.widget.BrandedProgressBar) bindings[20];
        this.scrollItemReview = (android.widget.ScrollView) bindings[21];
        this.slideActionView = (com.fentazo.auctions.ui.widget.SlideActionView) bindings[18];
        this.slidingTabs = (com.fentazo.auctions.ui.widget.FixedSlidingTabLayout) bindings[1];
        this.slidingTabs.setTag(null);
        this.underlinePaddle = (android.view.View) bindings[4];
        this.underlinePaddle.setTag(null);
        this.viewPager = (android.support.v4.view.ViewPager) bindings[12];
        this.viewPagerLots = (android.support.v4.view.ViewPager) bindings[13];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 falls inside both masks used in executeBindings (0x5 and 0x7), so the first
                // pass recomputes every color whichever variables have been set.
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
        // 7 selects the ColorManager and 18 the TenantBuildRules, the same ids the setters pass to
        // notifyPropertyChanged; other ids return false.
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        }
        else if (18 == variableId) {
            setTenantBuildRules((TenantBuildRules) variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        this.mColorManager = ColorManager;
        synchronized(this) {
            // Bit 0x1 reaches both the 0x5 and 0x7 masks, so a new ColorManager refreshes the
            // label and button colors as well as the popup background.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Nullable
    public ColorManager getColorManager() {
        return mColorManager;
    }
    public void setTenantBuildRules(@Nullable TenantBuildRules TenantBuildRules) {
        this.mTenantBuildRules = TenantBuildRules;
        synchronized(this) {
            // Bit 0x2 reaches only the 0x7 mask, so new rules recompute the popup background and
            // leave the other colors alone.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }
    @Nullable
    public TenantBuildRules getTenantBuildRules() {
        return mTenantBuildRules;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // This binding tracks no observable fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // This snapshot is the only read of the shared flags; every later bit test, including
            // those on the local 0x8 and 0x10 bits, works on this copy.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Every color defaults to 0 and the slider flag to false, and these defaults are what get
        // applied when their source is null.
        int whiteSliderColor = 0;
        // localize variables for thread safety
        // colorManager
        ColorManager colorManager = mColorManager;
        // tenantBuildRules
        TenantBuildRules tenantBuildRules = mTenantBuildRules;
        int colorManagerGetLabelInfoBiddingRoomTextColor = 0;
        int colorManagerGetLabelTextColor = 0;
        int colorManagerGetToolbarColor = 0;
        int colorManagerGetBrandDarkColor = 0;
        int colorManagerGetPaddleColor = 0;
        int colorManagerGetThemeColor = 0;
        boolean tenantBuildRulesIsUsingWhiteThemeSlider = false;

        // Mask 0x5 means a ColorManager change or the initial pass; a TenantBuildRules change
        // alone does not reread these colors.
        if ((dirtyFlags & 0x5L) != 0) {
            if (colorManager != null) {
                colorManagerGetLabelInfoBiddingRoomTextColor = colorManager.getLabelInfoBiddingRoomTextColor();
                colorManagerGetLabelTextColor = colorManager.getLabelTextColor();
                colorManagerGetToolbarColor = colorManager.getToolbarColor();
                colorManagerGetPaddleColor = colorManager.getPaddleColor();
                colorManagerGetThemeColor = colorManager.getThemeColor();
            }
        }
        // Mask 0x7 covers both variables and the initial pass, since the popup color depends on
        // both.
        if ((dirtyFlags & 0x7L) != 0) {

                // A null TenantBuildRules leaves the flag false, so the brand dark color is
                // chosen.
                if (tenantBuildRules != null) {
                    // read tenantBuildRules.usingWhiteThemeSlider
                    tenantBuildRulesIsUsingWhiteThemeSlider = tenantBuildRules.isUsingWhiteThemeSlider();
                }
            if((dirtyFlags & 0x7L) != 0) {
                // The outcome is recorded as local bit 0x10 (white slider) or 0x8 (brand dark), so
                // only the color on the taken branch is read below.
                if(tenantBuildRulesIsUsingWhiteThemeSlider) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
        }
        // 0x18 means a branch was chosen in this pass; only the 0x10 branch needs the white slider
        // background color.
        if ((dirtyFlags & 0x18L) != 0) {

                if ((dirtyFlags & 0x10L) != 0) {

                        if (colorManager != null) {
                            // read colorManager.whiteSliderBackgroundColor
                            whiteSliderColor = colorManager.getWhiteSliderBackgroundColor();
                        }
                }
        }

        // Bit 0x8 is set only when the slider flag is false, so the brand dark color is read just
        // for that branch.
        if ((dirtyFlags & 0x8L) != 0) {
            if (colorManager != null) {
                // read colorManager.brandDarkColor
                colorManagerGetBrandDarkColor = colorManager.getBrandDarkColor();
            }
        }
        // Example: setTenantBuildRules alone leaves the flags at 0x2, so 0x5 fails and 0x7 passes.
        // If the rules use the white slider, bit 0x10 is set, the white slider background is read,
        // and the popup gets it while every other view keeps its color.
        int tenantBuildRulesUsingWhiteThemeSliderColorManagerBrandDarkColorColorManagerWhiteSliderBackgroundColorJavaLangObjectNull = 0;

        if ((dirtyFlags & 0x7L) != 0) {
            tenantBuildRulesUsingWhiteThemeSliderColorManagerBrandDarkColorColorManagerWhiteSliderBackgroundColorJavaLangObjectNull = tenantBuildRulesIsUsingWhiteThemeSlider ? whiteSliderColor : colorManagerGetBrandDarkColor;
        }
        // Buttons, labels, the theme background, the tab strip and the paddle underline are
        // rewritten only on a ColorManager change or the initial pass.
        if ((dirtyFlags & 0x5L) != 0) {
            this.btnLoginToBid.setTextColor(colorManagerGetLabelTextColor);
            // The ColorManager is passed through as it stands, null included, with a null third
            // argument.
            com.fentazo.auctions.automation.bindings.ViewBindingAdapters.setThemedBackground(this.btnLoginToBid, colorManager, null);
            this.btnReconnect.setTextColor(colorManagerGetLabelTextColor);
            com.fentazo.auctions.automation.bindings.ViewBindingAdapters.setThemedBackground(this.btnReconnect, colorManager, null);
            this.btnRegisterToBid.setTextColor(colorManagerGetLabelTextColor);
            com.fentazo.auctions.automation.bindings.ViewBindingAdapters.setThemedBackground(this.btnRegisterToBid, colorManager, null);
            this.lblInfo.setTextColor(colorManagerGetLabelInfoBiddingRoomTextColor);
            this.lblPaddle.setTextColor(colorManagerGetPaddleColor);
            // The theme color serves both themeBackgroundView and underlinePaddle; a color of 0
            // becomes a ColorDrawable of 0, which is fully transparent.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.themeBackgroundView, android.databinding.adapters.Converters.convertColorToDrawable(colorManagerGetThemeColor));
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.slidingTabs, android.databinding.adapters.Converters.convertColorToDrawable(colorManagerGetToolbarColor));
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.underlinePaddle, android.databinding.adapters.Converters.convertColorToDrawable(colorManagerGetThemeColor));
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // The popup layout gets the slider-dependent color chosen above, which is 0 when the
            // ColorManager is null.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.messagePopupViewLayout, android.databinding.adapters.Converters.convertColorToDrawable(tenantBuildRulesUsingWhiteThemeSliderColorManagerBrandDarkColorColorManagerWhiteSliderBackgroundColorJavaLangObjectNull));
        }
    }

    @NonNull
    public static ActivityLiveSaleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityLiveSaleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and creates the binding registered for it, which for
        // this layout is this class, so the cast holds.
        return (ActivityLiveSaleBinding) DataBindingUtil.inflate(inflater, R.layout.activity_live_sale, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityLiveSaleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityLiveSaleBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, where the root tag is checked.
        return bind(inflater.inflate(R.layout.activity_live_sale, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityLiveSaleBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityLiveSaleBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The inflated root carries this layout tag; any other view, or one with no tag, fails
        // with a RuntimeException.
        if (!"layout/activity_live_sale_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityLiveSaleBinding(bindingComponent, view);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): tenantBuildRules
        flag 2 (0x4L): null
        flag 3 (0x8L): tenantBuildRules.usingWhiteThemeSlider ? colorManager.whiteSliderBackgroundColor : colorManager.brandDarkColor (false branch)
        flag 4 (0x10L): tenantBuildRules.usingWhiteThemeSlider ? colorManager.whiteSliderBackgroundColor : colorManager.brandDarkColor (true branch)
    flag mapping end*/
}
