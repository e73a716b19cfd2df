package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.event.LoginErrorEvent;
import com.fentazo.auctions.svc.err.InvalidCredentialsException;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.ui.PastAuctionsActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: splash screen, tenant, home with the server's auctions, the menu drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIns.startServer();
    }

    /** Each test's application starts with an event bus of its own (StandIns.dropEventBus). */
    @After
    public void freshEventBus() {
        StandIns.dropEventBus();
    }

    @Test
    public void splashLeadsToHomeListingTheServersAuctions() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StandIns.launch(launcher);

        Intent next = StandIns.nextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The splash moves on once.
        assertNull(shadowOf(app).getNextStartedActivity());
        HomeActivity home = StandIns.launch(next);
        AdapterView<?> list = home.findViewById(R.id.list);
        assertTrue(StandIns.waitUntil(() -> titles(list).contains("Winter Coin Sale")
                && titles(list).contains("Timed Bullion Auction")));
        assertTrue(texts(list).contains("Winter Coin Sale"));
    }

    @Test
    public void drawerEntryOpensItsScreen() {
        HomeActivity home = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        View results = home.findViewById(R.id.lblAuctionResults);
        assertTrue(texts(results).contains("Auction Results"));
        StandIns.tap(results);

        Intent next = StandIns.nextStartedActivity();
        assertEquals(PastAuctionsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aClosedScreenIsLetGo() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        WeakReference<HomeActivity> home = new WeakReference<>(controller.get());
        controller.pause().stop().destroy();
        controller = null;
        for (int i = 0; i < 10 && home.get() != null; i++) {
            System.gc();
        }
        assertNull(home.get());
    }

    @Test
    public void signInWithAWrongPasswordIsRefusedByTheServer() {
        LoginErrors errors = new LoginErrors();
        EventBus.getDefault().register(errors);
        try {
            UserController.login(RuntimeEnvironment.getApplication(), StandIns.USER, "wrong");
            assertTrue(StandIns.waitUntil(() -> errors.error != null));
            assertTrue(String.valueOf(errors.error), errors.error instanceof InvalidCredentialsException);
        } finally {
            EventBus.getDefault().unregister(errors);
        }
    }

    public static class LoginErrors {
        Throwable error;

        public void onEventMainThread(LoginErrorEvent event) {
            error = event.getError();
        }
    }

    static String titles(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AuctionSummaryEntry) {
                sb.append(((AuctionSummaryEntry) item).getTitle()).append('\n');
            }
        }
        return sb.toString();
    }

    /** The texts a view and its children show, one a line. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(texts(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
