package com.fentazo.auctions.ui;

import android.content.Intent;
import android.databinding.BaseObservable;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.automation.BrandingResourcesDownloadJob;
import com.fentazo.auctions.automation.BrandingDownloadErrorEvent;
import com.fentazo.auctions.automation.BrandingDownloadSuccessEvent;
import com.fentazo.auctions.automation.BrandingResponse;
import com.fentazo.auctions.automation.IconManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.databinding.ActivityBrandingBinding;
import com.fentazo.auctions.event.SessionErrorEvent;
import com.fentazo.auctions.event.TenantResponseEvent;
import com.fentazo.auctions.svc.node.TenantResponse;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import de.greenrobot.event.EventBus;

/**
 * Activity which waits for the branding data and then opens the splash screen
 */

public class BrandingActivity extends AppCompatActivity {

    private BrandingViewModel mViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new BrandingViewModel();
        ActivityBrandingBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_branding);
        binding.setBrandingViewModel(mViewModel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so branding events posted while paused never reach this
        // activity; registered before the tenant is asked for, so its answer can't come first.
        EventBus.getDefault().register(this);
        BaseApplication.getAppInstance().getUserController().refreshPaymentProcessorType(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * On success getting branding data, initialises the branding and opens the splash screen
     *
     * @param event BrandingEvent with successful BrandingResponse
     */
    public void onEventMainThread(BrandingDownloadSuccessEvent event) {
        BrandingResponse response = event.getBrandingResponse();
        BaseApplication baseApplication = BaseApplication.getAppInstance();
        BrandingController brandingController = baseApplication.getBrandingController();
        UserController userController = baseApplication.getUserController();
        // A null response keeps the existing branding, and the splash screen opens straight away.
        if (response != null) {
            brandingController.init(response);
        }
        IconManager iconManager = brandingController.getIconManager();
        // Logos are fetched again when isBrandingOld reports the stored branding as old or either
        // logo file is missing. The splash screen waits for that fetch.
        if (response != null && (brandingController.isBrandingOld(userController.branding) ||
                !iconManager.getSplashScreenLogoFile().exists() ||
                !iconManager.getLogoFile().exists())) {
            iconManager.prefetchLogoImages(new IconManager.IconManagerCallback() {

                @Override
                public void onSuccess() {
                    openSplashScreen();
                }

                @Override
                public void onFailure() {
                    // A failed logo fetch is reported as a branding error, so the error state is
                    // shown and the splash screen does not open.
                    EventBus.getDefault().post(new BrandingDownloadErrorEvent(new Throwable()));
                }
            });
        } else {
            openSplashScreen();
        }

        // Init App center with branding app key
        String appCenterAppKey = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager()
                .getAppCenterAppKey();
        // Runs after branding init, so the key comes from the branding just applied. This happens
        // even while logos are still being fetched, and App Center starts only when a key is
        // present.
        if (appCenterAppKey != null && !TextUtils.isEmpty(appCenterAppKey)) {
            LogUtil.LOGI("Branding activity", "Init App center");
            AppCenter.start(getApplication(), appCenterAppKey, Crashes.class, Analytics.class);
        }
    }

    /**
     * On failure getting branding data, shows the error state
     *
     * @param event BrandingEvent with exception message
     */
    public void onEventMainThread(BrandingDownloadErrorEvent event) {
        // Leaves the activity open on the error text; nothing here retries the download.
        mViewModel.setLoading(true);
        mViewModel.setVisible(false);
        mViewModel.setStatusText("Downloading data failed... Try again");
    }

    /**
     * The tenant answered: its branding is downloaded when the tenant automates it; otherwise the
     * app keeps its built-in branding and the splash screen opens.
     *
     * @param event the tenant's settings
     */
    public void onEventMainThread(TenantResponseEvent event) {
        TenantResponse tenant = event.tenantResponse;
        if (tenant.isBrandingAutomationEnabled() && tenant.getTenant() != null) {
            BaseApplication app = BaseApplication.getAppInstance();
            app.getJobManager().addJobInBackground(
                    new BrandingResourcesDownloadJob(app.getApiService(), tenant.getTenant(), getApplicationContext()));
        } else {
            openSplashScreen();
        }
    }

    /**
     * Open the SplashScreenActivity
     */
    private void openSplashScreen() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        // clear activities above the splash screen from the back stack
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Clears the user data and tokens on a session error
     *
     * @param event the bus event
     */
    public void onEventMainThread(SessionErrorEvent event) {
        // The GCM unregister and user data clearing happen only when a customer is loaded, but
        // tokens are cleared in every case.
        UserController userController = ((BaseApplication) getApplication()).getUserController();
        if (userController.customerDetails != null) {
            ((BaseApplication) getApplication()).getGcmController().unregister();
            userController.clearUserData();
        }
        AuthController.getInstance().clearTokens();
    }


    /**
     * Non-static inner class, because the statusText initializer calls the activity's getString.
     */
    public class BrandingViewModel extends BaseObservable {

        public boolean loading;

        public boolean visible = true;

        public String statusText = getString(R.string.init_app);

        public final void setVisible(boolean visible) {
            this.visible = visible;
            notifyPropertyChanged(15);
        }

        public final void setStatusText(String statusText) {
            this.statusText = statusText;
            notifyPropertyChanged(13);
        }

        public final void setLoading(boolean loading) {
            this.loading = loading;
            notifyPropertyChanged(6);
        }

        /**
         * The reload button: shows the progress again and asks for the tenant (and so the
         * branding) once more.
         */
        public final void onReload(View view) {
            setLoading(false);
            setVisible(true);
            setStatusText(getString(R.string.init_app));
            BaseApplication.getAppInstance().getUserController().refreshPaymentProcessorType(BrandingActivity.this);
        }
    }


}
