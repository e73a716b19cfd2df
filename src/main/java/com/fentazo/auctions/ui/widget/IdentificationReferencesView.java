/*
 * Shows a block of identification and bank reference fields and moves their values to and from
 * Gson JSON. The fields live in an inner observable view model that is bound through data binding.
 * The constructor builds the model before init inflates the layout and hands both the model and
 * the branding color manager to the binding, so the layout reads and writes the same instance the
 * other methods use. loadJson and getDataAsJson convert between that model and a JsonObject keyed
 * by its serialized names. validate checks the required fields and alerts on the first gap, and
 * the edit link forwards clicks to an optional callback.
 */
package com.fentazo.auctions.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.ViewIdentificationReferencesBinding;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CroutonWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class IdentificationReferencesView extends LinearLayout {

    private ViewIdentificationReferencesBinding binding;
    /**
     * Created once per view and never replaced, because the binding keeps a reference to this
     * instance; loadJson copies values into it rather than swapping it.
     */
    private IdentificationReferencesViewModel identificationReferencesViewModel;
    /**
     * Null until setEditClickCallback is called; clicks on the edit link are ignored meanwhile.
     */
    private EditClickCallback editClickCallback;
    private TextView editTextView;

    public IdentificationReferencesView(Context context) {
        this(context, null, 0);
    }

    public IdentificationReferencesView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IdentificationReferencesView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must run before init, which passes this model to the binding.
        identificationReferencesViewModel = new IdentificationReferencesViewModel();
        init(context);
    }

    /**
     * Updates the flag through the view model setter, so bound views refresh to the new edit
     * state.
     */
    public void setEditMode(boolean editMode) {
        // Sets the flag and notifies the binding
        identificationReferencesViewModel.setEditMode(editMode);
    }

    /**
     * Replaces any earlier callback; passing null turns edit clicks off again.
     */
    public void setEditClickCallback(EditClickCallback editClickCallback) {
        this.editClickCallback = editClickCallback;
    }

    /**
     * Round-trips the model through a JSON string to get a tree that uses the serialized names as
     * keys. editMode is transient, so it is left out, and with Gson's default settings null fields
     * are omitted, so a field never set produces no key at all.
     */
    public JsonObject getDataAsJson() {
        Gson gson = new Gson();
        String json = gson.toJson(identificationReferencesViewModel);
        return gson.fromJson(json, JsonObject.class);
    }

    /**
     * Gson fills a throwaway model, and then each of the nine serialized fields is copied through
     * its setter. This keeps the bound instance in place and notifies the binding of each change.
     * A key missing from the JSON yields null and clears that field; editMode is not touched.
     */
    public void loadJson(JsonObject jsonObject) {
        Gson gson = new Gson();
        IdentificationReferencesViewModel loadedViewModel =
                gson.fromJson(jsonObject, IdentificationReferencesViewModel.class);
        identificationReferencesViewModel.setBankAddress(loadedViewModel.getBankAddress());
        identificationReferencesViewModel.setBankContactName(loadedViewModel.getBankContactName());
        identificationReferencesViewModel.setBankName(loadedViewModel.getBankName());
        identificationReferencesViewModel.setBankPhone(loadedViewModel.getBankPhone());
        identificationReferencesViewModel.setDriversLicenseState(loadedViewModel.getDriversLicenseState());
        identificationReferencesViewModel.setPassportCountry(loadedViewModel.getPassportCountry());
        identificationReferencesViewModel.setRequestedBiddingLimit(loadedViewModel.getRequestedBiddingLimit());
        identificationReferencesViewModel.setResalePermit(loadedViewModel.getResalePermit());
        identificationReferencesViewModel.setDealersLicenseState(loadedViewModel.getDealersLicenseState());
    }

    /**
     * Checks run in a fixed order and only the first failure is shown. For example, an empty
     * license state, passport country "US" and a null bank name give the bank name alert and
     * return false, leaving the bidding limit unchecked. Dealer license, resale permit, bank
     * address, phone and contact name are never required. Null and the empty string both count as
     * missing; whitespace does not.
     */
    public boolean validate() {
        boolean isDriversLicenseInvalid = identificationReferencesViewModel.getDriversLicenseState() == null ||
                identificationReferencesViewModel.getDriversLicenseState().isEmpty();
        boolean isPassportCountryInvalid = identificationReferencesViewModel.getPassportCountry() == null ||
                identificationReferencesViewModel.getPassportCountry().isEmpty();
        boolean isBankNameInvalid = identificationReferencesViewModel.getBankName() == null ||
                identificationReferencesViewModel.getBankName().isEmpty();
        boolean isRequestedBiddingLimitInvalid = identificationReferencesViewModel.getRequestedBiddingLimit() == null ||
                identificationReferencesViewModel.getRequestedBiddingLimit().isEmpty();

        // Either identity document is enough; only both missing fails.
        if (isDriversLicenseInvalid && isPassportCountryInvalid) {
            String errorMessage = "One of 'Drivers License State' or 'Passport Country' is required";
            // The cast requires this view to be created with an Activity as its context.
            CroutonWrapper.showAlert((Activity) getContext(), errorMessage);
            return false;
        }

        if (isBankNameInvalid) {
            String errorMessage = "Bank name is required";
            CroutonWrapper.showAlert((Activity) getContext(), errorMessage);
            return false;
        }

        if (isRequestedBiddingLimitInvalid) {
            String errorMessage = "Requested bidding limit is required";
            CroutonWrapper.showAlert((Activity) getContext(), errorMessage);
            return false;
        }


        return true;
    }

    /**
     * Inflates with attachToRoot true, so the layout becomes this LinearLayout's child, then binds
     * the color manager and the model.
     */
    private void init(Context context) {
        ColorManager colorManager =
                BaseApplication.getAppInstance().getBrandingController().getColorManager();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.view_identification_references, this, true);
        binding.setColorManager(colorManager);
        binding.setViewModel(identificationReferencesViewModel);
        editTextView = (TextView) binding.getRoot().findViewById(R.id.account_info_edit_identification_references);
        // The callback field is read at click time, so a callback set after construction still
        // receives clicks.
        editTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editClickCallback != null) {
                    editClickCallback.onEditClick();
                }
            }
        });
    }

    public interface EditClickCallback {
        void onEditClick();
    }

    /**
     * Each setter stores its value and calls notifyPropertyChanged, so bound layout views refresh
     * when loadJson or the layout writes a field.
     */
    public class IdentificationReferencesViewModel extends BaseObservable {
        /**
         * These names are the JSON keys read by loadJson and written by getDataAsJson.
         */
        @SerializedName("drivers_license_info")
        private String driversLicenseState;
        @SerializedName("dealer_license_info")
        private String dealersLicenseState;
        @SerializedName("passport_info")
        private String passportCountry;
        @SerializedName("resale_permit_info")
        private String resalePermit;
        @SerializedName("bank_address")
        private String bankAddress;
        @SerializedName("bank_phone_number")
        private String bankPhone;
        @SerializedName("contact_name")
        private String bankContactName;
        @SerializedName("bank_name")
        private String bankName;
        @SerializedName("requested_bidding_limit")
        private String requestedBiddingLimit;
        /**
         * Transient keeps this UI-only flag out of JSON in both directions.
         */
        private transient boolean editMode;

        @Bindable
        public String getDriversLicenseState() {
            return driversLicenseState;
        }

        public void setDriversLicenseState(String driversLicenseState) {
            this.driversLicenseState = driversLicenseState;
            notifyPropertyChanged(10);
        }

        @Bindable
        public String getDealersLicenseState() {
            return dealersLicenseState;
        }

        public void setDealersLicenseState(String dealersLicenseState) {
            this.dealersLicenseState = dealersLicenseState;
            notifyPropertyChanged(9);
        }

        @Bindable
        public String getPassportCountry() {
            return passportCountry;
        }

        public void setPassportCountry(String passportCountry) {
            this.passportCountry = passportCountry;
            notifyPropertyChanged(14);
        }

        @Bindable
        public String getResalePermit() {
            return resalePermit;
        }

        public void setResalePermit(String resalePermit) {
            this.resalePermit = resalePermit;
            notifyPropertyChanged(17);
        }

        @Bindable
        public String getBankAddress() {
            return bankAddress;
        }

        public void setBankAddress(String bankAddress) {
            this.bankAddress = bankAddress;
            notifyPropertyChanged(1);
        }

        @Bindable
        public String getBankPhone() {
            return bankPhone;
        }

        public void setBankPhone(String bankPhone) {
            this.bankPhone = bankPhone;
            notifyPropertyChanged(4);
        }

        @Bindable
        public String getBankContactName() {
            return bankContactName;
        }

        public void setBankContactName(String bankContactName) {
            this.bankContactName = bankContactName;
            notifyPropertyChanged(2);
        }

        @Bindable
        public String getRequestedBiddingLimit() {
            return requestedBiddingLimit;
        }

        public void setRequestedBiddingLimit(String requestedBiddingLimit) {
            this.requestedBiddingLimit = requestedBiddingLimit;
            notifyPropertyChanged(16);
        }

        @Bindable
        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
            notifyPropertyChanged(3);
        }

        @Bindable
        public boolean isEditMode() {
            return editMode;
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
            notifyPropertyChanged(11);
        }
    }
}
