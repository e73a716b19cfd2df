/*
 * Refreshes the signed-in user's details in a network-gated job and broadcasts the result. The
 * constructor flag chooses the sync or the plain refresh helper. A non-null record is posted
 * sticky, so subscribers that register later still get the latest profile. A null record is turned
 * into a thrown failure, which shouldReRunOnThrowable reports as a UserProfileRefreshErrorEvent
 * without retrying.
 */
package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.event.UserProfileRefreshErrorEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class RefreshUserDetailsJob extends BaseUserJob {

	private static final String TAG = RefreshUserDetailsJob.class.getSimpleName();


	private boolean isUsingMeSyncApi;

	/**
	 * The flag keeps its default of false here, so this form uses the plain refresh.
	 */
	public RefreshUserDetailsJob() {
		super(new Params(100).groupBy("refresh-user-details").requireNetwork());
	}

	public RefreshUserDetailsJob(boolean isUsingMeSyncApi) {
		super(new Params(100).groupBy("refresh-user-details").requireNetwork());
		this.isUsingMeSyncApi = isUsingMeSyncApi;
	}

	@Override
	public void onAdded() { }

	@Override
	public void onRun() throws Throwable {
		LogUtil.LOGD(TAG, "onRun()");
		CustomerDetailRecord mUserData = null;
		if (isUsingMeSyncApi) {
			mUserData = refreshUserDataWithSync();
		} else {
			mUserData = refreshUserData();
		}
		if (mUserData != null) {
			EventBus.getDefault().postSticky(new UserProfileRefreshedEvent(mUserData));
		} else {
			throw new Throwable("User data update failed");
		}
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		EventBus.getDefault().post(new UserProfileRefreshErrorEvent(throwable));
		return false;
	}

	@Override
	protected void onCancel() { }
}
