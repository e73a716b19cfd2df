/*
 * Registers a new user and posts the result on the default EventBus. Before the request, a raw
 * card on the request is replaced by a tokenized credit card built from that card and the token.
 * An error in the server's reply becomes a failure event wrapping a ServerException. On success,
 * tenants with auto-login first save the auth info under the request's email and password, then
 * refresh the cached details.
 */
package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.event.UserRegistrationFailedEvent;
import com.fentazo.auctions.event.UserRegistrationSuccessEvent;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.RegistrationRequestHelper;
import com.fentazo.auctions.util.TenantBuildRules;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class UserRegistrationJob extends BaseUserJob {
	private static final String TAG = UserRegistrationJob.class.getSimpleName();

	private UserRegistrationRequest request;
	private String cardToken;
	
	public UserRegistrationJob(final UserRegistrationRequest request, final String cardToken) {
		super(new Params(1000).groupBy("register-new-user"));
		this.request = request;
		this.cardToken = cardToken;
	}
	
	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		LogUtil.LOGD(TAG, "onRun()");
		if (request.card != null ) {
			new RegistrationRequestHelper();
			request.credit_card = RegistrationRequestHelper.createTokenizedCreditCard(request.card, cardToken);
			// The raw card is set to null once converted. The null check above skips conversion
			// for requests that have no card.
			request.card = null;
		}
		AuthObject response = registerUser(request);
		// A null response throws here, and the failure is then reported through
		// shouldReRunOnThrowable instead.
		if (response.hasError()) {
			EventBus.getDefault().post(new UserRegistrationFailedEvent(new ServerException(response.getError())));
		} else {
			// save user auth info post registration
			if (TenantBuildRules.getInstance().isUsingAutoLoginAfterRegistration()) {
				saveUserAuthInfo(response, request.email_address, request.password);
				// try to update our user data right after registration
				refreshUserData();
			}
			EventBus.getDefault().post(new UserRegistrationSuccessEvent(response));
		}
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		LogUtil.LOGE(TAG, throwable, "Failed to register for auction");
		EventBus.getDefault().post(new UserRegistrationFailedEvent(throwable));
		return false;
	}

	@Override
	protected void onCancel() {
	}

	private AuthObject registerUser(UserRegistrationRequest request) throws IOException {
		return apiService.registerNewUser(request);
	}
}
