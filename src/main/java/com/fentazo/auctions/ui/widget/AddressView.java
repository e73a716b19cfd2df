/*
 * A LinearLayout holding an address form with two address lines, city, a free-text state, a state
 * spinner, postal code and a country label. The country display name and country code are kept in
 * fields and defaulted from TenantBuildRules. They decide which state input shows: the spinner for
 * the US or Canada display names, the text field otherwise. setAddressEntry fills the form from an
 * AddressEntry, and getAddressEntry builds one back only after the same checks validateFields
 * runs, without the error messages. Picking a spinner row copies its text into the state text
 * field through onItemSelected, and the state check relies on that copy.
 */
package com.fentazo.auctions.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.fentazo.auctions.adapter.PromptSpinnerAdapter;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.ViewAddressFieldsBinding;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.StateAbbreviationConverter;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.ValidateUtil;
import com.fentazo.auctions.CountryLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Listens to its own state spinner so a chosen state is mirrored into the hidden state text field.
 */
public class AddressView extends LinearLayout implements AdapterView.OnItemSelectedListener {

    private EditText txtAddressLine1;
    private EditText txtAddressLine2;
    private EditText txtAddressCity;
    private EditText txtAddressState;
    private EditText txtAddressPostalCode;
    private TextView txtCountry;
    private Spinner spinnerState;
    /**
     * Display name of the country, compared against Locale display names to choose spinner, states
     * array and hint.
     */
    private String country;
    /**
     * Country code such as "US". It may stay null until getAddressEntry defaults it.
     */
    private String countryCode;
    /**
     * Resource id of the states array now loaded into the spinner. It starts at 0, which no
     * resource id equals, so the first setProperStatesArray call always builds the adapter.
     */
    private int arrayId;
    private Context context;

    public AddressView(Context context) {
        this(context, null, 0);
    }

    public AddressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewAddressFieldsBinding viewAddressFieldsBinding = DataBindingUtil.inflate(mLayoutInflater, R.layout.view_address_fields, this, true);
        viewAddressFieldsBinding.setColorManager(colorManager);
        View root = viewAddressFieldsBinding.getRoot();
        txtAddressLine1 = (EditText) root.findViewById(R.id.txtAddressLine1);
        txtAddressLine2 = (EditText) root.findViewById(R.id.txtAddressLine2);
        txtAddressCity = (EditText) root.findViewById(R.id.txtCity);
        txtAddressState = (EditText) root.findViewById(R.id.txtState);
        txtAddressPostalCode = (EditText) root.findViewById(R.id.txtPostalCode);
        txtCountry = (TextView) root.findViewById(R.id.txtCountry);
        spinnerState = (Spinner) root.findViewById(R.id.spinnerState);
        spinnerState.setOnItemSelectedListener(this);
        this.context = context;
        // The defaults are read before setCountry so that setProperPostalCodeHint, which
        // dereferences country, runs on a filled-in value.
        country = TenantBuildRules.getInstance().getDefaultCountry();
        countryCode = TenantBuildRules.getInstance().getDefaultCountryCode();
        setCountry();
        setProperPostalCodeHint();
        setProperStatesArray();
        setSpinnerVisible(country);

        // Moving Next from the city goes to the postal code and opens the spinner popup when the
        // spinner is shown, so the user picks a state and lands on the postal code. Otherwise it
        // goes to the state text field. Returning true consumes every editor action from the city
        // field, not only Next.
        txtAddressCity.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                spinnerState.setFocusable(true);

                if (spinnerState.getVisibility() == VISIBLE) {

                    txtAddressPostalCode.requestFocus();
                    spinnerState.performClick();
                } else {

                    txtAddressState.requestFocus();
                }
            }

            return true;
        });
    }

    /**
     * A null country falls back to the tenant default, but countryCode is stored as given, even
     * null. The states array is rebuilt before visibility is set so that a shown spinner already
     * lists that country's states.
     */
    public void setCountry(String country, String countryCode) {
        this.country = country;
        if (this.country == null) {
            this.country = TenantBuildRules.getInstance().getDefaultCountry();
        }
        this.countryCode = countryCode;
        setProperStatesArray();
        // Visibility and the country label use the defaulted field, so a null country shows the
        // default country.
        setSpinnerVisible(this.country);
        setProperPostalCodeHint();
    }

    /**
     * Changes/initializes the display of the state
     * picker to display the address entry given.
     */
    public void setAddressEntry(AddressEntry addressEntry) {
        if (addressEntry != null) {
            if ((addressEntry.getAddressLine2() == null || addressEntry.getAddressLine2().isEmpty())) {
                String concatString = addressEntry.getAddressLine1() + (addressEntry.getAddressLine2() != null ? " " + addressEntry.getAddressLine2() : "");
                txtAddressLine1.setText(concatString);
            } else {
                txtAddressLine1.setText(addressEntry.getAddressLine1());
                if (addressEntry.getAddressLine2() != null) {
                    txtAddressLine2.setText(addressEntry.getAddressLine2());
                }
            }

            txtAddressCity.setText(addressEntry.getLocality());
            // The entry's country replaces the current one. setCountry() then fills it in if it is
            // null, or empty while a code is known, before the states array and the spinner check
            // use it.
            country = addressEntry.getCountry();
            countryCode = addressEntry.getCountryCode();
            setCountry();
            setProperStatesArray();
            if (country != null && shouldUseStateSpinner()) {
                // The converter's flag is true only for Canada's display name. It maps the entry's
                // state value to the name the spinner lists, and when it finds no match the raw
                // value is tried instead.
                String state = new StateAbbreviationConverter(context, country.equals(Locale.CANADA.getDisplayCountry())).getState(addressEntry.getState());

                if (state == null) {

                    state = addressEntry.getState();
                }

                int stateIndex = stateIndex(state);

                // An unmatched state leaves the spinner selection as it was.
                if (stateIndex != -1) {

                    spinnerState.setSelection(stateIndex);
                }
            }
            // The raw entry value is written to the text field as well. A later spinner selection
            // callback overwrites it with the spinner's item text.
            txtAddressState.setText(addressEntry.getState());
            txtAddressPostalCode.setText(addressEntry.getPostalCode());

            setSpinnerVisible(country);
        }
    }

    /**
     * @return Returns the AddressEntry contained in our UI, or null if any field is invalid.
     */
    public AddressEntry getAddressEntry() {
        if (!areFieldsValid()) {
            return null;
        }
        AddressEntry entry = new AddressEntry();
        // Every entry built here has the fixed type "home".
        entry.setType("home");
        entry.setAddressLine1(txtAddressLine1.getText().toString());
        entry.setAddressLine2(txtAddressLine2.getText().toString());
        entry.setLocality(txtAddressCity.getText().toString());
        if (country == null) {
            country = TenantBuildRules.getInstance().getDefaultCountry();
        }
        StateAbbreviationConverter stateAbbreviationConverter = new StateAbbreviationConverter(context, country.equals(Locale.CANADA.getDisplayCountry()));
        // With the spinner, the stored state is the abbreviation of the selected name. Otherwise
        // it is whatever was typed.
        entry.setState(shouldUseStateSpinner() ? stateAbbreviationConverter.getAbbreviation(spinnerState.getSelectedItem().toString()) : txtAddressState.getText().toString());
        entry.setPostalCode(txtAddressPostalCode.getText().toString());
        if (countryCode == null) {
            // A missing code defaults to "US" and is also kept in the field for later calls.
            countryCode = Locale.US.getCountry();
        }
        entry.setCountryCode(countryCode);
        // The country name comes from the label text rather than the country field.
        entry.setCountry(txtCountry.getText().toString());
        return entry;
    }

    public void setCountryClickListener(OnClickListener listener) {
        txtCountry.setOnClickListener(listener);
    }

    /**
     * Goes through and if any are invalid, it returns or shows a message.
     *
     * @return True if all text is validated, false otherwise
     */
    public boolean validateFields() {
        if (!ValidateUtil.validateTextFieldNonEmpty(txtAddressLine1)) {
            ValidateUtil.setError((Activity) getContext(), txtAddressLine1, getContext().getString(R.string.address_view_address_required));
            return false;
        }
        if (!ValidateUtil.validateTextFieldNonEmpty(txtAddressCity)) {
            ValidateUtil.setError((Activity) getContext(), txtAddressCity, getContext().getString(R.string.address_view_city_required));
            return false;
        }
        // country is defaulted here so that shouldUseStateSpinner below does not dereference null.
        if (country == null) {
            country = TenantBuildRules.getInstance().getDefaultCountry();
        }
        if (!ValidateUtil.validateTextFieldNonEmpty(txtAddressPostalCode)) {
            ValidateUtil.setError((Activity) getContext(), txtAddressPostalCode, getContext().getString(R.string.address_view_postalcode_required));
            return false;
        }

        if (shouldUseStateSpinner()) {
            // required 'state' to be selected
            if (spinnerState.getSelectedItem() == null || !ValidateUtil.validateTextFieldNonEmpty(txtAddressState)) {
                ValidateUtil.setError((Activity) getContext(), spinnerState, getContext().getString(R.string.address_view_select_state_required));
                return false;
            }
        }

        return true;
    }

    /**
     * Same checks and order as validateFields but silent. getAddressEntry uses it to return null
     * on incomplete input.
     */
    private boolean areFieldsValid() {
        if (!ValidateUtil.validateTextFieldNonEmpty(txtAddressLine1)) {
            return false;
        }
        if (!ValidateUtil.validateTextFieldNonEmpty(txtAddressCity)) {
            return false;
        }
        if (country == null) {
            country = TenantBuildRules.getInstance().getDefaultCountry();
        }
        if (!ValidateUtil.validateTextFieldNonEmpty(txtAddressPostalCode)) {
            return false;
        }

        if (shouldUseStateSpinner() && (spinnerState.getSelectedItem() == null || !ValidateUtil.validateTextFieldNonEmpty(txtAddressState))) {
            return false;
        }

        return true;
    }

    /**
     * Returns the adapter position of a case-insensitive match, or -1 for null, empty or unmatched
     * input. For example, with rows ["prompt", "Alabama", "Alaska"], "alaska" gives 2.
     */
    private int stateIndex(String state) {
        if (state == null || TextUtils.isEmpty(state)) {
            return -1;
        }
        // The adapter is brought in line with the current country first so positions match what
        // the spinner shows.
        setProperStatesArray();
        // The spinner lists the states left after the tenant's exclusions; its first value is a
        // string that prompts to select a state.
        SpinnerAdapter states = spinnerState.getAdapter();
        // Position 0 is skipped because it holds the prompt.
        for (int i = 1; i < states.getCount(); i++) {
            if (state.equalsIgnoreCase((String) states.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    private void setSpinnerVisible(String country) {
        // A null or empty country leaves the label and both state views untouched.
        if (country != null && !TextUtils.isEmpty(country)) {
            txtCountry.setText(country);
            if (shouldUseStateSpinner()) {
                spinnerState.setVisibility(View.VISIBLE);
                txtAddressState.setVisibility(View.GONE);
            } else {
                spinnerState.setVisibility(View.GONE);
                // A null countryCode does not hide the state field.
                boolean shouldHideStateText = !TenantBuildRules.getInstance().showStateAddress() && Locale.forLanguageTag("pl-PL").getCountry().equals(countryCode);
                txtAddressState.setVisibility(shouldHideStateText ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Fills country only when it is null, or empty with a known code. If the tenant default code
     * is not "US", the name comes from CountryLookup and the code is replaced. Otherwise any
     * existing code is kept, or the default is used, and the name comes from the Locale display
     * name. For example, with country null, code "CA" and default "US", country becomes the
     * display name for "CA".
     */
    private void setCountry() {
        if (country == null || (TextUtils.isEmpty(country) && countryCode != null)) {
            String curCountryString = TenantBuildRules.getInstance().getDefaultCountryCode();
            if (!curCountryString.equals(Locale.US.getCountry())) {
                country = CountryLookup.getCountryName(curCountryString);
                countryCode = curCountryString;
            } else {
                if (countryCode == null) {
                    countryCode = curCountryString;
                }
                country = new Locale("", countryCode).getDisplayCountry();
            }
        }

        txtCountry.setText(country);
    }

    private void setProperStatesArray() {
        // The adapter is rebuilt only when the array resource changes, so switching between two
        // non-Canada countries keeps the current spinner selection.
        if (arrayId != getProperArrayId()) {
            arrayId = getProperArrayId();
            List<String> sortedStates = new ArrayList<>();
            String[] states = context.getResources().getStringArray(arrayId);
            String[] excludedStates = TenantBuildRules.getInstance().getExcludedStates();

            if (excludedStates != null) {
                for (String state : states) {
                    boolean excluded = false;
                    for (String excludedState : excludedStates) {
                        // Exclusion needs an exact, case-sensitive match with the array entry.
                        if (state.equals(excludedState)) {
                            excluded = true;
                        }
                    }

                    if (!excluded) {
                        sortedStates.add(state);
                    }
                }
            } else {
                sortedStates.addAll(Arrays.asList(states));
            }

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(
                    context, android.R.layout.simple_spinner_item, sortedStates);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The prompt string is passed to PromptSpinnerAdapter along with the filtered list.
            spinnerState.setAdapter(new PromptSpinnerAdapter(spinnerAdapter, getContext().getString(R.string.spinner_state)));
        }
    }

    private int getProperArrayId() {
        // Every country other than Canada, including ones that hide the spinner, gets the default
        // states array.
        return country != null && country.equals(Locale.CANADA.getDisplayCountry()) ? R.array.states_canada : R.array.states;
    }

    private void setProperPostalCodeHint() {
        // Only the US display name gets the zip code hint, and country must be non-null here.
        if (country.equals(Locale.US.getDisplayCountry())) {
            txtAddressPostalCode.setHint(getContext().getString(R.string.registration_address_zip_code));
        } else {
            txtAddressPostalCode.setHint(getContext().getString(R.string.registration_address_postal_code));
        }
    }

    public boolean shouldUseStateSpinner() {
        // Compares against display names in the device's default locale, so country must be a name
        // produced in that same locale, and it must be non-null.
        return country.equals(Locale.US.getDisplayCountry()) || country.equals(Locale.CANADA.getDisplayCountry());
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses this view's window token, so the view must be attached for the keyboard to close.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item from the spinner rather than from the position, and a null item leaves
        // the state text unchanged.
        Object selectedItem = parent.getSelectedItem();
        if (selectedItem != null) {
            txtAddressState.setText(selectedItem.toString());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
