package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.GetCurrencySuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Loads the currencies the auction house shows; UserController keeps them.
 */
public class GetCurrencyJob extends BaseJob {

    private static final String TAG = GetCurrencyJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService;

    public GetCurrencyJob() {
        super(new Params(100).groupBy("get-currency"));
        apiService = BaseApplication.getAppInstance().getApiService();
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        EventBus.getDefault().post(new GetCurrencySuccessEvent(apiService.getCurrencies()));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to load currencies");
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
