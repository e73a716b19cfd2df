/*
 * Collects the bidder's name, company, phone, title and address as the first registration step,
 * pre-filling them from the CustomerDetailRecord that newInstance stores in the arguments. Tapping
 * the country field starts SelectCountryActivity for a result, and onActivityResult writes the
 * chosen country back into the fields and the AddressView. Tapping Next checks first name, last
 * name, phone and then the address, stopping at the first failure. On success it builds an
 * UpdateCustomerRequest and an AddressEntry and hands both to the host activity through
 * FirstStepCallbacks, which onAttach requires the activity to implement.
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
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentBidderRegistrationBinding;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.AuctionRegistrationRequest;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.ui.SelectCountryActivity;
import com.fentazo.auctions.ui.widget.AddressView;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.ValidateUtil;

/**
 * Provide a first step registration form to bidders.
 */
public class BidderRegistrationFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "bc";

    /**
     * A key for passing registered bidder through the arguments.
     */
    private static final String ARG_PROFILE = TAG + ".profile";

    /**
     * Null when the fragment has no arguments or was created with a null profile; the form then
     * stays empty and the title spinner shows its prompt.
     */
    private CustomerDetailRecord customerRecord;

    /**
     * Set in onAttach and cleared in onDetach; onClick checks it for null, so a click after detach
     * does nothing.
     */
    private FirstStepCallbacks callbacks;

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText companyNameField;
    private AddressView addressView;
    private EditText phoneField;
    private Spinner titleSpinner;

    /**
     * Both start from the tenant defaults and are replaced by the country picker's result. onClick
     * uses them to fill in the address entry when it has no country of its own.
     */
    private String countryCode = TenantBuildRules.getInstance().getDefaultCountryCode();
    private String countryName = TenantBuildRules.getInstance().getDefaultCountry();

    /**
     * Create new instance of the bidder registration fragment.
     *
     * @param profile Profile of the current user, used to pre-fill the form.
     */
    public static BidderRegistrationFragment newInstance(CustomerDetailRecord profile) {
        // The profile goes into the arguments Bundle rather than a field, so Android can restore
        // it when it re-creates the fragment.
        final BidderRegistrationFragment fragment = new BidderRegistrationFragment();
        final Bundle args = new Bundle();
        args.putParcelable(ARG_PROFILE, profile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();

        final FragmentBidderRegistrationBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_bidder_registration, container, false);
        binding.setColorManager(colorManager);
        final View root = binding.getRoot();

        final View btnNext = root.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        final Bundle extras = getArguments();
        if (extras != null) {
            // Bundle.get returns null when the key is absent, so customerRecord stays null and
            // pre-filling is skipped.
            customerRecord = (CustomerDetailRecord) extras.get(ARG_PROFILE);
        }

        firstNameField = (EditText) root.findViewById(R.id.txtFirstName);
        lastNameField = (EditText) root.findViewById(R.id.txtLastName);
        companyNameField = (EditText) root.findViewById(R.id.txt_company_name);
        phoneField = (EditText) root.findViewById(R.id.txtPhoneNumber);

        addressView = (AddressView) root.findViewById(R.id.addressView);

        titleSpinner = (Spinner) root.findViewById(R.id.spinnerTitle);

        addressView.setCountryClickListener(this);
        // The default or last chosen country is shown first, and any stored address entry below is
        // applied after it.
        addressView.setCountry(countryName, countryCode);
        // Pre-fill the name fields if they're set.
        if (customerRecord != null) {
            firstNameField.setText(customerRecord.getGivenName());
            lastNameField.setText(customerRecord.getFamilyName());
            phoneField.setText(customerRecord.getPhoneNumber());
            companyNameField.setText(customerRecord.getCompanyName());

            // The shipping address is preferred and the home address is the fallback. If both are
            // null, the address view keeps only the country set above.
            AddressEntry entry = null;
            if (customerRecord.getShippingAddress() != null) {
                entry = customerRecord.getShippingAddress();
            } else {
                entry = customerRecord.getHomeAddress();
            }

            if (entry != null) {
                addressView.setAddressEntry(entry);
            }
        }

        String[] titles = getResources().getStringArray(R.array.title_array);
        String title = customerRecord != null ? customerRecord.getTitle() : null;

        // Stays -1 when there is no title or no entry matches, so the selection below becomes 0,
        // the prompt. For example, a stored title "mr" against titles ["Mr", "Mrs"] matches index
        // 0 because the comparison ignores case, and the spinner then selects position 1.
        int selectedValue = -1;
        if(title != null){
            for(int n =0 ; n< titles.length; n++)
            {
                if(titles[n].equalsIgnoreCase(title)){
                    selectedValue = n;
                    break;
                }
            }
        }

        // The plain adapter is wrapped in PromptSpinnerAdapter so the spinner shows the
        // spinner_title hint ahead of the real titles.
        ArrayAdapter<String> titleAdapter = new ArrayAdapter<String>(getBaseActivity(), android.R.layout.simple_spinner_item, titles);
        titleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        titleSpinner.setAdapter(new PromptSpinnerAdapter(titleAdapter, getString(R.string.spinner_title)));
        // The prompt adapter puts its hint at position 0, so every title moves down by one.
        titleSpinner.setSelection(selectedValue + 1);

        return root;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FirstStepCallbacks; attaching to any other activity
        // fails at once rather than later at the first click.
        if (!(activity instanceof FirstStepCallbacks)) {
            throw new UnsupportedOperationException("Activity must implement " + "BidderRegistrationFragment.Callbacks");
        }
        callbacks = (FirstStepCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the fragment no longer points at an activity it has left.
        callbacks = null;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Register to bid first step";
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only answers the request code used when starting SelectCountryActivity, and only with
        // RESULT_OK; a cancelled picker leaves the previous country in place.
        if (requestCode == 159 && resultCode == Activity.RESULT_OK) {
            countryName = data.getStringExtra("key_country_name");
            countryCode = data.getStringExtra("key_country_code");
            addressView.setCountry(countryName, countryCode);
        }
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.btnNext:
                // The checks are nested, so each runs only when the one before passed and at most
                // one field error is shown per tap. The address is validated last.
                final boolean firstNameIsValid = ValidateUtil.validateTextFieldNonEmpty(firstNameField);
                boolean isValid;
                if (!firstNameIsValid) {
                    // getContext is cast to Activity because ValidateUtil.setError takes an
                    // Activity.
                    ValidateUtil.setError((Activity) getContext(), firstNameField, getString(R.string.bidder_registration_first_name_required));
                    isValid = false;
                } else {
                    final boolean lastNameIsValid = ValidateUtil.validateTextFieldNonEmpty(lastNameField);
                    if (!lastNameIsValid) {
                        ValidateUtil.setError((Activity) getContext(), lastNameField, getString(R.string.bidder_registration_last_name_required));
                        isValid = false;
                    } else {
                        final boolean phoneIsValid = ValidateUtil.validateTextFieldNonEmpty(phoneField);
                        if (!phoneIsValid) {
                            ValidateUtil.setError((Activity) getContext(), phoneField, getString(R.string.bidder_registration_phone_required));
                            isValid = false;
                        } else {
                            isValid = addressView.validateFields();
                        }
                    }
                }

                if (isValid) {
                    // navigate to second step.
                    final AuctionRegistrationRequest auctionRegistrationRequest = new AuctionRegistrationRequest();
                    final UpdateCustomerRequest updateCustomerRequest = new UpdateCustomerRequest();
                    updateCustomerRequest.given_name = firstNameField.getText().toString();
                    updateCustomerRequest.family_name = lastNameField.getText().toString();
                    updateCustomerRequest.company_name = companyNameField.getText().toString();
                    updateCustomerRequest.phone_number = phoneField.getText().toString();
                    updateCustomerRequest.title = (String) titleSpinner.getSelectedItem();

                    // The entry's name is set to the bidder's first name. The tenant default or
                    // the picked country fills the country fields only when they are null, so a
                    // country already in the entry is kept.
                    final AddressEntry shippingAddressEntry = addressView.getAddressEntry();
                    shippingAddressEntry.setAddressName(firstNameField.getText().toString());
                    if (shippingAddressEntry.getCountry() == null) {
                        shippingAddressEntry.setCountry(countryName);
                    }
                    if (shippingAddressEntry.getCountryCode() == null) {
                        shippingAddressEntry.setCountryCode(countryCode);
                    }

                    auctionRegistrationRequest.updateCustomerRequest = updateCustomerRequest;
                    auctionRegistrationRequest.shippingAddress = shippingAddressEntry;

                    // If the fragment was detached meanwhile, callbacks is null and the validated
                    // data is not passed on.
                    if (callbacks != null) {
                        callbacks.onFirstStepComplete(updateCustomerRequest, shippingAddressEntry);
                    }
                }
                break;

            case R.id.txtCountry:
                if (callbacks != null) {
                    // Uses the same request code that onActivityResult checks, and starts the
                    // picker only while the fragment is attached.
                    startActivityForResult(new Intent(getActivity(), SelectCountryActivity.class), 159);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Must be implemented by the host activity. It receives the customer update and the shipping
     * address once every field has passed validation.
     */
    public interface FirstStepCallbacks {
        void onFirstStepComplete(final UpdateCustomerRequest updateCustomerRequest, final AddressEntry address);
    }
}
