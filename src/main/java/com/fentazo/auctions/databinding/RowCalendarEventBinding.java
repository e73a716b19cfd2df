/*
 * Binds a calendar event row whose only variable, an optional ColorManager, sets the text color of
 * the time-left label. The constructor finds the root, that label and the other views in one tree
 * walk. setColorManager sets dirty bit 0x1 and invalidateAll sets 0x2, and each schedules a
 * rebind. executeBindings takes and clears the bits under the object lock. If either bit is set,
 * it reads the theme color and applies it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;

public class RowCalendarEventBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes =
        null;
    /**
     * Slots 2 to 6 are found by id. Slot 0 (the root) and slot 1 (the time-left label) are found
     * by their binding tags, which the constructor clears.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds =
        new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.timedAuctionBadge, 2);
        sViewsWithIds.put(R.id.imgAuctionType, 3);
        sViewsWithIds.put(R.id.lblTitle, 4);
        sViewsWithIds.put(R.id.lblInfo, 5);
        sViewsWithIds.put(R.id.lblViewingInfo, 6);
    }
    // views
    @NonNull
    public final ImageView imgAuctionType;
    @NonNull
    public final TextView lblInfo;
    @NonNull
    public final TextView lblTimeLeft;
    @NonNull
    public final TextView lblTitle;
    @NonNull
    public final TextView lblViewingInfo;
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * Nullable per its annotation: its slot is empty when mapBindings finds no such view, so
     * callers should check it before use.
     */
    @Nullable
    public final View timedAuctionBadge;
    // variables
    @Nullable
    private ColorManager mColorManager;

    public RowCalendarEventBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Seven slots, indices 0 to 6, and each field below casts one of them.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.imgAuctionType = (ImageView) bindings[3];
        this.lblInfo = (TextView) bindings[5];
        this.lblTimeLeft = (TextView) bindings[1];
        this.lblTimeLeft.setTag(null);
        this.lblTitle = (TextView) bindings[4];
        this.lblViewingInfo = (TextView) bindings[6];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.timedAuctionBadge = (View) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 lies in the 0x3 mask, so the label color is written on the next pass
                // even when no ColorManager is set. This also replaces the all-ones starting value
                // of mDirtyFlags.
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
        // Any other id returns false and changes nothing. A wrong value type fails at the cast.
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the value, sets bit 0x1, notifies property observers and schedules a rebind. Null is
     * accepted.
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear happen together under the lock, so bits a setter sets meanwhile
        // survive for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ColorManager colorManager = mColorManager;
        int colorManagerThemeColor = 0;

        if ((dirtyFlags & 0x3L) != 0) {



                // Without a ColorManager the color stays 0, and setTextColor(0) makes the label
                // text fully transparent.
                if (colorManager != null) {
                    // read colorManager.themeColor
                    colorManagerThemeColor = colorManager.getThemeColor();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            this.lblTimeLeft.setTextColor(colorManagerThemeColor);
        }
    }

    @NonNull
    public static RowCalendarEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RowCalendarEventBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (RowCalendarEventBinding) DataBindingUtil.inflate(inflater, R.layout.row_calendar_event, root,
                attachToRoot, bindingComponent);
    }

    @NonNull
    public static RowCalendarEventBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RowCalendarEventBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then goes through bind, so the root's tag is checked.
        return bind(inflater.inflate(R.layout.row_calendar_event, null, false), bindingComponent);
    }

    @NonNull
    public static RowCalendarEventBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RowCalendarEventBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws RuntimeException for any view whose tag is not this layout's marker, before any
        // binding is constructed.
        if (!"layout/row_calendar_event_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RowCalendarEventBinding(bindingComponent, view);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): null
    flag mapping end*/
}
