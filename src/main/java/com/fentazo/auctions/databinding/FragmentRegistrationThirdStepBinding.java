/*
 * Binds the third registration step. A ScrollView's inner LinearLayout holds a shipping-address
 * switch, two check boxes, a next button and an included credit-card layout with its own binding.
 * A spinner, an AddressView, a terms row and a message are found by id. One ColorManager drives
 * all styling: executeBindings hands it to the check boxes, the switch, the button and the child
 * credit-card binding. The child is tied to this binding's lifecycle, invalidation and
 * pending-work checks, and it is executed at the end of every pass so both layouts update
 * together.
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
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.AddressView;

public class FragmentRegistrationThirdStepBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewsWithIds;

    static {
        // There are eleven slots in total. Slot 1, the inner LinearLayout, contains one include of
        // layout_add_credit_card, and that include's binding goes to slot 6.
        includes = new ViewDataBinding.IncludedLayouts(11);
        includes.setIncludes(1, new String[]{"layout_add_credit_card"}, new int[]{6}, new int[]{R.layout.layout_add_credit_card});
        viewsWithIds = new SparseIntArray();
        // These four views carry no binding expressions and are located by id into slots 7 to 10.
        viewsWithIds.put(R.id.registrationPrefPaymentMethod, 7);
        viewsWithIds.put(R.id.regAddressView, 8);
        viewsWithIds.put(R.id.layoutTerms, 9);
        viewsWithIds.put(R.id.terms_message, 10);
    }

    @NonNull
    public final CheckBox age;
    @NonNull
    public final LinearLayout layoutTerms;
    @NonNull
    public final AddressView regAddressView;
    @NonNull
    public final Button regBtnNext;
    @NonNull
    public final Spinner registrationPrefPaymentMethod;
    @NonNull
    public final Switch registrationUseShippingAddress;
    @NonNull
    public final CheckBox terms;
    @NonNull
    public final TextView termsMessage;
    @NonNull
    private final ScrollView scrollView;
    @NonNull
    private final LinearLayout mboundView1;
    @Nullable
    private final LayoutAddCreditCardBinding includedCreditCard;
    /**
     * Bit 0x1 marks a new ColorManager and bit 0x2 a full invalidate. The constructor's
     * invalidateAll replaces the -1 start value.
     */
    private long mDirtyFlags = -1;
    @Nullable
    private ColorManager mColorManager;

    public FragmentRegistrationThirdStepBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Slot order: 0 ScrollView, 1 inner layout, 2 switch, 3 terms box, 4 age box, 5 button, 6
        // child binding, 7 to 10 the id-located views.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, includes, viewsWithIds);
        this.age = (CheckBox) bindings[4];
        this.age.setTag(null);
        this.layoutTerms = (LinearLayout) bindings[9];
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.includedCreditCard = (LayoutAddCreditCardBinding) bindings[6];
        // Registers the credit-card binding as contained in this one, so rebind requests from the
        // child are routed through this binding.
        setContainedBinding(this.includedCreditCard);
        this.regAddressView = (AddressView) bindings[8];
        this.regBtnNext = (Button) bindings[5];
        this.regBtnNext.setTag(null);
        this.registrationPrefPaymentMethod = (Spinner) bindings[7];
        this.registrationUseShippingAddress = (Switch) bindings[2];
        this.registrationUseShippingAddress.setTag(null);
        this.terms = (CheckBox) bindings[3];
        this.terms.setTag(null);
        this.termsMessage = (TextView) bindings[10];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // Invalidates the child as well, so a full refresh also reaches the credit-card layout.
        includedCreditCard.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending here, even when this binding's own flags are
        // zero.
        if (includedCreditCard.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (7 == variableId) {
            setColorManager((ColorManager) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setColorManager(@Nullable ColorManager ColorManager) {
        this.mColorManager = ColorManager;
        synchronized (this) {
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
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner so the child observes the same lifecycle as this binding.
        includedCreditCard.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int colorManagerBtnTextColor = 0;
        ColorManager colorManager = mColorManager;

        // Mask 0x3 accepts either a new ColorManager or a full invalidate. For example, after
        // setColorManager alone the flags are 0x1, and 0x1 & 0x3 is nonzero, so every styled view
        // is refreshed.
        if ((dirtyFlags & 0x3L) != 0) {
            if (colorManager != null) {
                // read colorManager.btnTextColor
                colorManagerBtnTextColor = colorManager.getBtnTextColor();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ViewBindingAdapters.setCompoundButtonColor(this.age, colorManager);
            // Passes the same ColorManager, which may be null, down to the credit-card binding so
            // it is styled like the rest of the step.
            this.includedCreditCard.setColorManager(colorManager);
            this.regBtnNext.setTextColor(colorManagerBtnTextColor);
            ViewBindingAdapters.setThemedBackground(this.regBtnNext, colorManager, null);
            ViewBindingAdapters.setSwitchColor(this.registrationUseShippingAddress, colorManager);
            ViewBindingAdapters.setCompoundButtonColor(this.terms, colorManager);
        }
        // Runs outside the dirty check, so changes the child recorded for itself, including the
        // ColorManager just passed down, are applied in this same pass.
        executeBindingsOn(includedCreditCard);
    }

    @NonNull
    public static FragmentRegistrationThirdStepBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentRegistrationThirdStepBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentRegistrationThirdStepBinding) DataBindingUtil.<FragmentRegistrationThirdStepBinding>inflate(inflater, R.layout.fragment_registration_third_step, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentRegistrationThirdStepBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentRegistrationThirdStepBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_registration_third_step, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentRegistrationThirdStepBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentRegistrationThirdStepBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws a RuntimeException naming the tag it found when the view does not carry this
        // layout's marker tag.
        if (!"layout/fragment_registration_third_step_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentRegistrationThirdStepBinding(bindingComponent, view);
    }
}
