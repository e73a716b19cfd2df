/*
 * Base class for each step of a consignment flow, shown as a dialog fragment. It holds a
 * ConsignmentRecordWrapper, which onCreate takes from the arguments and then from saved state, and
 * which onSaveInstanceState writes back. The host activity must implement ConsignmentFlowListener.
 * Subclasses supply updateUI, which onViewCreated calls to show the record, and updateRecord,
 * which copies view values into it. updateRecord runs before onStop, before moving to the next
 * page and before a photo request, and the unwrapped record then goes to the listener. The
 * listener is cleared on detach, so calls after that skip the notifications.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fentazo.auctions.util.BaseDialogFragment;
import com.fentazo.auctions.util.ConsignmentRecordWrapper;

public abstract class ConsignmentBaseFragment extends BaseDialogFragment {

    public static final String TAG = "bp";

    public static final String ARG_CONSIGNMENT_RECORD = TAG + ".consignmentRecord";
    /**
     * Set in onAttach and cleared in onDetach; every notifying method checks it for null before
     * use.
     */
    private ConsignmentFlowListener mListener;

    /**
     * Shared with subclasses: updateRecord writes into it and updateUI reads from it.
     */
    protected ConsignmentRecordWrapper mConsignmentRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null){
            mConsignmentRecord = args.getParcelable(ARG_CONSIGNMENT_RECORD);
        }
        // Saved state is read after the arguments, so after recreation its record replaces the one
        // passed to newInstance.
        if(savedInstanceState != null){
            mConsignmentRecord = savedInstanceState.getParcelable(ARG_CONSIGNMENT_RECORD);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.i(TAG, "onViewCreated() : updateUI from record");

        updateUI(view, mConsignmentRecord);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement ConsignmentFlowListener, otherwise this cast throws
        // ClassCastException.
        mListener = (ConsignmentFlowListener)activity;
    }

    @Override public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current record so that onCreate restores it after the fragment is recreated.
        outState.putParcelable(ARG_CONSIGNMENT_RECORD, mConsignmentRecord);
        super.onSaveInstanceState(outState);
    }

    protected abstract void updateRecord();

    protected abstract void updateUI(View view, ConsignmentRecordWrapper consignmentRecord);

    @Override
    public void onStop() {
        super.onStop();

        Log.i(TAG, "onStop() : updating Record");

        // View values are written into the record before notifying, so the host has the latest
        // values whenever this step leaves the screen.
        updateRecord();

        if(mListener != null){
            mListener.onRecordUpdated(mConsignmentRecord.getConsignmentRecord());
        }
    }

    protected void goToNextPage() {
        // The keyboard is hidden first, then the record is synced and pushed before onNextStep, so
        // the next step starts from current values.
        hideKeyboard();

        updateRecord();

        if (mListener != null) {
            mListener.onRecordUpdated(mConsignmentRecord.getConsignmentRecord());
            mListener.onNextStep();
        }
    }

    /**
     * Asks the host to take a photo for the given image slot.
     */
    protected void takePhoto(int position) {
        // A position of -1 is ignored: the record is not updated and the host is not called.
        if (position == -1) {
            return;
        }

        // The record is synced and pushed before the photo request, so the host has the current
        // values when it handles the request.
        updateRecord();

        if (mListener != null) {
            mListener.onRecordUpdated(mConsignmentRecord.getConsignmentRecord());
            mListener.onPhotoRequested(position);
        }
    }

    protected void reviewPhoto(int position, int x, int y, int width, int height) {
        if (position == -1) {
            return;
        }
        // Unlike takePhoto, the record is not updated here; only the slot and the on-screen bounds
        // of the tapped view are passed on.
        if (mListener != null) {
            mListener.onPhotoReviewRequested(position, x, y, width, height);
        }
    }

    /**
     * Replaces the record without touching any view; updateUI only shows it on the next
     * onViewCreated.
     */
    public void setConsignmentRecord(ConsignmentRecordWrapper mConsignmentRecord) {
        this.mConsignmentRecord = mConsignmentRecord;
    }
}
