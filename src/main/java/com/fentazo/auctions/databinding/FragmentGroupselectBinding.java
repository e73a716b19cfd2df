/*
 * Holds references to the views of the fragment_groupselect layout and colors the two bid labels
 * with the ColorManager's theme color. The constructor maps the inflated tree into a 15-slot
 * array, takes each view from its slot and calls invalidateAll to schedule the first pass.
 * setColorManager and invalidateAll set bits in mDirtyFlags and request a rebind. executeBindings
 * reads and clears those bits under the object lock and sets the text colors of lblBid and
 * lblCurrentBid. The static inflate and bind methods create instances, and bind rejects views
 * whose root tag does not name this layout.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.NetworkImageView;

public class FragmentGroupselectBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 4 to 14 are the id-only views listed here. mapBindings finds slots 0 to 3 from the
     * views that take part in binding.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Bit 0x1 marks a changed ColorManager and bit 0x2 a full invalidation. The value -1 holds
     * until the constructor's invalidateAll sets 0x2.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    public final LinearLayout bidLayout;
    @NonNull
    public final NetworkImageView imgLotThumbnail;
    @NonNull
    public final LinearLayout layoutTitle;
    @NonNull
    public final TextView lblArtist;
    @NonNull
    public final TextView lblBid;
    @NonNull
    public final TextView lblBidDesc;
    @NonNull
    public final TextView lblCurrentBid;
    @NonNull
    public final TextView lblEstimate;
    @NonNull
    public final TextView lblLotNumber;
    @NonNull
    public final TextView lblLotTitle;
    /**
     * The root and the layout at slot 2 are kept as private fields, and they are used only to
     * clear their tags.
     */
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final LinearLayout mboundView2;
    @NonNull
    public final Button viewPlacebidChosengroupButton;
    @NonNull
    public final RelativeLayout viewPlacebidGroupselectionLayout;
    @NonNull
    public final View viewUnderline;

    static {
        sViewsWithIds.put(R.id.imgLotThumbnail, 4);
        sViewsWithIds.put(R.id.layoutTitle, 5);
        sViewsWithIds.put(R.id.lblLotNumber, 6);
        sViewsWithIds.put(R.id.lblLotTitle, 7);
        sViewsWithIds.put(R.id.lblArtist, 8);
        sViewsWithIds.put(R.id.lblEstimate, 9);
        sViewsWithIds.put(R.id.viewUnderline, 10);
        sViewsWithIds.put(R.id.bidLayout, 11);
        sViewsWithIds.put(R.id.lblBidDesc, 12);
        sViewsWithIds.put(R.id.view_placebid_groupselection_layout, 13);
        sViewsWithIds.put(R.id.view_placebid_chosengroup_button, 14);
    }

    public FragmentGroupselectBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fifteen slots cover index 14, the largest used below.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.bidLayout = (LinearLayout) bindings[11];
        this.imgLotThumbnail = (NetworkImageView) bindings[4];
        this.layoutTitle = (LinearLayout) bindings[5];
        this.lblArtist = (TextView) bindings[8];
        this.lblBid = (TextView) bindings[3];
        // Only the views at slots 0 to 3 have their tag cleared. The id-only views keep theirs.
        this.lblBid.setTag(null);
        this.lblBidDesc = (TextView) bindings[12];
        this.lblCurrentBid = (TextView) bindings[1];
        this.lblCurrentBid.setTag(null);
        this.lblEstimate = (TextView) bindings[9];
        this.lblLotNumber = (TextView) bindings[6];
        this.lblLotTitle = (TextView) bindings[7];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.viewPlacebidChosengroupButton = (Button) bindings[14];
        this.viewPlacebidGroupselectionLayout = (RelativeLayout) bindings[13];
        this.viewUnderline = (View) bindings[10];
        setRootTag(root);
        // Makes sure the label colors are set on the first pass, even before any ColorManager is
        // supplied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any pending 0x1 bit. This still applies the colors, because either
                // bit passes the mask 3 check.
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
        // Id 7 goes to setColorManager, and other ids return false. A value that is not a
        // ColorManager under id 7 fails the cast.
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Marks bit 0x1 and requests a rebind. The labels change only in the later executeBindings
     * pass.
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
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock lets a setter that runs meanwhile queue
        // another pass, instead of having its bit cleared unseen.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.fentazo.auctions.automation.ColorManager colorManagerGetThemeColor = null;
        // Stays 0 when the manager is null, so both labels get color 0.
        int colorManagerGetThemeColorAndroidColorWhiteColorManagerGetThemeColor = 0;

        colorManagerGetThemeColor = mColorManager;

        // After setColorManager the flags are 0x1, and 0x1 & 3 = 1, so getThemeColor is read. When
        // the flags are 0, nothing is read or applied.
        if ((dirtyFlags & 3L) != 0) {
                if (colorManagerGetThemeColor != null) {
                    // read ColorManager.getThemeColor()
                    colorManagerGetThemeColorAndroidColorWhiteColorManagerGetThemeColor = colorManagerGetThemeColor.getThemeColor();
                }
        }
        if ((dirtyFlags & 3L) != 0) {

            // Both labels share the one theme color.
            this.lblBid.setTextColor(colorManagerGetThemeColorAndroidColorWhiteColorManagerGetThemeColor);
            this.lblCurrentBid.setTextColor(colorManagerGetThemeColorAndroidColorWhiteColorManagerGetThemeColor);
        }
    }

    @NonNull
    public static FragmentGroupselectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentGroupselectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates into the optional parent and lets DataBindingUtil build the binding.
        return (FragmentGroupselectBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_groupselect, root,
                attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentGroupselectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentGroupselectBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, then passes the view through bind's tag check.
        return bind(inflater.inflate(R.layout.fragment_groupselect, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentGroupselectBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentGroupselectBinding bind(@NonNull View view,
            @Nullable DataBindingComponent bindingComponent) {
        // Throws when the root tag is not this layout's, for example on a view from another
        // layout.
        if (!"layout/fragment_groupselect_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentGroupselectBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so nothing arrives here to trigger a rebind.
        return false;
    }
    @Nullable
    private com.fentazo.auctions.automation.ColorManager mColorManager;
}
