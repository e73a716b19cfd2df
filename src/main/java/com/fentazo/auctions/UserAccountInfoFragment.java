/*
 * Shows a customer's account details, meaning name, home address, optional identification
 * references and a credit card list, and hands edit actions to the host activity through
 * UserAccountInfoListener. The record comes first from the arguments in onCreate, and the views
 * are wired and filled in onActivityCreated. After that, refreshRecord swaps in the user
 * controller's customerDetails whenever it exists, on every onResume and on each
 * UserProfileRefreshedEvent. Event bus registration spans onStart to onStop, so refresh events are
 * handled only while the fragment is started.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fentazo.auctions.adapter.CreditCardAdapter;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentUserAccountInfoBinding;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.ui.widget.ExpandedGridView;
import com.fentazo.auctions.ui.widget.IdentificationReferencesView;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.TenantBuildRules;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public final class UserAccountInfoFragment extends BaseFragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        CreditCardAdapter.CreditCardListener {

    private IdentificationReferencesView identificationView;

    /**
     * cardListView is bound in onActivityCreated, and setupCardList puts a fresh CreditCardAdapter
     * on it each time it runs.
     */
    private CreditCardAdapter creditCardAdapter;
    private ExpandedGridView cardListView;

    CustomerDetailRecord customerRecord;

    /**
     * Stays null unless the host activity implements UserAccountInfoListener, and every use of it
     * checks for that.
     */
    UserAccountInfoListener callbacks;

    public static UserAccountInfoFragment newInstance(CustomerDetailRecord customerRecord) {
        UserAccountInfoFragment fragment = new UserAccountInfoFragment();

        Bundle args = new Bundle();
        args.putParcelable("user_record", customerRecord);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            customerRecord = getArguments().getParcelable("user_record");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onActivityCreated, so the views it fills are already bound.
        refreshRecord();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof UserAccountInfoListener) {
            callbacks = (UserAccountInfoListener) activity;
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ColorManager colorManager =
                BaseApplication.getAppInstance()
                        .getBrandingController().getColorManager();
        final ConfigurationManager configurationManager =
                BaseApplication.getAppInstance()
                        .getBrandingController().getConfigurationManager();

        FragmentUserAccountInfoBinding fragmentUserAccountInfoBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_user_account_info, container, false);

        fragmentUserAccountInfoBinding.setColorManager(colorManager);
        fragmentUserAccountInfoBinding.setConfigurationManager(configurationManager);

        return fragmentUserAccountInfoBinding.getRoot();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View addCardLayout = findViewById(R.id.account_info_add_c_card_layout);
        View addCardHeader = findViewById(R.id.account_info_add_c_card_header);
        // When the tenant disables adding cards, the row and its header are hidden; the click
        // listener is still attached, but a GONE view gets no taps.
        if (!TenantBuildRules.getInstance().isAddingCreditCardEnabled()) {
            addCardLayout.setVisibility(View.GONE);
            addCardHeader.setVisibility(View.GONE);
        }
        addCardLayout.setOnClickListener(this);

        View editShippingAddressLayout = findViewById(R.id.account_info_edit_shipping_address_layout);
        editShippingAddressLayout.setOnClickListener(this);

        identificationView = (IdentificationReferencesView) findViewById(R.id.identificationReferencesView);
        identificationView.setEditClickCallback(new EditCallbackForwarder(this));

        cardListView = (ExpandedGridView) findViewById(R.id.account_info_card_list);
        cardListView.setOnItemClickListener(this);

        // The card list and the views are both skipped while no record is held.
        setupCardList();

        populateViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        getSupportActionBar().setTitle(R.string.my_account_info);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_info_add_c_card_layout:
                // The record is re-read first so that the address check and the callback see the
                // controller's latest copy.
                refreshRecord();

                // Adding a card needs a host listener and at least a home or a shipping address;
                // otherwise an alert says an address is required and nothing is forwarded.
                if (callbacks != null
                        && (customerRecord.getHomeAddress() != null || customerRecord.getShippingAddress() != null)) {
                    callbacks.onAddCreditCardRequested(customerRecord);
                    return;
                }
                String errorMessage = getResources().getString(R.string.credit_card_registration_address_required);

                CroutonWrapper.showAlert(getActivity(), errorMessage);
                return;
            case R.id.account_info_edit_c_card_info_layout: // not using now
                return;
            case R.id.account_info_edit_shipping_address_layout:
                refreshRecord();
                // Without a host listener this tap only refreshes the record.
                if (callbacks != null) {
                    callbacks.onShippingAddressEditRequested(customerRecord);
                }
                return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        refreshRecord();
    }

    private void populateViews() {
        if (customerRecord == null) return;

        // Identification references appear only when the tenant enables them; otherwise the view
        // keeps its layout visibility.
        if (TenantBuildRules.getInstance().isUsingIdentificationReferences()) {
            identificationView.setVisibility(View.VISIBLE);
            identificationView.loadJson(customerRecord.getCustomFields());
        }

        setTextIfNotEmpty(R.id.account_info_user_name, customerRecord.getName());

        AddressEntry addressEntry = customerRecord.getHomeAddress();

        // Without a home address the address fields are left as they were, and the shipping
        // address is not shown here.
        if (addressEntry == null) return;

        setTextIfNotEmpty(R.id.account_info_city_and_street, addressEntry.getAddressLine1());

        String country = addressEntry.getCountry();
        // A missing or empty country name falls back to a name built from the country code in the
        // device language, e.g. code "FR" gives "France" on an English device.
        if ((country == null || TextUtils.isEmpty(country)) && addressEntry.getCountryCode() != null) {
            Locale locale = new Locale("", addressEntry.getCountryCode());
            country = locale.getDisplayCountry();
        }
        setTextIfNotEmpty(R.id.account_info_country, country);
        setTextIfNotEmpty(R.id.account_info_zip, addressEntry.getPostalCode());
        setTextIfNotEmpty(R.id.account_info_state, addressEntry.getState());
    }

    private void setTextIfNotEmpty(int viewId, String text) {
        // Null or empty text leaves the view's current text in place, so a value that later
        // disappears from the record is not cleared.
        if (TextUtils.isEmpty(text)) return;
        TextView tv = (TextView) findViewById(viewId);
        tv.setText(text);
    }

    private void refreshRecord() {
        // The controller's record wins when present; otherwise the one already held is kept.
        CustomerDetailRecord record = getUserController().customerDetails;
        if (record != null) {
            customerRecord = record;
        }

        populateViews();

        // Each refresh builds a new adapter from the current record's cards instead of updating
        // the old one.
        setupCardList();
    }

    private void setupCardList() {
        if (null == customerRecord) return;

        creditCardAdapter = new CreditCardAdapter(getActivity(), customerRecord.getCreditCards());
        creditCardAdapter.listener = this;
        cardListView.setAdapter(creditCardAdapter);
    }


    @Override
    public void onEdit(CreditCardEntry entry) {
        // The edited card is written into the record before the host is told, and onCardSelected
        // goes out only if the record then has a credit card, passing the id from the given entry.
        customerRecord.updateCreditCard(entry);

        if (callbacks != null && customerRecord.getCreditCard() != null) {
            callbacks.onCardSelected(customerRecord, entry.getCardId());
        }
    }

    @Override
    public void onPreferred(CreditCardEntry entry) {
        // Same record update as onEdit, but the host receives the card entry itself through
        // onCardEditRequested, with no condition beyond having a listener.
        customerRecord.updateCreditCard(entry);

        if (callbacks != null) {
            callbacks.onCardEditRequested(entry);
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "UserAccountInfoScreen";
    }

    /**
     * Implemented by the host activity and picked up in onAttach; each method receives the record
     * or card it acts on.
     */
    public interface UserAccountInfoListener {
        void onProfileEditRequested(CustomerDetailRecord accountRecord);

        void onAddCreditCardRequested(CustomerDetailRecord accountRecord);

        void onCardSelected(CustomerDetailRecord accountRecord, String cardId);

        void onShippingAddressEditRequested(CustomerDetailRecord accountRecord);

        void onCardEditRequested(CreditCardEntry card);
    }
}
