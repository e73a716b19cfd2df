/*
 * Saves a shipping address for the signed-in user, then refreshes the cached customer details. If
 * the controller's current details already hold a home address, that address id is updated with
 * the new entry; otherwise a new address is created. The entry returned by the server replaces the
 * one passed in, and that returned entry is what the success event carries. Any thrown failure is
 * logged and becomes an AddAddressFailedEvent with no retry.
 */
package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.event.AddAddressFailedEvent;
import com.fentazo.auctions.event.AddAddressSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.auction.RegisterAuctionJob;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.TenantBuildRules;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class AddShippingAddressJob extends BaseUserJob {
	private static final String TAG = RegisterAuctionJob.class.getSimpleName();

	transient AuctionsApiServiceAdapter apiService;
	transient UserController userController;

	private AddressEntry mAddressEntry;
	
	public AddShippingAddressJob(AddressEntry entry) { 
		super(new Params(1000).groupBy("add-shipping_address"));
		this.apiService = BaseApplication.getAppInstance().getApiService();
		this.userController = BaseApplication.getAppInstance().getUserController();
		this.mAddressEntry = entry;
	} 
	
	@Override
	public void onAdded() {
	} 

	@Override
	public void onRun() throws Throwable {
		LogUtil.LOGD(TAG, "onRun()");
		CustomerDetailRecord userData = userController.customerDetails;
		// If no customer details are loaded yet, this is null and the create path is taken.
		AddressEntry existingUserShippingAddress = (userData != null) ? userData.getHomeAddress() : null;
        if (existingUserShippingAddress != null) {
        	mAddressEntry = apiService.updateUserAddress(existingUserShippingAddress.getId(), mAddressEntry);
        } else {
        	mAddressEntry = apiService.createUserAddress(mAddressEntry);
        }
		// Update Cached user details
		if (TenantBuildRules.getInstance().isFeatureAuth0Login()) {
			refreshUserDataWithSync();
		} else {
			refreshUserData();
		}
		EventBus.getDefault().post(new AddAddressSuccessEvent(mAddressEntry));
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		LogUtil.LOGE(TAG, throwable, "Failed to register for creditCard");
		EventBus.getDefault().post(new AddAddressFailedEvent(throwable));
		return false;
	}

	@Override
	protected void onCancel() {
	}
}
