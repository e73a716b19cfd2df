/*
 * Builds an Auth0 Lock sign-in and sign-up screen from the tenant's Auth0 settings held by the
 * user controller. Each getLock call builds a new Lock bound to the activity most recently
 * resumed, which the ActivityTracker registered in the constructor records. After a successful
 * sign-in, a UserLoginJob carrying the access token is queued in the background; a cancel does
 * nothing and errors are logged. The terms and privacy links use tenant overrides when set,
 * otherwise the server URL plus a string resource.
 */
package com.fentazo.auctions.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.job.user.UserLoginJob;
import com.fentazo.auctions.svc.node.Auth0Entry;
import com.auth0.android.Auth0;
import com.auth0.android.lock.AuthenticationCallback;
import com.auth0.android.lock.Lock;
import com.auth0.android.lock.utils.CustomField;
import com.auth0.android.lock.utils.LockException;
import com.auth0.android.result.Credentials;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Auth0Login {

    private static final String SCOPE = "openid profile email address";
    /**
     * The %s placeholder is filled with the Auth0 domain to form the audience.
     */
    private static final String WITH_AUDIENCE = "https://%s/userinfo";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String WITH_STRENGTH = "with-strength";
    private static final String MFA_CONNECTION = "mfa-connection";
    private static final String U_P_AUTHENTICATION = "Username-Password-Authentication";
    /**
     * Kept for the life of this object and handed to each UserLoginJob.
     */
    private Context context;
    /**
     * Overwritten on every getLock call.
     */
    private Lock lock;

    private static final String HTTPS = "demo";

    private final ActivityTracker activityTracker = new ActivityTracker();

    public Auth0Login(Context context) {
        this.context = context;
        // Lock is built for an activity: the one in front when getLock is called.
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(activityTracker);
    }

    /** Keeps the activity in front (resumed last). */
    private static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * A weak reference does not hold the activity alive; current() returns null before any
         * resume and after the activity is collected.
         */
        private WeakReference<Activity> resumed = new WeakReference<>(null);

        Activity current() {
            return resumed.get();
        }

        @Override public void onActivityResumed(Activity activity) {
            resumed = new WeakReference<>(activity);
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    /**
     * Returns a fresh Lock each time, built from the current auth0 entry and the current front
     * activity.
     */
    public Lock getLock() {
        authMethodSetup();
        return lock;
    }

    private void authMethodSetup() {

        // The user controller's auth0 entry must be set before getLock is called; a null entry
        // throws here.
        final Auth0Entry auth0Entry = BaseApplication.getAppInstance().getUserController().auth0;

        String auth0Domain = auth0Entry.getAuth0Domain();
        String auth0Connection = auth0Entry.getAuth0Connection();

        BaseApplication.getAppInstance().getString(R.string.com_auth0_domain, auth0Domain);

        Auth0 auth0 = new Auth0(auth0Entry.getAuth0ClientId(),
                auth0Domain);

        auth0.setOIDCConformant(true);
        auth0.setLoggingEnabled(true);

        Lock.Builder builder = Lock.newBuilder(auth0, new AuthenticationCallback() {
            @Override
            public void onAuthentication(Credentials credentials) {
                BaseApplication.getAppInstance().getUserController();

                // Only the access token is passed on, and the job runs through the app's job
                // manager.
                UserLoginJob userLoginJob = new UserLoginJob(context, credentials.getAccessToken());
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
        builder.withAudience(String.format(WITH_AUDIENCE, auth0Domain));
        List customFields = new ArrayList();
        // Two extra sign-up fields are added, first and last name, each with the profile icon and
        // a label resource.
        customFields.add(new CustomField(R.drawable.ic_profile_user, 0, FIRST_NAME, R.string.first_name_label));
        customFields.add(new CustomField(R.drawable.ic_profile_user, 0, LAST_NAME, R.string.last_name_label));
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
        // Terms and privacy links are set and must be accepted before the user can continue.
        builder.setTermsURL(getTermAndCondition());
        builder.setPrivacyURL(getPrivacyPolicy());
        builder.setMustAcceptTerms(true);

        List allowedConnections = new ArrayList();
        allowedConnections.add(U_P_AUTHENTICATION);
        allowedConnections.add(MFA_CONNECTION);
        allowedConnections.add(WITH_STRENGTH);
        // The tenant's own connection joins the three fixed ones and is also set as the default
        // database connection below.
        allowedConnections.add(auth0Connection);

        builder.allowedConnections(allowedConnections);
        builder.setDefaultDatabaseConnection(auth0Connection);

        builder.hideMainScreenTitle(true);

        // Lock 2.4 takes its theme from the app's Lock.Theme style, not from code.
        lock = builder.build(activityTracker.current());
    }

    /**
     * A non-null custom terms URL wins, even an empty one. Otherwise the server URL is followed by
     * app_terms_automation formatted with the brand name when automated static pages are on, or by
     * plain app_terms.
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
