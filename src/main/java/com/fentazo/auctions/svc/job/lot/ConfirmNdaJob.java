package com.fentazo.auctions.svc.job.lot;

import com.fentazo.auctions.event.ConfirmNdaErrorEvent;
import com.fentazo.auctions.event.ConfirmNdaSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Records that the user accepted the non-disclosure agreement a lot asks for.
 */
public class ConfirmNdaJob extends BaseJob {

    private static final String TAG = ConfirmNdaJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService;

    private final String lotId;

    public ConfirmNdaJob(String lotId) {
        super(new Params(1000).groupBy("confirm-nda"));
        apiService = BaseApplication.getAppInstance().getApiService();
        this.lotId = lotId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        GenericServerResponse response = apiService.confirmNda(lotId);
        if (response != null && response.hasError()) {
            throw ServerException.createInstance(response.getError());
        }
        EventBus.getDefault().post(new ConfirmNdaSuccessEvent());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to confirm the NDA of lot %s", lotId);
        EventBus.getDefault().post(new ConfirmNdaErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
