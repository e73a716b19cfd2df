/*
 * Details step of the consignment flow: a description, width, height and optional depth inputs, a
 * switch between inches and centimetres, and contact info. newInstance places the record and an
 * optional customer record in the arguments. onCreateView inflates the data-bound layout, looks up
 * the views, wires the Next button and the switch, and fills the email and phone from the user
 * controller's customer details. When the base class calls updateRecord, the field values are read
 * back into the record: the free-text dimensions if that view exists, otherwise the parsed numbers
 * and the unit. The Next button calls goToNextPage.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentSellprocessDetailsBinding;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.ui.widget.DecimalEditText;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.ConsignmentRecordWrapper;
import com.fentazo.auctions.util.DefaultBuildRules;

public class ConsignmentDetailsFragment extends ConsignmentBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Also used as the prefix of the customer-details argument key and as the log tag for parse
     * warnings.
     */
    public static final String DETAILS_TAG = "bo";

    private static final String ARG_USER_DETAILS = DETAILS_TAG + ".userDetails";

    public TextView descriptionText;
    private TextView phoneText;
    private TextView emailText;

    public DecimalEditText widthInput;
    public DecimalEditText heightInput;
    public DecimalEditText depthInput;
    public TextView dimensionsText;

    private Switch measureSwitch;

    /**
     * Comes from the arguments, from setCustomerRecord or from the user controller;
     * populateContactInfo prefers the controller's value whenever it is non-null.
     */
    private CustomerDetailRecord customerRecord;

    public static ConsignmentDetailsFragment newInstance(ConsignmentRecordWrapper consignmentRecord, CustomerDetailRecord customerRecord){
        ConsignmentDetailsFragment fragment = new ConsignmentDetailsFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_CONSIGNMENT_RECORD, consignmentRecord);
        // Added only when non-null, so a missing customer record leaves the key absent from the
        // bundle.
        if(customerRecord != null) args.putParcelable(ARG_USER_DETAILS, customerRecord);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        // Inflated with attachToParent false because the fragment manager attaches the returned
        // root view itself.
        FragmentSellprocessDetailsBinding binding = android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_sellprocess_details, container, false);
        binding.setColorManager(colorManager);
        View view = binding.getRoot();

        // Reads the arguments only when setCustomerRecord has not already supplied a record.
        if(getArguments() != null && customerRecord == null){
            customerRecord = getArguments().getParcelable(ARG_USER_DETAILS);
        }

        descriptionText = (TextView) view.findViewById(R.id.txtDescription);
        phoneText = (TextView) view.findViewById(R.id.txtPhoneNumber);
        emailText = (TextView) view.findViewById(R.id.lblEmail);

        widthInput = (DecimalEditText) view.findViewById(R.id.txtDimensionWidth);
        heightInput = (DecimalEditText) view.findViewById(R.id.txtDimensionHeight);
        depthInput =  (DecimalEditText) view.findViewById(R.id.txtDimensionDepth);

        dimensionsText = (TextView) view.findViewById(R.id.txtDimensions);

        // The depth container is made visible only when the build rule enables depth; otherwise it
        // keeps the visibility set in the layout.
        if (DefaultBuildRules.getInstance().isConsignmentDepthEnabled()) {
            View depthContainer = view.findViewById(R.id.containerDepth);
            if (depthContainer != null) {
                depthContainer.setVisibility(View.VISIBLE);
            }
        }

        measureSwitch = (Switch) view.findViewById(R.id.switchMeasure);
        // The switch may be absent from the layout, so the listener is attached only when it is
        // found.
        if(measureSwitch != null){
            measureSwitch.setOnCheckedChangeListener(this);
        }

        view.findViewById(R.id.btnNext).setOnClickListener(this);

        // The controller's customer details replace any record taken from arguments or the setter,
        // and contact info is filled only when that value is non-null.
        customerRecord = getUserController().customerDetails;
        if(customerRecord != null){
            populateContactInfo();
        }

        return view;
    }

    @Override
    protected void updateRecord() {

        mConsignmentRecord.setDescription(descriptionText.getText().toString());

        // Each dimension stays null when its field is missing, empty or not a valid float: "12.5"
        // gives 12.5f, while "abc" logs a warning and leaves the value null.
        Float x = null;
        Float y = null;
        Float z = null;

        String widthText = (widthInput != null) ? widthInput.getText().toString() : "";
        if (widthText.length() > 0) {
            try {
                x = Float.valueOf(widthInput.getText().toString());
            } catch (NumberFormatException nfe) {
                Log.w(DETAILS_TAG, "Error formatting width dimension: " + nfe.toString());
            }
        }

        String heightText = (heightInput != null) ? heightInput.getText().toString() : "";
        if (heightText.length() > 0) {
            try {
                y = Float.valueOf(heightInput.getText().toString());
            } catch (NumberFormatException nfe) {
                Log.w(DETAILS_TAG, "Error formatting height dimension: " + nfe.toString());
            }
        }

        String depthText = (depthInput != null) ? depthInput.getText().toString() : "";
        if (depthText.length() > 0){
            try {
                z = Float.valueOf(depthInput.getText().toString());
            } catch (NumberFormatException nfe){
                Log.w(DETAILS_TAG, "Error formatting depth dimension: " + nfe.toString());
            }
        }

        // A free-text dimensions field, when present, takes the place of the separate values
        if(dimensionsText != null){
            String dimensions = dimensionsText.getText().toString();
            // Empty free text leaves whatever dimensions the record already held.
            if(dimensions.length() > 0){
                mConsignmentRecord.setDimensions(dimensions);
            }
        } else {
            // Without a free-text view, the three parsed values, any of them possibly null, are
            // stored together with the unit chosen on the switch.
            mConsignmentRecord.setDimensions(x, y, z);
            mConsignmentRecord.setUsingInches(measureSwitch.isChecked());
        }

        String phone = phoneText.getText().toString();
        // An empty phone field is stored as null rather than as an empty string.
        if(TextUtils.isEmpty(phone)) phone = null;

        mConsignmentRecord.setPhoneNumber(phone);
    }

    @Override
    protected void updateUI(View view, ConsignmentRecordWrapper consignmentRecord) {
        // Only the description is shown from the record; dimensions and phone are not restored
        // here.
        if (consignmentRecord != null){
            descriptionText.setText(mConsignmentRecord.getDescription());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btnNext) {
            goToNextPage();
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "ConsignmentDetailsScreen";
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if(id == R.id.switchMeasure){
            if(isChecked){
                widthInput.setHint(R.string.sellprocess_dimension_units_in);
                heightInput.setHint(R.string.sellprocess_dimension_units_in);
                depthInput.setHint(R.string.sellprocess_dimension_units_in);
            }else {
                widthInput.setHint(R.string.sellprocess_dimension_units_cm);
                heightInput.setHint(R.string.sellprocess_dimension_units_cm);
                depthInput.setHint(R.string.sellprocess_dimension_units_cm);
            }

            // Convert the entered values to the newly selected unit
            String widthValue = widthInput.getConvertedDecimalValueAsFormattedText(isChecked);
            String heightValue = heightInput.getConvertedDecimalValueAsFormattedText(isChecked);
            String depthValue = depthInput.getConvertedDecimalValueAsFormattedText(isChecked);

            // The converted text replaces what the user typed, so a later updateRecord reads
            // values that match the switch's unit.
            widthInput.setText(widthValue);
            heightInput.setText(heightValue);
            depthInput.setText(depthValue);
        }
    }

    /**
     * If the view already exists the contact fields are filled at once; otherwise onCreateView
     * fills them when it runs.
     */
    public final void setCustomerRecord(CustomerDetailRecord customerRecord) {
        this.customerRecord = customerRecord;
        if( getView() != null)
            populateContactInfo();
    }

    /**
     * Re-reads the record from the user controller when it has one, otherwise keeps the current
     * record, which must be non-null here because getEmail is called on it. The phone is only
     * prefilled into an empty field, so anything the user typed
     * is kept.
     */
    private void populateContactInfo() {
        if(getUserController().customerDetails != null) customerRecord = getUserController().customerDetails;
        String userEmail = customerRecord.getEmail();
        // The email is placed into the formatted hint string rather than into an editable field.
        emailText.setText(getResources().getString(R.string.sellprocess_email_hint, userEmail));

        String userPhone = customerRecord.getPhoneNumber();
        if(phoneText != null){
            if(phoneText.getText().length() == 0 && userPhone != null){
                phoneText.setText(userPhone);
            }
        }
    }
}
