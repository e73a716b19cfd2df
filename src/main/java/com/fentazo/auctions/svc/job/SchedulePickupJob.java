package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.ConsignItemErrorEvent;
import com.fentazo.auctions.event.ConsignItemSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Asks the auction house to pick items up at an address, with the customer's contact details.
 */
public class SchedulePickupJob extends BaseJob {

    private static final String TAG = SchedulePickupJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService;

    private final AddressEntry address;
    private final UpdateCustomerRequest customer;
    private final String description;

    public SchedulePickupJob(AddressEntry address, UpdateCustomerRequest customer, String description) {
        super(new Params(1000).groupBy("schedule-pickup"));
        apiService = BaseApplication.getAppInstance().getApiService();
        this.address = address;
        this.customer = customer;
        this.description = description;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        GenericServerResponse response = apiService.schedulePickup(address, customer, description);
        if (response != null && response.hasError()) {
            throw ServerException.createInstance(response.getError());
        }
        EventBus.getDefault().post(new ConsignItemSuccessEvent());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to schedule a pickup");
        EventBus.getDefault().post(new ConsignItemErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
