/*
 * Binds a menu drawer layout and keeps two optional variables, an IconManager and a ColorManager.
 * One tree walk in the constructor finds the scroll view, the drawer container, an image and the
 * menu item views. Each setter records a bit in mDirtyFlags and asks for a rebind. executeBindings
 * then takes and clears those bits under the object lock. It updates only the views tied to the
 * changed variables: the container background from the ColorManager, and the image through
 * ViewBindingAdapters.setLogo from the IconManager. The static inflate and bind methods are the
 * entry points, and bind accepts only a root view carrying this layout's tag.
 */
package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.IconManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.MenuItemView;
import com.fentazo.auctions.ui.widget.ObservableScrollView;

public class MenuDrawerPremiumBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes =
        null;
    /**
     * Maps view ids to slots in the bindings array for views that no expression touches. Slots 0
     * to 2 are absent because those views are found through their binding tags, which the
     * constructor then clears.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds =
        new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.layout_schedule_pickup, 3);
        sViewsWithIds.put(R.id.lblSchedulePickup, 4);
        sViewsWithIds.put(R.id.lblUpcomingAuctions, 5);
        sViewsWithIds.put(R.id.lblBrowse, 6);
        sViewsWithIds.put(R.id.lblAuctionResults, 7);
        sViewsWithIds.put(R.id.lblFlashAuctions, 8);
        sViewsWithIds.put(R.id.lblCalendar, 9);
        sViewsWithIds.put(R.id.lblDepartments, 10);
        sViewsWithIds.put(R.id.lblLogin, 11);
        sViewsWithIds.put(R.id.lblSell, 12);
        sViewsWithIds.put(R.id.lblWatchedLots, 13);
        sViewsWithIds.put(R.id.lblMyBids, 14);
        sViewsWithIds.put(R.id.lblMyPastBids, 15);
        sViewsWithIds.put(R.id.lblWatchedArtists, 16);
        sViewsWithIds.put(R.id.lblPriceGuide, 17);
        sViewsWithIds.put(R.id.lblTerms, 18);
        sViewsWithIds.put(R.id.lblAboutUs, 19);
        sViewsWithIds.put(R.id.lblHelp, 20);
        sViewsWithIds.put(R.id.lblBuildVersion, 21);
    }
    // views
    @NonNull
    public final LinearLayout containerMenuDrawer;
    @NonNull
    public final LinearLayout layoutSchedulePickup;
    @NonNull
    public final MenuItemView lblAboutUs;
    @NonNull
    public final MenuItemView lblAuctionResults;
    @NonNull
    public final MenuItemView lblBrowse;
    @NonNull
    public final TextView lblBuildVersion;
    @NonNull
    public final MenuItemView lblCalendar;
    @NonNull
    public final MenuItemView lblDepartments;
    @NonNull
    public final MenuItemView lblFlashAuctions;
    @NonNull
    public final MenuItemView lblHelp;
    @NonNull
    public final MenuItemView lblLogin;
    @NonNull
    public final MenuItemView lblMyBids;
    @NonNull
    public final MenuItemView lblMyPastBids;
    @NonNull
    public final MenuItemView lblPriceGuide;
    @NonNull
    public final MenuItemView lblSchedulePickup;
    @NonNull
    public final MenuItemView lblSell;
    @NonNull
    public final MenuItemView lblTerms;
    @NonNull
    public final MenuItemView lblUpcomingAuctions;
    @NonNull
    public final MenuItemView lblWatchedArtists;
    @NonNull
    public final MenuItemView lblWatchedLots;
    /**
     * Private view at slot 2. executeBindings passes it, together with the IconManager, to
     * ViewBindingAdapters.setLogo.
     */
    @NonNull
    private final ImageView mboundView2;
    @NonNull
    public final ObservableScrollView scrollView;
    // variables
    @Nullable
    private IconManager mIconManager;
    @Nullable
    private ColorManager mColorManager;

    public MenuDrawerPremiumBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Walks the view tree once and returns 22 slots (indices 0 to 21), filled from binding
        // tags and from sViewsWithIds. Each field below casts one slot, so these indices must
        // match the table above.
        final Object[] bindings = mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds);
        this.containerMenuDrawer = (LinearLayout) bindings[1];
        this.containerMenuDrawer.setTag(null);
        this.layoutSchedulePickup = (LinearLayout) bindings[3];
        this.lblAboutUs = (MenuItemView) bindings[19];
        this.lblAuctionResults = (MenuItemView) bindings[7];
        this.lblBrowse = (MenuItemView) bindings[6];
        this.lblBuildVersion = (TextView) bindings[21];
        this.lblCalendar = (MenuItemView) bindings[9];
        this.lblDepartments = (MenuItemView) bindings[10];
        this.lblFlashAuctions = (MenuItemView) bindings[8];
        this.lblHelp = (MenuItemView) bindings[20];
        this.lblLogin = (MenuItemView) bindings[11];
        this.lblMyBids = (MenuItemView) bindings[14];
        this.lblMyPastBids = (MenuItemView) bindings[15];
        this.lblPriceGuide = (MenuItemView) bindings[17];
        this.lblSchedulePickup = (MenuItemView) bindings[4];
        this.lblSell = (MenuItemView) bindings[12];
        this.lblTerms = (MenuItemView) bindings[18];
        this.lblUpcomingAuctions = (MenuItemView) bindings[5];
        this.lblWatchedArtists = (MenuItemView) bindings[16];
        this.lblWatchedLots = (MenuItemView) bindings[13];
        this.mboundView2 = (ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.scrollView = (ObservableScrollView) bindings[0];
        this.scrollView.setTag(null);
        // Records this binding on the root view so the library can look it up from that view
        // later.
        setRootTag(root);
        // Replaces the all-ones starting value of mDirtyFlags with 0x4 and schedules the first
        // pass. The background and the image are therefore applied even while both variables are
        // still null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 falls inside both masks tested in executeBindings (0x6 and 0x5), so
                // every bound view is refreshed on the next pass.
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
        // Any other id returns false and changes nothing. A known id given a value of the wrong
        // type fails at the cast with ClassCastException.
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
     * Stores the reference, sets bit 0x1 and schedules a rebind. Null is accepted and reaches
     * setLogo as is.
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
     * Bit 0x2 lies only in the 0x6 mask, so a new ColorManager repaints the background but does
     * not redo the image.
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
        // Reading and zeroing the flags in one locked step means a setter running during the pass
        // leaves its bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        IconManager iconManager = mIconManager;
        ColorManager colorManager = mColorManager;
        int colorManagerMenuDrawerBackgroundColor = 0;
        Drawable colorManagerMenuDrawerBackgroundDrawable = null;

        // Example: after setColorManager alone the flags are 0x2. 0x2 & 0x6 is nonzero, so the
        // background is rebuilt, while 0x2 & 0x5 is zero, so setLogo is skipped.
        if ((dirtyFlags & 0x6L) != 0) {



                // With a null ColorManager the color stays 0, which converts to a fully
                // transparent ColorDrawable.
                if (colorManager != null) {
                    // read colorManager.menuDrawerBackgroundColor
                    colorManagerMenuDrawerBackgroundColor = colorManager.getMenuDrawerBackgroundColor();
                }


                // convert the background color to a drawable
                colorManagerMenuDrawerBackgroundDrawable = Converters.convertColorToDrawable(colorManagerMenuDrawerBackgroundColor);
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {

            ViewBindingAdapter.setBackground(this.containerMenuDrawer, colorManagerMenuDrawerBackgroundDrawable);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // Runs for bit 0x1 (IconManager) or bit 0x4 (invalidate-all). The IconManager passed
            // may be null.
            ViewBindingAdapters.setLogo(this.mboundView2, iconManager);
        }
    }

    @NonNull
    public static MenuDrawerPremiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MenuDrawerPremiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (MenuDrawerPremiumBinding) DataBindingUtil.inflate(inflater, R.layout.menu_drawer_premium, root,
                attachToRoot, bindingComponent);
    }

    @NonNull
    public static MenuDrawerPremiumBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MenuDrawerPremiumBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no parent layout params apply, then validates and binds the
        // new root through bind.
        return bind(inflater.inflate(R.layout.menu_drawer_premium, null, false), bindingComponent);
    }

    @NonNull
    public static MenuDrawerPremiumBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MenuDrawerPremiumBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout is accepted. Any other view, including an untagged
        // one, throws RuntimeException before a binding is built.
        if (!"layout/menu_drawer_premium_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MenuDrawerPremiumBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): iconManager
        flag 1 (0x2L): colorManager
        flag 2 (0x4L): null
    flag mapping end*/
}
