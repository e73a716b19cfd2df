package com.fentazo.auctions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.LayoutAddCreditCardBinding;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.stripe.android.model.Card;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/**
 * Adds a credit card: number, holder, expiry and CVV (typed or scanned), billed to the address
 * given; the card goes to the host's AddressEditListener.
 */
public class AddressEditFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_CUSTOMER_REQUEST = "AddressEditFragment.customerRequest";
    private static final String ARG_BILLING_ADDRESS = "AddressEditFragment.billingAddress";
    private static final int REQUEST_SCAN_CARD = 160;
    private static final int EXPIRY_YEARS = 15;

    /** Implemented by the host activity, which registers the card. */
    public interface AddressEditListener {
        void submitCard(Card card);
    }

    private UpdateCustomerRequest customerRequest;
    private AddressEntry billingAddress;
    private LayoutAddCreditCardBinding cardBinding;
    private AddressEditListener listener;

    public static AddressEditFragment newInstance(UpdateCustomerRequest customerRequest, AddressEntry billingAddress) {
        AddressEditFragment fragment = new AddressEditFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CUSTOMER_REQUEST, customerRequest);
        args.putParcelable(ARG_BILLING_ADDRESS, billingAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof AddressEditListener) {
            listener = (AddressEditListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            customerRequest = args.getParcelable(ARG_CUSTOMER_REQUEST);
            billingAddress = args.getParcelable(ARG_BILLING_ADDRESS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_edit, container, false);
        cardBinding = LayoutAddCreditCardBinding.bind(view.findViewById(R.id.address_edit_card));
        cardBinding.setColorManager(BaseApplication.getAppInstance().getBrandingController().getColorManager());
        setupCardFields(getActivity(), cardBinding);
        cardBinding.lblScanCreditCard.setOnClickListener(this);
        if (customerRequest != null && customerRequest.given_name != null && customerRequest.family_name != null) {
            cardBinding.txtCardholderName.setText(customerRequest.given_name + " " + customerRequest.family_name);
        }
        view.findViewById(R.id.address_edit_save).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.address_edit_title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.address_edit_save) {
            hideKeyboard();
            Card card = readCard(cardBinding, billingAddress);
            if (!card.validateCard()) {
                showToast(R.string.address_edit_invalid_card);
            } else if (listener != null) {
                listener.submitCard(card);
            }
        } else if (v == cardBinding.lblScanCreditCard) {
            startActivityForResult(scanIntent(getActivity()), REQUEST_SCAN_CARD);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN_CARD && data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            onCardScanned((CreditCard) data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT));
        }
    }

    /** Fills the card fields with what the scan read. */
    public void onCardScanned(CreditCard scannedCard) {
        if (scannedCard != null && cardBinding != null) {
            fillScannedCard(cardBinding, scannedCard);
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "AddCreditCardScreen";
    }

    // --- shared with the registration card step ---

    /** Fills the expiry spinners: months 01-12, years from this one on. */
    static void setupCardFields(Context context, LayoutAddCreditCardBinding binding) {
        List<String> months = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            months.add(String.format("%02d", month));
        }
        List<String> years = new ArrayList<>();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int year = thisYear; year < thisYear + EXPIRY_YEARS; year++) {
            years.add(String.valueOf(year));
        }
        setSpinnerItems(context, binding.spinnerCreditCardExpirationMonth, months);
        setSpinnerItems(context, binding.spinnerCreditCardExpirationYear, years);
    }

    private static void setSpinnerItems(Context context, Spinner spinner, List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /** The card typed into the fields, billed to the address (which may be null). */
    static Card readCard(LayoutAddCreditCardBinding binding, AddressEntry billing) {
        Integer month = parse(binding.spinnerCreditCardExpirationMonth.getSelectedItem());
        Integer year = parse(binding.spinnerCreditCardExpirationYear.getSelectedItem());
        Card card = new Card(binding.txtCreditCardNumber.getText().toString().replace(" ", ""),
                month, year, binding.txtCreditCardCVV.getText().toString());
        card.setName(binding.txtCardholderName.getText().toString());
        if (billing != null) {
            card.setAddressLine1(billing.getAddressLine1());
            card.setAddressLine2(billing.getAddressLine2());
            card.setAddressCity(billing.getLocality());
            card.setAddressState(billing.getState());
            card.setAddressZip(billing.getPostalCode());
            card.setAddressCountry(billing.getCountryCode());
        }
        return card;
    }

    private static Integer parse(Object item) {
        return item == null || TextUtils.isEmpty(item.toString()) ? null : Integer.valueOf(item.toString());
    }

    static Intent scanIntent(Context context) {
        Intent intent = new Intent(context, CardIOActivity.class);
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, true);
        return intent;
    }

    static void fillScannedCard(LayoutAddCreditCardBinding binding, CreditCard scanned) {
        binding.txtCreditCardNumber.setText(scanned.cardNumber);
        if (scanned.cvv != null) {
            binding.txtCreditCardCVV.setText(scanned.cvv);
        }
        if (scanned.cardholderName != null) {
            binding.txtCardholderName.setText(scanned.cardholderName);
        }
        if (scanned.isExpiryValid()) {
            binding.spinnerCreditCardExpirationMonth.setSelection(scanned.expiryMonth - 1);
            int yearIndex = scanned.expiryYear - Calendar.getInstance().get(Calendar.YEAR);
            if (yearIndex >= 0 && yearIndex < EXPIRY_YEARS) {
                binding.spinnerCreditCardExpirationYear.setSelection(yearIndex);
            }
        }
    }
}
