/*
 * Binds the view_identification_references layout to an observable identification-references view
 * model and a ColorManager. It keeps two copies of nine text fields in step: read-only TextViews
 * in a display section and EditTexts in an edit section, with the model's edit-mode flag choosing
 * which section is visible. Setters and property-change callbacks only OR bits into the shared
 * mDirtyFlags word and request a rebind; executeBindings later takes and clears that word and
 * touches just the views whose bits are set. Text flows the other way through eighteen
 * InverseBindingListeners, each pushing one view's text into the matching view-model setter. The
 * constructor must end with invalidateAll so the first pass installs those watchers and fills
 * every view.
 */
package com.fentazo.auctions.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.bindings.ViewBindingAdapters;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.IdentificationReferencesView;

/**
 * Holds one final reference per bound view, looked up once in the constructor. The public fields
 * (the header TextView and the nine EditTexts) are open to callers; the layouts and display
 * TextViews are driven only from executeBindings.
 */
public class ViewIdentificationReferencesBinding extends ViewDataBinding {

    /**
     * The layout includes no other bound layouts, so mapBindings receives null for this table.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Lists the views found by resource id rather than by a binding tag in the layout; each entry
     * gives the slot in the mapBindings array the view is written to.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only the header TextView is located this way, and it goes to slot 21, the last of the 22
        // slots; slots 0 to 20 come from binding tags.
        sViewsWithIds.put(R.id.account_info_edit_identification_references, 21);
    }

    /**
     * Header TextView from slot 21; it has no binding expressions, and executeBindings never
     * touches it.
     */
    @NonNull
    public final TextView accountInfoEditIdentificationReferences;

    /**
     * Root LinearLayout from slot 0; it is kept only so its layout tag can be cleared in the
     * constructor.
     */
    @NonNull
    private final LinearLayout topLayout;

    /**
     * Slot 11; set VISIBLE when edit mode is false or no view model is set, and GONE otherwise.
     */
    @NonNull
    private final LinearLayout displayModeLayout;

    /**
     * Slot 1; always gets the opposite visibility to displayModeLayout in the same pass, so
     * exactly one section shows after each visibility update.
     */
    @NonNull
    private final LinearLayout editModeLayout;

    /**
     * The display TextViews come from slots 12 to 20. Each mirrors one view-model string and also
     * has its own inverse listener, so a text change on one of these views is written back to the
     * model as well.
     */
    @NonNull
    private final TextView driversLicenseStateView;

    @NonNull
    private final TextView passportCountryView;

    @NonNull
    private final TextView dealersLicenseStateView;

    @NonNull
    private final TextView resalePermitView;

    @NonNull
    private final TextView bankNameView;

    @NonNull
    private final TextView bankAddressView;

    @NonNull
    private final TextView bankPhoneView;

    @NonNull
    private final TextView bankContactNameView;

    @NonNull
    private final TextView requestedBiddingLimitView;

    /**
     * The edit-mode EditTexts come from slots 2 to 10, in the order drivers licence, passport,
     * dealers licence, resale permit, bank name, bank address, bank phone, contact name, bidding
     * limit. Each shares its view-model property with one display TextView, so text typed here
     * appears in both views once the model notifies.
     */
    @NonNull
    public final EditText txtBankAddress;

    @NonNull
    public final EditText txtBankName;

    @NonNull
    public final EditText txtBankPhone;

    @NonNull
    public final EditText txtContactName;

    @NonNull
    public final EditText txtDealersLicenseState;

    @NonNull
    public final EditText txtDriversLicenseState;

    @NonNull
    public final EditText txtPassportCountry;

    @NonNull
    public final EditText txtRequestedBiddingLimit;

    @NonNull
    public final EditText txtResalePermit;

    /**
     * Passed as-is to the tint adapter for all eighteen text views whenever bit 0x2 or the
     * full-rebind bit 0x1000 is dirty; a null value is passed through unchanged.
     */
    @Nullable
    private ColorManager mColorManager;

    /**
     * Observed through registration slot 0 (see setViewModel). While it is null, every bound
     * string stays null and edit mode reads as false.
     */
    @Nullable
    private IdentificationReferencesView.IdentificationReferencesViewModel mViewModel;

    /**
     * Fires after the display view's text changes. It reads the current text as a String and
     * stores it with setDriversLicenseState, closing the loop from view to model.
     */
    private InverseBindingListener driversLicenseStateViewListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String driversLicenseStateViewGetTextString = TextViewBindingAdapter.getTextString(driversLicenseStateView);
            // The field is copied to a local once, so the null check and the setter call use the
            // same reference even if setViewModel replaces the field meanwhile.
            IdentificationReferencesView.IdentificationReferencesViewModel viewModel = mViewModel;
            // With no view model set, the typed text is dropped and nothing else happens; the view
            // keeps its text until the next bind rewrites it.
            if (viewModel != null) {
                viewModel.setDriversLicenseState(driversLicenseStateViewGetTextString);
            }
        }
    };
    private InverseBindingListener passportCountryViewListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String passportCountryViewGetTextString = TextViewBindingAdapter.getTextString(passportCountryView);
            IdentificationReferencesView.IdentificationReferencesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setPassportCountry(passportCountryViewGetTextString);
            }
        }
    };
    /**
     * Same pattern for the dealers-licence display view: its text goes to setDealersLicenseState,
     * the setter that the edit-mode listener for the same property also calls.
     */
    private InverseBindingListener dealersLicenseStateViewListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String dealersLicenseStateViewGetTextString = TextViewBindingAdapter.getTextString(dealersLicenseStateView);
            IdentificationReferencesView.IdentificationReferencesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setDealersLicenseState(dealersLicenseStateViewGetTextString);
            }
        }
    };
    private InverseBindingListener resalePermitViewListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String resalePermitViewGetTextString = TextViewBindingAdapter.getTextString(resalePermitView);
            IdentificationReferencesView.IdentificationReferencesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setResalePermit(resalePermitViewGetTextString);
            }
        }
    };
    private InverseBindingListener bankNameViewListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String bankNameViewGetTextString = TextViewBindingAdapter.getTextString(bankNameView);
            IdentificationReferencesView.IdentificationReferencesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setBankName(bankNameViewGetTextString);
            }
        }
    };
    private InverseBindingListener bankAddressViewListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String bankAddressViewGetTextString = TextViewBindingAdapter.getTextString(bankAddressView);
            IdentificationReferencesView.IdentificationReferencesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setBankAddress(bankAddressViewGetTextString);
            }
        }
    };
    /**
     * Bank-phone display text goes to setBankPhone. Once the model notifies property id 4, both
     * bankPhoneView and txtBankPhone are rewritten from the model's value.
     */
    private InverseBindingListener bankPhoneViewListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String bankPhoneViewGetTextString = TextViewBindingAdapter.getTextString(bankPhoneView);
            IdentificationReferencesView.IdentificationReferencesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setBankPhone(bankPhoneViewGetTextString);
            }
        }
    };
    private InverseBindingListener bankContactNameViewListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String bankContactNameViewGetTextString = TextViewBindingAdapter.getTextString(bankContactNameView);
            IdentificationReferencesView.IdentificationReferencesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setBankContactName(bankContactNameViewGetTextString);
            }
        }
    };
    private InverseBindingListener requestedBiddingLimitViewListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String requestedBiddingLimitViewGetTextString = TextViewBindingAdapter.getTextString(requestedBiddingLimitView);
            IdentificationReferencesView.IdentificationReferencesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setRequestedBiddingLimit(requestedBiddingLimitViewGetTextString);
            }
        }
    };
    /**
     * The edit-mode listeners repeat the display-mode pattern against the EditTexts. Each
     * display/edit pair calls the same setter, so the model holds one value per field whichever of
     * the two views changed.
     */
    private InverseBindingListener bankAddressEditListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String bankAddressEditGetTextString = TextViewBindingAdapter.getTextString(txtBankAddress);
            IdentificationReferencesView.IdentificationReferencesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setBankAddress(bankAddressEditGetTextString);
            }
        }
    };
    private InverseBindingListener bankNameEditListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String bankNameEditGetTextString = TextViewBindingAdapter.getTextString(txtBankName);
            IdentificationReferencesView.IdentificationReferencesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setBankName(bankNameEditGetTextString);
            }
        }
    };
    private InverseBindingListener bankPhoneEditListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String bankPhoneEditGetTextString = TextViewBindingAdapter.getTextString(txtBankPhone);
            IdentificationReferencesView.IdentificationReferencesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setBankPhone(bankPhoneEditGetTextString);
            }
        }
    };
    /**
     * txtContactName feeds setBankContactName, the same property that bankContactNameView writes,
     * even though the field names differ.
     */
    private InverseBindingListener contactNameEditListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String contactNameEditGetTextString = TextViewBindingAdapter.getTextString(txtContactName);
            IdentificationReferencesView.IdentificationReferencesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setBankContactName(contactNameEditGetTextString);
            }
        }
    };
    private InverseBindingListener dealersLicenseStateEditListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String dealersLicenseStateEditGetTextString = TextViewBindingAdapter.getTextString(txtDealersLicenseState);
            IdentificationReferencesView.IdentificationReferencesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setDealersLicenseState(dealersLicenseStateEditGetTextString);
            }
        }
    };
    private InverseBindingListener driversLicenseStateEditListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String driversLicenseStateEditGetTextString = TextViewBindingAdapter.getTextString(txtDriversLicenseState);
            IdentificationReferencesView.IdentificationReferencesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setDriversLicenseState(driversLicenseStateEditGetTextString);
            }
        }
    };
    private InverseBindingListener passportCountryEditListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String passportCountryEditGetTextString = TextViewBindingAdapter.getTextString(txtPassportCountry);
            IdentificationReferencesView.IdentificationReferencesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setPassportCountry(passportCountryEditGetTextString);
            }
        }
    };
    /**
     * The requested bidding limit is passed to the model as the raw text string; this class does
     * no numeric parsing or range check on it.
     */
    private InverseBindingListener requestedBiddingLimitEditListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String requestedBiddingLimitEditGetTextString = TextViewBindingAdapter.getTextString(txtRequestedBiddingLimit);
            IdentificationReferencesView.IdentificationReferencesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setRequestedBiddingLimit(requestedBiddingLimitEditGetTextString);
            }
        }
    };
    private InverseBindingListener resalePermitEditListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String resalePermitEditGetTextString = TextViewBindingAdapter.getTextString(txtResalePermit);
            IdentificationReferencesView.IdentificationReferencesViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setResalePermit(resalePermitEditGetTextString);
            }
        }
    };

    /**
     * Pending-work bitmask, always read and written inside synchronized(this). Bit 0x1 means the
     * view model was replaced or all its properties changed, 0x2 colorManager, 0x4 editMode, and
     * 0x8 to 0x800 the nine text properties in the order drivers licence, passport, dealers
     * licence, resale permit, bank name, bank address, bank phone, contact name, bidding limit.
     * Bit 0x1000 means a full rebind. The starting value -1 sets every bit, so hasPendingBindings
     * reports true until invalidateAll replaces the value.
     */
    private long mDirtyFlags = -1L;

    /**
     * Builds the binding around an already inflated root. Views are fetched by slot, their binding
     * markers are cleared, and a full rebind is then scheduled.
     */
    public ViewIdentificationReferencesBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {

        // The 1 is the number of observable registration slots, matching the single slot 0 used
        // for the view model in setViewModel and onFieldChange.
        super(bindingComponent, root, 1);
        // Walks the view tree once and returns 22 entries: 0 to 20 from the binding tags placed in
        // the layout, and 21 from sViewsWithIds. The casts below depend on this slot order
        // matching the layout.
        Object[] bindings = mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds);
        this.accountInfoEditIdentificationReferences = (TextView) bindings[21];
        this.topLayout = (LinearLayout) bindings[0];
        // setTag(null) removes the binding marker the layout put on the view, so after
        // construction the view's plain tag reads null.
        this.topLayout.setTag(null);
        this.editModeLayout = (LinearLayout) bindings[1];
        this.editModeLayout.setTag(null);
        this.displayModeLayout = (LinearLayout) bindings[11];
        this.displayModeLayout.setTag(null);
        this.driversLicenseStateView = (TextView) bindings[12];
        this.driversLicenseStateView.setTag(null);
        this.passportCountryView = (TextView) bindings[13];
        this.passportCountryView.setTag(null);
        this.dealersLicenseStateView = (TextView) bindings[14];
        this.dealersLicenseStateView.setTag(null);
        this.resalePermitView = (TextView) bindings[15];
        this.resalePermitView.setTag(null);
        this.bankNameView = (TextView) bindings[16];
        this.bankNameView.setTag(null);
        this.bankAddressView = (TextView) bindings[17];
        this.bankAddressView.setTag(null);
        this.bankPhoneView = (TextView) bindings[18];
        this.bankPhoneView.setTag(null);
        this.bankContactNameView = (TextView) bindings[19];
        this.bankContactNameView.setTag(null);
        this.requestedBiddingLimitView = (TextView) bindings[20];
        this.requestedBiddingLimitView.setTag(null);
        this.txtBankAddress = (EditText) bindings[7];
        this.txtBankAddress.setTag(null);
        this.txtBankName = (EditText) bindings[6];
        this.txtBankName.setTag(null);
        this.txtBankPhone = (EditText) bindings[8];
        this.txtBankPhone.setTag(null);
        this.txtContactName = (EditText) bindings[9];
        this.txtContactName.setTag(null);
        this.txtDealersLicenseState = (EditText) bindings[4];
        this.txtDealersLicenseState.setTag(null);
        this.txtDriversLicenseState = (EditText) bindings[2];
        this.txtDriversLicenseState.setTag(null);
        this.txtPassportCountry = (EditText) bindings[3];
        this.txtPassportCountry.setTag(null);
        this.txtRequestedBiddingLimit = (EditText) bindings[10];
        this.txtRequestedBiddingLimit.setTag(null);
        this.txtResalePermit = (EditText) bindings[5];
        this.txtResalePermit.setTag(null);
        // Stores this binding on the root view so the root can later be mapped back to this
        // binding object.
        setRootTag(root);
        // Must stay last: it sets 0x1000, the only bit that lets executeBindings attach the text
        // watchers. Without it, edits would never reach the view model.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs. Dropping the other bits loses nothing, because every mask
            // tested in executeBindings includes 0x1000, so a full pass redoes all of their work.
            mDirtyFlags = 4096;
        }
        // Schedules executeBindings rather than running it now, so several invalidations before
        // the next pass collapse into one.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts. executeBindings zeroes the word, so this is false right after a
            // pass until a setter or property callback sets a bit again.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 7: colorManager, 19: viewModel
        if (7 == variableId) {
            // The cast throws ClassCastException if the object passed for id 7 is not a
            // ColorManager; the same applies to id 19 below.
            setColorManager((ColorManager) variable);
        }
        else if (19 == variableId) {
            setViewModel((IdentificationReferencesView.IdentificationReferencesViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * A new ColorManager re-tints the views without re-reading any view-model property, because
     * its bit 0x2 falls outside the 0x1ffd gate in executeBindings and is tested only by the tint
     * block.
     */
    public void setColorManager(@Nullable ColorManager ColorManager) {
        this.mColorManager = ColorManager;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Tells observers of this binding itself that variable 7 changed; this is separate from
        // the rebind request that follows.
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Nullable
    public ColorManager getColorManager() {
        return mColorManager;
    }

    /**
     * Swaps the observed view model. The next pass re-reads all ten properties and rewrites every
     * text and both visibilities, but does not re-attach the watchers, which needs 0x1000.
     */
    public void setViewModel(@Nullable IdentificationReferencesView.IdentificationReferencesViewModel ViewModel) {
        // Moves the property-change listener in slot 0 onto the new model, so its later
        // notifications arrive in onFieldChange with localFieldId 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is part of every view-model mask in executeBindings, which is why setting it
            // alone refreshes all view-model-driven views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }
    @Nullable
    public IdentificationReferencesView.IdentificationReferencesViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((IdentificationReferencesView.IdentificationReferencesViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps a property id from the view model to its dirty bit; fieldId 0 stands for all properties
     * at once and maps to 0x1. For example, a bankPhone notification (id 4) sets 0x200. The next
     * pass then passes both the 0x1ffd and 0x1201 tests, calls only getBankPhone, and rewrites
     * bankPhoneView and txtBankPhone, leaving the other sixteen text views alone. Unknown ids
     * return false and schedule nothing.
     */
    private boolean onChangeViewModel(IdentificationReferencesView.IdentificationReferencesViewModel ViewModel, int fieldId) {
        // each property id marks the bindings that read that property as dirty
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 11) { // editMode
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 10) { // driversLicenseState
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 14) { // passportCountry
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 9) { // dealersLicenseState
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 17) { // resalePermit
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 3) { // bankName
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 1) { // bankAddress
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 4) { // bankPhone
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 2) { // bankContactName
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 16) { // requestedBiddingLimit
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags in one synchronized block. A property change that arrives
        // while the views are being updated therefore sets fresh bits and is handled by a later
        // pass, not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both variables are read into locals once, so the whole pass works against the same
        // objects even if a setter runs during it.
        com.fentazo.auctions.automation.ColorManager colorManager = mColorManager;
        // These defaults stand when viewModel is null: every string stays null and isEditMode
        // stays false. A missing model therefore shows the display section with empty text.
        java.lang.String dealersLicenseState = null;
        java.lang.String bankContactName = null;
        boolean isEditMode = false;
        java.lang.String requestedBiddingLimit = null;
        java.lang.String bankAddress = null;
        java.lang.String passportCountry = null;
        java.lang.String driversLicenseState = null;
        java.lang.String resalePermit = null;
        java.lang.String bankName = null;
        com.fentazo.auctions.ui.widget.IdentificationReferencesView.IdentificationReferencesViewModel viewModel = mViewModel;
        java.lang.String bankPhone = null;
        int viewModelIsEditModeViewGoneViewVisible = 0;
        int viewModelIsEditModeViewVisibleViewGone = 0;

        // 0x1ffd covers every bit from 0x1 to 0x1000 except 0x2, so a change limited to
        // colorManager skips all view-model reads.
        if ((dirtyFlags & 0x1ffdL) != 0) {


            // Each getter runs only when its own bit, 0x1 (new model) or 0x1000 (full pass) is
            // set. Here 0x1021 is the dealers-licence bit 0x20 plus those two.
            if (((dirtyFlags & 0x1021L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.dealersLicenseState
                        dealersLicenseState = viewModel.getDealersLicenseState();
                    }
            }
            if (((dirtyFlags & 0x1201L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.bankPhone
                        bankPhone = viewModel.getBankPhone();
                    }
            }
            if (((dirtyFlags & 0x1011L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.passportCountry
                        passportCountry = viewModel.getPassportCountry();
                    }
            }
            if (((dirtyFlags & 0x1009L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.driversLicenseState
                        driversLicenseState = viewModel.getDriversLicenseState();
                    }
            }
            if (((dirtyFlags & 0x1041L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.resalePermit
                        resalePermit = viewModel.getResalePermit();
                    }
            }
            if (((dirtyFlags & 0x1081L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.bankName
                        bankName = viewModel.getBankName();
                    }
            }
            // 0x1801 pairs the bidding-limit bit 0x800 with 0x1 and 0x1000; the same three-part
            // mask is used again below when its views are written.
            if (((dirtyFlags & 0x1801L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.requestedBiddingLimit
                        requestedBiddingLimit = viewModel.getRequestedBiddingLimit();
                    }
            }
            if (((dirtyFlags & 0x1401L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.bankContactName
                        bankContactName = viewModel.getBankContactName();
                    }
            }
            if (((dirtyFlags & 0x1101L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.bankAddress
                        bankAddress = viewModel.getBankAddress();
                    }
            }
            // Edit mode is read under 0x1005: its own bit 0x4, a new model, or a full pass.
            if (((dirtyFlags & 0x1005L) != 0)) {

                    if (viewModel != null) {
                        // read viewModel.isEditMode
                        isEditMode = viewModel.isEditMode();
                    }
                if((dirtyFlags & 0x1005L) != 0) {
                    if(isEditMode) {
                            dirtyFlags |= 0x4000L;
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                            dirtyFlags |= 0x8000L;
                    }
                }


                    // viewModel.isEditMode ? View.GONE : View.VISIBLE
                    viewModelIsEditModeViewGoneViewVisible = (isEditMode) ? android.view.View.GONE : android.view.View.VISIBLE;
                    // viewModel.isEditMode ? View.VISIBLE : View.GONE
                    viewModelIsEditModeViewVisibleViewGone = (isEditMode) ? android.view.View.VISIBLE : android.view.View.GONE;
            }
        }
        // Both layouts are set in the same pass from the one isEditMode value. If true, the edit
        // section is VISIBLE and the display section GONE; if false or there is no model, the
        // reverse.
        if ((dirtyFlags & 0x1005L) != 0) {

            this.displayModeLayout.setVisibility(viewModelIsEditModeViewGoneViewVisible);
            this.editModeLayout.setVisibility(viewModelIsEditModeViewVisibleViewGone);
        }
        // Each text block writes the same string to the display TextView and to its EditText.
        // TextViewBindingAdapter.setText skips a view whose text already matches, which stops the
        // cycle of watcher, setter, notify and setText from looping.
        if ((dirtyFlags & 0x1009L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.driversLicenseStateView, driversLicenseState);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtDriversLicenseState, driversLicenseState);
        }
        // Tinting runs only for 0x2 or a full pass. A new view model alone does not re-tint, even
        // though the same eighteen views get new text.
        if ((dirtyFlags & 0x1002L) != 0) {

            ViewBindingAdapters.setViewBackgroundTint(this.driversLicenseStateView, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.passportCountryView, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.dealersLicenseStateView, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.resalePermitView, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.bankNameView, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.bankAddressView, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.bankPhoneView, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.bankContactNameView, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.requestedBiddingLimitView, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.txtBankAddress, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.txtBankName, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.txtBankPhone, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.txtContactName, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.txtDealersLicenseState, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.txtDriversLicenseState, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.txtPassportCountry, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.txtRequestedBiddingLimit, colorManager);
            ViewBindingAdapters.setViewBackgroundTint(this.txtResalePermit, colorManager);
        }
        // Watchers are attached only on a full pass, that is after construction or an explicit
        // invalidateAll. The three null callbacks leave the inverse listener as the only reaction,
        // and it is called after each text change.
        if ((dirtyFlags & 0x1000L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.driversLicenseStateView, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, driversLicenseStateViewListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passportCountryView, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passportCountryViewListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.dealersLicenseStateView, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, dealersLicenseStateViewListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.resalePermitView, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, resalePermitViewListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.bankNameView, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, bankNameViewListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.bankAddressView, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, bankAddressViewListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.bankPhoneView, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, bankPhoneViewListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.bankContactNameView, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, bankContactNameViewListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.requestedBiddingLimitView, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, requestedBiddingLimitViewListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtBankAddress, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, bankAddressEditListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtBankName, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, bankNameEditListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtBankPhone, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, bankPhoneEditListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtContactName, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, contactNameEditListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtDealersLicenseState, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, dealersLicenseStateEditListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtDriversLicenseState, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, driversLicenseStateEditListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtPassportCountry, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passportCountryEditListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtRequestedBiddingLimit, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, requestedBiddingLimitEditListener);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.txtResalePermit, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, resalePermitEditListener);
        }
        // Passport country is refreshed under 0x1011: its own bit 0x10, a new model, or a full
        // pass. The same value goes to both the display view and the EditText.
        if ((dirtyFlags & 0x1011L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.passportCountryView, passportCountry);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtPassportCountry, passportCountry);
        }
        if ((dirtyFlags & 0x1021L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.dealersLicenseStateView, dealersLicenseState);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtDealersLicenseState, dealersLicenseState);
        }
        if ((dirtyFlags & 0x1041L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.resalePermitView, resalePermit);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtResalePermit, resalePermit);
        }
        if ((dirtyFlags & 0x1081L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.bankNameView, bankName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtBankName, bankName);
        }
        // Bank address uses bit 0x100. A notification for property id 1 reaches only this block
        // and the matching getter call above.
        if ((dirtyFlags & 0x1101L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.bankAddressView, bankAddress);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtBankAddress, bankAddress);
        }
        if ((dirtyFlags & 0x1201L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.bankPhoneView, bankPhone);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtBankPhone, bankPhone);
        }
        if ((dirtyFlags & 0x1401L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.bankContactNameView, bankContactName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtContactName, bankContactName);
        }
        // Last text block. The bidding-limit string is shown unformatted in both views, exactly as
        // the getter returns it.
        if ((dirtyFlags & 0x1801L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.requestedBiddingLimitView, requestedBiddingLimit);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtRequestedBiddingLimit, requestedBiddingLimit);
        }
    }

    @NonNull
    public static ViewIdentificationReferencesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    public static ViewIdentificationReferencesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil.inflate creates the binding for this layout resource, and the result is
        // cast to this class.
        return (ViewIdentificationReferencesBinding) DataBindingUtil.inflate(inflater, R.layout.view_identification_references, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ViewIdentificationReferencesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    public static ViewIdentificationReferencesBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, so the root element's layout params are
        // not resolved against any container, then binds the new tree through bind.
        return bind(inflater.inflate(R.layout.view_identification_references, null, false), bindingComponent);
    }

    @NonNull
    public static ViewIdentificationReferencesBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ViewIdentificationReferencesBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root's tag must be the marker this layout puts on its root element. A view from
        // another layout, or one whose tag no longer holds that marker, throws RuntimeException
        // with the tag in the message.
        if (!"layout/view_identification_references_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // Each call constructs a new binding, which schedules a full pass at once through the
        // constructor's invalidateAll.
        return new ViewIdentificationReferencesBinding(bindingComponent, view);
    }

}
