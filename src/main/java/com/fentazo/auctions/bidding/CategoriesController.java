package com.fentazo.auctions.bidding;

import com.path.android.jobqueue.JobManager;

/**
 * Holds the job manager the category screens queue GetCategoriesJob on.
 */
public final class CategoriesController {

    public final JobManager jobManager;

    public CategoriesController(final JobManager jobManager) {
        this.jobManager = jobManager;
    }
}
