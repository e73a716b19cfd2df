package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Area 5 (account): signing in and out, new accounts, passwords, from the menu drawer's entry. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIns.startServer();
    }

    /** The sign-in state is a singleton that outlives a test's application: each test starts signed out. */
    @Before
    public void signedOut() {
        AuthController.getInstance().clearTokens();
    }

    /** Signed in, the profile's change-password form filled from the seed user's password and sent. */
    static AuthActivity submitPasswordChange(String newPassword, String confirmation) {
        StandIns.signIn();
        AuthActivity auth = openAuthFromDrawer();
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(auth.findViewById(R.id.fragment)).contains("Ada Collector")));
        StandIns.tap(auth.findViewById(R.id.profile_option_change_password));
        assertTrue(StandIns.waitUntil(() -> auth.findViewById(R.id.change_password_btn) != null));
        type(auth.findViewById(R.id.change_password_old), R.id.change_password_field, StandIns.PASSWORD);
        type(auth.findViewById(R.id.change_password_new), R.id.change_password_field, newPassword);
        type(auth.findViewById(R.id.change_password_confirm_new), R.id.change_password_field, confirmation);
        StandIns.tap(auth.findViewById(R.id.change_password_btn));
        return auth;
    }

    /** Home, the drawer's sign-in entry (the profile once signed in), the screen it opens. */
    static AuthActivity openAuthFromDrawer() {
        // The program's start: the splash screen loads the tenant (its payment processor) and hands on to home.
        android.app.Application app = RuntimeEnvironment.getApplication();
        StandIns.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent started = StandIns.nextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(app).clearNextStartedActivities();
        HomeActivity home = StandIns.launch(started);
        StandIns.tap(home.findViewById(R.id.lblLogin));
        Intent next = StandIns.nextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        return StandIns.launch(next);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static AuthActivity signInWith(String password) {
        AuthActivity auth = openAuthFromDrawer();
        type(auth.getWindow().getDecorView(), R.id.txtEmail, StandIns.USER);
        type(auth.getWindow().getDecorView(), R.id.txtPassword, password);
        StandIns.tap(auth.findViewById(R.id.btnLogin));
        return auth;
    }

    /** Each test's application starts with an event bus of its own (StandIns.dropEventBus). */
    @After
    public void freshEventBus() {
        StandIns.dropEventBus();
    }

    @Test
    public void signInFromTheDrawer() {
        signInWith(StandIns.PASSWORD);
        Intent next = StandIns.nextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AuthController.getInstance().isRegistered());
        assertEquals("Ada Collector", BaseApplication.getAppInstance().getUserController().customerDetails.getName());
    }

    @Test
    public void aDrawerScreenAskedForSignedOutOpensAfterSigningIn() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = StandIns.launch(new Intent(app, HomeActivity.class));
        StandIns.tap(home.findViewById(R.id.lblWatchedLots));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult[] login = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        assertTrue(StandIns.waitUntil(() -> (login[0] = shadowOf(home).getNextStartedActivityForResult()) != null));
        shadowOf(app).clearNextStartedActivities();
        AuthActivity auth = StandIns.launch(login[0].intent);
        type(auth.getWindow().getDecorView(), R.id.txtEmail, StandIns.USER);
        type(auth.getWindow().getDecorView(), R.id.txtPassword, StandIns.PASSWORD);
        StandIns.tap(auth.findViewById(R.id.btnLogin));
        assertTrue(StandIns.waitUntil(auth::isFinishing));
        shadowOf(home).receiveResult(login[0].intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        Intent next = StandIns.nextStartedActivity();
        assertEquals(com.fentazo.auctions.ui.WatchedLotsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordIsShownAsAnError() {
        AuthActivity auth = signInWith("wrong");
        View decor = auth.getWindow().getDecorView();
        // The server's refusal, as the app words it.
        String refused = auth.getString(R.string.change_password_wrong_credentials);
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(decor).contains(refused)));
        assertFalse(AuthController.getInstance().isRegistered());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.btnLogin).getVisibility());
    }

    @Test
    public void signOutFromTheProfile() {
        StandIns.signIn();
        AuthActivity auth = openAuthFromDrawer();
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(auth.findViewById(R.id.fragment)).contains("Ada Collector")));
        shadowOf(auth).clickMenuItem(R.id.menu_logout);
        Intent next = StandIns.nextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AuthController.getInstance().isRegistered());
    }

    @Test
    public void createAnAccount() {
        AuthActivity auth = openAuthFromDrawer();
        StandIns.tap(auth.findViewById(R.id.btnRegister));
        assertTrue(StandIns.waitUntil(() -> auth.findViewById(R.id.txtFirstName) != null));
        View decor = auth.getWindow().getDecorView();
        type(decor, R.id.txtFirstName, "Grace");
        type(decor, R.id.txtLastName, "Hopper");
        type(decor, R.id.txtEmail, "grace@example.com");
        type(decor, R.id.txtPassword, "cobol1959");
        android.widget.CheckBox terms = auth.findViewById(R.id.terms);
        if (terms != null) {
            terms.setChecked(true);
        }
        StandIns.tap(auth.findViewById(R.id.btnRegister));
        assertTrue(StandIns.waitUntil(() -> AuthController.getInstance().isRegistered()));
        assertTrue(StandIns.waitUntil(() -> BaseApplication.getAppInstance().getUserController().customerDetails != null));
        assertEquals("Grace Hopper", BaseApplication.getAppInstance().getUserController().customerDetails.getName());
    }

    @Test
    public void resetPassword() {
        AuthActivity auth = openAuthFromDrawer();
        StandIns.tap(auth.findViewById(R.id.btnForgotPassword));
        assertTrue(StandIns.waitUntil(() -> auth.findViewById(R.id.reset_password_email) != null));
        type(auth.getWindow().getDecorView(), R.id.reset_password_email, StandIns.USER);
        StandIns.tap(auth.findViewById(R.id.reset_password_btn_submit));
        assertTrue(StandIns.waitUntil(() -> auth.getString(R.string.reset_password_success).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void changePassword() {
        AuthActivity auth = submitPasswordChange("newSecret1", "newSecret1");
        assertTrue(StandIns.waitUntil(() -> auth.getString(R.string.change_password_success).equals(ShadowToast.getTextOfLatestToast())));
        // The seed user's password back, for the other tests.
        auth.onChangePasswordRequested("newSecret1", StandIns.PASSWORD, StandIns.PASSWORD);
        assertTrue(StandIns.waitUntil(() -> ShadowToast.shownToastCount() == 2));
    }

    @Test
    public void aMissingNameIsRefusedBeforeAnythingIsSent() {
        AuthActivity auth = openAuthFromDrawer();
        StandIns.tap(auth.findViewById(R.id.btnRegister));
        assertTrue(StandIns.waitUntil(() -> auth.findViewById(R.id.txtFirstName) != null));
        View decor = auth.getWindow().getDecorView();
        type(decor, R.id.txtLastName, "Lovelace");
        type(decor, R.id.txtEmail, "ada.l@example.com");
        type(decor, R.id.txtPassword, "engine1843");
        StandIns.tap(auth.findViewById(R.id.btnRegister));
        assertTrue(StandIns.waitUntil(() -> ((TextView) auth.findViewById(R.id.txtFirstName)).getError() != null));
        assertEquals(auth.getString(R.string.registration_validate_name_error),
                String.valueOf(((TextView) auth.findViewById(R.id.txtFirstName)).getError()));
        assertFalse(AuthController.getInstance().isRegistered());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.fragment).getVisibility());
    }

    @Test
    public void createAnAccountInSteps() {
        AuthActivity auth = openAuthFromDrawer();
        // The sign-in screen's sign-up with the tenant's unified registration: its first step.
        auth.onReplaceFragment(RegistrationFirstStepFragment.create(), true);
        assertTrue(StandIns.waitUntil(() -> auth.findViewById(R.id.regEmail) != null));
        View decor = auth.getWindow().getDecorView();
        type(decor, R.id.regEmail, "alan@example.com");
        type(decor, R.id.regPassword, "enigma1936");
        type(decor, R.id.regConfirmPassword, "enigma1936");
        type(decor, R.id.regFirstName, "Alan");
        type(decor, R.id.regLastName, "Turing");
        type(decor, R.id.regPhone, "555-0142");
        ((android.widget.CheckBox) auth.findViewById(R.id.regCheckboxTerms)).setChecked(true);
        StandIns.tap(auth.findViewById(R.id.regBtnNext));

        assertTrue(StandIns.waitUntil(() -> auth.findViewById(R.id.regAddressView) != null && auth.findViewById(R.id.regEmail) == null));
        type(decor, R.id.regFirstName, "Alan");
        type(decor, R.id.regLastName, "Turing");
        View address = auth.findViewById(R.id.regAddressView);
        type(address, R.id.txtAddressLine1, "9 Bletchley Lane");
        type(address, R.id.txtCity, "Boston");
        type(address, R.id.txtPostalCode, "02108");
        ((android.widget.Spinner) address.findViewById(R.id.spinnerState)).setSelection(21);
        StandIns.waitUntil(() -> ((TextView) address.findViewById(R.id.txtState)).length() > 0);
        StandIns.tap(auth.findViewById(R.id.regBtnNext));

        assertTrue(StandIns.waitUntil(() -> auth.findViewById(R.id.registrationPrefPaymentMethod) != null));
        android.view.ViewGroup card = (android.view.ViewGroup) auth.findViewById(R.id.lblScanCreditCard).getParent();
        ((EditText) card.getChildAt(0)).setText("Alan Turing");
        ((EditText) card.getChildAt(1)).setText("4242424242424242");
        ((EditText) card.getChildAt(2)).setText("321");
        ((android.widget.Spinner) card.getChildAt(4)).setSelection(2);
        ((android.widget.CheckBox) auth.findViewById(R.id.terms)).setChecked(true);
        ((com.fentazo.auctions.databinding.FragmentRegistrationThirdStepBinding) android.databinding.DataBindingUtil
                .findBinding(auth.findViewById(R.id.regBtnNext))).age.setChecked(true);
        StandIns.tap(auth.findViewById(R.id.regBtnNext));

        assertTrue(StandIns.waitUntil(() -> BaseApplication.getAppInstance().getUserController().customerDetails != null
                && "Alan Turing".equals(BaseApplication.getAppInstance().getUserController().customerDetails.getName())));
        assertTrue(AuthController.getInstance().isRegistered());
        assertEquals("9 Bletchley Lane", BaseApplication.getAppInstance().getUserController().customerDetails.getShippingAddress().getAddressLine1());
        // Step 3's card is the new account's card.
        java.util.List<com.fentazo.auctions.svc.node.CreditCardEntry> cards = BaseApplication.getAppInstance().getUserController().customerDetails.getCreditCards();
        assertEquals(1, cards.size());
        assertTrue(cards.get(0).getCardInfo().endsWith("4242"));
    }

    @Test
    public void aNewPasswordThatDiffersFromItsConfirmationIsRefused() {
        AuthActivity auth = submitPasswordChange("newSecret1", "newSecret2");
        assertTrue(StandIns.waitUntil(() -> auth.getString(R.string.change_password_pwd_and_confirm_pwd_not_match).equals(ShadowToast.getTextOfLatestToast())));
        // Nothing was sent: the password still signs in.
        StandIns.signIn();
    }

    @Test
    public void theProfileScreenHoldsTheRefreshedProfile() {
        StandIns.signIn();
        AuthActivity auth = openAuthFromDrawer();
        // The signed-in user's profile screen asks for the profile afresh and keeps what comes back.
        UserStateFragment state = (UserStateFragment) auth.getSupportFragmentManager().findFragmentByTag(UserStateFragment.TAG);
        assertTrue(StandIns.waitUntil(() -> state.userRecord != null));
        assertEquals("Ada Collector", state.userRecord.getName());
    }
}
