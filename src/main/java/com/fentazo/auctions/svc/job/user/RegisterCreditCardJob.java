/*
 * Registers a Stripe card with the backend, sending the card together with a token string, and
 * reports the outcome on the default EventBus. All such jobs share the "add-credit_card" group, so
 * they run one at a time. A thrown failure is logged and becomes a RegisterCreditCardFailedEvent,
 * and the job is not retried.
 */
package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.event.RegisterCreditCardFailedEvent;
import com.fentazo.auctions.event.RegisterCreditCardSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;
import com.stripe.android.model.Card;

import de.greenrobot.event.EventBus;

public class RegisterCreditCardJob extends BaseJob {
	private static final String TAG = RegisterCreditCardJob.class.getSimpleName();

	transient AuctionsApiServiceAdapter apiService;

    private Card mCreditCard;
	private String cardToken;
	
	public RegisterCreditCardJob(final Card card, final String cardToken) {
		super(new Params(1000).groupBy("add-credit_card"));
        this.apiService = BaseApplication.getAppInstance().getApiService();
        mCreditCard = card;
		this.cardToken = cardToken;
	}
	
	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		LogUtil.LOGD(TAG, "onRun()");
		CreditCardEntry requestCard = null;
		// With a null card no request is made, but the success event is still posted, carrying a
		// null entry.
		if (mCreditCard != null) {
			requestCard = apiService.createCreditCard(mCreditCard, cardToken);
		}
		EventBus.getDefault().post(new RegisterCreditCardSuccessEvent(requestCard));
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		LogUtil.LOGE(TAG, throwable, "Failed to register for creditCard");
		EventBus.getDefault().post(new RegisterCreditCardFailedEvent(throwable));
		return false;
	}

	@Override
	protected void onCancel() {
	}
}
