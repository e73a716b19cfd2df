/*
 * Binds the menu drawer layout to two inputs: a color manager that gives the drawer container's
 * background color, and an icon manager that an adapter uses to set the logo image. The
 * constructor maps 22 views into typed fields, most of them menu items this class never updates
 * itself, then requests a first full binding. Setters flag the changed input in a shared dirty
 * mask and request a rebind. executeBindings takes the mask and refreshes the container
 * background, the logo, or both. Instances come from the static inflate and bind methods, which
 * check that the view belongs to this layout.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.IconManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.MenuItemView;
import com.fentazo.auctions.ui.widget.ObservableScrollView;

public class MenuDrawerBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 3 to 21 of the bindings array come from these id entries. Slots 0 to 2 (scroll view,
     * container, logo) are filled without an entry here, and their tags are cleared in the
     * constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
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

    /**
     * Each view reference is assigned once in the constructor. Of all of them, only this container
     * and the logo are written again, in executeBindings.
     */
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
    @Nullable
    private ColorManager mColorManager;
    @Nullable
    private IconManager mIconManager;
    /**
     * Private, so the logo changes only through the icon manager passed to setLogo in
     * executeBindings.
     */
    @NonNull
    private final ImageView logoImage;

    @NonNull
    public final ObservableScrollView scrollView;

    public MenuDrawerBinding(@NonNull DataBindingComponent component, @NonNull View root) {
        super(component, root, 0);
        // Requests 22 slots, one past the highest index read below (21, the build version label).
        // A smaller count would make those reads fail.
        final Object[] bindings = mapBindings(component, root, 22, sIncludes, sViewsWithIds);
        this.containerMenuDrawer = (LinearLayout) bindings[1];
        // The mapping tag is cleared once the view has been found. The logo and scroll view get
        // the same treatment.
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
        this.logoImage = (ImageView) bindings[2];
        this.logoImage.setTag(null);
        this.scrollView = (ObservableScrollView) bindings[0];
        this.scrollView.setTag(null);
        // Attaches this binding to the root view so it can be retrieved from that view later.
        setRootTag(root);
        // Starts with the full-rebind bit so the first pass sets both the background and the logo
        // without any setter call.
        invalidateAll();
    }

    /**
     * 0x1 flags the icon manager, 0x2 the color manager and 0x4 a full rebind. The initial -1
     * keeps everything pending until invalidateAll in the constructor narrows it to 0x4.
     */
    private long mDirtyFlags = -1;

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Returns true while any bit remains set, that is, until executeBindings has cleared the mask.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id 12 goes to the icon manager and 7 to the color manager. A value of the wrong type fails
     * the cast, and any other id returns false with no side effects.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (12 == variableId) {
            setIconManager((IconManager) variable);
        } else if (7 == variableId) {
            setColorManager((ColorManager) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Stores the reference outside the lock and sets bit 0x1 inside it. Listeners for property 12
     * are told before the rebind is scheduled.
     */
    public void setIconManager(@Nullable IconManager IconManager) {
        this.mIconManager = IconManager;
        synchronized (this) {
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
     * Mirrors setIconManager, using bit 0x2 and property id 7.
     */
    public void setColorManager(@Nullable ColorManager ColorManager) {
        this.mColorManager = ColorManager;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Nullable
    public ColorManager getColorManager() {
        return mColorManager;
    }

    /**
     * The mask is read and zeroed as one locked step, so a setter running during this pass leaves
     * its bit for the next pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        IconManager iconManager = mIconManager;
        ColorManager colorManager = mColorManager;

        // Defaults to 0 when no color manager is set, which converts to a fully transparent
        // drawable.
        int colorManagerMenuDrawerBackgroundColor = 0;
        // 0x6 selects color manager changes and full rebinds. For example, after setIconManager
        // alone the mask is 0x1: 0x1 & 0x6 = 0 leaves the background as it is, while 0x1 & 0x5 =
        // 0x1 refreshes the logo.
        if ((dirtyFlags & 0x6L) != 0) {
            if (colorManager != null) {
                colorManagerMenuDrawerBackgroundColor = colorManager.getMenuDrawerBackgroundColor();
            }
        }

        if ((dirtyFlags & 0x6L) != 0) {
            // The color int is wrapped in a ColorDrawable through Converters, because
            // setBackground takes a drawable.
            ViewBindingAdapter.setBackground(this.containerMenuDrawer,
                    Converters.convertColorToDrawable(colorManagerMenuDrawerBackgroundColor));
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // Passes the icon manager as stored, null included, and the adapter decides what the
            // logo shows.
            ViewBindingAdapters.setLogo(this.logoImage, iconManager);
        }
    }

    /**
     * Shortcut that uses the default binding component with the four-argument inflate.
     */
    @NonNull
    public static MenuDrawerBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MenuDrawerBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast relies on DataBindingUtil creating this binding class for R.layout.menu_drawer.
        return (MenuDrawerBinding) DataBindingUtil.inflate(inflater, R.layout.menu_drawer, root,
                attachToRoot, bindingComponent);
    }

    @NonNull
    public static MenuDrawerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MenuDrawerBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached from any parent, then runs the tag check in bind.
        return bind(inflater.inflate(R.layout.menu_drawer, null, false), bindingComponent);
    }

    @NonNull
    public static MenuDrawerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Rejects any view whose tag is not the menu_drawer layout marker, throwing a RuntimeException
     * that includes the tag found.
     */
    @NonNull
    public static MenuDrawerBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/menu_drawer_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MenuDrawerBinding(bindingComponent, view);
    }

    /**
     * The constructor passes 0 observable fields to super, so no field change is ever handled
     * here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
