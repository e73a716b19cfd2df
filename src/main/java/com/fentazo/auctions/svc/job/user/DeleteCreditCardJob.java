package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.event.DeleteCreditCardErrorEvent;
import com.fentazo.auctions.event.DeleteCreditCardSuccessEvent;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.TenantBuildRules;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Deletes one of the user's credit cards, then reloads the user's details (which list the cards).
 */
public class DeleteCreditCardJob extends BaseUserJob {

    private static final String TAG = DeleteCreditCardJob.class.getSimpleName();

    private final String cardId;

    public DeleteCreditCardJob(String cardId) {
        super(new Params(1000).groupBy("add-credit_card"));
        this.cardId = cardId;
    }

    @Override
    public void onRun() throws Throwable {
        GenericServerResponse response = apiService.deleteCreditCard(cardId);
        if (response != null && response.hasError()) {
            throw ServerException.createInstance(response.getError());
        }
        if (TenantBuildRules.getInstance().isFeatureAuth0Login()) {
            refreshUserDataWithSync();
        } else {
            refreshUserData();
        }
        EventBus.getDefault().post(new DeleteCreditCardSuccessEvent(cardId));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to delete credit card %s", cardId);
        EventBus.getDefault().post(new DeleteCreditCardErrorEvent(throwable));
        return false;
    }
}
