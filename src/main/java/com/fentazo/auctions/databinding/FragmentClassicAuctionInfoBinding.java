/*
 * Holds typed references to the views of the classic auction info layout and passes a ColorManager
 * down to an included live-now badge. The badge is a nested ViewLiveNowBinding built from an
 * included layout. invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings each
 * act on the badge as well as on this binding. Dirty bits record a badge change, a new color
 * manager and a full invalidation. executeBindings clears them under the lock, hands the manager
 * to the badge when needed and then runs the badge's own pending bindings; the static inflate and
 * bind methods create the binding.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.NetworkImageView;

public class FragmentClassicAuctionInfoBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final Button btnAddToCalendar;
    @NonNull
    public final Button btnRegisterToBid;
    @NonNull
    public final View dividerBelowBtnRegisterToBid;
    @NonNull
    public final NetworkImageView imgFeature;
    @NonNull
    public final LinearLayout layoutExpandableAuctionInfo;
    @NonNull
    public final TextView lblDescription;
    @NonNull
    public final TextView lblDescriptionHeader;
    @NonNull
    public final TextView lblEventDate;
    @NonNull
    public final TextView lblExpandableTextViewHeader;
    @NonNull
    public final TextView lblLiveAuctionDate;
    @NonNull
    public final TextView lblPreBiddingDate;
    @NonNull
    public final TextView lblTitle;
    @NonNull
    public final TextView lblViewingInfo;
    @NonNull
    public final TextView lblViewingInfoHeader;
    @Nullable
    private ColorManager mColorManager;
    /**
     * Bit 1 marks a change reported by the badge, bit 2 a new color manager and bit 4 a full
     * invalidation. The value -1 starts with every bit set.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final RelativeLayout mboundView1;
    @NonNull
    private final LinearLayout mboundView2;
    @NonNull
    private final ScrollView mboundView0;
    @Nullable
    public final View pendingRegistrationView;
    @NonNull
    public final LinearLayout prebiddingDateContainer;
    @Nullable
    public final View timedAuctionBadge;
    /**
     * Nested binding for the included badge layout. Its lifecycle owner, invalidation, pending
     * state and execution all follow this binding's.
     */
    @Nullable
    public final ViewLiveNowBinding liveNowBadge;

    static {
        // The layout has twenty-one slots. The include entry says the view at slot 1 holds one
        // view_live_now include, and that include's binding lands in slot 5.
        sIncludes = new IncludedLayouts(21);
        sIncludes.setIncludes(1, new String[]{"view_live_now"}, new int[]{5}, new int[]{R.layout.view_live_now});
        // The remaining views are found by id only, at slots 3, 4 and 6 to 20. Slots 0 to 2 are
        // the scroll view root and its two inner containers.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.timed_auction_badge, 3);
        sViewsWithIds.put(R.id.pendingRegistrationView, 4);
        sViewsWithIds.put(R.id.imgFeature, 6);
        sViewsWithIds.put(R.id.lblTitle, 7);
        sViewsWithIds.put(R.id.lblEventDate, 8);
        sViewsWithIds.put(R.id.prebiddingDateContainer, 9);
        sViewsWithIds.put(R.id.lblPreBiddingDate, 10);
        sViewsWithIds.put(R.id.lblLiveAuctionDate, 11);
        sViewsWithIds.put(R.id.btnAddToCalendar, 12);
        sViewsWithIds.put(R.id.btnRegisterToBid, 13);
        sViewsWithIds.put(R.id.dividerBelowBtnRegisterToBid, 14);
        sViewsWithIds.put(R.id.layoutExpandableAuctionInfo, 15);
        sViewsWithIds.put(R.id.lblExpandableTextViewHeader, 16);
        sViewsWithIds.put(R.id.lblDescriptionHeader, 17);
        sViewsWithIds.put(R.id.lblDescription, 18);
        sViewsWithIds.put(R.id.lblViewingInfoHeader, 19);
        sViewsWithIds.put(R.id.lblViewingInfo, 20);
    }

    public FragmentClassicAuctionInfoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The last argument, 1, reserves one local observable field, which onFieldChange below
        // handles as id 0 for the badge.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds);
        this.btnAddToCalendar = (Button) bindings[12];
        this.btnRegisterToBid = (Button) bindings[13];
        this.dividerBelowBtnRegisterToBid = (View) bindings[14];
        this.imgFeature = (NetworkImageView) bindings[6];
        this.layoutExpandableAuctionInfo = (LinearLayout) bindings[15];
        this.lblDescription = (TextView) bindings[18];
        this.lblDescriptionHeader = (TextView) bindings[17];
        this.lblEventDate = (TextView) bindings[8];
        this.lblExpandableTextViewHeader = (TextView) bindings[16];
        this.lblLiveAuctionDate = (TextView) bindings[11];
        this.lblPreBiddingDate = (TextView) bindings[10];
        this.lblTitle = (TextView) bindings[7];
        this.lblViewingInfo = (TextView) bindings[20];
        this.lblViewingInfoHeader = (TextView) bindings[19];
        this.liveNowBadge = (ViewLiveNowBinding) bindings[5];
        // Links the badge to this binding as its containing binding, so the forwarding calls below
        // act on a child that belongs to this one.
        setContainedBinding(this.liveNowBadge);
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.pendingRegistrationView = (View) bindings[4];
        this.prebiddingDateContainer = (LinearLayout) bindings[9];
        this.timedAuctionBadge = (View) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Sets only bit 4, then invalidates the badge too, so both layouts redo every
            // expression on the next pass.
            this.mDirtyFlags = 4;
        }
        this.liveNowBadge.invalidateAll();
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending work in either this binding or the badge counts. The badge is checked after
            // this lock is released, so the two locks are never held together here.
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.liveNowBadge.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only variable id 7 is accepted; other ids return false and change nothing.
        if (7 != variableId) {
            return false;
        }
        setColorManager((ColorManager) variable);
        return true;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        this.mColorManager = ColorManager;
        synchronized (this) {
            // Bit 2 is enough for executeBindings, whose mask of 6 forwards the manager to the
            // badge.
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Nullable
    public ColorManager getColorManager() {
        return this.mColorManager;
    }

    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Forwarding keeps the badge observing data on the same lifecycle owner as this binding;
        // without it the badge would have no owner of its own.
        super.setLifecycleOwner(lifecycleOwner);
        this.liveNowBadge.setLifecycleOwner(lifecycleOwner);
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the badge and no other local field exists, so every other id reports no
        // change.
        switch (localFieldId) {
            case 0:
                return onChangeLiveNowBadge((ViewLiveNowBinding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeLiveNowBadge(ViewLiveNowBinding liveNowBadge, int fieldId) {
        // Only field id 0 from the badge sets bit 1. Other field ids are ignored and return false.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // The bits are snapshotted and cleared under the lock, so bits set later by a setter
            // or the badge start a new pass.
            this.mDirtyFlags = 0;
        }
        ColorManager colorManager = this.mColorManager;
        // Example: after invalidateAll the flags are 4, and 4 & 6 = 4, so the badge gets the
        // manager. If only the badge reported a change the flags are 1, and 1 & 6 = 0, so the
        // manager is not sent again.
        if ((dirtyFlags & 6) != 0) {
            this.liveNowBadge.setColorManager(colorManager);
        }
        // This runs whatever the bits were, so the badge's own pending bindings execute in the
        // same pass as this one.
        executeBindingsOn(this.liveNowBadge);
    }

    @NonNull
    public static FragmentClassicAuctionInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentClassicAuctionInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout, optionally attaching it to root, and its returned
        // binding is cast to this class.
        Object ret = DataBindingUtil.inflate(inflater, R.layout.fragment_classic_auction_info, root, attachToRoot, bindingComponent);
        if (ret != null) {
            return (FragmentClassicAuctionInfoBinding) ((ViewDataBinding) ret);
        }
        return (FragmentClassicAuctionInfoBinding) ret;
    }

    @NonNull
    public static FragmentClassicAuctionInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentClassicAuctionInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, and bind then validates the root's tag before building the
        // binding.
        return bind(inflater.inflate(R.layout.fragment_classic_auction_info, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentClassicAuctionInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentClassicAuctionInfoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged layout/fragment_classic_auction_info_0 is accepted. Any other view,
        // including an untagged one, makes bind throw with the found tag in the message.
        if ("layout/fragment_classic_auction_info_0".equals(view.getTag())) {
            return new FragmentClassicAuctionInfoBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
