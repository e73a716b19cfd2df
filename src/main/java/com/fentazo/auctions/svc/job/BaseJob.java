package com.fentazo.auctions.svc.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

/**
 * Base of the app's jobs on the job queue: a Job built from its Params. Each job calls the
 * AuctionsApiServiceAdapter in onRun() and reports its outcome as EventBus events.
 */
public abstract class BaseJob extends Job {

    private static final long serialVersionUID = 1L;

    protected BaseJob(Params params) {
        super(params);
    }
}
