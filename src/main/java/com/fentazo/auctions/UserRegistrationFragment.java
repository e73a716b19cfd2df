/*
 * Collects a new user's registration details, checks them field by field and hands the finished
 * request to the host activity's onRegister. onCreateView binds the form through data binding.
 * onActivityCreated wires the title prompt spinner, the error-clearing watchers, the terms link
 * and the listeners, and onClick runs the validation chain when the register button is pressed.
 * Country fields inside address views start a country picker, and onActivityResult writes the
 * chosen country back into the address view that asked for it. The shipping-address switch decides
 * whether billing reuses the shipping address or comes from the separate billing view.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.NestedScrollView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.fentazo.auctions.adapter.PromptSpinnerAdapter;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentGlobalRegistrationBinding;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;
import com.fentazo.auctions.ui.SelectCountryActivity;
import com.fentazo.auctions.ui.WebViewActivity;
import com.fentazo.auctions.ui.widget.AddressView;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;
import com.fentazo.auctions.util.ValidateUtil;

import java.util.regex.Pattern;

public final class UserRegistrationFragment extends GlobalRegistrationFragment
        implements CompoundButton.OnCheckedChangeListener {

    /**
     * Request code passed to startActivityForResult for the country picker and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_SELECT_COUNTRY = 159;

    protected NestedScrollView scrollView;

    protected Spinner titleSpinner;
    protected EditText firstNameField;
    protected EditText lastNameField;
    protected EditText emailField;
    protected EditText phoneField;
    protected EditText passwordField;
    protected Button registerButton;

    private Switch useShippingAddressSwitch;
    protected AddressView shippingAddressView;
    private AddressView billingAddressView;
    /**
     * The address view whose country field was tapped, remembered across the picker activity so
     * the result lands in the right view.
     */
    private AddressView pendingCountryAddressView;

    protected CheckBox firstCheckbox;
    protected TextView firstCheckboxLabel;
    protected CheckBox secondCheckbox;
    protected TextView secondCheckboxLabel;

    /**
     * The host activity, set by the cast in onAttach; it receives the finished registration
     * request.
     */
    protected AuthListener callbacks;

    @Override
    protected final String getAnalyticsScreenName() {
        return BidderRegistrationFirstStepFragment.class.getSimpleName();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement AuthListener, otherwise this cast throws
        // ClassCastException on attach.
        callbacks = (AuthListener) activity;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        BaseApplication application = BaseApplication.getAppInstance();
        ColorManager colorManager = application.getBrandingController().getColorManager();
        // The binding receives the branding ColorManager, and all widget fields are taken from the
        // binding's generated fields instead of through findViewById.
        FragmentGlobalRegistrationBinding binding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_global_registration, container, false);
        binding.setColorManager(colorManager);

        View view = binding.getRoot();

        scrollView = binding.rootScrollView;

        titleSpinner = binding.spinnerTitle;
        firstNameField = binding.txtFirstName;
        lastNameField = binding.txtLastName;
        emailField = binding.txtEmail;
        phoneField = binding.txtPhoneNumber;
        passwordField = binding.txtPassword;
        shippingAddressView = binding.regShippingAddressView;
        useShippingAddressSwitch = binding.registrationUseShippingAddress;
        billingAddressView = binding.regBillingAddressView;

        firstCheckbox = binding.checkboxFirst;
        firstCheckboxLabel = binding.labelCheckboxFirst;
        secondCheckbox = binding.checkboxSecond;
        secondCheckboxLabel = binding.labelCheckboxSecond;
        registerButton = binding.btnRegister;

        getSupportActionBar().setTitle(R.string.send_registration_email_subject);

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title spinner, switch, billing view and checkboxes are null-checked before use, so
        // the form still wires up when a layout omits them.
        if (titleSpinner != null) {
            String[] titles = getResources().getStringArray(R.array.title_array);
            ArrayAdapter<String> titleAdapter = new ArrayAdapter<String>(getBaseActivity(),
                    android.R.layout.simple_spinner_item, titles) ;

            titleAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);

            // PromptSpinnerAdapter wraps the titles with the registration_spinner_title prompt;
            // onClick treats an empty selected title as no choice.
            PromptSpinnerAdapter hintAdapter = new PromptSpinnerAdapter(
                    titleAdapter, getString(R.string.registration_spinner_title));

            titleSpinner.setAdapter(hintAdapter);
        }

        firstNameField.addTextChangedListener(new ClearErrorWatcher(firstNameField));
        firstNameField.requestFocus();
        lastNameField.addTextChangedListener(new ClearErrorWatcher(lastNameField));

        emailField.addTextChangedListener(new GlobalRegistrationFragment.ClearErrorWatcher(emailField));
        phoneField.addTextChangedListener(new GlobalRegistrationFragment.ClearErrorWatcher(phoneField));

        passwordField.addTextChangedListener(new GlobalRegistrationFragment.ClearErrorWatcher(passwordField));
        // Keeps the password field in the default typeface while its characters are masked.
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        // This fragment is the country click listener for both address views; onClick handles
        // those taps under R.id.txtCountry.
        shippingAddressView.setCountryClickListener(this);
        if (useShippingAddressSwitch != null) {
            useShippingAddressSwitch.setOnCheckedChangeListener(this);
        }
        if (billingAddressView != null) {
            billingAddressView.setCountryClickListener(this);
        }

        if (firstCheckbox != null && secondCheckbox != null) {
            // LinkMovementMethod is needed for the clickable span below to receive taps.
            firstCheckboxLabel.setMovementMethod(LinkMovementMethod.getInstance());

            String termAndCond = getString(R.string.terms_and_conditions_checkbox);
            String termAndCondPart = getString(R.string.terms_and_conditions);

            // The label is the checkbox text, a space, then the terms phrase; the terms phrase is
            // made clickable and colored only when the build rules report terms as available.
            String fullLabelStr = String.format("%s %s", termAndCond, termAndCondPart);

            SpannableStringBuilder termsLabelBuilder = new SpannableStringBuilder(fullLabelStr);
            if(DefaultBuildRules.getInstance().isTermsAvailable()) {

                int start = fullLabelStr.indexOf(termAndCondPart);
                int end = fullLabelStr.length();
                Utils.CustomClickableSpan clickableSpan = new Utils.CustomClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
                        // Opens the terms page in WebViewActivity as a non-top-level page tied to
                        // the LOGIN menu drawer option.
                        webIntent.putExtra(WebViewActivity.ARG_PAGE, "terms-and-conditions-root");
                        webIntent.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);
                        webIntent.putExtra(WebViewActivity.ARG_MENU_DRAWER_OPTION, MenuDrawerActivity.MenuDrawerOption.LOGIN.getValue());
                        startActivity(webIntent);
                    }
                };
                termsLabelBuilder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                termsLabelBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_light)), start, end, 0);
            }

            firstCheckboxLabel.setText(termsLabelBuilder);
            // Without the age-confirmation rule, the second checkbox and its label are hidden.
            if  (!DefaultBuildRules.getInstance().hasUserRegistrationAgeConfirmation()) {
                secondCheckbox.setVisibility(View.GONE);
                secondCheckboxLabel.setVisibility(View.GONE);
            }
        }

        registerButton.setOnClickListener(this);
        // Scrolling the form clears the error on whichever text field has focus.
        scrollView.setOnTouchListener(new ErrorClearingTouchListener(this));
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister: {
                // The checks run in form order and each failure returns at once, so only the first
                // invalid field shows its error and takes focus.
                hideKeyboard();
                String enteredTitle = null;
                String enteredName;
                String enteredLastName;
                String enteredPhone = null;
                String enteredEmail;
                String enteredPass;

                if (titleSpinner != null) {
                    enteredTitle = (String) titleSpinner.getSelectedItem();
                    // An empty title shows an alert and scrolls the form back to the top before
                    // returning.
                    if (TextUtils.isEmpty(enteredTitle)) {
                        scrollView.scrollTo(0, 0);
                        CroutonWrapper.showAlert(getActivity(), R.string.registration_validate_title_error);
                        enteredTitle = null;
                    }
                    if (TextUtils.isEmpty(enteredTitle)) {
                        return;
                    }
                }

                if ((enteredName = validateRequiredText(firstNameField, R.string.registration_validate_name_error)) == null) {
                    return;
                }
                if ((enteredLastName = validateRequiredText(lastNameField, R.string.registration_validate_name_error)) == null) {
                    return;
                }
                // Phone is required only when the layout has a phone field; otherwise enteredPhone
                // stays null.
                if (phoneField != null && (enteredPhone = validateRequiredText(phoneField, R.string.registration_validate_phone_error)) == null) {
                    return;
                }

                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                enteredEmail = emailField.getText().toString();
                if (TextUtils.isEmpty(enteredEmail) || !emailPattern.matcher(enteredEmail).matches()) {
                    emailField.setError(getString(R.string.registration_validate_email_error));
                    emailField.requestFocus();
                    enteredEmail = null;
                }
                if (TextUtils.isEmpty(enteredEmail)) {
                    return;
                }

                // The minimum length only applies when the tenant validates password length
                enteredPass = passwordField.getText().toString();
                // Empty passwords always fail; for example, "abc12" (5 characters) fails only when
                // the length rule is on, and "abc123" passes either way.
                if (enteredPass.isEmpty()
                        || (TenantBuildRules.getInstance().isValidatingPasswordLength() && enteredPass.length() < 6)) {
                    passwordField.setError(getString(R.string.registration_validate_password_error));
                    passwordField.requestFocus();
                    enteredPass = null;
                }
                if (TextUtils.isEmpty(enteredPass)) {
                    return;
                }
                // The shipping address view runs its own field checks; a false result stops
                // registration.
                if (! shippingAddressView.validateFields()) {
                    return;
                }

                AddressEntry shippingAddress = shippingAddressView.getAddressEntry();
                AddressEntry billingAddress = null;

                // With the switch on, billing reuses the very same AddressEntry object as
                // shipping.
                if (useShippingAddressSwitch.isChecked()) {
                    billingAddress = shippingAddress;
                } else {
                    billingAddress = billingAddressView.getAddressEntry();
                }

                // A non-zero result is a string resource id, shown as the dialog message; zero
                // lets registration proceed.
                int validateError = ValidateUtil.validateCheckboxes(firstCheckbox, secondCheckbox);

                if (validateError != 0) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.error_title_unknown)
                            .setMessage(validateError)
                            .setNeutralButton(R.string.btnOK, null).show();
                } else {
                    hideKeyboard();

                    UserRegistrationRequest userRegistrationRequest = new UserRegistrationRequest();
                    // The title is set only when one was chosen, so layouts without a title
                    // spinner leave it unset.
                    if ( !TextUtils.isEmpty(enteredTitle)) {
                        userRegistrationRequest.title = enteredTitle;
                    }
                    userRegistrationRequest.given_name = enteredName;
                    userRegistrationRequest.family_name = enteredLastName;
                    userRegistrationRequest.password = enteredPass;
                    userRegistrationRequest.email_address = enteredEmail;
                    userRegistrationRequest.phone_number = enteredPhone;
                    userRegistrationRequest.shipping_address = shippingAddress;
                    userRegistrationRequest.billing_address = billingAddress;

                    // Marketing opt-in is always sent as null from this form.
                    userRegistrationRequest.opt_in_marketing = null;

                    callbacks.onRegister(userRegistrationRequest);
                }
                break;
            }

            case R.id.txtCountry: {
                // Walks up the parents from the tapped country field to the nearest enclosing
                // AddressView; if none is found, addressView stays null.
                View container = v;
                AddressView addressView = null;
                while (container.getParent() != null) {
                    container = (ViewGroup) container.getParent();
                    if (container instanceof AddressView) {
                        addressView = (AddressView) container;
                        break;
                    }
                }
                pendingCountryAddressView = addressView;
                startActivityForResult(new Intent(getActivity(), SelectCountryActivity.class),
                        REQUEST_SELECT_COUNTRY);
                break;
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker results change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode){
            case REQUEST_SELECT_COUNTRY:{
                // The picker returns its choice as "key_country_name" and "key_country_code"
                // extras, which are applied to the address view saved when the country field was
                // tapped.
                String countryName = data.getStringExtra("key_country_name");
                String countryCode = data.getStringExtra("key_country_code");
                pendingCountryAddressView.setCountry(countryName, countryCode);
                break;
            }
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        final int visibility;
        // Checked means billing equals shipping, so the billing view is hidden; unchecked shows it
        // for separate entry.
        if (b == true) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        billingAddressView.setVisibility(visibility);
    }

    @Nullable
    private String validateRequiredText(EditText toValidateField, @StringRes int fieldError) {
        String result = toValidateField.getText().toString();
        if ( TextUtils.isEmpty(result) == true) {
            toValidateField.setError(getString(fieldError));
            toValidateField.requestFocus();
            return null;
        }
        return result;
    }
}
