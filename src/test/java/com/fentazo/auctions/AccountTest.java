package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.util.AuthController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Area 5 (account): sign in and out, accounts, profile, addresses, cards. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIns.startServer();
    }

    /** Home, the drawer's sign-in entry, the sign-in screen. */
    private static AuthActivity openSignIn() {
        HomeActivity home = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        StandIns.tap(home.findViewById(R.id.lblLogin));
        Intent next = StandIns.nextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        return StandIns.launch(next);
    }

    @Test
    public void signInFromTheDrawer() {
        AuthActivity auth = openSignIn();
        ((EditText) auth.findViewById(R.id.txtEmail)).setText(StandIns.USER);
        ((EditText) auth.findViewById(R.id.txtPassword)).setText(StandIns.PASSWORD);
        StandIns.tap(auth.findViewById(R.id.btnLogin));
        Intent next = StandIns.nextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AuthController.getInstance().isRegistered());
    }
}
