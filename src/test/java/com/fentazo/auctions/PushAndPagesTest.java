package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.gcm.GcmService;
import com.fentazo.auctions.svc.node.PushNotification;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.ui.ItemReviewBaseActivity;
import com.fentazo.auctions.ui.ItemReviewSinglePaneActivity;
import com.fentazo.auctions.ui.SplashScreenActivity;
import com.fentazo.auctions.ui.WebViewActivity;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes received through the GCM stand-in, shown and opened; the drawer's web pages. */
@RunWith(RobolectricTestRunner.class)
public class PushAndPagesTest {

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
    public void aWonLotPushIsShownAndOpensTheLot() {
        deliver("auction_lot_won", "1002", "Lot won", "You won the 1881-S Morgan Dollar");

        Notification shown = onlyNotification();
        assertEquals("Lot won", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You won the 1881-S Morgan Dollar", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));

        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ItemReviewSinglePaneActivity.class.getName(), open.getComponent().getClassName());
        ItemReviewSinglePaneActivity lot = StandIns.launch(open);
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(lot.getWindow().getDecorView()).contains("1881-S Morgan Dollar")));
    }

    @Test
    public void twoPushesForTwoLotsEachOpenTheirOwnLot() {
        deliver("auction_lot_won", "1002", "Lot won", "You won the 1881-S Morgan Dollar");
        deliver("auction_lot_won", "1001", "Lot won", "You won the 1907 Saint-Gaudens Double Eagle");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(StandIns.waitUntil(() -> shadowOf(manager).getAllNotifications().size() == 2));

        // the older notification still opens its own lot
        Notification older = null;
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            if (String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)).contains("Morgan")) {
                older = shown;
            }
        }
        ItemReviewSinglePaneActivity lot = StandIns.launch(shadowOf(older.contentIntent).getSavedIntent());
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(lot.getWindow().getDecorView()).contains("1881-S Morgan Dollar")));
    }

    @Test
    public void anOutbidPushWithNoScreenTakingItIsShownByTheDefaultReceiver() {
        deliver("outbid", "1002", null, "You have been outbid on lot 1002");

        Notification shown = onlyNotification();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        // Not a lot event of its own: the notification opens the app.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anOutbidPushForTheLotOnScreenIsTakenByThatScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent review = new Intent(app, ItemReviewSinglePaneActivity.class)
                .putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE, ItemReviewBaseActivity.ARG_ITEM_TYPE_LOT)
                .putExtra(LotItemReviewFragment.URL_KEY, AuctionsApiURLs.getLotURL("1002"))
                .putExtra(LotItemReviewFragment.LOT_ITEM_ID_KEY, "1002");
        ItemReviewSinglePaneActivity lot = StandIns.launch(review);
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(lot.getWindow().getDecorView()).contains("1881-S Morgan Dollar")));

        deliver("outbid", "1002", null, "You have been outbid on lot 1002");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void aPushWithoutMessageShowsNothing() {
        deliver("auction_begins", "101", "Starting", null);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void drawerPagesOpenInTheWebView() {
        String suffix = "?platform=android";
        assertEquals("https://app-pages.example/mobile/about.html" + suffix, openPage(R.id.lblAboutUs, "About"));
        assertEquals("https://app-pages.example/mobile/terms.html" + suffix, openPage(R.id.lblTerms, "Terms and Conditions"));
        assertEquals("http://localhost/price-guide.html" + suffix, openPage(R.id.lblPriceGuide, "Price Guide"));
        // This tenant hides the help entry (isMenuDrawerHelpEnabled); a tap on it still goes through the drawer.
        assertEquals("https://app-pages.example/mobile/how-bidding-works.html" + suffix, openPage(R.id.lblHelp, "How Bidding Works"));
    }

    /** Taps a drawer entry on home; the page's web screen opens: its title is checked, its URL returned. */
    private static String openPage(int entry, String title) {
        HomeActivity home = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        StandIns.tap(home.findViewById(entry));
        Intent next = StandIns.nextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        WebViewActivity page = StandIns.launch(next);
        assertEquals(title, page.getSupportActionBar().getTitle().toString());
        WebView web = page.findViewById(R.id.webView);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** A push as the GCM stand-in delivers it: the app's listener service started with the message's data. */
    private static void deliver(String eventType, String rowId, String title, String message) {
        Bundle data = new Bundle();
        data.putString(PushNotification.KEY_EVENT_TYPE, eventType);
        data.putString(PushNotification.KEY_AFFECTED_ROW_ID, rowId);
        data.putString(PushNotification.KEY_TITLE, title);
        data.putString(PushNotification.KEY_MESSAGE, message);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClass(RuntimeEnvironment.getApplication(), GcmService.class).putExtras(data);
        Robolectric.buildService(GcmService.class, push).create().startCommand(0, 1);
        StandIns.waitUntil(() -> true);
    }

    private static Notification onlyNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(StandIns.waitUntil(() -> shadowOf(manager).getAllNotifications().size() == 1));
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.get(0);
    }
}
