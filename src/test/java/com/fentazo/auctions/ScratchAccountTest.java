package com.fentazo.auctions;

import android.content.Intent;
import android.view.View;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.ui.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchAccountTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIns.startServer();
    }

    @Test
    public void explore() {
        StandIns.signIn();
        HomeActivity home = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        StandIns.tap(home.findViewById(R.id.lblLogin));
        Intent next = StandIns.nextStartedActivity();
        AuthActivity auth = StandIns.launch(next);
        StandIns.waitUntil(() -> false == true);
        System.out.println("PROFILE:\n" + StartTest.texts(auth.findViewById(R.id.fragment)));
        View ai = auth.findViewById(R.id.profile_option_account_info);
        System.out.println("AI vis " + ai.getVisibility());
        StandIns.tap(ai);
        StandIns.waitUntil(() -> auth.findViewById(R.id.account_info_card_list) != null);
        System.out.println("ACCOUNT:\n" + StartTest.texts(auth.findViewById(R.id.fragment)));
    }
}
