package com.fentazo.auctions.bidding;

import com.fentazo.auctions.svc.job.search.SaveSearchJob;
import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.path.android.jobqueue.JobManager;

/**
 * Starts the saved-search jobs; SaveSearchSuccessEvent or SaveSearchErrorEvent tell the outcome.
 */
public final class SearchController {

    public final JobManager jobManager;

    public SearchController(final JobManager jobManager) {
        this.jobManager = jobManager;
    }

    public void saveSearch(final SavedSearchEntry search) {
        jobManager.addJobInBackground(new SaveSearchJob(search));
    }

    public void addSavedSearch(final SavedSearchEntry search) {
        saveSearch(search);
    }
}
