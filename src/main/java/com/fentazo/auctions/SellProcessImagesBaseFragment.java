/*
 * Base for the consignment image-upload step. A factory picks the generic or the sell-process
 * image screen by tenant rule and passes the record in as an argument. When the base fragment
 * refreshes the UI, the record's images go to setPhotos, and this step writes nothing back to the
 * record. The Next button moves on through goToNextPage, and the current images are saved into the
 * instance state.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.View;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.ConsignmentRecordWrapper;
import com.fentazo.auctions.util.LocalConsignmentImagesDelegate;
import com.fentazo.auctions.util.TenantBuildRules;

/**
 * Base Fragment for uploading images.
 */
public abstract class SellProcessImagesBaseFragment extends ConsignmentBaseFragment implements View.OnClickListener {

    public final static String TAG = "SellProcessImagesBaseFragment";

    private static final String EXTRA_IMAGES = TAG + ".images";

    /**
     * Images uploaded.
     */
    protected LocalConsignmentImagesDelegate mImages;

    /**
     * Returns fragment for uploading consignment images.
     * Delegates creation of the fragment to build-rule.
     */
    public static SellProcessImagesBaseFragment createInstance(ConsignmentRecordWrapper consignmentRecord) {
        final SellProcessImagesBaseFragment fragment;

        // The tenant rule decides which of the two concrete screens is built; both get the same
        // argument bundle.
        if (TenantBuildRules.getInstance().isGenericConsignmentImages()) {
            fragment = new ConsignmentImagesFragment();
        } else {
            fragment = new SellProcessImagesFragment();
        }

        final Bundle args = new Bundle();
        args.putParcelable(ARG_CONSIGNMENT_RECORD, consignmentRecord);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void updateUI(final View rootView, ConsignmentRecordWrapper record) {
        setPhotos(record.getImages());
    }

    /**
     * Does nothing, so this step leaves the record unchanged when the base class asks for an
     * update.
     */
    @Override
    protected void updateRecord() {}
    
    public abstract void setPhotos(LocalConsignmentImagesDelegate images);
    
    public SellProcessImagesBaseFragment() {
        super();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btnNext).setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Stored under a key prefixed with TAG, set before super saves the base class's own
        // entries.
        state.putParcelable(EXTRA_IMAGES, mImages);

        super.onSaveInstanceState(state);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNext) {
            goToNextPage();
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "ConsignmentImagesScreen";
    }
}
