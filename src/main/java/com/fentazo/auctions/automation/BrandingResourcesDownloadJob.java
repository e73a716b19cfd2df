/*
 * Fetches a tenant's branding through the auctions API on a background job queue and reports the
 * outcome on the default EventBus instead of returning it. onRun posts either a success event
 * carrying the response, filled in with fields copied from the tenant entry, or an error event.
 * shouldReRunOnThrowable turns a thrown failure into the same error event and turns off retries,
 * so subscribers hear about each outcome through events only.
 */
package com.fentazo.auctions.automation;

import android.content.Context;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.TenantEntry;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class BrandingResourcesDownloadJob extends BaseJob {
    private AuctionsApiServiceAdapter apiService;
    private TenantEntry tenantEntry;
    private Context context;

    public BrandingResourcesDownloadJob(AuctionsApiServiceAdapter apiService, TenantEntry tenantEntry, Context context) {
        // Priority 1000 with a fixed group id; the job queue runs jobs that share a group one at a
        // time, so overlapping branding downloads are serialized.
        super(new Params(1000).groupBy("BrandingResourcesDownloadJob"));
        this.context = context;
        this.apiService = apiService;
        this.tenantEntry = tenantEntry;
    }

    @Override
    public void onAdded() {
        // ignore
    }

    @Override
    public void onRun() throws Throwable {
        BrandingResponse brandingResponse = apiService.getBranding(tenantEntry);

        if (brandingResponse == null) {
            // A null response has no error message of its own, so the localized error_unknown
            // string is used instead.
            BrandingDownloadErrorEvent event = new BrandingDownloadErrorEvent(new RuntimeException(context.getResources().getString(R.string.error_unknown)));
            EventBus.getDefault().post(event);
        } else if (brandingResponse.hasError()) {
            BrandingDownloadErrorEvent event = new BrandingDownloadErrorEvent(new RuntimeException(brandingResponse.getError().message));
            EventBus.getDefault().post(event);
        } else {
            // tenantEntry.getBranding() must be non-null here; if it is null, the exception
            // reaches shouldReRunOnThrowable and becomes an error event.
            brandingResponse.setUpdatedAt(tenantEntry.getBranding().getUpdated_at());
            brandingResponse.setBrand(tenantEntry.getBrand());
            brandingResponse.setName(tenantEntry.getName());
            brandingResponse.setStripeId(tenantEntry.getStripe_id());
            brandingResponse.setWebmoduleUrl(tenantEntry.getWebmoduleBaseUrl());

            BrandingDownloadSuccessEvent event = new BrandingDownloadSuccessEvent(brandingResponse);
            EventBus.getDefault().post(event);
        }
    }

    @Override protected void onCancel() { }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        BrandingDownloadErrorEvent event = new BrandingDownloadErrorEvent(throwable);
        EventBus.getDefault().post(event);
        // Returning false means the queue does not run the job again after a failure.
        return false;
    }
}
