/*
 * Lets the user edit their name, contact details, shipping address or identification references,
 * with a mode number choosing which sections are shown, validated and sent. The factory stores the
 * customer record and mode as arguments, and onCreate reads them back, preferring saved state. The
 * views are filled from the record in onActivityCreated, and identification data is loaded on each
 * resume. Save validates only the visible sections and hands the result to the host activity's
 * AuthListener. The country picker is launched and answered through request code 159.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.fentazo.auctions.adapter.PromptSpinnerAdapter;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentEditShippingAddressBinding;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.ui.SelectCountryActivity;
import com.fentazo.auctions.ui.widget.AddressView;
import com.fentazo.auctions.ui.widget.IdentificationReferencesView;
import com.fentazo.auctions.util.BaseActivity;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.ValidateUtil;

/**
 * Edits the customer's name, contact details, shipping address or identification references,
 * depending on mode. The host activity must implement AuthListener; onAttach throws if it does
 * not.
 */
public final class EditShippingAddressFragment extends BaseFragment implements View.OnClickListener {

	public static EditShippingAddressFragment newInstance(final CustomerDetailRecord userRecord) {
		// Without an explicit mode, the fragment opens in mode 1, which shows user info and
		// address together.
		return newInstance(userRecord, 1);
	}

	public static EditShippingAddressFragment newInstance(final CustomerDetailRecord userRecord, int mode) {
		EditShippingAddressFragment f = new EditShippingAddressFragment();

		Bundle arguments = new Bundle();
		// The keys written here are the same ones onCreate reads and onSaveInstanceState writes,
		// so arguments and saved state are interchangeable.
		arguments.putParcelable("user_record", userRecord);
		arguments.putInt("mode", mode);

		f.setArguments(arguments);

		return f;
	}

	/**
	 * Its shipping address's country name is overwritten in onActivityCreated; onActivityCreated
	 * dereferences it, so a record must be supplied.
	 */
	private CustomerDetailRecord customerRecord;

	private EditText nameField;
	private EditText surnameField;
	private EditText emailField;
	private EditText phoneField;
	private AddressView addressView;
	private Spinner titleSpinner;

	/**
	 * Set the appropriate fields as visible or hidden.
	 * 1: name, surname, email, phone, address
	 * 2: address only
	 * 3: name, surname, email, phone
	 * 4: edit identification references
	 */
	private int mode;
	private IdentificationReferencesView identificationView;
	private AuthListener callbacks;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast failure is rethrown as a RuntimeException naming the activity, so a host
			// that does not implement AuthListener fails right away on attach.
			callbacks = (AuthListener) activity;
		} catch (final ClassCastException e) {
			throw new RuntimeException(activity.getClass().getSimpleName() + " must implement " +
			                           AuthListener.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(final Bundle savedState) {
		super.onCreate(savedState);
		// Saved state wins over arguments, so the record and mode survive recreation. If neither
		// bundle exists, the record stays null and the mode stays 0.
		Bundle args = savedState;
		if (args == null) {
			args = getArguments();
		}

		if (args != null) {
			customerRecord = args.getParcelable("user_record");
			mode = args.getInt("mode");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
		ConfigurationManager configurationManager = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager();
		FragmentEditShippingAddressBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_edit_shipping_address, container, false);
		binding.setColorManager(colorManager);
		binding.setConfigurationManager(configurationManager);
		View root = binding.getRoot();
		((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.edit_shipping_address);
		// Mode 1, or any unlisted value, keeps the layout's default visibility. Mode 3 hides the
		// address and identification sections and leaves user info as laid out. Modes 3 and 4
		// replace the title set just above.
		switch (mode) {
		case 2:
			root.findViewById(R.id.edit_shipping_address_address_layout).setVisibility(View.VISIBLE);
			root.findViewById(R.id.edit_shipping_address_userinfo_layout).setVisibility(View.GONE);
			root.findViewById(R.id.edit_identification_references).setVisibility(View.GONE);
			break;
		case 3:
			root.findViewById(R.id.edit_shipping_address_address_layout).setVisibility(View.GONE);
			((BaseActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.edit_user_information));
			root.findViewById(R.id.edit_identification_references).setVisibility(View.GONE);
			break;
		case 4:
			root.findViewById(R.id.edit_identification_references).setVisibility(View.VISIBLE);
			root.findViewById(R.id.edit_shipping_address_userinfo_layout).setVisibility(View.GONE);
			root.findViewById(R.id.edit_shipping_address_address_layout).setVisibility(View.GONE);
			((BaseActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.edit_user_information));
			break;
		}
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		nameField = (EditText) findViewById(R.id.edit_shipping_address_name);
		nameField.setText(customerRecord.getGivenName());

		surnameField = (EditText) findViewById(R.id.edit_shipping_address_surname);
		surnameField.setText(customerRecord.getFamilyName());

		emailField = (EditText) findViewById(R.id.edit_shipping_address_email);
		emailField.setText(customerRecord.getEmail());

		phoneField = (EditText) findViewById(R.id.edit_shipping_address_phone);
		phoneField.setText(customerRecord.getPhoneNumber());

		addressView = (AddressView) findViewById(R.id.edit_shipping_address_address_view);
		// Falls back to the home address when there is no shipping address. Only a shipping
		// address gets the country-name lookup below, so a home-address fallback keeps whatever
		// country it already carries.
		addressView.setAddressEntry(customerRecord.getShippingAddress() != null ? customerRecord.getShippingAddress() : customerRecord.getHomeAddress());
		AddressEntry addressEntry = customerRecord.getShippingAddress();
		if (addressEntry != null) {
			String countryCode = addressEntry.getCountryCode();
			String countryName = CountryLookup.getCountryName(countryCode);
			// This mutates the record's own shipping address entry, so the resolved name is also
			// kept when the record is saved to instance state.
			addressEntry.setCountry(countryName);
			addressView.setCountry(addressEntry.getCountry(), countryCode);
		}
		addressView.setCountryClickListener(this);

		titleSpinner = (Spinner) findViewById(R.id.edit_shipping_title_spinner);
		String[] titles = getResources().getStringArray(R.array.title_array);
		int selection = getSelectedTitlePosition(titles, customerRecord.getTitle(), -1);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getBaseActivity(), android.R.layout.simple_spinner_item, titles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		titleSpinner.setAdapter(new PromptSpinnerAdapter(adapter, getString(R.string.spinner_title)));
		// Adding one maps the not-found result -1 to position 0 and a match at index 2 to position
		// 3. The spinner position is therefore one slot ahead of the index in the titles array.
		titleSpinner.setSelection(selection + 1);

		findViewById(R.id.edit_shipping_address_save).setOnClickListener(this);

		identificationView = (IdentificationReferencesView) findViewById(R.id.identificationReferencesView);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The record and the mode are written here.
		outState.putParcelable("user_record", customerRecord);
		outState.putInt("mode", mode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The tenant rule alone decides this, regardless of mode, and it reloads the view from the
		// record on every resume.
		if (TenantBuildRules.getInstance().isUsingIdentificationReferences()) {
			identificationView.loadJson(customerRecord.getCustomFields());
			identificationView.setEditMode(true);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so no callback reaches an activity the fragment has left.
		callbacks = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the current country untouched.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// 159 is the request code used when the country field is clicked in onClick.
		case 159:
			String countryName = data.getStringExtra("key_country_name");
			String countryCode = data.getStringExtra("key_country_code");
			addressView.setCountry(countryName, countryCode);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_shipping_address_save:
			boolean valid = true;
			// Modes 2 and 4 do not show the user info fields
			if (mode != 2 && mode != 4) {
				// The else-if chain flags only the first empty field, in the order name, surname,
				// phone. Email is not checked.
				if (!ValidateUtil.validateTextFieldNonEmpty(nameField)) {
					valid = false;
					ValidateUtil.setError((Activity) getContext(), nameField, getString(R.string.bidder_registration_first_name_required));
				} else if (!ValidateUtil.validateTextFieldNonEmpty(surnameField)) {
					valid = false;
					ValidateUtil.setError((Activity) getContext(), surnameField, getString(R.string.bidder_registration_last_name_required));
				} else if (!ValidateUtil.validateTextFieldNonEmpty(phoneField)) {
					valid = false;
					ValidateUtil.setError((Activity) getContext(), phoneField, getString(R.string.bidder_registration_phone_required));
				}
			}
			// If user info already failed, this short-circuits, so address errors are not shown.
			// The address is checked only in modes 1 and 2, and identification only in mode 4. For
			// example, in mode 2 the result equals addressView.validateFields().
			valid = valid && (mode == 3 || mode == 4 || addressView.validateFields()) && (mode != 4 || identificationView.validate());
			if (!valid) {
				return;
			}

			// The request is built from the text fields in every mode, even when they are hidden,
			// so hidden fields still send the values loaded from the record.
			UpdateCustomerRequest userRecord = new UpdateCustomerRequest();
			String surname = surnameField.getText().toString();
			userRecord.given_name = nameField.getText().toString();
			userRecord.family_name = surname;
			userRecord.phone_number = phoneField.getText().toString();
			userRecord.title = (String) titleSpinner.getSelectedItem();

			switch (mode) {
			case 1:
				// The address is validated a second time here, after the check above has passed.
				if (addressView.validateFields()) {
					callbacks.onUserInfoAndAddressUpdated(userRecord, addressView.getAddressEntry());
				}
				break;
			case 2:
				if (addressView.validateFields()) {
					callbacks.onAddressUpdated(addressView.getAddressEntry());
				}
				break;
			case 3:
				callbacks.onUserInfoUpdated(userRecord);
				break;
			case 4:
				if (identificationView.validate()) {
					// In mode 4 the request carries the edited identification data along with the
					// unchanged user info.
					userRecord.custom_fields = identificationView.getDataAsJson();
					callbacks.onUserInfoUpdated(userRecord);
				}
			}
			break;
		case R.id.txtCountry:
			// The result comes back through onActivityResult with this same code.
			startActivityForResult(new Intent(getActivity(), SelectCountryActivity.class), 159);
			break;
		}
	}

	@Override
	protected String getAnalyticsScreenName() {
		return "EditShippingAddressFragment";
	}

	/** The index of title in titles, or defaultPosition when it is not there (or null). */
	private static int getSelectedTitlePosition(String[] titles, String title, int defaultPosition) {
		for (int i = 0; i < titles.length; i++) {
			if (titles[i].equals(title)) {
				return i;
			}
		}
		return defaultPosition;
	}
}
