package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.event.TenantResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.TenantResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Loads the tenant's settings, stores its payment processor type and branding entry, and posts
 * TenantResponseEvent.
 */
public class PaymentProcessorTypeJob extends BaseJob {

    private static final String TAG = PaymentProcessorTypeJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService;

    public PaymentProcessorTypeJob() {
        super(new Params(1000).groupBy("payment-processor-type"));
        apiService = BaseApplication.getAppInstance().getApiService();
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        TenantResponse response = apiService.getTenant();
        if (response == null) {
            throw new IllegalStateException("No tenant answer");
        }
        UserController.setProcessorType(BaseApplication.getAppInstance(), response.getPaymentProcessor());
        if (response.getTenant() != null) {
            // The tenant's branding entry (its update time) for the branding checks.
            BaseApplication.getAppInstance().getUserController().branding = response.getTenant().getBranding();
        }
        EventBus.getDefault().post(new TenantResponseEvent(response));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // The stored processor type stays as it was.
        LogUtil.LOGE(TAG, throwable, "Failed to load the payment processor type");
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
