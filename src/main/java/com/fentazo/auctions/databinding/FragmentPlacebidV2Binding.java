/*
 * Holds typed references to the views of the fragment_placebid_v2 layout and recolors three of
 * them from a ColorManager. The constructor maps the inflated tree into a 23-slot array, with
 * slots 0 to 4 found by binding tags and slots 5 to 22 by the ids in sViewsWithIds, then marks
 * everything dirty. setColorManager or setVariable stores the manager, sets a dirty bit and
 * requests a rebind. executeBindings later reads and clears the bits under the object lock and
 * applies the text colors. The static inflate and bind methods are the entry points, and bind
 * refuses any root view whose tag does not name this layout.
 */
package com.fentazo.auctions.databinding;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.BrandedProgressBar;
import com.fentazo.auctions.ui.widget.NetworkImageView;

public class FragmentPlacebidV2Binding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array; the static block fills slots 5 to 22, and
     * slots 0 to 4 are left to the tagged views.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Annotated nullable, unlike the other views, so callers should null-check it before use.
     */
    @Nullable
    public final View bidLayout;
    @NonNull
    public final Button btnDeleteBid;
    @NonNull
    public final Button btnPlaceBid;
    @NonNull
    public final Button btnSelectGroup;
    @NonNull
    public final LinearLayout containerHeaderView;
    @NonNull
    public final NetworkImageView imgLotThumbnail;
    @NonNull
    public final RelativeLayout layoutButtons;
    @NonNull
    public final RelativeLayout layoutGroupBidding;
    @NonNull
    public final LinearLayout layoutTitle;
    @NonNull
    public final TextView lblArtist;
    @NonNull
    public final TextView lblCurrentBid;
    @NonNull
    public final TextView lblDisclaimer;
    @NonNull
    public final TextView lblEstimate;
    @NonNull
    public final TextView lblGroup;
    @NonNull
    public final TextView lblLotNumber;
    @NonNull
    public final TextView lblLotTitle;
    @NonNull
    public final BrandedProgressBar listProgressBar;
    @NonNull
    public final ListView listViewPrices;
    /**
     * Source of the theme colors; null is allowed and leads to colors of 0.
     */
    @Nullable
    private ColorManager mColorManager;
    /**
     * Bit 1 means the ColorManager changed and bit 2 means a full rebind was requested;
     * executeBindings acts when either is set (mask 3) and resets the field to 0.
     */
    private long mDirtyFlags;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final LinearLayout mboundView2;
    @NonNull
    public final BrandedProgressBar progressBar;
    @NonNull
    public final View viewButtonsUnderline;
    @NonNull
    public final View viewUnderline;

    public FragmentPlacebidV2Binding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // This all-ones value is temporary; invalidateAll at the end of the constructor replaces
        // it with 2.
        this.mDirtyFlags = -1;
        // 23 is the number of slots; mapBindings puts the view for each index in its slot, using
        // sViewsWithIds for ids and the binding tags for the rest.
        Object[] bindings = mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds);
        this.bidLayout = (View) bindings[5];
        this.btnDeleteBid = (Button) bindings[21];
        this.btnPlaceBid = (Button) bindings[4];
        // Clears the binding tag once the view has been found, so the tag is free for other use;
        // the same is done for each view located by tag.
        this.btnPlaceBid.setTag((Object) null);
        this.btnSelectGroup = (Button) bindings[3];
        this.btnSelectGroup.setTag((Object) null);
        this.containerHeaderView = (LinearLayout) bindings[6];
        this.imgLotThumbnail = (NetworkImageView) bindings[7];
        this.layoutButtons = (RelativeLayout) bindings[19];
        this.layoutGroupBidding = (RelativeLayout) bindings[15];
        this.layoutTitle = (LinearLayout) bindings[8];
        this.lblArtist = (TextView) bindings[10];
        this.lblCurrentBid = (TextView) bindings[1];
        this.lblCurrentBid.setTag((Object) null);
        this.lblDisclaimer = (TextView) bindings[13];
        this.lblEstimate = (TextView) bindings[12];
        this.lblGroup = (TextView) bindings[16];
        this.lblLotNumber = (TextView) bindings[9];
        this.lblLotTitle = (TextView) bindings[11];
        this.listProgressBar = (BrandedProgressBar) bindings[18];
        this.listViewPrices = (ListView) bindings[17];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag((Object) null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag((Object) null);
        this.progressBar = (BrandedProgressBar) bindings[22];
        this.viewButtonsUnderline = (View) bindings[20];
        this.viewUnderline = (View) bindings[14];
        // Attaches this binding to the root view so it can be looked up from that view later.
        setRootTag(root);
        // Schedules the first binding pass so the colors are applied even if no ColorManager is
        // ever set.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs: bit 2 alone is enough because executeBindings treats any
            // bit in mask 3 as a reason to reapply all colors.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts only variable id 7, the same id setColorManager notifies with; any other id returns
     * false and changes nothing, and a value of the wrong type fails the cast with
     * ClassCastException.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (7 != variableId) {
            return false;
        }
        setColorManager((ColorManager) variable);
        return true;
    }

    /**
     * The field is written outside the lock and only the dirty bit is guarded; notifying id 7 lets
     * observers of this binding see the change.
     */
    public void setColorManager(@Nullable ColorManager ColorManager) {
        this.mColorManager = ColorManager;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Nullable
    public ColorManager getColorManager() {
        return this.mColorManager;
    }

    protected void executeBindings() {
        long dirtyFlags;
        int colorPrimary;
        int btnThemeTextColorVar;
        synchronized (this) {
            // Snapshot and clear in one locked step, so a setColorManager call that arrives during
            // this pass sets a new bit and gets its own rebind.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        int btnThemeTextColorVar2 = 0;
        ColorManager ColorManager = this.mColorManager;
        int colorPrimary2 = 0;
        // Example: after setColorManager only, dirtyFlags is 1 and 1 & 3 = 1, so the colors are
        // read; a null manager leaves both values at 0, which is fully transparent as an ARGB
        // color.
        if ((dirtyFlags & 3) != 0) {
            if (ColorManager != null) {
                btnThemeTextColorVar2 = ColorManager.getBtnThemeTextColor();
                colorPrimary2 = ColorManager.getThemeColor();
            }
            btnThemeTextColorVar = btnThemeTextColorVar2;
            colorPrimary = colorPrimary2;
        } else {
            colorPrimary = 0;
            btnThemeTextColorVar = 0;
        }
        // Same mask as above, so the setters run only when the values were just computed;
        // btnDeleteBid and the other views are not recolored here.
        if ((dirtyFlags & 3) != 0) {
            this.btnPlaceBid.setTextColor(btnThemeTextColorVar);
            this.btnSelectGroup.setTextColor(btnThemeTextColorVar);
            this.lblCurrentBid.setTextColor(colorPrimary);
        }
    }

    @NonNull
    public static FragmentPlacebidV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentPlacebidV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentPlacebidV2Binding) DataBindingUtil.inflate(inflater, R.layout.fragment_placebid_v2, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentPlacebidV2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentPlacebidV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind, so the inflated
        // root must carry this layout's tag.
        return bind(inflater.inflate(R.layout.fragment_placebid_v2, (ViewGroup) null, false), bindingComponent);
    }

    @NonNull
    public static FragmentPlacebidV2Binding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentPlacebidV2Binding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The tag check stops a view from another layout being bound; a view with a different or
        // missing tag gets a RuntimeException naming the tag it has.
        if ("layout/fragment_placebid_v2_0".equals(view.getTag())) {
            return new FragmentPlacebidV2Binding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    /**
     * Returns false because this binding observes no fields; it was built with a local field count
     * of 0.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        // Slots here must match the indices cast in the constructor; for example R.id.btnDeleteBid
        // is slot 21 and is read there as a Button.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bidLayout, 5);
        sViewsWithIds.put(R.id.containerHeaderView, 6);
        sViewsWithIds.put(R.id.imgLotThumbnail, 7);
        sViewsWithIds.put(R.id.layoutTitle, 8);
        sViewsWithIds.put(R.id.lblLotNumber, 9);
        sViewsWithIds.put(R.id.lblArtist, 10);
        sViewsWithIds.put(R.id.lblLotTitle, 11);
        sViewsWithIds.put(R.id.lblEstimate, 12);
        sViewsWithIds.put(R.id.lblDisclaimer, 13);
        sViewsWithIds.put(R.id.viewUnderline, 14);
        sViewsWithIds.put(R.id.layoutGroupBidding, 15);
        sViewsWithIds.put(R.id.lblGroup, 16);
        sViewsWithIds.put(R.id.listViewPrices, 17);
        sViewsWithIds.put(R.id.listProgressBar, 18);
        sViewsWithIds.put(R.id.layoutButtons, 19);
        sViewsWithIds.put(R.id.viewButtonsUnderline, 20);
        sViewsWithIds.put(R.id.btnDeleteBid, 21);
        sViewsWithIds.put(R.id.progressBar, 22);
    }
}
