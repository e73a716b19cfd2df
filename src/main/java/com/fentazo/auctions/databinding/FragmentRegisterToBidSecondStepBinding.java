/*
 * Binds the second register-to-bid screen's views to a ColorManager and keeps two included
 * sub-layouts, preferred payment method and add-card, in step with it. The constructor maps the
 * inflated tree into an 11-slot array, keeps view references and adopts the two included bindings.
 * Every static inflate and bind factory ends in that constructor after a root tag check.
 * setColorManager and whole-object changes of the included bindings set bits in mDirtyFlags.
 * executeBindings takes and clears those bits, colors the register button and both check boxes,
 * hands the ColorManager down, then runs the included bindings. invalidateAll, hasPendingBindings
 * and setLifecycleOwner also forward to both included bindings.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.IdentificationReferencesView;

public class FragmentRegisterToBidSecondStepBinding extends ViewDataBinding {

    /**
     * The container in slot 1 includes two layouts whose bindings land in slots 5 and 6.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views that have an id but no binding expression are found by id and placed in slots 7 to 10.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final TextView identificationReferencesDesc;
    @NonNull
    public final IdentificationReferencesView identificationReferencesView;
    @Nullable
    public final ViewBidderRegistrationAddcardBinding layoutAddCard;
    @Nullable
    public final ViewPreferredPaymentMethodBinding layoutPrefPaymentMethod;
    @NonNull
    private final ScrollView rootScrollView;
    @NonNull
    private final LinearLayout contentLayout;
    @NonNull
    public final Button registrationBtnRegister;
    @NonNull
    public final CheckBox registrationCheckboxAge;
    @NonNull
    public final CheckBox registrationCheckboxTerms;
    @NonNull
    public final LinearLayout registrationLayoutTerms;
    @NonNull
    public final TextView registrationTermsMessage;
    /**
     * Pending-work bits, read and written only under synchronized(this): 0x1 add-card changed, 0x2
     * payment method changed, 0x4 ColorManager set, 0x8 full invalidation.
     */
    private long mDirtyFlags = -1;
    @Nullable
    private ColorManager mColorManager;

    public FragmentRegisterToBidSecondStepBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 is the number of locally observed fields, which are the two included bindings
        // handled in onFieldChange.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.identificationReferencesDesc = (TextView) bindings[8];
        this.identificationReferencesView = (IdentificationReferencesView) bindings[7];
        this.layoutAddCard = (ViewBidderRegistrationAddcardBinding) bindings[6];
        // Makes this binding the container of the included one, so the included binding's rebind
        // requests go through this binding.
        setContainedBinding(this.layoutAddCard);
        this.layoutPrefPaymentMethod = (ViewPreferredPaymentMethodBinding) bindings[5];
        setContainedBinding(this.layoutPrefPaymentMethod);
        this.rootScrollView = (ScrollView) bindings[0];
        // Tags on expression-bound views are cleared once mapBindings has used them; the
        // id-located views in slots 7 to 10 keep theirs.
        this.rootScrollView.setTag(null);
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.registrationBtnRegister = (Button) bindings[4];
        this.registrationBtnRegister.setTag(null);
        this.registrationCheckboxAge = (CheckBox) bindings[3];
        this.registrationCheckboxAge.setTag(null);
        this.registrationCheckboxTerms = (CheckBox) bindings[2];
        this.registrationCheckboxTerms.setTag(null);
        this.registrationLayoutTerms = (LinearLayout) bindings[9];
        this.registrationTermsMessage = (TextView) bindings[10];
        // Stores this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        // Forces a first binding pass, so colors are applied even if no ColorManager is ever set.
        invalidateAll();
    }

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        // Index 1 is contentLayout, the parent of both included layouts.
        sIncludes.setIncludes(1,
                new String[]{"view_preferred_payment_method", "view_bidder_registration_addcard"},
                new int[]{5, 6},
                new int[]{R.layout.view_preferred_payment_method, R.layout.view_bidder_registration_addcard});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.identificationReferencesView, 7);
        sViewsWithIds.put(R.id.identificationReferencesDesc, 8);
        sViewsWithIds.put(R.id.registration_layout_terms, 9);
        sViewsWithIds.put(R.id.registration_terms_message, 10);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs; 0x8 alone is enough because executeBindings tests the mask
            // 0xc.
            mDirtyFlags = 0x8L;
        }
        // Included bindings are invalidated as well, because they keep their own dirty state.
        layoutPrefPaymentMethod.invalidateAll();
        layoutAddCard.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending work is reported if this binding or either included binding has unapplied
            // changes.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (layoutPrefPaymentMethod.hasPendingBindings()) {
            return true;
        }
        if (layoutAddCard.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 7 is the same id passed to notifyPropertyChanged below; any other id returns false to
        // signal it was not handled.
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        // The field is assigned outside the lock, and only the dirty bit is set under it.
        this.mColorManager = ColorManager;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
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
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarding lets the included layouts observe with the same owner as this one.
        layoutPrefPaymentMethod.setLifecycleOwner(lifecycleOwner);
        layoutAddCard.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId 0 is layoutAddCard and 1 is layoutPrefPaymentMethod; any other id means no
        // rebind.
        switch (localFieldId) {
            case 0:
                return onChangeLayoutAddCard((ViewBidderRegistrationAddcardBinding) object, fieldId);
            case 1:
                return onChangeLayoutPrefPaymentMethod((ViewPreferredPaymentMethodBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeLayoutAddCard(ViewBidderRegistrationAddcardBinding LayoutAddCard, int fieldId) {
        switch (fieldId) {
            // fieldId 0 is the whole-object change. Bit 0x1 is outside the 0xc mask, so the pass
            // it triggers only runs the included binding through executeBindingsOn.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeLayoutPrefPaymentMethod(ViewPreferredPaymentMethodBinding LayoutPrefPaymentMethod, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits under the lock means a change that arrives during this pass
        // sets fresh bits and schedules another pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int colorManagerBtnTextColorInt1 = 0;
        ColorManager colorManager = mColorManager;

        int colorManagerBtnTextColorInt = 0;

        // 0xc covers a ColorManager change or a full invalidation. Example: after setColorManager
        // the flags are 0x4, and 0x4 & 0xc = 4, so the colors are applied; after only an add-card
        // change the flags are 0x1, and 0x1 & 0xc = 0, so this block is skipped.
        if ((dirtyFlags & 0xcL) != 0) {

            // With a null manager the text color stays 0, which is fully transparent as an ARGB
            // int.
            if (colorManager != null) {
                colorManagerBtnTextColorInt1 = colorManager.getBtnTextColor();
                colorManagerBtnTextColorInt = colorManagerBtnTextColorInt1;
            }
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // The manager is pushed to the included bindings before executeBindingsOn runs them
            // below, so they pick it up in this same pass.
            this.layoutAddCard.setColorManager(colorManager);
            this.layoutPrefPaymentMethod.setColorManager(colorManager);
            this.registrationBtnRegister.setTextColor(colorManagerBtnTextColorInt);
            ViewBindingAdapters.setThemedBackground(this.registrationBtnRegister, colorManager, null);
            ViewBindingAdapters.setCompoundButtonColor(this.registrationCheckboxAge, colorManager);
            ViewBindingAdapters.setCompoundButtonColor(this.registrationCheckboxTerms, colorManager);
        }
        executeBindingsOn(layoutPrefPaymentMethod);
        executeBindingsOn(layoutAddCard);
    }


    @NonNull
    public static FragmentRegisterToBidSecondStepBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the application's default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    public static FragmentRegisterToBidSecondStepBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and creates this binding for it.
        return (FragmentRegisterToBidSecondStepBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_register_to_bid_second_step, root, attachToRoot, bindingComponent);
    }


    @NonNull
    public static FragmentRegisterToBidSecondStepBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    public static FragmentRegisterToBidSecondStepBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and unattached, then goes through bind's tag check.
        return bind(inflater.inflate(R.layout.fragment_register_to_bid_second_step, null, false), bindingComponent);
    }


    @NonNull
    public static FragmentRegisterToBidSecondStepBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    public static FragmentRegisterToBidSecondStepBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; any other view, or one with no tag, throws a
        // RuntimeException.
        if (!"layout/fragment_register_to_bid_second_step_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentRegisterToBidSecondStepBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): layoutAddCard
        flag 1 (0x2L): layoutPrefPaymentMethod
        flag 2 (0x4L): colorManager
        flag 3 (0x8L): null
    flag mapping end*/
}
