package com.fentazo.auctions.svc.job.group;

import com.fentazo.auctions.event.DeleteGroupErrorEvent;
import com.fentazo.auctions.event.DeleteGroupResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Deletes one of the user's either-or groups of an auction (by its name); its bids stay as
 * single bids.
 */
public class DeleteGroupJob extends BaseJob {

    private static final String TAG = DeleteGroupJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService;

    private final String auctionId;
    private final String groupName;

    public DeleteGroupJob(String auctionId, GroupEntry group) {
        super(new Params(1000).groupBy("create-bids"));
        apiService = BaseApplication.getAppInstance().getApiService();
        this.auctionId = auctionId;
        this.groupName = group.getName();
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        GenericServerResponse response;
        try {
            response = apiService.deleteGroup(auctionId, groupName);
        } finally {
            BaseApplication.getAppInstance().getBidController().pendingDeleteGroupAuctionIds.remove(auctionId);
        }
        if (response != null && response.hasError()) {
            throw ServerException.createInstance(response.getError());
        }
        EventBus.getDefault().post(new DeleteGroupResponseEvent());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to delete group %s", groupName);
        EventBus.getDefault().post(new DeleteGroupErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
