package com.fentazo.auctions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CroutonWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The schedule-a-pickup form: where to pick up (one of the signed-in user's addresses), a phone
 * number and what to pick up. The host sends the request and moves the form between its three
 * states (form, sent, sending) with setState.
 */
public class SchedulePickupFragment extends BaseFragment implements View.OnClickListener {

    public interface SchedulePickupListener {
        void onPickupClosed();

        void onSchedulePickup(AddressEntry address, UpdateCustomerRequest customerRequest, String description);
    }

    private SchedulePickupListener listener;
    private final List<AddressEntry> addresses = new ArrayList<AddressEntry>();
    private Spinner locationSpinner;
    private EditText phoneText;
    private EditText descriptionText;
    private View formContainer;
    private View successContainer;
    private View progress;

    public static SchedulePickupFragment newInstance() {
        return new SchedulePickupFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = activity instanceof SchedulePickupListener ? (SchedulePickupListener) activity : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_pickup, container, false);
        locationSpinner = (Spinner) view.findViewById(R.id.spinnerPickupLocation);
        phoneText = (EditText) view.findViewById(R.id.txtPickupPhone);
        descriptionText = (EditText) view.findViewById(R.id.txtPickupDescription);
        formContainer = view.findViewById(R.id.containerPickupForm);
        successContainer = view.findViewById(R.id.containerPickupSuccess);
        progress = view.findViewById(R.id.progressPickup);
        view.findViewById(R.id.btnSchedulePickup).setOnClickListener(this);
        view.findViewById(R.id.btnPickupClose).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CustomerDetailRecord customer = getUserController().customerDetails;
        if (customer == null) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.dialog_login_required_to_schedule_pickup)
                    .setNeutralButton(R.string.btnOK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onPickupClosed();
                            }
                        }
                    })
                    .setCancelable(false)
                    .show();
            return;
        }

        List<String> labels = new ArrayList<String>();
        addresses.clear();
        if (customer.getHomeAddress() != null) {
            addresses.add(customer.getHomeAddress());
            labels.add(label(R.string.schedule_pickup_home_address, customer.getHomeAddress()));
        }
        if (customer.getShippingAddress() != null) {
            addresses.add(customer.getShippingAddress());
            labels.add(label(R.string.schedule_pickup_shipping_address, customer.getShippingAddress()));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        locationSpinner.setAdapter(adapter);
        if (TextUtils.isEmpty(phoneText.getText())) {
            phoneText.setText(customer.getPhoneNumber());
        }
    }

    private String label(int kind, AddressEntry address) {
        StringBuilder text = new StringBuilder(getString(kind));
        if (!TextUtils.isEmpty(address.getAddressLine1())) {
            text.append(": ").append(address.getAddressLine1());
        }
        if (!TextUtils.isEmpty(address.getLocality())) {
            text.append(", ").append(address.getLocality());
        }
        return text.toString();
    }

    /** Shows the form, the sent notice, or the sending progress (exactly one is true). */
    public void setState(boolean showForm, boolean showSuccess, boolean showProgress) {
        if (formContainer == null) {
            return;
        }
        formContainer.setVisibility(showForm || showProgress ? View.VISIBLE : View.GONE);
        formContainer.setEnabled(showForm);
        successContainer.setVisibility(showSuccess ? View.VISIBLE : View.GONE);
        progress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.btnSchedulePickup).setEnabled(showForm);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPickupClose) {
            if (listener != null) {
                listener.onPickupClosed();
            }
        } else if (v.getId() == R.id.btnSchedulePickup) {
            submit();
        }
    }

    private void submit() {
        int position = locationSpinner.getSelectedItemPosition();
        if (position < 0 || position >= addresses.size()) {
            CroutonWrapper.showAlert(getActivity(), getString(R.string.err_select_pickup_location));
            return;
        }
        String description = descriptionText.getText().toString().trim();
        if (description.isEmpty()) {
            CroutonWrapper.showAlert(getActivity(), getString(R.string.schedule_pickup_missing_description));
            return;
        }
        CustomerDetailRecord customer = getUserController().customerDetails;
        UpdateCustomerRequest request = new UpdateCustomerRequest();
        if (customer != null) {
            request.title = customer.getTitle();
            request.given_name = customer.getGivenName();
            request.family_name = customer.getFamilyName();
            request.company_name = customer.getCompanyName();
        }
        request.phone_number = phoneText.getText().toString().trim();
        if (listener != null) {
            listener.onSchedulePickup(addresses.get(position), request, description);
        }
    }
}
