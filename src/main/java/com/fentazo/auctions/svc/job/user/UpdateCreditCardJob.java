package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.event.EditCardFailedEvent;
import com.fentazo.auctions.event.EditCardSuccessEvent;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.TenantBuildRules;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Changes one of the user's credit cards (expiry, billing address, default flag), then reloads
 * the user's details.
 */
public class UpdateCreditCardJob extends BaseUserJob {

    private static final String TAG = UpdateCreditCardJob.class.getSimpleName();

    private final EditCreditCardRequest request;
    private final String cardId;

    public UpdateCreditCardJob(EditCreditCardRequest request, String cardId) {
        super(new Params(1000).groupBy("add-credit_card"));
        this.request = request;
        this.cardId = cardId;
    }

    /** Sends the card's own values. */
    public UpdateCreditCardJob(CreditCardEntry card) {
        this(new EditCreditCardRequest(card), card.getId());
    }

    @Override
    public void onRun() throws Throwable {
        CreditCardEntry card = apiService.updateCreditCard(cardId, request);
        if (TenantBuildRules.getInstance().isFeatureAuth0Login()) {
            refreshUserDataWithSync();
        } else {
            refreshUserData();
        }
        EventBus.getDefault().post(new EditCardSuccessEvent(card));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to update credit card %s", cardId);
        EventBus.getDefault().post(new EditCardFailedEvent(throwable));
        return false;
    }
}
