package com.fentazo.auctions;

import com.fentazo.auctions.util.AuthController;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScratchAccountTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIns.startServer();
    }
    @Before
    public void out() {
        ShadowLog.stream = System.out;
        System.out.println("MARK before: registered=" + AuthController.getInstance().isRegistered());
        AuthController.getInstance().clearTokens();
    }

    @Test
    public void a() {
        StandIns.signIn();
        System.out.println("MARK a done");
    }
    @Test
    public void b() {
        StandIns.signIn();
        System.out.println("MARK b done");
    }
}
