/*
 * Lets a user request a condition report for a lot by entering a name and email, with the email
 * filled in from the current customer's details when there are any. The request button checks that
 * both fields are non-empty and then queues a SendRequestConditionReportJob on the app's job
 * manager with the lot's id. The outcome comes back as a success or error event on the EventBus,
 * received only between onStart and onStop. On success a dialog's OK button asks the hosting
 * ItemReviewSinglePaneActivity to show the lot review; on failure the error message is shown.
 */
package com.fentazo.auctions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.event.ConditionReportRequestErrorEvent;
import com.fentazo.auctions.event.ConditionReportRequestSuccessEvent;
import com.fentazo.auctions.svc.job.lot.SendRequestConditionReportJob;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.ui.ItemReviewSinglePaneActivity;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.Utils;

import de.greenrobot.event.EventBus;

public final class ConditionReportFragment extends BaseFragment implements View.OnClickListener {

    TextView header;

    EditText emailField;

    EditText nameField;

    Button requestButton;

    /**
     * Lot whose id goes with the request; read in onCreate.
     */
    AuctionLotDetailEntry lot;

    @Override
    protected final String getAnalyticsScreenName() {
        return "ConditionReportRequestScreen";
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The menu must contain all three items, since findItem returns null for a missing id.
        menu.findItem(R.id.menu_refresh).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(false);
        menu.findItem(R.id.menu_rateus).setVisible(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = savedInstanceState;
        // Uses the saved state only when it holds the lot; otherwise falls back to the arguments.
        if (bundle == null || !bundle.containsKey(LotDescriptionFragment.ARG_LOT_DETAIL)) {
            bundle = getArguments();
        }

        if (bundle != null) {
            lot = (AuctionLotDetailEntry) bundle.getParcelable(LotDescriptionFragment.ARG_LOT_DETAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_condition_report_request, container, false);

        header = (TextView) rootView.findViewById(R.id.lblHeader);
        header.setText(getString(R.string.phillips_details_condition_header));
        header.setAllCaps(true);

        emailField = (EditText) rootView.findViewById(R.id.etEmail);
        nameField = (EditText) rootView.findViewById(R.id.etName);

        requestButton = (Button) rootView.findViewById(R.id.btnRequestConditionReport);
        requestButton.setOnClickListener(this);

        // The email is left blank when there is no user controller or no customer details.
        UserController uc = BaseApplication.getAppInstance().getUserController();
        if (uc != null) {
            CustomerDetailRecord cdr = uc.customerDetails;
            if (cdr != null) {
                String email = cdr.getEmail();
                emailField.setText(email);
            }
        }

        return rootView;
    }

    @Override
    public void onClick(View view) {
        int buttonId = view.getId();

        if (buttonId == R.id.btnRequestConditionReport) {
            String name = nameField.getText().toString();
            String email = emailField.getText().toString();
            // Both fields are required; if either is empty a dialog explains it and nothing is
            // sent.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(email)) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.condition_report_missing_data)
                        .setPositiveButton(android.R.string.ok, null)
                        .setMessage(R.string.condition_report_missing_name_and_email)
                        .show();
                return;
            }
            SendRequestConditionReportJob.RequestConditionReportRequest reportRequest =
                    new SendRequestConditionReportJob.RequestConditionReportRequest(name, email);
            // lot must be set by this point, since its id goes into the job.
            SendRequestConditionReportJob job = new SendRequestConditionReportJob(reportRequest, lot.getId());

            BaseApplication app = BaseApplication.getAppInstance();
            app.getJobManager().addJobInBackground(job);

            // The keyboard is hidden after the job is queued; the result arrives later as an
            // event.
            Utils.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("UnusedParameters")
    public void onEventMainThread(ConditionReportRequestSuccessEvent evt) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.condition_request_sent)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The host must be ItemReviewSinglePaneActivity for this cast; a detached
                        // fragment gives null and nothing happens.
                        ItemReviewSinglePaneActivity activity = (ItemReviewSinglePaneActivity) getActivity();
                        if (activity != null) {
                            activity.showLotReview();
                        }
                    }
                })
                .show();
    }

    @SuppressWarnings("UnusedParameters")
    public void onEventMainThread(ConditionReportRequestErrorEvent evt) {
        // Shows the message of the error carried by the event.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.condition_request_sent_error)
                .setPositiveButton(android.R.string.ok, null)
                .setMessage(evt.getError().getMessage())
                .show();
    }
}
