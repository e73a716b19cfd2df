/*
 * Shows a sign-up form, fills it from fragment arguments, checks the entries and passes a
 * UserRegistrationRequest to the hosting activity. onCreate reads the optional prefill values and
 * Facebook token, onCreateView inflates the data-bound layout and wires the fields, and
 * onActivityCreated sets the title and the terms checkbox. The register button and the keyboard's
 * done action both run register. register checks fields from top to bottom, stops at the first
 * failure and focuses that field. When a Facebook token is present, the password field is hidden
 * and the email field submits from the keyboard.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.IconManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentRegisterBinding;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;
import com.fentazo.auctions.ui.WebViewActivity;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.TenantBuildRules;

import java.util.regex.Pattern;

public class RegisterFragmentDefaultImpl extends RegisterFragment implements TextView.OnEditorActionListener {

    /**
     * Set in onAttach from the host activity; register hands the finished request to it, so the
     * host must implement AuthListener or onAttach throws ClassCastException.
     */
    protected AuthListener authListener;
    /**
     * Null when the layout has no terms checkbox; getCheckBoxesResult then skips the terms check.
     */
    protected CheckBox checkboxTerms;
    protected CheckBox checkboxAge;
    private AppCompatCheckBox mMarketingOptInCheckBox;
    
    /**
     * When non-null, the form runs in Facebook mode: the password field is hidden and email
     * submits on the done key.
     */
    private String mFacebookToken;
    private String mPrefilledEmail;
    private String mPrefilledFirstName;
    private String mPrefilledLastName;
    private String mPrefilledPhoneNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; without them every prefill value stays null and the fields keep
        // their inflated contents.
        Bundle args = getArguments();
        if (args != null) {
            mFacebookToken = args.getString(ARG_FACEBOOK_TOKEN);
            mPrefilledEmail = args.getString(ARG_PREFILL_EMAIL);
            mPrefilledFirstName = args.getString(ARG_PREFILL_FIRST_NAME);
            mPrefilledLastName = args.getString(ARG_PREFILL_LAST_NAME);
            mPrefilledPhoneNum = args.getString(ARG_PREFILL_PHONENUM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        IconManager iconManager = BaseApplication.getAppInstance().getBrandingController().getIconManager();
        FragmentRegisterBinding fragmentRegisterBinding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_register, container, false);
        fragmentRegisterBinding.setColorManager(colorManager);
        fragmentRegisterBinding.setIconManager(iconManager);
        View view = fragmentRegisterBinding.getRoot();

        setupBackgroundColor(view);

        // set the text view watcher
        TextView firstNameText = (TextView)view.findViewById(R.id.txtFirstName);
        // Clears a shown validation error as the user edits, so an error set by register does not
        // linger once the field changes.
        firstNameText.addTextChangedListener(new GlobalRegistrationFragment.ClearErrorWatcher(firstNameText));
        firstNameText.requestFocus();

        if (mPrefilledFirstName != null) {
            firstNameText.setText(mPrefilledFirstName);
        }

        TextView txtLastName = (TextView)view.findViewById(R.id.txtLastName);

        if (mPrefilledLastName != null) {
            txtLastName.setText(mPrefilledLastName);
        }

        TextView txtPhone = (TextView)view.findViewById(R.id.txtPhoneNumber);

        if (mPrefilledPhoneNum != null) {
            txtPhone.setText(mPrefilledPhoneNum);
        }

        TextView emailText = (TextView)view.findViewById(R.id.txtEmail);
        emailText.addTextChangedListener(new GlobalRegistrationFragment.ClearErrorWatcher(emailText));

        if (mPrefilledEmail != null) {
            emailText.setText(mPrefilledEmail);
        }

        // With a Facebook token the password field is hidden, so email is the last visible field
        // and takes over the submit action.
        if (mFacebookToken != null) {
            emailText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // The custom action id from resources is matched in onEditorAction alongside
            // IME_ACTION_DONE.
            emailText.setImeActionLabel(getString(R.string.register_short),
                    getResources().getInteger(R.integer.action_register));
            emailText.setOnEditorActionListener(this);
        }

        TextView passText = (TextView)view.findViewById(R.id.txtPassword);
        passText.addTextChangedListener(new GlobalRegistrationFragment.ClearErrorWatcher(passText));

        if (mFacebookToken != null) {
            // hide the password text if facebook account is being used
            passText.setVisibility(View.GONE);
        }
        else {
            passText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            passText.setImeActionLabel(getString(R.string.register_short),
                    getResources().getInteger(R.integer.action_register));
            passText.setOnEditorActionListener(this);
            passText.setTypeface(Typeface.DEFAULT);
            passText.setTransformationMethod(new PasswordTransformationMethod());
        }
        mMarketingOptInCheckBox = (AppCompatCheckBox) view.findViewById(R.id.cb_email_opt_in);

        TextView tvTerms = (TextView) view.findViewById(R.id.tv_terms);
        // Some layouts have no terms text; initTerms runs only when one exists.
        if (tvTerms != null) {
            initTerms(tvTerms);
        }

        // The fragment itself is the click listener; onClick filters on the button id.
        view.findViewById(R.id.btnRegister).setOnClickListener(this);

        return view;
    }

    /**
     * Without a ColorManager the container keeps the layout's own background.
     */
    private void setupBackgroundColor(View v) {
        LinearLayout screenContainerLayout = (LinearLayout) v.findViewById(R.id.screenContainer);
        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        if (colorManager != null) {
            screenContainerLayout.setBackgroundColor(colorManager.getLoginBackgroundColor());
        }
    }

    /**
     * Turns two parts of the terms text into links. The offsets assume the text starts with the
     * terms prefix, one separator character and then the terms words, and ends with the privacy
     * words. For example, a 10-character prefix and an 8-character terms string link characters 11
     * to 19. Text of another shape gets links on other characters, or setSpan throws if an offset
     * passes the end.
     */
    protected void initTerms(TextView tvTerms) {
        final String text = tvTerms.getText().toString();
        final String termsPrefix = getString(R.string.terms_prefix_string);
        final String termString = getString(R.string.terms_string);
        final String privacyString = getString(R.string.privacy_String);
        // A ClickableSpan only receives taps with this movement method; it is set even when the
        // text is empty and no spans are added.
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
        if (!TextUtils.isEmpty(text)) {
            SpannableString spannableString = new SpannableString(text);
            ClickableSpan termsSpan = new UnderlinedLinkSpan() {
                @Override
                public void onClick(View widget) {
                    startActivity(TermsHelper.getTermsIntentForTenant(getContext(),
                            DrawerItem.REGISTER));
                }
            };
            spannableString.setSpan(termsSpan, termsPrefix.length() + 1,
                    termsPrefix.length() + 1 + termString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan privacySpan = new UnderlinedLinkSpan() {
                @Override
                public void onClick(View widget) {
                    startActivity(PrivacyHelper.getPrivacyIntent(getContext()));
                }
            };
            // The privacy link is counted back from the end: with 40 characters of text and a
            // 14-character privacy string it covers 26 to 40.
            spannableString.setSpan(privacySpan, spannableString.length() - privacyString.length(),
                    spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTerms.setText(spannableString);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        authListener = (AuthListener)activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.activity_title_register);
        // Runs here rather than in onCreate because prepareCheckboxes looks up views that exist
        // only after onCreateView.
        prepareCheckboxes();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getSupportActionBar().setTitle(R.string.register_short);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnRegister) {
            register();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        // Accepts both the custom register action id set on the fields and the plain done action;
        // any other action returns false and is left to default handling.
        if (actionId == getResources().getInteger(R.integer.action_register) || actionId == EditorInfo.IME_ACTION_DONE) {
            register();
            handled = true;
        }
        return handled;
    }

    @Override
    protected void register() {
        hideKeyboard();

        // the title spinner is absent from some layouts
        String title = null;
        Spinner titleSpinner = (Spinner) getView().findViewById(R.id.spinnerTitle);
        if (titleSpinner != null) {
            // An empty selection stops registration with only the focus moved and no error message
            // shown.
            title = (String) titleSpinner.getSelectedItem();
            if (TextUtils.isEmpty(title)) {
                // no title has been selected, so need to cancel out
                titleSpinner.requestFocus();
                return;
            }
        }

        EditText txtFirstName = (EditText)getView().findViewById(R.id.txtFirstName);
        EditText txtLastName = (EditText)getView().findViewById(R.id.txtLastName);
        EditText txtPhoneNumber = (EditText)getView().findViewById(R.id.txtPhoneNumber);
        EditText txtEmail = (EditText)getView().findViewById(R.id.txtEmail);
        EditText txtPassword = (EditText)getView().findViewById(R.id.txtPassword);

        String firstName = txtFirstName.getText().toString();
        if (TextUtils.isEmpty(firstName)) {
            txtFirstName.setError(getString(R.string.registration_validate_name_error));
            txtFirstName.requestFocus();
            return;
        }

        String lastName = txtLastName.getText().toString();
        if (TextUtils.isEmpty(lastName)) {
            txtLastName.setError(getString(R.string.registration_validate_name_error));
            txtLastName.requestFocus();
            return;
        }

        // Phone is optional: an empty entry becomes null so the request carries no phone number.
        String phoneNumber = txtPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = null;
        }

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        String email = txtEmail.getText().toString();
        // Uses the platform email pattern; for example, a value without an at sign fails and the
        // error is shown on the email field.
        if (TextUtils.isEmpty(email) || !emailPattern.matcher(email).matches()) {
            txtEmail.setError(getString(R.string.registration_validate_email_error));
            txtEmail.requestFocus();
            return;
        }

        String password = txtPassword.getText().toString();
        // Passwords under 6 characters are rejected only when the tenant rule asks for it;
        // otherwise a short or empty password, as in Facebook mode where the field is hidden, goes
        // through.
        if(password.length() < 6) {
            if(TenantBuildRules.getInstance().isValidatingPasswordLength()) {
                txtPassword.setError(getString(R.string.registration_validate_password_error));
                txtPassword.requestFocus();
                return;
            }
        }

        // A non-zero result is the message for an unmet checkbox condition; zero means all checks
        // pass.
        final @StringRes int checkboxMessageRes = getCheckBoxesResult();

        if (checkboxMessageRes != 0) {
            showCheckboxesDialog(checkboxMessageRes);
            return;
        }

        hideKeyboard();
        // Unchecked sends null rather than false, so the request leaves marketing consent unset.
        final Boolean optInSales =
                mMarketingOptInCheckBox.isChecked() ?
                Boolean.TRUE :
                null;
        doRegistration(title,
                firstName,
                lastName,
                phoneNumber,
                email,
                password,
                optInSales);
    }

    /**
     * Shows the checkbox message in a dialog whose single OK button only dismisses it.
     */
    protected void showCheckboxesDialog(@StringRes int messageRes) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error_title_unknown)
                .setMessage(messageRes)
                .setNeutralButton(R.string.btnOK, null)
                .show();
    }

    /**
     * Copies the checked values into the request; title is set only when non-empty, so a layout
     * without the spinner leaves the request's title untouched.
     */
    private void doRegistration(String title,
                                String firstName,
                                String lastName,
                                String phoneNumber,
                                String email,
                                String password,
                                Boolean optInSales) {

        UserRegistrationRequest userRegistrationRequest = new UserRegistrationRequest();
        if (!TextUtils.isEmpty(title)) {
            userRegistrationRequest.title = title;
        }
        userRegistrationRequest.given_name = firstName;
        userRegistrationRequest.family_name = lastName;
        userRegistrationRequest.password = password;
        userRegistrationRequest.email_address = email;
        userRegistrationRequest.phone_number = phoneNumber;
        userRegistrationRequest.opt_in_marketing = optInSales;

        authListener.onRegister(userRegistrationRequest);
    }

    /**
     * Called from onActivityCreated; a layout without the terms checkbox leaves checkboxTerms null
     * and skips the message setup.
     */
    private void prepareCheckboxes() {
        checkboxTerms = (CheckBox) findViewById(R.id.terms);

        if (checkboxTerms == null) {
            return;
        }

        final TextView message = (TextView) findViewById(R.id.terms_message);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setText(getTermsMessage());
    }

    /**
     * Returns a string resource id for the first unmet checkbox condition, or 0 when there is none
     * or the terms checkbox is absent. Subclasses can override it to add checks, and register
     * treats any non-zero value as a failure.
     */
    protected @StringRes int getCheckBoxesResult() {
        if (checkboxTerms == null ) {
            return 0;
        }

        if (!checkboxTerms.isChecked()) {
            return R.string.registration_confirm_terms_and_services;
        }
        return 0;
    }

    /**
     * Builds the checkbox label as the checkbox text, a space and the terms words, then links and
     * colours only the terms words when the build rule says terms are available. With a
     * 9-character label and a 20-character terms string the span covers 10 to 30, the end of the
     * text.
     */
    private SpannableStringBuilder getTermsMessage() {
        final String tcCheckboxString = getString(R.string.terms_and_conditions_checkbox);
        final String tcString = getString(R.string.terms_and_conditions);
        final String formattedTermString = String.format("%s %s", tcCheckboxString,tcString);
        final SpannableStringBuilder result = new SpannableStringBuilder(formattedTermString);
        if (DefaultBuildRules.getInstance().isTermsAvailable()) {
            final int startTerms = tcCheckboxString.length() + 1;
            final int endTerms = startTerms + tcString.length();
            // Making "terms and conditions" as a link
            ClickableSpan clickableSpan = new NoUnderlineClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens the terms page in WebViewActivity as a non-top-level screen with the
                    // login drawer option.
                    final Intent termsIntent = new Intent(getActivity(), WebViewActivity.class);
                    termsIntent.putExtra(WebViewActivity.ARG_PAGE, "terms-and-conditions-root");
                    termsIntent.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);
                    termsIntent.putExtra(WebViewActivity.ARG_MENU_DRAWER_OPTION, MenuDrawerActivity.MenuDrawerOption.LOGIN.getValue());
                    startActivity(termsIntent);
                }
            };
            result.setSpan(clickableSpan, startTerms, endTerms, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Making "terms and conditions" to have colour
            result.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_light)),
                    startTerms, endTerms,0);
        }
        return result;
    }

    /**
     * Keeps the clickable behaviour but draws the span without the default underline; the colour
     * comes from the separate ForegroundColorSpan.
     */
    private static class NoUnderlineClickableSpan extends ClickableSpan{

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

        }
    };

    /**
     * Not static because updateDrawState reads the fragment's resources; links are drawn grey and
     * underlined, and the anonymous subclasses in initTerms supply the click action.
     */
    class UnderlinedLinkSpan extends ClickableSpan {

        public UnderlinedLinkSpan() {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.grey_cc));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {

        }

    }

}
