package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.ui.SelectCountryActivity;
import com.fentazo.auctions.ui.UserAccountEditActivity;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Area 5 (account): the signed-in user's account information, address and cards. */
@RunWith(RobolectricTestRunner.class)
public class AccountEditTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIns.startServer();
    }

    @Before
    public void signedIn() {
        AuthController.getInstance().clearTokens();
        StandIns.signIn();
    }

    private static CustomerDetailRecord profile() {
        return BaseApplication.getAppInstance().getUserController().customerDetails;
    }

    /** The drawer's profile entry, then its account information option. */
    private static AuthActivity openAccountInfo() {
        AuthActivity auth = AccountTest.openAuthFromDrawer();
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(auth.findViewById(R.id.fragment)).contains("Ada Collector")));
        StandIns.tap(auth.findViewById(R.id.profile_option_account_info));
        assertTrue(StandIns.waitUntil(() -> auth.findViewById(R.id.account_info_card_list) != null));
        return auth;
    }

    /** Opens the editor an account information row starts. */
    private static UserAccountEditActivity openEditor(AuthActivity auth, View row) {
        StandIns.tap(row);
        Intent next = StandIns.nextStartedActivity();
        assertEquals(UserAccountEditActivity.class.getName(), next.getComponent().getClassName());
        return StandIns.launch(next);
    }

    /** Each test's application starts with an event bus of its own (StandIns.dropEventBus). */
    @After
    public void freshEventBus() {
        StandIns.dropEventBus();
    }

    @Test
    public void editProfileAndShippingAddress() {
        AuthActivity auth = openAccountInfo();
        // This tenant uses no identification references: neither screen shows their inputs.
        assertFalse(auth.findViewById(R.id.identificationReferencesView).isShown());
        UserAccountEditActivity edit = openEditor(auth, auth.findViewById(R.id.account_info_edit_shipping_address_layout));
        View root = edit.findViewById(R.id.fragment);
        assertFalse(root.findViewById(R.id.identificationReferencesView).isShown());
        assertEquals("Ada", ((android.widget.TextView) root.findViewById(R.id.edit_shipping_address_name)).getText().toString());
        AccountTest.type(root, R.id.edit_shipping_address_phone, "555-0199");
        AccountTest.type(root, R.id.txtAddressLine1, "2 Assay Road");
        AccountTest.type(root, R.id.txtCity, "Denver");
        AccountTest.type(root, R.id.txtPostalCode, "80202");
        AccountTest.type(root, R.id.txtState, "CO");
        StandIns.tap(root.findViewById(R.id.edit_shipping_address_save));
        assertTrue(StandIns.waitUntil(edit::isFinishing));
        assertEquals("555-0199", profile().getPhoneNumber());
        assertEquals("2 Assay Road", profile().getShippingAddress().getAddressLine1());
    }

    @Test
    public void selectACountryForTheAddress() {
        AuthActivity auth = openAccountInfo();
        UserAccountEditActivity edit = openEditor(auth, auth.findViewById(R.id.account_info_edit_shipping_address_layout));
        StandIns.tap(edit.findViewById(R.id.txtCountry));
        Intent pick = StandIns.nextStartedActivity();
        assertEquals(SelectCountryActivity.class.getName(), pick.getComponent().getClassName());
        SelectCountryActivity countries = StandIns.launch(pick);
        ListView list = countries.findViewById(R.id.country_list);
        int canada = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Canada".equals(list.getAdapter().getItem(i))) {
                canada = i;
            }
        }
        list.performItemClick(null, canada, canada);
        assertTrue(countries.isFinishing());
        shadowOf(edit).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("Canada", ((android.widget.TextView) edit.findViewById(R.id.txtCountry)).getText().toString());
    }

    @Test
    public void addACreditCard() {
        AuthActivity auth = openAccountInfo();
        UserAccountEditActivity edit = openEditor(auth, auth.findViewById(R.id.account_info_add_c_card_layout));
        View root = edit.findViewById(R.id.fragment);
        // The card form's fields: holder, number, CVV (the layout gives them no ids).
        android.view.ViewGroup card = root.findViewById(R.id.address_edit_card);
        ((android.widget.EditText) card.getChildAt(0)).setText("Ada Collector");
        ((android.widget.EditText) card.getChildAt(1)).setText("5555555555554444");
        ((android.widget.EditText) card.getChildAt(2)).setText("123");
        ((android.widget.Spinner) card.getChildAt(4)).setSelection(2);
        StandIns.tap(root.findViewById(R.id.address_edit_save));
        assertTrue(StandIns.waitUntil(edit::isFinishing));
        boolean found = false;
        for (CreditCardEntry entry : profile().getCreditCards()) {
            found |= entry.getCardInfo().endsWith("4444");
        }
        assertTrue(found);
    }

    private static UserAccountEditActivity openCardEditor() {
        AuthActivity auth = openAccountInfo();
        android.widget.AdapterView<?> cards = auth.findViewById(R.id.account_info_card_list);
        assertTrue(StandIns.waitUntil(() -> cards.getChildCount() > 0));
        return openEditor(auth, cards.getChildAt(0).findViewById(R.id.account_info_edit_c_card_info_layout));
    }

    @Test
    public void editACreditCard() {
        UserAccountEditActivity edit = openCardEditor();
        View root = edit.findViewById(R.id.fragment);
        AccountTest.type(root, R.id.edit_card_owner_name, "A. Collector");
        StandIns.tap(root.findViewById(R.id.edit_card_btn_submit));
        assertTrue(StandIns.waitUntil(edit::isFinishing));
        assertEquals("A. Collector", profile().getCreditCards().get(0).getOwnerName());
    }

    @Test
    public void deleteACreditCard() {
        int before = profile().getCreditCards().size();
        UserAccountEditActivity edit = openCardEditor();
        StandIns.tap(edit.findViewById(R.id.edit_card_btn_delete));
        assertTrue(StandIns.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIns.waitUntil(edit::isFinishing));
        assertEquals(before - 1, profile().getCreditCards().size());
    }

    @Test
    public void chooseAShippingPreference() {
        AuthActivity auth = AccountTest.openAuthFromDrawer();
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(auth.findViewById(R.id.fragment)).contains("Ada Collector")));
        auth.onShippingClicked();
        Intent next = StandIns.nextStartedActivity();
        assertEquals(com.fentazo.auctions.ui.ShippingPreferencesActivity.class.getName(), next.getComponent().getClassName());
        Activity prefs = StandIns.launch(next);
        android.widget.AdapterView<?> list = prefs.findViewById(R.id.list);
        assertTrue(StandIns.waitUntil(() -> StartTest.titles(list).contains("Winter Coin Sale")));
        String rows = StartTest.titles(list);
        // The sale's row, as the grid shows it (its positions count the headers).
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartTest.texts(list.getChildAt(i)).startsWith("Winter Coin Sale")) {
                row = list.getChildAt(i);
            }
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertTrue(StandIns.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null));
        android.support.v7.app.AlertDialog choices = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String pickup = prefs.getResources().getStringArray(R.array.shipping_options_array)[1];
        assertEquals(pickup, choices.getListView().getAdapter().getItem(1).toString());
        choices.getListView().performItemClick(null, 1, 1);
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(list).contains(pickup)));
        // The refreshed list shows each auction once.
        assertEquals(rows, StartTest.titles(list));
        assertEquals("local-pickup", BaseApplication.getAppInstance().getUserController().findRegistration("101").getShippingMethod());
    }
}
