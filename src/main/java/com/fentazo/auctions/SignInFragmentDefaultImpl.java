/*
 * Builds the email sign-in screen and routes its buttons to login, password reset or registration.
 * onCreateView inflates one of two data-bound layouts, chosen by whether unified registration is
 * on, and passes the branding color and icon managers to the binding. onActivityCreated then wires
 * the buttons to this fragment's onClick and styles the screen. onClick opens a configured web
 * page in WebViewActivity, swaps in another fragment, or hands the typed credentials to the host
 * activity. The host must implement AuthListener, which is held from onAttach to onDetach.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.automation.IconManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentSigninBinding;
import com.fentazo.auctions.databinding.FragmentSigninV2Binding;
import com.fentazo.auctions.ui.WebViewActivity;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.EmailUtil;
import com.fentazo.auctions.util.TenantBuildRules;

/**
 * Email and password sign-in variant of SignInFragment; it passes itself as the click listener for
 * its own buttons.
 */
public class SignInFragmentDefaultImpl extends SignInFragment {
    public static final String SCREEN_NAME = "LoginViaEmailScreen";

    /**
     * The host activity, cast in onAttach and cleared in onDetach. login() calls it, so it is
     * usable only while the fragment is attached.
     */
    private AuthListener mAuthCallback;

    /**
     * Both fields are looked up in onCreateView from whichever layout was inflated, so both
     * layouts must define txtEmail and txtPassword.
     */
    private EditText textEmail;
    private EditText textPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view;

        ColorManager colorMgr = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        IconManager iconMgr = BaseApplication.getAppInstance().getBrandingController().getIconManager();

        // Only the layout resource differs between the branches. Every later lookup by id relies
        // on both layouts sharing the same view ids.
        if (DefaultBuildRules.getInstance().useUnifiedRegistration()) {
            FragmentSigninV2Binding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_signin_v2, container, false);
            binding.setColorManager(colorMgr);
            binding.setIconManager(iconMgr);
            view = binding.getRoot();
        } else {
            FragmentSigninBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_signin, container, false);
            binding.setColorManager(colorMgr);
            binding.setIconManager(iconMgr);
            view = binding.getRoot();
        }

        textEmail = (EditText)view.findViewById(R.id.txtEmail);
        // This must come after textEmail is assigned, because checkEmailHint writes its hint.
        checkEmailHint();

        textPassword = (EditText)view.findViewById(R.id.txtPassword);
        // The typeface is reset to the default one, and masking comes from a
        // PasswordTransformationMethod, whatever the layout declared for this field.
        textPassword.setTypeface(Typeface.DEFAULT);
        textPassword.setTransformationMethod(new PasswordTransformationMethod());

        return view;
    }

    /**
     * Applies a hint only when branding defines a login title. A title of exactly "Email"
     * (case-sensitive) maps to the localized signin_email_hint string. Any other title, such as
     * "Username", is shown verbatim. With no title, the layout's own hint stays.
     */
    private void checkEmailHint(){
		ConfigurationManager appBrandingManager =
				BaseApplication.getAppInstance().getBrandingController().getConfigurationManager();

		if(appBrandingManager.hasTitleForLogin()){
			if(appBrandingManager.getTitleForLogin().equals("Email")) {
                textEmail.setHint(R.string.signin_email_hint);
			}else{
                textEmail.setHint(appBrandingManager.getTitleForLogin());
			}
		}
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            mAuthCallback = (AuthListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(activity.getClass().getSimpleName() +
                    " must implement " + AuthListener.class.getSimpleName());
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // These lookups run once the activity exists, so the inflated view is in place. Both
        // buttons send their clicks to onClick.
        View btnRegister = findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);

        // The create-account icon and label are revealed only when a registration email is
        // configured and the layout has btnImage. Whenever btnImage exists, lblCreateAccount and
        // lblRegister are expected to exist as well.
        if (DefaultBuildRules.getInstance().getEmailToRegisterUser() != null) {
            ImageView btnImageRegister = (ImageView) findViewById(R.id.btnImage);
            View lblCreateAccount = findViewById(R.id.lblCreateAccount);
            TextView lblRegister = (TextView) findViewById(R.id.lblRegister);
            if (btnImageRegister != null) {
                // MULTIPLY blends the grey_55 color into the icon's drawable, tinting it grey.
                btnImageRegister.getDrawable().setColorFilter(getResources().getColor(R.color.grey_55), PorterDuff.Mode.MULTIPLY);
                btnImageRegister.setVisibility(View.VISIBLE);
                lblCreateAccount.setVisibility(View.VISIBLE);
                lblRegister.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }
        }

        // setupForgotPasswordBtn and preparePasswordField look up views and textPassword, so they
        // need onCreateView to have completed.
        setupBackgroundColor();
        setupForgotPasswordBtn();
        preparePasswordField();
    }

    private void setupBackgroundColor() {
        LinearLayout loginScreenContainer = (LinearLayout)findViewById(R.id.loginScreenContainer);
        ColorManager colorMgr = BaseApplication.getAppInstance().getBrandingController().getColorManager();

        // Without a color manager, the layout's own background is kept.
        if(colorMgr != null) {
            loginScreenContainer.setBackgroundColor(colorMgr.getLoginBackgroundColor());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The action bar title is set again each time the options menu is created.
        getSupportActionBar().setTitle(R.string.screen_signin_title);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer refers to the activity. login() depends on
        // this field, so it must not run after detach.
        mAuthCallback = null;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public void onClick(View v) {
        // For forgot password and register, a non-empty configured URL opens in WebViewActivity
        // with ARG_TOP_LEVEL false. A null or empty URL falls back to the in-app flow. Login
        // always goes to the host callback.
        switch (v.getId()) {
            case R.id.btnForgotPassword:
                if(!TextUtils.isEmpty(TenantBuildRules.getInstance().getResetPasswordUrl())) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra(WebViewActivity.ARG_PAGE, TenantBuildRules.getInstance().getResetPasswordUrl());
                    intent.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);
                    startActivity(intent);
                }
                else {
                    replaceFragment(new ResetPasswordFragment(), true);
                }
                break;
            case R.id.btnLogin:
                login();
                break;
            case R.id.btnRegister:
                if(!TextUtils.isEmpty(TenantBuildRules.getInstance().getCreateAccountUrl())) {
                    // open registration in webView
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra(WebViewActivity.ARG_PAGE, TenantBuildRules.getInstance().getCreateAccountUrl());
                    intent.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);
                    startActivity(intent);
                }
                else {
                    signUp();
                }
                break;
        }
    }

    private void preparePasswordField() {
        textPassword.setOnEditorActionListener((v, actionId, event) -> {
            // The keyboard's sign-in action, or Done, submits the form. Returning true marks the
            // action handled, and any other action returns false so default handling continues.
            if (actionId == getResources().getInteger(R.integer.action_sign_in) || actionId == EditorInfo.IME_ACTION_DONE) {
                login();
                return true;
            }
            return false;
        });
    }

    private void setupForgotPasswordBtn(){
        TextView forgotPasswordBtn = (TextView) findViewById(R.id.btnForgotPassword);
        // Underlines the button's existing layout text over its whole length, from 0 to
        // content.length().
        SpannableString content = new SpannableString(forgotPasswordBtn.getText().toString());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        forgotPasswordBtn.setText(content);
        forgotPasswordBtn.setOnClickListener(this);
    }

    protected void login() {
        // The email is read through getView() rather than textEmail. It is the same txtEmail id,
        // so the view must still exist.
        String email = ((TextView) getView().findViewById(R.id.txtEmail)).getText().toString();
        String password = textPassword.getText().toString();

        // The credentials are passed exactly as typed, including empty strings. Any checking
        // happens in the host's onLogin.
        mAuthCallback.onLogin(email, password);
    }

    /**
     * Picks the registration path. With unified registration, RegistrationFirstStepFragment is
     * used when adding a credit card is enabled, and GlobalRegistrationFragment otherwise. Without
     * it, RegisterFragment is used, prefilled with the typed email, unless a registration email
     * address is configured.
     */
    protected void signUp() {

        BaseFragment fragment = null;
        String email = textEmail.getText().toString();

        String emailToRegisterUser = TenantBuildRules.getInstance().getEmailToRegisterUser();

        if (DefaultBuildRules.getInstance().useUnifiedRegistration()) {
            if (DefaultBuildRules.getInstance().isAddingCreditCardEnabled()) {
                fragment = RegistrationFirstStepFragment.create();
            } else {
                fragment = GlobalRegistrationFragment.create();
            }
        } else {
            if (emailToRegisterUser == null) {
                fragment = RegisterFragment.createInstance(null, email, null, null, null);
            } else {
                // In this branch fragment stays null, so the screen is not replaced after the
                // email is handed to EmailUtil.
                EmailUtil.sendEmail(getActivity(), emailToRegisterUser,
                        getString(R.string.send_registration_email_subject),
                        "",
                        getString(R.string.send_registration_email));
            }
        }
        if (fragment != null) {
            replaceFragment(fragment, true);
        }
    }

}
