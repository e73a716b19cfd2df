package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.event.UpdateUserFailedEvent;
import com.fentazo.auctions.event.UpdateUserSuccessEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.CustomerDetailResponse;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Sends changes of the user's profile; the server answers with the whole profile, which replaces
 * the cached one.
 */
public class UpdateUserJob extends BaseUserJob {

    private static final String TAG = UpdateUserJob.class.getSimpleName();

    private final UpdateCustomerRequest request;

    public UpdateUserJob(UpdateCustomerRequest request) {
        super(new Params(1000).groupBy("update-user"));
        this.request = request;
    }

    @Override
    public void onRun() throws Throwable {
        CustomerDetailResponse response = apiService.updateUser(request);
        if (response != null && response.hasError()) {
            throw ServerException.createInstance(response.getError());
        }
        CustomerDetailRecord user = response == null ? null : response.response;
        if (user == null) {
            user = refreshUserData();
        } else {
            objectCacheMgr.put(CustomerDetailRecord.CACHE_TAG, user);
            userController.setCustomerDetails(user);
        }
        EventBus.getDefault().post(new UpdateUserSuccessEvent());
        if (user != null) {
            EventBus.getDefault().postSticky(new UserProfileRefreshedEvent(user));
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to update the user");
        EventBus.getDefault().post(new UpdateUserFailedEvent(throwable));
        return false;
    }
}
