/*
 * Second registration step: collects a name and a shipping address through AddressView, then
 * passes them to the host's saveAddress. The country is chosen in SelectCountryActivity and comes
 * back through onActivityResult into the same AddressView. onActivityCreated wires the clicks,
 * caches the fields and prefills the address from the "arg_shipping_address" argument if one was
 * supplied. On Next, the name fields are checked only if the layout has them, and then AddressView
 * validates the address.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentRegistrationSecondStepBinding;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.ui.SelectCountryActivity;
import com.fentazo.auctions.ui.widget.AddressView;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.ValidateUtil;

public class BidderRegistrationSecondStepFragment extends RegistrationSecondStepFragment {

    protected ProfileUpdateListener callbacks;

	private EditText firstNameField;
	private EditText lastNameField;
    protected AddressView addressView;

	@Override
	protected String getAnalyticsScreenName() {
		return BidderRegistrationSecondStepFragment.class.getSimpleName();
	}

	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof ProfileUpdateListener) {
            callbacks = (ProfileUpdateListener) activity;
        } else {
            throw new UnsupportedOperationException("Activity must implement BidderRegistrationFragment.Callbacks");
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
		FragmentRegistrationSecondStepBinding binding =
				DataBindingUtil.inflate(inflater, R.layout.fragment_registration_second_step, container, false);
		binding.setColorManager(colorManager);
		return binding.getRoot();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Unlike the first step, the Next button is required here; a layout without regBtnNext
		// throws a NullPointerException on this line.
		findViewById(R.id.regBtnNext).setOnClickListener(this);

        // Either name field may be missing from the layout; onClick checks them for null before
        // validating or reading.
        firstNameField = (EditText) findViewById(R.id.regFirstName);
		lastNameField = (EditText) findViewById(R.id.regLastName);
        addressView = (AddressView) findViewById(R.id.regAddressView);
        // Country taps reach onClick through the txtCountry case.
        addressView.setCountryClickListener(this);

        if (getArguments() != null) {
            // Prefilling happens only when both the arguments bundle and the parcelable entry are
            // present.
            final AddressEntry entry = getArguments().getParcelable("arg_shipping_address");
            if (entry != null) {
                addressView.setAddressEntry(entry);
            }
        }
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves the current country unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // 159 is the country selection request
            if (requestCode == 159) {
                // These extra keys must match the ones SelectCountryActivity puts into its result
                // intent.
                String countryName = data.getStringExtra("key_country_name");
                String countryCode = data.getStringExtra("key_country_code");
                addressView.setCountry(countryName, countryCode);
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

            case R.id.txtCountry:
                Intent chooseCountryIntent = new Intent(getActivity(), SelectCountryActivity.class);
                // Request code 159 must match the value checked in onActivityResult.
                startActivityForResult(chooseCountryIntent, 159);
                break;
            case R.id.regBtnNext:
                // Starts false, so the name-error branches leave it false without assigning it.
                boolean valid = false;
                if ((firstNameField != null) &&
                        !ValidateUtil.validateTextFieldNonEmpty(firstNameField)) {
                    ValidateUtil.setError((Activity) getContext(), firstNameField, getString(R.string.registration_first_name));
                } else if ((lastNameField != null) &&
                        !ValidateUtil.validateTextFieldNonEmpty(lastNameField)) {
                    ValidateUtil.setError((Activity) getContext(), lastNameField, getString(R.string.registration_last_name));
                } else if (addressView.validateFields()) {
                    valid = true;
                }


                if (valid) {
                    // A missing name field is passed as null, not as an empty string.
                    String firstName = firstNameField == null ? null : firstNameField.getText().toString();
                    String lastName = lastNameField == null ? null : lastNameField.getText().toString();
                    callbacks.saveAddress(firstName, lastName, addressView.getAddressEntry());
                    hideKeyboard();
                }
                break;
		}
	}
}
