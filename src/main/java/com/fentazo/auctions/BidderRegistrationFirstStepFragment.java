/*
 * Collects and checks the first registration step's account and contact fields, then hands them to
 * the host activity's ProfileUpdateListener. onAttach captures the host as that listener,
 * onCreateView inflates a data-bound layout coloured by the branding ColorManager, and
 * onActivityCreated wires clicks and caches the field references that onClick reads. On Next, the
 * checks run in a fixed order and stop at the first failure, which is the only one shown. Only
 * when every check passes is an UpdateCustomerRequest built and saveCustomer called.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentRegistrationFirstStepBinding;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.ui.WebViewActivity;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.ValidateUtil;

public class BidderRegistrationFirstStepFragment extends RegistrationFirstStepFragment {

    /**
     * Set in onAttach and used by onClick to call saveCustomer, so the fragment only works while
     * attached to a ProfileUpdateListener.
     */
    protected ProfileUpdateListener callbacks;

    /**
     * These references are filled in onActivityCreated and stay null until then; onClick reads
     * them without checking the email, password, first-name and phone fields.
     */
    private EditText emailField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText phoneField;
    private CheckBox termsCheckBox;

    @Override
    protected String getAnalyticsScreenName() {
        return BidderRegistrationFirstStepFragment.class.getSimpleName();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throwing here surfaces a wrong host when the fragment attaches, rather than as a null
        // listener when Next is tapped.
        if (activity instanceof ProfileUpdateListener) {
            callbacks = (ProfileUpdateListener) activity;
        } else {
            throw new UnsupportedOperationException("Activity must implement BidderRegistrationFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        FragmentRegistrationFirstStepBinding binding =
                DataBindingUtil.inflate(inflater, R.layout.fragment_registration_first_step, container, false);
        binding.setColorManager(colorManager);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View v;
        // The terms link and the Next button are both looked up with null checks, so a layout may
        // omit either; both route clicks to this fragment's onClick.
        v = findViewById(R.id.regTermsRead);

        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.regBtnNext);

        if (v != null) {
            v.setOnClickListener(this);
        }

        // The terms checkbox may be absent from the layout; the validation chain skips the terms
        // check in that case.
        termsCheckBox = (CheckBox) findViewById(R.id.regCheckboxTerms);
        lastNameField = (EditText) findViewById(R.id.regLastName);
        passwordField = (EditText) findViewById(R.id.regPassword);
        confirmPasswordField = (EditText) findViewById(R.id.regConfirmPassword);
        phoneField = (EditText) findViewById(R.id.regPhone);
        emailField = (EditText) findViewById(R.id.regEmail);
        firstNameField = (EditText) findViewById(R.id.regFirstName);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.regTermsRead:
                // Opens the terms page in WebViewActivity as a non-top-level screen, passing a
                // page key and the LOGIN drawer option value.
                Intent termsIntent = new Intent(getActivity(), WebViewActivity.class);
                termsIntent.putExtra(WebViewActivity.ARG_PAGE, "terms-and-conditions-root");
                termsIntent.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);
                termsIntent.putExtra(WebViewActivity.ARG_MENU_DRAWER_OPTION, MenuDrawerActivity.MenuDrawerOption.LOGIN.getValue());
                startActivity(termsIntent);
                break;
            case R.id.regBtnNext:

                // Declared final and assigned on every branch, so the compiler guarantees each
                // path through the chain decides validity.
                final boolean valid;
                // The order is email, password, first name, last name, phone, terms, then password
                // confirmation. This branch needs both a false non-empty check and a failed
                // pattern match and shows the "required" message; any other text that fails the
                // pattern, such as "bob@", falls to the next branch and gets the "correct email"
                // message.
                if (!ValidateUtil.validateTextFieldNonEmpty(emailField)
                        && !Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
                    // The context is cast to Activity, which holds because onAttach only accepts
                    // an Activity host.
                    ValidateUtil.setError((Activity) getContext(), emailField, getString(R.string.bidder_registration_email_required));
                    valid = false;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
                    ValidateUtil.setError((Activity) getContext(), emailField, getString(R.string.bidder_registration_correct_email_required));
                    valid = false;
                } else if (!ValidateUtil.validateTextFieldNonEmpty(passwordField)) {
                    ValidateUtil.setError((Activity) getContext(), passwordField, getString(R.string.bidder_registration_password_required));
                    valid = false;
                } else if (!ValidateUtil.validateTextFieldNonEmpty(firstNameField)) {
                    ValidateUtil.setError((Activity) getContext(), firstNameField, getString(R.string.bidder_registration_first_name_required));
                    valid = false;
                } else if (!ValidateUtil.validateTextFieldNonEmpty(lastNameField)) {
                    ValidateUtil.setError((Activity) getContext(), lastNameField, getString(R.string.bidder_registration_last_name_required));
                    valid = false;
                } else if (!ValidateUtil.validateTextFieldNonEmpty(phoneField)) {
                    ValidateUtil.setError((Activity) getContext(), phoneField, getString(R.string.bidder_registration_phone_required));
                    valid = false;
                }  else if ((termsCheckBox != null) && (termsCheckBox.getVisibility() == View.VISIBLE) && (!termsCheckBox.isChecked())) {
                    showToast(R.string.bidder_registration_should_accept_terms);
                    valid = false;
                } else if (TenantBuildRules.getInstance().hasRegistrationPasswordConfirmation() && !passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    ValidateUtil.setError((Activity) getContext(), confirmPasswordField, getString(R.string.bidder_registration_password_confirm_must_be_thesame));
                    valid = false;
                } else {
                    valid = true;
                }

                if (valid) {
                    // Profile fields go into the request, while email and password are passed to
                    // saveCustomer as separate arguments.
                    UpdateCustomerRequest user = new UpdateCustomerRequest();

                    if (lastNameField != null) {
                        // company_name receives the last-name text whenever the last-name field
                        // exists.
                        user.company_name = lastNameField.getText().toString();
                    }
                    user.phone_number = phoneField.getText().toString();
                    user.given_name = firstNameField.getText().toString();
                    user.family_name = lastNameField.getText().toString();
                    callbacks.saveCustomer(emailField.getText().toString(), passwordField.getText().toString(), user);
                    hideKeyboard();

                }
                break;
        }
    }
}
