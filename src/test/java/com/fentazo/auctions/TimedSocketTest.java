package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.api.timed.TimedAuctionService;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.Prefs;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.auctions.AuctionsServer;

/** Timed-auction updates: the server's timed socket, followed by TimedAuctionService, changes the lots on screen. */
@RunWith(RobolectricTestRunner.class)
public class TimedSocketTest {

    private static AuctionsServer server;

    @BeforeClass
    public static void server() throws Exception {
        java.util.logging.Logger.getLogger("").setLevel(java.util.logging.Level.WARNING);
        server = StandIns.startServer();
    }

    /** Each test's application starts with an event bus of its own (StandIns.dropEventBus). */
    @After
    public void freshEventBus() {
        StandIns.dropEventBus();
    }

    @Test
    public void aBidPlacedElsewhereChangesTheTimedLotOnScreen() throws Exception {
        // the app's timed-socket setting points at the stand-in's socket
        BaseApplication app = BaseApplication.getAppInstance();
        app.killTimedSocketService();
        Prefs.get(app).edit().putString("timedSocket", server.timedSocketUrl()).apply();

        HomeActivity home = StandIns.launch(new Intent(app, HomeActivity.class));
        AdapterView<?> list = home.findViewById(R.id.list);
        assertTrue(StandIns.waitUntil(() -> StartTest.titles(list).contains("Timed Bullion Auction")));
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AuctionSummaryEntry && "Timed Bullion Auction".equals(((AuctionSummaryEntry) item).getTitle())) {
                position = i;
            }
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent lotsIntent = StandIns.nextStartedActivity();
        assertEquals(AuctionLotsActivity.class.getName(), lotsIntent.getComponent().getClassName());
        AuctionLotsActivity lots = StandIns.launch(lotsIntent);
        TimedAuctionService service = StandIns.runStartedService(TimedAuctionService.class);
        assertNotNull(service);
        // the lots, below the auction's header: scrolled to as a person would
        android.support.v7.widget.RecyclerView rows = lots.findViewById(R.id.list);
        assertTrue(StandIns.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 2));
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 2);
        LiveSaleTest.assertShows(lots, "Current bid: $1,850");

        // another bidder bids on the gold bar through the REST server
        String token = LiveSaleTest.newRegisteredBidder("dora@example.com", "102");
        JsonObject bid = new JsonObject();
        bid.addProperty("amount", "1905");
        JsonObject answer = LiveSaleTest.call("POST", System.getProperty("auctions.rest.url") + "auctions/102/lots/2001/bids", token, bid);
        assertTrue(String.valueOf(answer), answer.has("response"));
        // the socket's message, not a reload, changes the row
        LiveSaleTest.assertShows(lots, "Current bid: $1,905");
        service.onDestroy();
        app.killTimedSocketService();
    }
}
