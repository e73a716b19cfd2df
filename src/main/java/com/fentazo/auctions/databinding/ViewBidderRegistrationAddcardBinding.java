/*
 * Themes one section of the bidder-registration form from a single ColorManager. The theme color
 * goes to a label's text and a divider's background, and the button text color goes to the
 * add-card button. The manager itself goes to the adapters that set the button's background and
 * tint the pickup-location spinner. setColorManager sets dirty bit 0x1 and invalidateAll sets 0x2.
 * executeBindings reads and clears the bits under the lock and redoes all five updates when either
 * is set. Six more views are found by id and exposed for callers, and the bind helpers check the
 * root tag before construction.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;

public class ViewBidderRegistrationAddcardBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Id-only views take slots 5 to 10, after the root and the four tagged views in slots 0 to
        // 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.textView, 5);
        sViewsWithIds.put(R.id.tvCustomText, 6);
        sViewsWithIds.put(R.id.registration_user_credit_card, 7);
        sViewsWithIds.put(R.id.registration_add_new_card_divider, 8);
        sViewsWithIds.put(R.id.lblCreditCardDisclaimer, 9);
        sViewsWithIds.put(R.id.linearLocationPickup, 10);
    }
    @NonNull
    public final TextView lblCreditCardDisclaimer;
    @NonNull
    public final LinearLayout linearLocationPickup;
    @NonNull
    public final Button registrationAddNewCard;
    @NonNull
    public final View registrationAddNewCardDivider;
    @NonNull
    public final LinearLayout registrationUserCreditCard;
    @NonNull
    public final Spinner spinnerPickupLocation;
    @NonNull
    public final TextView textView;
    @NonNull
    public final TextView tvCustomText;
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * The private themed views are reached only by executeBindings, which colors them from the
     * theme color.
     */
    @NonNull
    private final View themedDivider;
    @NonNull
    private final TextView themedLabel;
    @Nullable
    private ColorManager mColorManager;

    /**
     * 0x1 marks a color manager change and 0x2 a full refresh. The initial -1 sets every bit.
     */
    private long mDirtyFlags = -1;

    public ViewBidderRegistrationAddcardBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Eleven slots: 0 is the root, 1 to 4 the tagged views styled in executeBindings, and 5 to
        // 10 the views from the id map.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.lblCreditCardDisclaimer = (TextView)bindings[9];
        this.linearLocationPickup = (LinearLayout)bindings[10];
        this.rootLayout = (LinearLayout)bindings[0];
        // Tags are cleared only on the root and on the four views that executeBindings styles.
        this.rootLayout.setTag(null);
        this.themedLabel = (TextView)bindings[2];
        this.themedLabel.setTag(null);
        this.themedDivider = (View)bindings[4];
        this.themedDivider.setTag(null);
        this.registrationAddNewCard = (Button)bindings[1];
        this.registrationAddNewCard.setTag(null);
        this.registrationAddNewCardDivider = (View)bindings[8];
        this.registrationUserCreditCard = (LinearLayout)bindings[7];
        this.spinnerPickupLocation = (Spinner)bindings[3];
        this.spinnerPickupLocation.setTag(null);
        this.textView = (TextView)bindings[5];
        this.tvCustomText = (TextView)bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 alone passes the mask-3 check, so a full invalidate redoes all five updates.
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
        // Only id 7 is handled. Other ids return false, and a value for id 7 that is not a
        // ColorManager throws ClassCastException.
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the manager before setting bit 0x1, then notifies observers of id 7 and schedules
     * executeBindings. Null is allowed.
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
        // No observable fields are registered, so field callbacks never mark anything dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing in one locked step keeps a setter that runs during the pass
            // from losing its bit.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both colors stay 0 when the manager is null, while the two adapter calls below still
        // receive the null manager itself.
        int colorManagerGetBtnTextColor = 0;
        int colorManagerGetThemeColor = 0;
        ColorManager colorManager = mColorManager;
        // 3 is 0x1 | 0x2. For example, right after construction the flags are 0x2, 0x2 & 3 = 2,
        // and the colors are fetched if a manager is set.
        if((dirtyFlags & 3) != 0) {
            if(colorManager != null) {
                // Each getter is called once per pass and its value reused: the theme color for
                // both the label text and the divider fill, and the button text color for the
                // button.
                colorManagerGetThemeColor = colorManager.getThemeColor();
                colorManagerGetBtnTextColor = colorManager.getBtnTextColor();
            }
        }
        if ((dirtyFlags & 3) != 0) {
            this.themedLabel.setTextColor(colorManagerGetThemeColor);
            // The divider's fill is the theme color wrapped in a drawable, so it matches the label
            // text.
            ViewBindingAdapter.setBackground(this.themedDivider, Converters.convertColorToDrawable(colorManagerGetThemeColor));
            // The button's text color comes straight from the int, and its background is left to
            // the shared adapter, which is given the manager itself.
            this.registrationAddNewCard.setTextColor(colorManagerGetBtnTextColor);
            ViewBindingAdapters.setThemedBackground(this.registrationAddNewCard, colorManager, null);
            // The spinner is tinted through the same adapter the address and footer bindings use,
            // so it follows the same manager.
            ViewBindingAdapters.setViewBackgroundTint(this.spinnerPickupLocation, colorManager);
        }
    }
    @NonNull
    public static ViewBidderRegistrationAddcardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewBidderRegistrationAddcardBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and then goes through bind for the tag check.
        return bind(inflater.inflate(R.layout.view_bidder_registration_addcard, null, false), bindingComponent);
    }
    @NonNull
    public static ViewBidderRegistrationAddcardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewBidderRegistrationAddcardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ViewBidderRegistrationAddcardBinding)DataBindingUtil.inflate(inflater, R.layout.view_bidder_registration_addcard, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ViewBidderRegistrationAddcardBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ViewBidderRegistrationAddcardBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose root tag is not this layout's marker, before the constructor
        // casts its eleven slots.
        if (!"layout/view_bidder_registration_addcard_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewBidderRegistrationAddcardBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): colorManager
        flag 1 (0x2L): null
    flag mapping end*/
}
