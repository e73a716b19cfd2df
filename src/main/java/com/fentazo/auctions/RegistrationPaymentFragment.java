/*
 * Runs the second registration step, taking the UpdateCustomerRequest and shipping AddressEntry
 * from the arguments in onCreate. onActivityCreated binds the views and shows or hides sections
 * according to TenantBuildRules, DefaultBuildRules and the branding configuration. Each onResume
 * rebuilds the credit card list and keeps a single selected row in selectedCardView. The register
 * button checks the checkboxes, then identification references, card choice and pickup location in
 * that order, and passes the result to the host's PaymentStepCallbacks. The add and edit card
 * actions replace this fragment with AddressEditFragment or EditCardFragment.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.Configurations;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentRegisterToBidSecondStepBinding;
import com.fentazo.auctions.databinding.LayoutCreditCardItemBinding;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.ui.WebViewActivity;
import com.fentazo.auctions.ui.widget.IdentificationReferencesView;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CreditCardImageFactory;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.TextViewUtils;

import java.util.List;

public class RegistrationPaymentFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "bd";

    /**
     * newInstance stores the shipping address under this key and onCreate reads it back.
     */
    public static final String KEY_SHIPPING_ADDRESS = TAG + ".key_shipping_address";
    /**
     * newInstance stores the customer request under this key and onCreate reads it back.
     */
    public static final String KEY_CUSTOMER_REQUEST = TAG + ".upadate_customer_request";
    
    /**
     * Null when no address was passed; the add-card button then shows an alert instead of opening
     * the address editor.
     */
    AddressEntry shippingAddress;

    /**
     * On submit, identification data is written into this object's custom_fields before it is
     * handed to the callback.
     */
    private UpdateCustomerRequest customerRequest;

    /**
     * The row view of the currently chosen card, with its CreditCardEntry in the view tag.
     * onResume reads it to carry the choice over to the rebuilt rows.
     */
    View selectedCardView;
    private PaymentStepCallbacks callbacks;

    private LinearLayout creditCardContainer;
    private IdentificationReferencesView identificationView;
    private TextView identificationDescView;
    private Spinner pickupSpinner;
    /**
     * Null until a non-prompt pickup item is chosen, and reset to null when the prompt is chosen
     * again.
     */
    private String pickupLocation;
    private CheckBox ageCheckBox;
    private CheckBox termsCheckBox;
    private Spinner paymentMethodSpinner;

    public static RegistrationPaymentFragment newInstance(final UpdateCustomerRequest updateCustomerRequest, final AddressEntry shippingAddress) {
        final RegistrationPaymentFragment fragment = new RegistrationPaymentFragment();

        final Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SHIPPING_ADDRESS, shippingAddress);
        bundle.putParcelable(KEY_CUSTOMER_REQUEST, updateCustomerRequest);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement PaymentStepCallbacks turns the ClassCastException
            // into a RuntimeException that names both classes.
            callbacks = (PaymentStepCallbacks) activity;
        } catch (final ClassCastException e) {
            throw new RuntimeException(activity.getClass().getSimpleName() + " must implement " + PaymentStepCallbacks.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if(arguments != null) {
            // The arguments are read in onCreate, so they are available before any view code runs.
            shippingAddress = (AddressEntry) arguments.get(KEY_SHIPPING_ADDRESS);
            customerRequest = (UpdateCustomerRequest) arguments.get(KEY_CUSTOMER_REQUEST);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();

        final FragmentRegisterToBidSecondStepBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_register_to_bid_second_step, container, false);
        binding.setColorManager(colorManager);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are bound here, after onCreateView has returned the inflated root.
        creditCardContainer = (LinearLayout) findViewById(R.id.registration_user_credit_card);
        paymentMethodSpinner = (Spinner) findViewById(R.id.registrationPrefPaymentMethod);
        pickupSpinner = (Spinner) findViewById(R.id.spinnerPickupLocation);

        pickupSpinner.setOnItemSelectedListener(this);

        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLocationPickup);
        // The pickup section is shown only when the tenant feature is on; onClick checks the same
        // flag before requiring a location.
        if (TenantBuildRules.getInstance().isFeaturePickupLocation()) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }


        // Hiding the section does not clear the spinner, which still gets its adapter below and
        // selects position 0 by default, so getPreferedPaymentMethod then reports "credit_card".
        if (!DefaultBuildRules.getInstance().isPreferredPaymentMethodEnabled()) {
            findViewById(R.id.layoutPrefPaymentMethod).setVisibility(View.GONE);
        }
        if (!DefaultBuildRules.getInstance().isAddingCreditCardEnabled()) {
            findViewById(R.id.layoutAddCard).setVisibility(View.GONE);
        }

        if (DefaultBuildRules.getInstance().isCreditCardDisclaimerVisible()) {
            findViewById(R.id.lblCreditCardDisclaimer).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.registration_add_new_card).setOnClickListener(this);
        findViewById(R.id.registration_btn_register).setOnClickListener(this);

        identificationView = (IdentificationReferencesView) findViewById(R.id.identificationReferencesView);
        // When enabled, the view is put in edit mode and filled from the current customer's stored
        // custom fields.
        if (TenantBuildRules.getInstance().isUsingIdentificationReferences()) {
            identificationDescView = (TextView) findViewById(R.id.identificationReferencesDesc);

            identificationDescView.setMovementMethod(LinkMovementMethod.getInstance());
            identificationDescView.setText(Html.fromHtml(getString(R.string.identification_bidder_reg)));

            identificationDescView.setVisibility(View.VISIBLE);
            identificationView.setVisibility(View.VISIBLE);
            identificationView.setEditMode(true);
            identificationView.loadJson(BaseApplication.getAppInstance().getUserController().customerDetails.getCustomFields());
        }

        final ArrayAdapter<CharSequence> paymentOptionAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.payment_methods, android.R.layout.simple_spinner_item);
        paymentOptionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        paymentMethodSpinner.setAdapter(paymentOptionAdapter);

        ageCheckBox = (CheckBox) findViewById(R.id.registration_checkbox_age);
        final Configurations configurations = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager().getConfigurations();
        // Uses the configured minimum age when configurations exist and the bundled resource
        // otherwise, then formats it into the age checkbox label.
        final String minAge = configurations != null ? configurations.getAuctionRegistrationMinAge() : getResources().getString(R.string.min_age_requirement);
        final String ageCheckboxMessage = getResources().getString(R.string.age_checkbox, minAge);
        ageCheckBox.setText(ageCheckboxMessage);
        termsCheckBox = (CheckBox) findViewById(R.id.registration_checkbox_terms);

        final TextView termsMessageView = (TextView) findViewById(R.id.registration_terms_message);
        // LinkMovementMethod is needed for the ClickableSpan below to receive taps.
        termsMessageView.setMovementMethod(LinkMovementMethod.getInstance());

        final String termsCheckboxMessage = getString(R.string.terms_and_conditions_checkbox);
        final String termsLinkMessage = getString(R.string.terms_and_conditions);
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(String.format("%s %s", termsCheckboxMessage, termsLinkMessage));

        if (DefaultBuildRules.getInstance().isTermsAvailable()) {
            // The span covers only the link text after the joining space. For example, a
            // 10-character checkbox message and a 5-character link text give a span from 11 to 16.
            final int startSpan = termsCheckboxMessage.length() + 1;
            final int endSpan = startSpan + termsLinkMessage.length();
            final ClickableSpan termsSpan = new ClickableSpan() {
                @Override
                public void onClick(final View widget) {
                    final Intent webViewIntent = new Intent(getActivity(), WebViewActivity.class);
                    webViewIntent.putExtra(WebViewActivity.ARG_MENU_DRAWER_ENABLED, false);
                    webViewIntent.putExtra(WebViewActivity.ARG_PAGE, "terms-and-conditions-root");
                    startActivity(webViewIntent);
                }
            };
            // With exclusive bounds, text inserted at either edge of the span is not made
            // clickable.
            spannableStringBuilder.setSpan((termsSpan), startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        termsMessageView.setText(spannableStringBuilder);


        // When age confirmation is off, the age checkbox is hidden and onClick no longer requires
        // it to be checked.
        if (ageCheckBox != null && termsCheckBox != null) {
            if (!DefaultBuildRules.getInstance().hasAuctionRegistrationAgeConfirmation()) {
                ageCheckBox.setVisibility(View.GONE);
            }
        }

        final String ccToAuctionRegistrationCustomTextBlock = TenantBuildRules.getInstance().getRegistrationCreditCardCustomTextBlock();
        // The custom text block appears only when the tenant supplies a non-empty one; its links
        // go to PageLinkHandler, which opens them in WebViewActivity.
        if (!TextUtils.isEmpty(ccToAuctionRegistrationCustomTextBlock)) {
            final TextView tvCustomText = (TextView) findViewById(R.id.tvCustomText);
            tvCustomText.setVisibility(View.VISIBLE);
            TextViewUtils.setTextViewHTMLLinks(tvCustomText, ccToAuctionRegistrationCustomTextBlock, new PageLinkHandler(this));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        CreditCardEntry selectedCard = null;
        // The list is rebuilt from scratch on every resume, so returning from the add or edit card
        // screens shows current data.
        creditCardContainer.removeAllViews();
        // The previous choice is kept as its entry, and the old view reference is cleared because
        // that view has just been removed.
        if (selectedCardView != null) {
            selectedCard = (CreditCardEntry) selectedCardView.getTag();
            selectedCardView = null;
        }

        final List<CreditCardEntry> creditCards = getUserController().customerDetails.getCreditCards();
        if (creditCards != null) {
            // The divider is shown whenever the list exists, even when it is empty.
            findViewById(R.id.registration_add_new_card_divider).setVisibility(View.VISIBLE);
            for (int i = 0; i < creditCards.size(); i++) {
                final CreditCardEntry entry = creditCards.get(i);
                // A card is selected when it equals the previous choice, or when there was no
                // previous choice and it is the first card. For example, if card B was chosen
                // before, B is checked again; if B has since disappeared, no card is checked.
                final boolean selected = (selectedCard != null && selectedCard.equals(entry)) || (selectedCard == null && i == 0);

                final ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();

                final LayoutCreditCardItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.layout_credit_card_item, creditCardContainer, false);
                binding.setColorManager(colorManager);

                final View root = binding.getRoot();


                final RadioButton rbSelected = (RadioButton) root.findViewById(R.id.card_selected);
                final TextView tvCardName = (TextView) root.findViewById(R.id.card_title);
                final ImageView ivCardTypeIcon = (ImageView) root.findViewById(R.id.card_image);

                // When the entry or its card info is null, the title and icon keep their layout
                // defaults.
                if (entry != null && entry.getCardInfo() != null) {
                    tvCardName.setText(entry.getCardInfo());
                    CreditCardImageFactory.setCreditCardImage(entry, ivCardTypeIcon);
                }

                // The tag ties the row to its entry; onClick and the next onResume read it back
                // from selectedCardView.
                root.setTag(entry);
                if (selected) {
                    selectedCardView = root;
                    rbSelected.setChecked(true);
                }
                rbSelected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each row is inflated on its own and is not in a shared RadioGroup. This
                        // listener therefore unchecks the previously selected row's button by hand
                        // and makes this row the selection.
                        boolean shouldSelect = rbSelected.isChecked() && !root.isSelected();
                        if (shouldSelect) {
                            if (selectedCardView != null) {
                                final RadioButton rb = ((RadioButton) selectedCardView.findViewById(R.id.card_selected));
                                rb.setChecked(false);
                            }
                            rbSelected.setChecked(true);
                            selectedCardView = root;
                        }
                    }
                });
                root.findViewById(R.id.card_edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the card editor for this entry and passes the shipping address
                        // along with it.
                        replaceFragment(EditCardFragment.newInstance(entry, shippingAddress), true);
                    }
                });
                creditCardContainer.addView(root);
            }
        }

    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.registration_add_new_card:

                // Adding a card requires a shipping address; without one, only an alert is shown.
                if (shippingAddress != null) {
                    replaceFragment(AddressEditFragment.newInstance(customerRequest, shippingAddress), true);
                } else {
                    CroutonWrapper.showAlert(getActivity(), getResources().getString(R.string.credit_card_registration_address_required));
                }
                return;

            case R.id.registration_btn_register:
                boolean hasAgeConfirmation = DefaultBuildRules.getInstance().hasAuctionRegistrationAgeConfirmation();

                // The step is valid when neither checkbox exists, or terms are checked and no age
                // confirmation is required, or terms and age are both checked when it is. For
                // example, with age confirmation on, terms checked and age unchecked, the result
                // is false and a toast asks the user to fill all fields.
                boolean isValid = ((termsCheckBox == null && ageCheckBox == null) || (termsCheckBox.isChecked() && !hasAgeConfirmation) || (termsCheckBox.isChecked()
                        && hasAgeConfirmation && ageCheckBox.isChecked()));

                if (!isValid) {
                    showToast(getString(R.string.fill_all_fields));
                } else {
                    // Check identification reference fields
                    if (TenantBuildRules.getInstance().isUsingIdentificationReferences()) {
                        // A failed identification check returns without a toast from this method;
                        // on success the JSON is stored on the request.
                        if (!identificationView.validate()) {
                            return;
                        } else {
                            customerRequest.custom_fields = identificationView.getDataAsJson();
                        }
                    }

                    CreditCardEntry selectedCardEntry = null;
                    if (selectedCardView != null) {
                        selectedCardEntry = (CreditCardEntry) selectedCardView.getTag();
                    }

                    // no card selected
                    if (selectedCardEntry == null && TenantBuildRules.getInstance().isAddingCreditCardEnabled()) {
                        showToast(getString(R.string.credit_card_not_selected));
                        return;
                    }

                    boolean bOkay;
                    if (TenantBuildRules.getInstance().isFeaturePickupLocation()) {
                        // The location must be non-empty and must not equal the prompt text.
                        bOkay = !(TextUtils.isEmpty(pickupLocation) || (pickupLocation.equals(getString(R.string.txt_enter_pickup_location))));
                    } else
                        bOkay = true;

                    if (bOkay) {
                        // The payment method sent here is the string mapped from the spinner
                        // position.
                        callbacks.onRegistrationSubmitted(selectedCardEntry, getPreferedPaymentMethod(), customerRequest, pickupLocation);
                    } else {
                        showToast(getString(R.string.err_select_pickup_location));
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps spinner positions 0, 1 and 2 to the API names, so the order of the payment_methods
     * array must match this switch. Any other position, including -1 when nothing is selected,
     * yields an empty string.
     */
    private String getPreferedPaymentMethod() {
        final int selectedPaymentMethodIndex = paymentMethodSpinner.getSelectedItemPosition();

        String preferedPaymentMethodName = "";
        switch (selectedPaymentMethodIndex) {
            case 0:
                preferedPaymentMethodName = "credit_card";
                break;
            case 1:
                preferedPaymentMethodName = "wire_transfer";
                break;
            case 2:
                preferedPaymentMethodName = "cheque";
                break;
        }
        return preferedPaymentMethodName;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Register to bid second step";
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // stub
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the pickup spinner registers this fragment as its listener, so other ids fall
        // through and change nothing.
        switch (parent.getId()) {
            case R.id.spinnerPickupLocation:
                // Position 0 holds the prompt, not a real location.
                if (position != 0) {
                    pickupLocation = pickupSpinner.getSelectedItem().toString();
                } else
                    pickupLocation = null;
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
//stub
    }

    /**
     * Must be implemented by the host activity. It receives the chosen card (which may be null),
     * the payment method name, the updated customer request and the pickup location (which may be
     * null).
     */
    public interface PaymentStepCallbacks {
        void onRegistrationSubmitted(final CreditCardEntry selectedCardEntry, final String preferredPaymentMethod,
                                     final UpdateCustomerRequest updateCustomerRequest, String pickupLocation);
    }
}
