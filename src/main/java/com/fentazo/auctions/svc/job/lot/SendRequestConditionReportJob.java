package com.fentazo.auctions.svc.job.lot;

import com.fentazo.auctions.event.ConditionReportRequestErrorEvent;
import com.fentazo.auctions.event.ConditionReportRequestSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import java.io.Serializable;

import de.greenrobot.event.EventBus;

/**
 * Asks the auction house to send a lot's condition report to a name and e-mail address.
 */
public class SendRequestConditionReportJob extends BaseJob {

    private static final String TAG = SendRequestConditionReportJob.class.getSimpleName();

    /** The request's JSON body: {"name", "email"}. */
    public static class RequestConditionReportRequest implements Serializable {
        private static final long serialVersionUID = 1L;

        public final String name;
        public final String email;

        public RequestConditionReportRequest(String name, String email) {
            this.name = name;
            this.email = email;
        }
    }

    transient AuctionsApiServiceAdapter apiService;

    private final RequestConditionReportRequest request;
    private final String lotId;

    public SendRequestConditionReportJob(RequestConditionReportRequest request, String lotId) {
        super(new Params(1000).groupBy("condition-report"));
        apiService = BaseApplication.getAppInstance().getApiService();
        this.request = request;
        this.lotId = lotId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        GenericServerResponse response = apiService.requestConditionReport(lotId, request);
        if (response != null && response.hasError()) {
            throw ServerException.createInstance(response.getError());
        }
        EventBus.getDefault().post(new ConditionReportRequestSuccessEvent());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to request the condition report of lot %s", lotId);
        EventBus.getDefault().post(new ConditionReportRequestErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
