/*
 * Asks the server for its current UTC time in a background job that waits for network, then
 * reports the result on the default EventBus. The API adapter comes from the application when the
 * job is built. onRun makes one blocking call: an error in the response or a thrown failure
 * becomes an error event, and anything else becomes a success event carrying the whole entry.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.GetCurrentTimeUtcErrorEvent;
import com.fentazo.auctions.event.GetCurrentTimeUtcSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.GetCurrentTimeUtcEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class GetCurrentTimeUtcJob extends BaseJob {

    transient AuctionsApiServiceAdapter apiService;

    public GetCurrentTimeUtcJob() {
        super(new Params(1000).requireNetwork());
        apiService = BaseApplication.getAppInstance().getApiService();
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Any exception thrown here skips the posts and goes to shouldReRunOnThrowable.
        GetCurrentTimeUtcEntry entry = apiService.getCurrentTimeUtcRequest();

        if (entry.getError() != null) {
            EventBus.getDefault().post(new GetCurrentTimeUtcErrorEvent(new Throwable(entry.getError().getMessage())));
            return;
        }
        EventBus.getDefault().post(new GetCurrentTimeUtcSuccessEvent(entry));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new GetCurrentTimeUtcErrorEvent(throwable));
        // Returning false means the queue does not retry, so the error event is the job's final
        // word.
        return false;
    }

    @Override
    protected void onCancel() {

    }
}
