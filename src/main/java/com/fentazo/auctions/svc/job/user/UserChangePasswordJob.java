package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.event.UserChangePasswordErrorEvent;
import com.fentazo.auctions.event.UserChangePasswordSuccessEvent;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import java.io.Serializable;

import de.greenrobot.event.EventBus;

/**
 * Changes the signed-in user's password; the saved password follows the new one.
 */
public class UserChangePasswordJob extends BaseUserJob {

    private static final String TAG = UserChangePasswordJob.class.getSimpleName();

    /** The old password, the new one, and the new one typed again. */
    public static class UserChangePasswordRequest implements Serializable {
        private static final long serialVersionUID = 1L;

        public final String oldPassword;
        public final String newPassword;
        public final String confirmNewPassword;

        public UserChangePasswordRequest(String oldPassword, String newPassword, String confirmNewPassword) {
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
            this.confirmNewPassword = confirmNewPassword;
        }
    }

    private final UserChangePasswordRequest request;

    public UserChangePasswordJob(UserChangePasswordRequest request) {
        super(new Params(1000).groupBy("change-password"));
        this.request = request;
    }

    @Override
    public void onRun() throws Throwable {
        if (request.newPassword == null || !request.newPassword.equals(request.confirmNewPassword)) {
            throw new IllegalArgumentException("The new passwords do not match");
        }
        GenericServerResponse response = apiService.changePassword(request.oldPassword, request.newPassword);
        if (response != null && response.hasError()) {
            throw ServerException.createInstance(response.getError());
        }
        AuthController.getInstance().saveCredentials(null, request.newPassword);
        EventBus.getDefault().post(new UserChangePasswordSuccessEvent());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to change the password");
        EventBus.getDefault().post(new UserChangePasswordErrorEvent(throwable));
        return false;
    }
}
