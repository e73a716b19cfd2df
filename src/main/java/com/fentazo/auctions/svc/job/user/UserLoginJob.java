/*
 * Logs a user in as a background job. On success it stores the credentials and token and refreshes
 * the cached user details before posting LoginSuccessEvent. The login call that runs is chosen by
 * the tenant build rule, not by the constructor used. Auth0 tenants log in with the session key;
 * all others use the user name and password.
 */
package com.fentazo.auctions.svc.job.user;

import android.content.Context;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.event.LoginErrorEvent;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.TenantBuildRules;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * The UserLoginJob logs the user in with an API call.
 * will not get both, but will always get at least one of these events.
 *
 *   - LoginSuccessEvent
 *   - LoginErrorEvent
 */
public class UserLoginJob extends BaseUserJob {
    private static final String TAG = UserLoginJob.class.getSimpleName();

    private String mUserName;
	private String mPassword;
	private String sessionKey;
    private Context mContext;

    /**
     * Used for name-and-password login; the session key stays null.
     */
    public UserLoginJob(Context context, String userName, String password) {
        super(new Params(1000).groupBy("register-to-bid"));
		mUserName = userName;
		mPassword = password;
		mContext = context;
    }

	/**
	 * Used for session-key login; the user name and password stay null.
	 */
	public UserLoginJob(Context context, String sessionKey) {
		super(new Params(1000).groupBy("register-to-bid"));
		this.sessionKey = sessionKey;
	}
	
    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.LOGD(TAG, "onRun()");
		AuthObject obj;
		if (TenantBuildRules.getInstance().isFeatureAuth0Login()) {
			obj = apiService.loginByAuth0(sessionKey);
		} else {
			obj = apiService.login(mUserName, mPassword);
		}
        // A null result is thrown so that shouldReRunOnThrowable posts LoginErrorEvent with the
        // localized message. A result carrying an error is posted directly as LoginErrorEvent
        // instead.
        if (obj == null) {
            throw new Throwable(BaseApplication.getAppInstance().getResources().getString(R.string.error_exception_userauth));
        } else if (!obj.hasError()) {
			// Credentials are saved before the refresh. If the refresh throws, the saved
			// credentials stay, but LoginErrorEvent is posted instead of success.
			saveUserAuthInfo(obj, mUserName, mPassword);
			// try to update our user data right after login
			if (TenantBuildRules.getInstance().isFeatureAuth0Login()) {
				refreshUserDataWithSync();
			} else {
				refreshUserData();
			}
			EventBus.getDefault().post(new LoginSuccessEvent());
        } else {
            EventBus.getDefault().post(new LoginErrorEvent(new Throwable(obj.getError().message)));
        }

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to register for auction");
        EventBus.getDefault().post(new LoginErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }

}
