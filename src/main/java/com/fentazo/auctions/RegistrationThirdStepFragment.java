package com.fentazo.auctions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentRegistrationThirdStepBinding;
import com.fentazo.auctions.databinding.LayoutAddCreditCardBinding;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.stripe.android.model.Card;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/**
 * Last step of creating an account: the card, its billing address (or the shipping address of
 * the step before), the preferred payment method and the terms; handed to the host's
 * ProfileUpdateListener.saveCard.
 */
public class RegistrationThirdStepFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String ARG_SHIPPING_ADDRESS = "arg_shipping_address";
    private static final int REQUEST_SCAN_CARD = 161;
    private static final String[] PAYMENT_METHODS = {"credit_card", "wire_transfer", "cheque"};

    private FragmentRegistrationThirdStepBinding binding;
    private LayoutAddCreditCardBinding cardBinding;
    private AddressEntry shippingAddress;
    private ProfileUpdateListener callbacks;

    public static RegistrationThirdStepFragment createWithAddress(AddressEntry shippingAddress) {
        RegistrationThirdStepFragment fragment = new RegistrationThirdStepFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SHIPPING_ADDRESS, shippingAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ProfileUpdateListener) {
            callbacks = (ProfileUpdateListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            shippingAddress = getArguments().getParcelable(ARG_SHIPPING_ADDRESS);
        }
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_registration_third_step, container, false);
        binding.setColorManager(BaseApplication.getAppInstance().getBrandingController().getColorManager());
        View root = binding.getRoot();

        // The card fields are an included layout; its root holds the scan button.
        View cardRoot = (View) root.findViewById(R.id.lblScanCreditCard).getParent();
        cardBinding = DataBindingUtil.getBinding(cardRoot);
        if (cardBinding == null) {
            cardBinding = LayoutAddCreditCardBinding.bind(cardRoot);
        }
        AddressEditFragment.setupCardFields(getActivity(), cardBinding);
        cardBinding.lblScanCreditCard.setOnClickListener(this);

        ArrayAdapter<CharSequence> paymentAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.payment_methods, android.R.layout.simple_spinner_item);
        paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.registrationPrefPaymentMethod.setAdapter(paymentAdapter);

        binding.registrationUseShippingAddress.setOnCheckedChangeListener(this);
        binding.registrationUseShippingAddress.setChecked(shippingAddress != null);
        binding.registrationUseShippingAddress.setEnabled(shippingAddress != null);
        onCheckedChanged(binding.registrationUseShippingAddress, shippingAddress != null);

        binding.regBtnNext.setOnClickListener(this);
        return root;
    }

    /** With the switch on, the card is billed to the shipping address and no other is asked for. */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean useShipping) {
        binding.regAddressView.setVisibility(useShipping ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.regBtnNext) {
            hideKeyboard();
            submit();
        } else if (v == cardBinding.lblScanCreditCard) {
            startActivityForResult(AddressEditFragment.scanIntent(getActivity()), REQUEST_SCAN_CARD);
        }
    }

    private void submit() {
        AddressEntry billing;
        if (binding.registrationUseShippingAddress.isChecked()) {
            billing = shippingAddress;
        } else {
            if (!binding.regAddressView.validateFields()) {
                return;
            }
            billing = binding.regAddressView.getAddressEntry();
        }

        Card card = AddressEditFragment.readCard(cardBinding, billing);
        if (!card.validateCard()) {
            showToast(R.string.address_edit_invalid_card);
            return;
        }
        if (!binding.terms.isChecked()) {
            showMessage(R.string.registration_confirm_terms_and_services);
            return;
        }
        if (binding.age.getVisibility() == View.VISIBLE && !binding.age.isChecked()) {
            showMessage(R.string.registration_confirm_age);
            return;
        }

        int method = binding.registrationPrefPaymentMethod.getSelectedItemPosition();
        String paymentMethod = method >= 0 && method < PAYMENT_METHODS.length ? PAYMENT_METHODS[method] : "";
        if (callbacks != null) {
            callbacks.saveCard(billing, card, paymentMethod);
        }
    }

    private void showMessage(int messageRes) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error_title_unknown)
                .setMessage(messageRes)
                .setNeutralButton(R.string.btnOK, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN_CARD && data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard scanned = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            if (scanned != null) {
                AddressEditFragment.fillScannedCard(cardBinding, scanned);
            }
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "RegistrationThirdStepScreen";
    }
}
