package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

/**
 * Registers (register true) or removes this device's push token for the user on the server.
 * Nothing waits for the outcome, so it is only logged.
 */
public class RegisterDeviceJob extends BaseJob {

    private static final String TAG = RegisterDeviceJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService;

    private final String pushToken;
    private final boolean register;

    public RegisterDeviceJob(String pushToken, boolean register) {
        super(new Params(100).groupBy("register-device"));
        apiService = BaseApplication.getAppInstance().getApiService();
        this.pushToken = pushToken;
        this.register = register;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        if (register) {
            apiService.registerDevice(pushToken);
        } else {
            apiService.unregisterDevice(pushToken);
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to %s the device", register ? "register" : "unregister");
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
