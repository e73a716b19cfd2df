/*
 * Shared base for user jobs. It takes the API adapter, the object cache and the user controller
 * from the application at construction, and offers helpers that subclasses call from their own
 * onRun. The two refresh helpers differ only in which current-user endpoint they call. Each one
 * raises the controller's refreshing flag around the request, then stores the returned record both
 * in the object cache under its tag and on the controller. The base job callbacks do nothing, and
 * shouldReRunOnThrowable always returns false.
 */
package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.CustomerDetailResponse;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.ObjectCacheWrapper;
import com.path.android.jobqueue.Params;

import java.io.IOException;

public class BaseUserJob extends BaseJob {

	protected AuctionsApiServiceAdapter apiService;
	protected ObjectCacheWrapper objectCacheMgr;
	protected UserController userController;


	public BaseUserJob(Params params) {
		super(params);
		this.apiService = BaseApplication.getAppInstance().getApiService();
		this.objectCacheMgr = BaseApplication.getAppInstance().getObjectCacheManager();
		this.userController = BaseApplication.getAppInstance().getUserController();
	}

	/**
	 * Returns null, leaving the cache and controller untouched, when the response is null. Request
	 * exceptions propagate to the caller after the flag has been cleared.
	 */
	public CustomerDetailRecord refreshUserData() throws ServerException, IOException {
		userController.refreshing = true;
		CustomerDetailRecord userData = null;
		CustomerDetailResponse customerDetailsResponse;
		try {
			customerDetailsResponse = apiService.getCurrentUserInfo();
		} finally {
			// A failed request must not leave the controller refusing later refreshes.
			userController.refreshing = false;
		}
		if (customerDetailsResponse != null) {
			userData = customerDetailsResponse.response;
			// Both stores get the same record. A response whose record field is null still passes
			// that null to both.
			objectCacheMgr.put(CustomerDetailRecord.CACHE_TAG, userData);
			userController.setCustomerDetails(userData);
		}
		return userData;
	}

	public CustomerDetailRecord refreshUserDataWithSync() throws ServerException, IOException {
		userController.refreshing = true;
		CustomerDetailRecord userData = null;
		CustomerDetailResponse customerDetailsResponse;
		try {
			customerDetailsResponse = apiService.getCurrentUserInfoWithSync();
		} finally {
			// A failed request must not leave the controller refusing later refreshes.
			userController.refreshing = false;
		}
		if (customerDetailsResponse != null) {
			userData = customerDetailsResponse.response;
			objectCacheMgr.put(CustomerDetailRecord.CACHE_TAG, userData);
			userController.setCustomerDetails(userData);
		}
		return userData;
	}

	/**
	 * Saves the credentials first, then the token with its expiry. authObject must be non-null,
	 * because its getters are called directly.
	 */
	public void saveUserAuthInfo(AuthObject authObject, String username, String password) {
		AuthController.getInstance().saveCredentials(username, password);
		AuthController.getInstance().setAuthToken(authObject.getAccessToken(), authObject.getExpiresIn());
	}

	@Override
	public void onAdded() { }

	@Override
	public void onRun() throws Throwable { }

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

	@Override
	protected void onCancel() { }

}
