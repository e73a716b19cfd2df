package com.fentazo.auctions.svc.job.lot;

import com.fentazo.auctions.event.LotCommentResponseEvent;
import com.fentazo.auctions.event.LotCommentsErrorEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Posts a new comment on a lot, or (isEdit) replaces the text of the user's comment commentId.
 */
public class PostLotCommentJob extends BaseJob {

    private static final String TAG = PostLotCommentJob.class.getSimpleName();

    transient AuctionsApiServiceAdapter apiService;

    private final String lotId;
    private final String commentId;
    private final String text;
    private final boolean isEdit;

    public PostLotCommentJob(String lotId, String commentId, String text, boolean isEdit) {
        super(new Params(1000).groupBy("lot-comments"));
        apiService = BaseApplication.getAppInstance().getApiService();
        this.lotId = lotId;
        this.commentId = commentId;
        this.text = text;
        this.isEdit = isEdit;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        apiService.postLotComment(lotId, commentId, text, isEdit);
        EventBus.getDefault().post(new LotCommentResponseEvent());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to post a comment on lot %s", lotId);
        EventBus.getDefault().post(new LotCommentsErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
