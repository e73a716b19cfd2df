/*
 * Shows an existing credit card's expiry, cardholder name and billing address, lets the user edit
 * them, and hands either a built EditCreditCardRequest or a delete request to the host activity
 * through EditCardListener. The card and shipping address come from the arguments set by
 * newInstance, or from the saved-state Bundle after recreation, and are written back in
 * onSaveInstanceState. onActivityCreated binds the views, fills the month and year spinners and
 * preloads the card's values. onClick builds and validates the request. onActivityResult receives
 * the country picked in SelectCountryActivity under request code 159, and a switch chooses between
 * the shipping address and the address fields for billing.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.databinding.FragmentEditCardBinding;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.ui.SelectCountryActivity;
import com.fentazo.auctions.ui.widget.AddressView;
import com.fentazo.auctions.util.BaseActivity;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.Utils;
import com.fentazo.auctions.util.ValidateUtil;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment for editing Credit Card info.
 */
public final class EditCardFragment extends BaseFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Assigned in onAttach, so the host activity must implement EditCardListener before any button
     * click reaches onClick.
     */
    private EditCardListener listener;

    /**
     * Card being edited; onClick reads its ID for both delete and submit, and its values seed the
     * request.
     */
    private CreditCardEntry creditCard;
    /**
     * Billing address sent on submit when the switch is checked; it comes from the arguments, not
     * from the user controller.
     */
    private AddressEntry shippingAddress;
    private EditText ownerName;
    private TextView cardInfo;
    private Spinner yearSpinner;
    private Spinner monthSpinner;
    private AddressView addressView;

    /**
     * When checked, the address fields are hidden and submit uses shippingAddress instead of
     * addressView.
     */
    private Switch useShippingAddress;

    @Override
    protected String getAnalyticsScreenName() {
        return "EditCardScreen";
    }

    /** Creates a new Fragment. */
    public static EditCardFragment newInstance(
            final CreditCardEntry entry,
            final AddressEntry shippingAddress
    ) {
        final EditCardFragment fragment = new EditCardFragment();
        final Bundle args = new Bundle();
        // These keys must match the ones read in onCreate and written in onSaveInstanceState.
        args.putParcelable("key_credit_card", entry);
        args.putParcelable("key_shipping_address", shippingAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here at attach time, with its
            // class name in the message, rather than on a later click.
            listener = (EditCardListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.getClass().getSimpleName()
                    + " must implement " + EditCardListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments; on first creation there is no saved state, so the
        // arguments are used.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        // If both bundles are null, creditCard and shippingAddress stay null.
        if (savedInstanceState != null) {
            creditCard = savedInstanceState.getParcelable("key_credit_card");
            shippingAddress = savedInstanceState.getParcelable("key_shipping_address");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        final ColorManager colors = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        final FragmentEditCardBinding binding
                = DataBindingUtil.inflate(inflater, R.layout.fragment_edit_card, container, false);

        binding.setColorManager(colors);

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.edit_card);

        // Switch for using the shipping address as billing address
        useShippingAddress = (Switch) findViewById(R.id.registrationUseShippingAddress);

        // The address fields
        addressView = (AddressView) findViewById(R.id.addressView);
        // Country clicks arrive in onClick, where the txtCountry case opens the country picker.
        addressView.setCountryClickListener(this);

        // Handle When we have the useShippingAddress
        useShippingAddress.setOnCheckedChangeListener(this);

        // Init the state
        useShippingAddress.setChecked(true);

        ownerName = (EditText) findViewById(R.id.edit_card_owner_name);
        cardInfo = (TextView) findViewById(R.id.edit_card_name);
        // uppercaseText rewrites the label in place and returns the same view, so the click
        // listener can be chained.
        uppercaseText((TextView) findViewById(R.id.edit_card_btn_delete)).setOnClickListener(this);
        uppercaseText((TextView) findViewById(R.id.edit_card_btn_submit)).setOnClickListener(this);

        monthSpinner = (Spinner) findViewById(R.id.edit_card_spinner_month);
        // getMonths returns a thirteenth entry for calendars with thirteen months; cutting the
        // array to 12 keeps January to December, so a spinner position plus one is the month
        // number.
        final String[] monthsList = Arrays.copyOf(new DateFormatSymbols().getMonths(), 12);
        final ArrayAdapter<String> monthsAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, monthsList
        );
        monthsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthsAdapter);

        // populateYears assigns yearSpinner, so it must run before the selection below and before
        // any submit.
        populateYears();

        if (creditCard != null) {
            // Same range as populateYears. If the current year is Y, the list holds Y to Y+14, and
            // a card expiring in Y+3 selects position 3.
            final int startYear = Calendar.getInstance().get(Calendar.YEAR);
            final int stopYear = Calendar.getInstance().get(Calendar.YEAR) + 15;

            // The year list runs from startYear up to, but not including, stopYear
            if (creditCard.getExpYear() >= startYear && creditCard.getExpYear() < stopYear) {
                // An expiry year outside the list leaves the spinner on its first entry, the
                // current year, which submit would then send.
                yearSpinner.setSelection(creditCard.getExpYear() - startYear);
            }

            // Months are 1 to 12 on the card and 0 to 11 in the spinner, so March (3) selects
            // position 2.
            monthSpinner.setSelection(creditCard.getExpMonth() - 1);
            ownerName.setText(creditCard.getOwnerName());
            cardInfo.setText(creditCard.getCardInfo());

            // Set Address
            final AddressEntry addressEntry = new AddressEntry();
            // The card's flat address fields are gathered into one AddressEntry so it can be
            // compared with the shipping address and shown in the address view.
            addressEntry.setAddressLine1(creditCard.getAddress());
            addressEntry.setAddressLine2(creditCard.getAddressLineTwo());
            addressEntry.setState(creditCard.getAddressState());
            addressEntry.setPostalCode(creditCard.getAddressZip());
            addressEntry.setCountry(creditCard.getAddressCountry());
            addressEntry.setLocality(creditCard.getAddressCity());

            final UserController userController = getUserController();
            final AddressEntry shipping = userController.customerDetails.getShippingAddress();
            // Compares against the user controller's stored shipping address, relying on
            // AddressEntry.equals, not against the shippingAddress field.
            final boolean isSame = addressEntry.equals(shipping);
            // Overrides the initial checked state; a billing address that differs from the
            // shipping address leaves the fields visible.
            useShippingAddress.setChecked(isSame);

            // Filled even while hidden, so unchecking the switch reveals the card's current
            // address.
            addressView.setAddressEntry(addressEntry);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Choose Country
        if (resultCode == Activity.RESULT_OK && requestCode == 159) {
            final String country = data.getStringExtra("key_country_name");
            final String countryCode = data.getStringExtra("key_country_code");
            addressView.setCountry(country, countryCode);
        }
    }

    @Override
    public void onClick(final View v) {

        // Hides the keyboard before handling any button.
        Utils.hideSoftKeyboard(getActivity(), v);
        switch (v.getId()) {
            case R.id.edit_card_btn_delete:
                listener.onCardDelete(creditCard.getId());
                break;
            case R.id.edit_card_btn_submit:

                // Starts from the existing card's values; the lines below overwrite the address,
                // expiry and name.
                final EditCreditCardRequest creditCardRequest = new EditCreditCardRequest(creditCard);
                final AddressEntry billingAddress = useShippingAddress.isChecked()
                        ? shippingAddress : addressView.getAddressEntry();
                // A null billing address leaves the address fields as they were copied from the
                // card.
                if (billingAddress != null) {
                    creditCardRequest.address_line1 = billingAddress.getAddressLine1();
                    creditCardRequest.address_line2 = billingAddress.getAddressLine2();
                    creditCardRequest.address_city = billingAddress.getLocality();
                    creditCardRequest.address_zip = billingAddress.getPostalCode();
                    creditCardRequest.address_state = billingAddress.getState();
                    creditCardRequest.address_country = billingAddress.getCountry();
                }

                // Position 0 becomes month 1.
                creditCardRequest.expiration_month = monthSpinner.getSelectedItemPosition() + 1;
                // The selected string is parsed back to a year; position 3 gives Y+3.
                creditCardRequest.expiration_year = Integer.parseInt((String) yearSpinner.getSelectedItem());
                creditCardRequest.cardholder_name = ownerName.getText().toString();

                // Validation
                boolean valid = false;
                // Runs exactly once. The if/else chain inside reports only the first failing
                // check, and valid stays false unless every check passes.
                do {
                    // With the switch off, the address fields must pass validateFields before the
                    // other checks run; with it on, they are skipped.
                    if (useShippingAddress.isChecked() || addressView.validateFields()) {

                        // An empty name only blocks submit while the field is visible; a hidden,
                        // empty name passes.
                        if (!ValidateUtil.validateTextFieldNonEmpty(ownerName)
                                && ownerName.getVisibility() == View.VISIBLE) {
                            ValidateUtil.setError((Activity) getContext(), ownerName,
                                    getString(R.string.credit_card_registration_card_details_required));
                        } else if (monthSpinner.getSelectedItem() == null) {
                            ValidateUtil.setError((Activity) getContext(), monthSpinner,
                                    getString(R.string.credit_card_registration_month_required));
                        } else if (yearSpinner.getSelectedItem() == null) {
                            ValidateUtil.setError((Activity) getContext(), yearSpinner,
                                    getString(R.string.credit_card_registration_year_required));
                        } else if (addressView.getAddressEntry() == null) {
                            ValidateUtil.setError((Activity) getContext(), addressView,
                                    getString(R.string.credit_card_registration_address_required));
                        } else {
                            valid = true;
                        }
                    }
                } while (false);

                if (valid) {
                    // The request was filled before validation, so it is only handed on here once
                    // validation succeeds.
                    listener.onCardSubmit(creditCardRequest, creditCard.getId());
                }
                break;
            case R.id.txtCountry:
            {
                final Intent intent = new Intent(getActivity(), SelectCountryActivity.class);
                // Request code 159 must match the check in onActivityResult.
                startActivityForResult(intent, 159);
            }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Lets onCreate restore the card and shipping address when the fragment is recreated.
        outState.putParcelable("key_credit_card", creditCard);
        outState.putParcelable("key_shipping_address", shippingAddress);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCheckedChanged(
            final CompoundButton buttonView,
            final boolean checkedId
    ) {
        // Checked means billing uses the shipping address, so the separate address fields are
        // hidden.
        final int visibility = checkedId ? View.GONE : View.VISIBLE;
        addressView.setVisibility(visibility);
    }

    private void populateYears() {
        yearSpinner = (Spinner) findViewById(R.id.edit_card_spinner_year);
        final List<String> yearsList = new ArrayList<String>();
        final int startYear = Calendar.getInstance().get(Calendar.YEAR);
        final int stopYear = Calendar.getInstance().get(Calendar.YEAR) + 15;
        // Start is inclusive and stop exclusive, giving 15 entries.
        for (int i = startYear; i < stopYear; i++) {
            yearsList.add(String.valueOf(i));
        }
        final ArrayAdapter<String> yearsAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, yearsList
        );
        yearsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearsAdapter);
    }

    private static TextView uppercaseText(final TextView view) {
        // toUpperCase uses the default locale, so the result can vary with the device language.
        view.setText(view.getText().toString().toUpperCase());

        return view;
    }

    /** Callback that's fired when the user takes an action within the context of the card. */
    public interface EditCardListener {
        /** Fired when the user clicks 'Submit'. */
        void onCardSubmit(final EditCreditCardRequest request, final String id);

        /** Fired when the user clicks 'Delete', passes the ID of the card. */
        void onCardDelete(final String id);
    }
}
