/*
 * Sends an updated registration entry for one auction, refreshes the cached user details, and
 * reports success or failure on the default EventBus. These jobs use the "register-to-bid" group,
 * which UserLoginJob also uses, so jobs of both types run one after another.
 */
package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.event.UpdateAuctionRegistrationSuccessEvent;
import com.fentazo.auctions.event.UpdateRegistrationFailedEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.job.auction.RegisterAuctionJob;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.TenantBuildRules;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class UpdateRegistrationEntryJob extends BaseJob {

	private static final String TAG = RegisterAuctionJob.class.getSimpleName();

	transient AuctionsApiServiceAdapter apiService;
	transient UserController userController;

	private RegistrationEntry mRequest;
	private String mAuctionId;

	public UpdateRegistrationEntryJob(final String auctionId, final RegistrationEntry request) {
		super(new Params(1000).
                groupBy("register-to-bid"));
        this.apiService = BaseApplication.getAppInstance().getApiService();
        this.userController = BaseApplication.getAppInstance().getUserController();
		this.mRequest = request;
		this.mAuctionId = auctionId;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		LogUtil.LOGD(TAG, "onRun()");
		GenericServerResponse response = apiService.updateRegistrationEntry(mAuctionId, mRequest);
		// Update Cached user details
		BaseUserJob userJob = new RefreshUserDetailsJob();
		if (TenantBuildRules.getInstance().isFeatureAuth0Login()) {
			userJob.refreshUserDataWithSync();
		} else {
			userJob.refreshUserData();
		}
		// The error check comes after the refresh, so the details are refreshed even when the
		// update failed. The error is then thrown so that shouldReRunOnThrowable posts the failure
		// event. A null response also ends there, through the exception this call raises.
		if (response.hasError()) {
			throw new Throwable(response.getError().toString());
		} else {
			EventBus.getDefault().post(new UpdateAuctionRegistrationSuccessEvent());
		}
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		LogUtil.LOGE(TAG, throwable, "Failed to register for auction");
		EventBus.getDefault().post(new UpdateRegistrationFailedEvent(throwable));
		return false;
	}

	@Override
	protected void onCancel() {
	}

}
