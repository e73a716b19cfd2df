package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.api.live.LiveAuctionService;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.AuctionRoomFinishedActivity;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.ui.LiveSalesActivity;
import com.fentazo.auctions.util.AuthController;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The live sale on the stand-in's live auction (Spring Live Coin Sale, lots from $100 up, the
 * auctioneer stepping every 1.5 s): join its room from the auction, follow the lot, bid live,
 * outbid, sold and passed, and the sale's end.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSaleTest {

    static final String LIVE_AUCTION = "Spring Live Coin Sale";

    private static LiveAuctionService service;

    @BeforeClass
    public static void server() throws Exception {
        System.setProperty("auctions.live.step.millis", "1500");
        java.util.logging.Logger.getLogger("").setLevel(java.util.logging.Level.WARNING);
        StandIns.startServer();
    }

    /** Each test sees the sale from its first lot. */
    @Before
    public void freshSale() throws Exception {
        StandIns.restartServer();
    }

    /** The room's service is closed and the user signed out: later tests start anew. */
    @After
    public void leave() {
        if (service != null) {
            service.onDestroy();
            service = null;
        }
        AuthController.getInstance().clearTokens();
        StandIns.dropEventBus();
    }

    @Test
    public void joinTheLiveSaleAndFollowItsLots() {
        StandIns.signIn();
        LiveSalesActivity room = joinFromHome(LIVE_AUCTION);
        assertShows(room, "1921 Peace Dollar");
        assertShows(room, "Asking price starts at $100");
        assertShows(room, "Paddle 77");
        assertFooter(room, "1921 Peace Dollar", "Current bid: $100");
        // a registered bidder, connected: no reconnect, register or login button
        String shown = visibleTexts(room.getWindow().getDecorView());
        assertFalse(shown, shown.contains("Reconnect") || shown.contains("Register to bid") || shown.contains("Login to bid"));
        // no bid: the auctioneer warns, calls and passes the lot, then opens the next
        assertShows(room, "Fair warning");
        assertShows(room, "Last call");
        assertShows(room, "Lot passed");
        assertShows(room, "1909-S VDB Lincoln Cent");
        assertFooter(room, "1909-S VDB Lincoln Cent", "Current bid: $500");
        // the last lot passes too: the sale ends on the lost screen
        assertShows(room, "1 oz Gold Eagle");
        assertShows(StandIns.launch(saleEndScreen()), "Back to Home");
    }

    @Test
    public void bidLiveAndWinTheLot() {
        StandIns.signIn();
        LiveSalesActivity room = joinFromHome(LIVE_AUCTION);
        assertShows(room, "Asking price starts at $100");
        View slider = room.findViewById(R.id.slideActionView);
        assertTrue(drawnText(slider), StandIns.waitUntil(() -> drawnText(slider).contains("Slide to bid $100\n")));
        slide(slider);
        assertShows(room, "You bid $100");
        assertShows(room, "Lot 1: $100");
        assertShows(room, "You won the lot!");
        assertShows(room, "You won lot 1 for $100");
        // the user wins the sale's last lot too: its timeline tile says so, the won screen follows
        assertShows(room, "1 oz Gold Eagle");
        assertTrue(StandIns.waitUntil(() -> drawnText(slider).contains("Slide to bid $1,800\n")));
        slide(slider);
        assertShows(room, "You won lot 3 for $1,800");
        View timeline = room.findViewById(R.id.timelineRecyclerView);
        assertTrue(StartTest.texts(timeline), StandIns.waitUntil(() -> StartTest.texts(timeline).contains("WON\n3\n")));
        assertShows(StandIns.launch(saleEndScreen()), "Pay by wire transfer");
        // the sale is past: My Past Bids lists it, the won lot under Won with its price
        ViewPager pages = BiddingTest.openMyBids(R.id.lblMyPastBids, LIVE_AUCTION).findViewById(R.id.viewPager);
        assertTrue(StandIns.waitUntil(() -> pages.getChildCount() == 3
                && StartTest.texts(pages.getChildAt(1)).contains("1921 Peace Dollar\nWON")
                && StartTest.texts(pages.getChildAt(1)).contains("Purchased for: $100")));
    }

    @Test
    public void anotherBidderOutbidsTheUser() throws Exception {
        StandIns.signIn();
        LiveSalesActivity room = joinFromHome(LIVE_AUCTION);
        assertShows(room, "Asking price starts at $100");
        slide(room.findViewById(R.id.slideActionView));
        assertShows(room, "You bid $100");

        String token = newRegisteredBidder("bob@example.com");
        JsonObject answer = liveBid(token, "110");
        assertTrue(String.valueOf(answer), answer.has("response"));
        assertShows(room, "You were outbid: $110");
        // the slider is back for the next asking price
        View slider = room.findViewById(R.id.slideActionView);
        assertTrue(StandIns.waitUntil(() -> slider.isShown() && slider.isEnabled()));
        slide(slider);
        assertShows(room, "You bid $120");
        assertShows(room, "You won the lot!");
    }

    @Test
    public void aBidTooLateForTheAskingPriceIsRefused() throws Exception {
        StandIns.signIn();
        LiveSalesActivity room = joinFromHome(LIVE_AUCTION);
        assertShows(room, "Asking price starts at $100");
        // another bidder takes the asking price before the screen hears of it
        assertTrue(liveBid(newRegisteredBidder("carl@example.com"), "100").has("response"));
        slide(room.findViewById(R.id.slideActionView));
        // the refusal shows, and the refused bid is not counted as the highest
        assertShows(room, "You have been outbid");
        View root = room.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(visibleTexts(root), visibleTexts(root).contains("You are the highest bidder"));
        assertFalse(visibleTexts(root).contains("Submitting bid"));
        // the refused bid leaves the other bidder's standing, and the lot goes to them
        assertShows(room, " bid $100");
        assertShows(room, "Lot sold");
        assertFalse(visibleTexts(root), visibleTexts(root).contains("You bid $100"));
        assertFalse(visibleTexts(root).contains("You won the lot!"));
    }

    @Test
    public void theSalesVideoShowsItsStandInWithReconnect() {
        StandIns.signIn();
        LiveSalesActivity room = joinFromHome(LIVE_AUCTION);
        assertShows(room, "1921 Peace Dollar");
        // the room's video session came with the join (before the lot): the menu offers the video
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(room);
        room.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_video_toggle).isVisible());
        room.onOptionsItemSelected(menu.findItem(R.id.menu_video_toggle));
        // no video service here: the video area says so and offers to reconnect
        assertShows(room, "The video is not available.");
        View errorView = room.findViewById(R.id.errorContainer);
        Button reconnect = errorView.findViewById(R.id.btnReconnect);
        assertEquals("Reconnect", reconnect.getText().toString());
        reconnect.performClick();
        assertShows(room, "The video is not available.");
    }

    // --- how a person gets there and what the screen shows

    /** Home, the auction's row, its Live now badge: the live sale screen, with its service running. */
    static LiveSalesActivity joinFromHome(String title) {
        Intent roomIntent = openLiveNowBadge(title);
        assertEquals(LiveSalesActivity.class.getName(), roomIntent.getComponent().getClassName());
        LiveSalesActivity room = StandIns.launch(roomIntent);
        service = StandIns.runStartedService(LiveAuctionService.class);
        assertNotNull(service);
        return room;
    }

    /** Home, the auction's row, its Live now badge tapped: the screen the app opens next. */
    static Intent openLiveNowBadge(String title) {
        org.robolectric.android.controller.ActivityController<HomeActivity> home = org.robolectric.Robolectric.buildActivity(
                HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().visible();
        AdapterView<?> list = home.get().findViewById(R.id.list);
        assertTrue(StandIns.waitUntil(() -> StartTest.titles(list).contains(title)));
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AuctionSummaryEntry && title.equals(((AuctionSummaryEntry) item).getTitle())) {
                position = i;
            }
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent lotsIntent = StandIns.nextStartedActivity();
        assertEquals(AuctionLotsActivity.class.getName(), lotsIntent.getComponent().getClassName());
        // the lots screen covers Home, which no longer hears the room's join
        home.pause().stop();
        AuctionLotsActivity lots = StandIns.launch(lotsIntent);
        View badge = lots.findViewById(R.id.live_now_clickable_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();
        Intent next = StandIns.nextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** The footer shows the lot's title and its current bid together. */
    static void assertFooter(LiveSalesActivity room, String title, String bid) {
        View footer = room.findViewById(R.id.auctionInfoFooterView);
        assertTrue(visibleTexts(footer), StandIns.waitUntil(
                () -> visibleTexts(footer).contains(title + "\n") && visibleTexts(footer).contains(bid + "\n")));
    }

    /** The screen the room starts when the sale's last lot closes (the room's own start is skipped). */
    static Intent saleEndScreen() {
        Intent[] next = new Intent[1];
        assertTrue(StandIns.waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && AuctionRoomFinishedActivity.class.getName().equals(next[0].getComponent().getClassName())));
        return next[0];
    }

    static void assertShows(android.app.Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        boolean shown = StandIns.waitUntil(() -> visibleTexts(root).contains(text));
        assertTrue("not shown: " + text + " in\n" + visibleTexts(root), shown);
    }

    /** The texts the shown views hold, one a line. */
    static String visibleTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(visibleTexts(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The texts a view draws (the bid slider draws its own), one a line. */
    static String drawnText(View view) {
        StringBuilder drawn = new StringBuilder();
        view.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text).append('\n');
            }
        });
        return drawn.toString();
    }

    /** A finger sliding the bid slider from its start to its end. */
    static void slide(View slider) {
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
    }

    // --- another bidder in the room, through the servers' own endpoints

    /** Creates an account, registers it for the live auction and returns its access token. */
    static String newRegisteredBidder(String email) throws IOException {
        return newRegisteredBidder(email, "104");
    }

    /** Creates an account, registers it for the auction and returns its access token. */
    static String newRegisteredBidder(String email, String auctionId) throws IOException {
        String rest = System.getProperty("auctions.rest.url");
        JsonObject account = new JsonObject();
        account.addProperty("email_address", email);
        account.addProperty("password", "secret456");
        account.addProperty("given_name", "Other");
        account.addProperty("family_name", "Bidder");
        String token = call("POST", rest + "users", null, account).get("access_token").getAsString();
        call("POST", rest + "auctions/" + auctionId + "/registrations", token, new JsonObject());
        return token;
    }

    static JsonObject liveBid(String token, String amount) throws IOException {
        String rest = System.getProperty("auctions.rest.url");
        String live = call("GET", rest + "auctions/104", null, null).getAsJsonObject("response")
                .get("realtime_server_url").getAsString();
        JsonObject bid = new JsonObject();
        bid.addProperty("amount", amount);
        return call("POST", live + "/v1/auctions/104/bids", token, bid);
    }

    static JsonObject call(String method, String url, String token, JsonObject body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
