/*
 * Startup screen that applies tenant branding to its layout, prepares processed app images when
 * they are missing, and then either starts an automatic re-login or goes straight on. Every path
 * out of the login step ends in proceedToNextActivity, which posts a SplashScreenRelaunchRunnable
 * to run 2000 ms later. A login failure clears the tokens first. The onEventMainThread handlers
 * get events only between onResume and onPause, while the activity is registered on the default
 * EventBus. A tenant response can instead send the user to BrandingActivity and close this screen.
 */
package com.fentazo.auctions.ui;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.automation.Configurations;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.databinding.ActivitySplashscreenBinding;
import com.fentazo.auctions.event.LoginErrorEvent;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.event.SessionErrorEvent;
import com.fentazo.auctions.event.TenantResponseEvent;
import com.fentazo.auctions.svc.node.TenantResponse;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.ProcessedAppImageCache;
import com.fentazo.auctions.util.TenantBuildRules;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * Startup activity with a logo.
 */
public class SplashScreenActivity extends Activity {

    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    /**
     * Created with the activity on the main thread, so the delayed relaunch runs there. onDestroy
     * clears it, so a destroyed splash never starts the next screen.
     */
    private Handler handler = new Handler();


    private AuthController authController;

    {
        // Instance initializer that caches the singleton for the tenant handler; other methods
        // call AuthController.getInstance() directly.
        authController = AuthController.getInstance();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsUtils.init(this);

        BrandingController bController = BaseApplication.getAppInstance().getBrandingController();

        ActivitySplashscreenBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_splashscreen);
        binding.setIconManager(bController.getIconManager());
        binding.setColorManager(bController.getColorManager());
        binding.setConfigurationManager(bController.getConfigurationManager());

        ImageView img = (ImageView) findViewById(R.id.imgLogo);
        img.setImageResource(R.drawable.logo_big);

        // Only image 1 is checked. If it is missing or has zero length, both images 1 and 2 are
        // regenerated, so an existing image 2 is rebuilt as well.
        File mainImage = ProcessedAppImageCache.getProcessedImageFile(this, 1);
        if (!mainImage.exists() || mainImage.length() <= 0) { // if the image is not created yet, create it
            ProcessedAppImageCache.processAppImage(this, 1);
            ProcessedAppImageCache.processAppImage(this, 2);
        }

        View branding = findViewById(R.id.imgBranding);
        // The extra branding view stays visible only for tenants whose build rules brand the app
        // with the FentaZo logo.
        if (!TenantBuildRules.getInstance().isApplicationBrandedWithFentaZoLogo()) {
            branding.setVisibility(View.GONE);
        }

        LogUtil.LOGD(TAG, "CheckTokenAndAppVersion");

        // Re-login runs only when the token needs a refresh and Auth0 login is off. It uses the
        // stored user and password, and its result arrives as LoginSuccessEvent or
        // LoginErrorEvent. Otherwise the screen moves on at once.
        if (AuthController.getInstance().shouldRefreshToken() && !TenantBuildRules.getInstance().isFeatureAuth0Login()) {
            LogUtil.LOGD(TAG, "Auto re-login");
            UserController userController = ((BaseApplication) getApplication()).getUserController();
            userController.login(SplashScreenActivity.this, AuthController.getInstance().getUser(), AuthController.getInstance().getPassword());
        } else {
            proceedToNextActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the activity is registered at most once at a
        // time; greenrobot EventBus rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this);

        UserController userController = BaseApplication.getAppInstance().getUserController();
        // Runs on every resume, so the payment processor type is requested again each time the
        // screen comes back to the front.
        userController.refreshPaymentProcessorType(this);

        BaseApplication.getAppInstance().startTimedSocketServiceIfNeeded();
    }


    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any relaunch runnable still pending from proceedToNextActivity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stores the tenant's payment processor and its branding-automation flag. If automated
     * branding is newer than the held copy, it hands over to BrandingActivity and returns before
     * the brand name is saved.
     */
    public void onEventMainThread(TenantResponseEvent event) {
        TenantResponse response = event.tenantResponse;
        UserController userController = BaseApplication.getAppInstance().getUserController();
        userController.setProcessorType(this, response.getPaymentProcessor());
        authController.setAutomatedStaticPages(response.isBrandingAutomationEnabled());

        // Store the brand name
        BrandingController brandingController = BaseApplication.getAppInstance().getBrandingController();
        // A tenant that automates its branding, with a newer one than the app holds: the branding
        // screen downloads it and opens this screen again.
        if (response.isBrandingAutomationEnabled() && brandingController.isBrandingOld(userController.branding)) {
            startActivity(new Intent(this, BrandingActivity.class));
            finish();
            return;
        }
        Configurations configurations = brandingController.getConfigurationManager().getConfigurations();
        // With no configurations loaded, no brand name is saved for this response.
        if(configurations != null){
            String brandName = configurations.getClientBaseUrlString();
            authController.saveBrandName(brandName);
        }
    }

    public void onEventMainThread(LoginSuccessEvent event) {
        LogUtil.LOGD(TAG, "Auto re-login successful");
        proceedToNextActivity();
    }

    public void onEventMainThread(LoginErrorEvent event) {
        // Clears the tokens and still proceeds, so a failed re-login ends on the same delayed path
        // as a success.
        LogUtil.LOGD(TAG, "Auto re-login failed, cause: " + event.toString());
        AuthController.getInstance().clearTokens();
        proceedToNextActivity();
    }

    private void proceedToNextActivity() {

        LogUtil.LOGD(TAG, "ProceedToNextActivity()");
        // The runnable gets this activity. The 2000 ms delay keeps the logo on screen for two
        // seconds after the login decision before the next screen starts.
        SplashScreenRelaunchRunnable r = new SplashScreenRelaunchRunnable(this);
        handler.postDelayed(r, 2000);
    }

    /**
     * Clears the tokens on any session error. GCM is unregistered and user data cleared only when
     * customer details are loaded. This handler does not itself move to the next screen.
     */
    public void onEventMainThread(SessionErrorEvent event) {
        UserController userController = ((BaseApplication) getApplication()).getUserController();
        if (userController.customerDetails != null) {
            ((BaseApplication) getApplication()).getGcmController().unregister();
            userController.clearUserData();
        }
        AuthController.getInstance().clearTokens();
    }
}
