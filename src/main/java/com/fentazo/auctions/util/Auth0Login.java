package com.fentazo.auctions.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.Log;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.IconManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.job.user.UserLoginJob;
import com.fentazo.auctions.svc.node.Auth0Entry;
import com.auth0.android.Auth0;
import com.auth0.android.lock.AuthenticationCallback;
import com.auth0.android.lock.Lock;
import com.auth0.android.lock.internal.configuration.Theme;
import com.auth0.android.lock.utils.CustomField;
import com.auth0.android.lock.utils.LockException;
import com.auth0.android.result.Credentials;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the Auth0 Lock login and sign-up screen from the Auth0 settings held by the user
 * controller.
 */
public class Auth0Login {

    private static final String SCOPE = "openid profile email address";
    private static final String WITH_AUDIENCE = "https://%s/userinfo";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String WITH_STRENGTH = "with-strength";
    private static final String MFA_CONNECTION = "mfa-connection";
    private static final String U_P_AUTHENTICATION = "Username-Password-Authentication";
    private Context context;
    private Lock lock;

    private static final String HTTPS = "demo";

    public Auth0Login(Context context) {
        this.context = context;
    }

    /**
     * Each call builds and returns a new Lock from the current settings.
     */
    public Lock getLock() {
        authMethodSetup();
        return lock;
    }

    private void authMethodSetup() {

        // The user controller's auth0Entry must be set before getLock is called; a null entry
        // throws here.
        final Auth0Entry auth0Entry = BaseApplication.getAppInstance().getUserController().auth0Entry;

        String auth0Domain = auth0Entry.getAuth0Domain();
        String auth0Connection = auth0Entry.getAuth0Connection();

        BaseApplication.getAppInstance().getString(R.string.com_auth0_domain, auth0Domain);

        Auth0 auth0 = new Auth0(auth0Entry.getAuth0ClientId(),
                auth0Domain);

        auth0.e = true;
        auth0.f = true;

        Lock.Builder builder = Lock.newBuilder(auth0, new AuthenticationCallback() {
            @Override
            public void onAuthentication(Credentials credentials) {
                BaseApplication.getAppInstance().getUserController();

                // Successful authentication continues in the background through UserLoginJob.
                UserLoginJob userLoginJob = new UserLoginJob(context, credentials.a);
                BaseApplication.getAppInstance().getJobManager().addJobInBackground(userLoginJob);
            }

            @Override
            public void onCanceled() {
            }

            @Override
            public void onError(LockException error) {
                Log.e("Error", error.getMessage());
            }
        });

        builder.withScope(SCOPE);
        // The Auth0 domain fills the %s in WITH_AUDIENCE.
        builder.withAudience(String.format(WITH_AUDIENCE, auth0Domain));
        List customFields = new ArrayList();
        // Sign-up asks for first and last names, stored under the first_name and last_name keys.
        customFields.add(new CustomField(R.drawable.ic_profile_user, 0, FIRST_NAME, R.string.first_name_label, 1));
        customFields.add(new CustomField(R.drawable.ic_profile_user, 0, LAST_NAME, R.string.last_name_label, 1));
        builder.withSignUpFields(customFields);
        builder.withScheme(HTTPS);
        builder.closable(true);
        builder.useLabeledSubmitButton(true);

        builder.loginAfterSignUp(true);

        builder.withUsernameStyle(2);
        builder.allowLogIn(true);
        builder.allowSignUp(true);
        builder.allowForgotPassword(true);
        builder.initialScreen(0);
        builder.setShowTerms(true);
        builder.setTermsURL(getTermAndCondition());
        builder.setPrivacyURL(getPrivacyPolicy());
        builder.setMustAcceptTerms(true);

        // The tenant connection is added after the fixed ones. It is also the default database
        // connection below, so it must be in this list.
        List allowedConnections = new ArrayList();
        allowedConnections.add(U_P_AUTHENTICATION);
        allowedConnections.add(MFA_CONNECTION);
        allowedConnections.add(WITH_STRENGTH);
        allowedConnections.add(auth0Connection);

        builder.allowedConnections(allowedConnections);
        builder.setDefaultDatabaseConnection(auth0Connection);

        builder.hideMainScreenTitle(true);

        // The theme is applied after build, through the built Lock's options.
        lock = builder.build(context);


        final ColorManager colorManger = BaseApplication.getAppInstance().getBrandingController().getColorManager();

        IconManager iconManager = BaseApplication.getAppInstance().getBrandingController().getIconManager();

        StateListDrawable auctionButtonBackground = colorManger.getThemedButtonBackground(
                R.drawable.shape_filter_viewmode, "TYPE_COLOR_LOGIN_REGISTER_BUTTON");

        Theme theme =
                new Theme(R.string.app_name,
                        R.mipmap.ic_launcher,
                        iconManager.getGraphics().getLogoLogin(),
                        colorManger.getThemeColor(),
                        colorManger.getThemeColor(),
                        colorManger.getBtnThemeColor(),
                        colorManger.getBtnThemePressedColor(),
                        colorManger.getBtnThemeColor(),
                        colorManger.getLoginBGColor(),
                        auctionButtonBackground
                );
        lock.getOptions().withTheme(theme);

    }

    /**
     * A tenant's custom terms URL is used when one is set. Otherwise the server URL is joined with
     * either the brand-formatted automated path or the static path. AuthController.init must have
     * run first.
     */
    private String getTermAndCondition() {
        boolean automatedStaticPage = AuthController.getInstance().isAutomatedStaticPages();
        String brandName = AuthController.getInstance().getBrandName();

        final String termAndCondition = TenantBuildRules.getInstance().customTermsAndConditionsUrl() != null
                ? TenantBuildRules.getInstance().customTermsAndConditionsUrl()
                : Utils.getServerUrl() +
                        (automatedStaticPage
                                ? String.format(
                                BaseApplication.getAppInstance().getString(R.string.app_terms_automation),
                                brandName)
                                : BaseApplication.getAppInstance().getString(R.string.app_terms));
        return termAndCondition;
    }

    @SuppressLint("StringFormatInvalid")
    private String getPrivacyPolicy() {
        boolean automatedStaticPage = AuthController.getInstance().isAutomatedStaticPages();
        String brandName = AuthController.getInstance().getBrandName();

        String privacyPolicy = TenantBuildRules.getInstance().customPrivacyPolicy();

        // Unlike the terms URL, an empty custom privacy URL counts as absent here.
        if (!TextUtils.isEmpty(privacyPolicy)) {
            return privacyPolicy;
        }
        return Utils.getServerUrl() +
                (automatedStaticPage
                ? String.format(
                        BaseApplication.getAppInstance().getString(R.string.app_privacy_policy),
                        brandName)
                : BaseApplication.getAppInstance().getString(R.string.app_privacy));
    }

}
