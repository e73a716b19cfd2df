package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.event.UserResetPasswordErrorEvent;
import com.fentazo.auctions.event.UserResetPasswordSuccessEvent;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import java.io.Serializable;

import de.greenrobot.event.EventBus;

/**
 * Asks the server to send a password reset mail to an address.
 */
public class UserResetPasswordJob extends BaseUserJob {

    private static final String TAG = UserResetPasswordJob.class.getSimpleName();

    /** The account's e-mail address. */
    public static class UserResetPasswordRequest implements Serializable {
        private static final long serialVersionUID = 1L;

        public final String email;

        public UserResetPasswordRequest(String email) {
            this.email = email;
        }
    }

    private final UserResetPasswordRequest request;

    public UserResetPasswordJob(UserResetPasswordRequest request) {
        super(new Params(1000).groupBy("reset-password"));
        this.request = request;
    }

    @Override
    public void onRun() throws Throwable {
        GenericServerResponse response = apiService.resetPassword(request.email);
        if (response != null && response.hasError()) {
            throw ServerException.createInstance(response.getError());
        }
        EventBus.getDefault().post(new UserResetPasswordSuccessEvent());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to reset the password");
        EventBus.getDefault().post(new UserResetPasswordErrorEvent(throwable));
        return false;
    }
}
