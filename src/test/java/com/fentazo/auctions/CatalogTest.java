package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.CatalogResultsActivity;
import com.fentazo.auctions.ui.CatalogTwoPaneActivity;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.ui.SearchFiltersActivity;
import com.fentazo.auctions.ui.WatchedArtistLotsActivity;
import com.fentazo.auctions.ui.WatchedArtistsActivity;
import com.fentazo.auctions.ui.WatchedLotsActivity;
import com.fentazo.auctions.ui.widget.JumpToLotPopup;
import com.fentazo.auctions.util.AuthController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.auctions.AuctionsServer;

/**
 * The catalog, from the home screen and the drawer: an auction's lots (list, grid, pages, filters,
 * jump to a lot, a timed auction's time left), search results (tabs, the past-lots two-pane
 * catalog), watching a lot, the watched lots and artists. A tall screen keeps every list's header
 * row on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CatalogTest {

    private static AuctionsServer server;

    /** The screens a test opened, closed after it so that none still listens to the app's events. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        server = StandIns.startServer();
    }

    @After
    public void closeScreensAndSignOut() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // the app had finished it
            }
        }
        opened.clear();
        AuthController.getInstance().clearTokens();
    }

    /** Each test's application starts with an event bus of its own (StandIns.dropEventBus). */
    @After
    public void freshEventBus() {
        StandIns.dropEventBus();
    }

    @Test
    public void auctionOnHomeOpensItsLots() {
        AuctionLotsActivity lots = openAuction("Winter Coin Sale");
        assertEquals("3 Lots", lots.getSupportActionBar().getTitle().toString());
        RecyclerView list = lots.findViewById(R.id.list);
        assertTrue(showsAfterScrolling(list, "1907 Saint-Gaudens Double Eagle"));
        assertTrue(showsAfterScrolling(list, "Proof Set 1964"));
        assertTrue(StartTest.texts(list).contains("Estimate: $40 - $60"));
    }

    @Test
    public void lotsPageInAsTheListScrolls() {
        AuctionLotsActivity lots = openAuction("Large Cent Collection");
        RecyclerView list = lots.findViewById(R.id.list);
        assertTrue(within(20000, () -> StartTest.texts(list).contains("1793 Large Cent")));
        // lot 25 is on the second page, asked for when the list reaches it
        assertTrue(showsAfterScrolling(list, "1841 Large Cent"));
    }

    @Test
    public void filtersShowTheWatchedLotsAsAGrid() {
        StandIns.signIn();
        AuctionLotsActivity lots = openAuction("Winter Coin Sale");
        RecyclerView list = lots.findViewById(R.id.list);
        assertTrue(showsAfterScrolling(list, "Proof Set 1964"));
        shadowOf(lots).clickMenuItem(R.id.menu_filters);
        Intent next = StandIns.nextStartedActivity();
        assertEquals(SearchFiltersActivity.class.getName(), next.getComponent().getClassName());
        SearchFiltersActivity filters = launch(next);
        filters.findViewById(R.id.btnViewModeGrid).performClick();
        clickText(filters.findViewById(R.id.viewRecyclerView), filters.getString(R.string.timeline_view_watched_lots));
        filters.findViewById(R.id.btnApply).performClick();
        assertTrue(filters.isFinishing());

        shadowOf(lots).receiveResult(next, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        // the grid shows image cells numbered by lot: only lot 2, the one the user watches
        assertTrue(within(20000, () -> lotNumbers(list).equals("[2]")));
        assertFalse(StartTest.texts(list).contains("Proof Set 1964"));
    }

    @Test
    public void jumpToLotBringsThatLotIntoView() {
        AuctionLotsActivity lots = openAuction("Large Cent Collection");
        RecyclerView list = lots.findViewById(R.id.list);
        assertTrue(within(20000, () -> StartTest.texts(list).contains("1793 Large Cent")));
        assertFalse(StartTest.texts(list).contains("1837 Large Cent"));
        View jump = jumpPopup(lots, "23");
        assertTrue(StartTest.texts(jump).contains("Jump to lot 23"));
        jump.performClick();
        // lot 23 is on the second page: the jump fetches the page that holds it
        assertTrue(within(20000, () -> StartTest.texts(list).contains("1837 Large Cent")));
    }

    @Test
    public void jumpToALotTheAuctionDoesNotHaveLeavesTheList() {
        AuctionLotsActivity lots = lotsOf("105");
        RecyclerView list = lots.findViewById(R.id.list);
        assertTrue(within(20000, () -> StartTest.texts(list).contains("1793 Large Cent")));
        jumpPopup(lots, "99").performClick();
        within(1500, () -> false);
        assertTrue(StartTest.texts(list).contains("1793 Large Cent"));
    }

    @Test
    public void timedAuctionShowsItsTimeLeftAndCurrentBids() {
        AuctionLotsActivity lots = openAuction("Timed Bullion Auction");
        View timeLeft = lots.findViewById(R.id.timeLeftView);
        assertTrue(within(20000, () -> timeLeft.isShown() && StartTest.texts(timeLeft).matches("(?s)\\d+d \\d+h \\d+m \\d+s\\s*")));
        RecyclerView list = lots.findViewById(R.id.list);
        assertTrue(within(20000, () -> StartTest.texts(list).contains("Current bid: $1,850")));
        assertTrue(StartTest.texts(list).contains("10 oz Silver Bar"));
    }

    @Test
    public void searchFromHomeShowsUpcomingAndPastLots() {
        HomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        MenuItem item = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("Morgan", true);
        Intent next = StandIns.nextStartedActivity();
        assertEquals(CatalogResultsActivity.class.getName(), next.getComponent().getClassName());
        Activity results = launch(next);
        ViewPager tabs = results.findViewById(R.id.viewPagerSearch);
        assertTrue(results.findViewById(R.id.containerViewPager).isShown());
        assertTrue(within(20000, () -> StartTest.texts(tabs).contains("1893-S Morgan Dollar")));
        // upcoming first, then the past lot with its price
        String shown = StartTest.texts(tabs);
        assertTrue(shown, shown.indexOf("1881-S Morgan Dollar") < shown.indexOf("1893-S Morgan Dollar"));
        assertTrue(shown, shown.contains("Sold for: $3,600"));
        assertFalse(shown.contains("Proof Set 1964"));
    }

    @Test
    public void searchWithoutResultsSaysSo() {
        HomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        MenuItem item = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("platinum", true);
        Activity results = launch(StandIns.nextStartedActivity());
        ViewPager tabs = results.findViewById(R.id.viewPagerSearch);
        String none = results.getString(R.string.empty_zero_search_results);
        assertTrue(within(20000, () -> StartTest.texts(tabs).contains(none)));
    }

    @Test
    public void pastAuctionOpensItsLotsInTheTwoPaneCatalog() {
        HomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        StandIns.tap(home.findViewById(R.id.lblAuctionResults));
        Activity past = launch(StandIns.nextStartedActivity());
        AdapterView<?> auctions = past.findViewById(R.id.list);
        tapAuction(auctions, "Autumn Numismatics");
        Intent next = StandIns.nextStartedActivity();
        assertEquals(CatalogTwoPaneActivity.class.getName(), next.getComponent().getClassName());
        Activity catalog = launch(next);
        RecyclerView list = catalog.findViewById(R.id.list);
        assertTrue(within(20000, () -> StartTest.texts(list).contains("1893-S Morgan Dollar")));
        assertTrue(StartTest.texts(list).contains("Sold for: $3,600"));
    }

    @Test
    public void watchAndUnwatchALotFromTheList() {
        StandIns.signIn();
        AuctionLotsActivity lots = openAuction("Winter Coin Sale");
        RecyclerView list = lots.findViewById(R.id.list);
        assertTrue(showsAfterScrolling(list, "Proof Set 1964"));
        row(list, "Proof Set 1964").findViewById(R.id.imgWatchIndicator).performClick();
        assertTrue(within(20000, () -> watchedLots().contains("\"1003\"")));
        assertTrue(showsAfterScrolling(list, "Proof Set 1964"));
        row(list, "Proof Set 1964").findViewById(R.id.imgWatchIndicator).performClick();
        assertTrue(within(20000, () -> !watchedLots().contains("\"1003\"")));
        assertTrue(watchedLots().contains("\"1002\""));
    }

    @Test
    public void watchingALotSignedOutAsksToSignIn() {
        AuctionLotsActivity lots = lotsOf("101");
        RecyclerView list = lots.findViewById(R.id.list);
        assertTrue(showsAfterScrolling(list, "Proof Set 1964"));
        row(list, "Proof Set 1964").findViewById(R.id.imgWatchIndicator).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(StartTest.texts(dialog.getWindow().getDecorView()).contains(lots.getString(R.string.dialog_login_required_to_watch)));
        assertFalse(watchedLots().contains("\"1003\""));
    }

    @Test
    public void watchedLotsFromTheDrawer() {
        StandIns.signIn();
        HomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        StandIns.tap(home.findViewById(R.id.lblWatchedLots));
        Intent next = StandIns.nextStartedActivity();
        assertEquals(WatchedLotsActivity.class.getName(), next.getComponent().getClassName());
        Activity watched = launch(next);
        View root = watched.getWindow().getDecorView();
        assertTrue(StartTest.texts(root), within(20000, () -> StartTest.texts(root).contains("1881-S Morgan Dollar")));
        assertTrue(StartTest.texts(root).contains("Winter Coin Sale"));
        assertFalse(StartTest.texts(root).contains("Proof Set 1964"));
    }

    @Test
    public void watchedArtistFromTheDrawerOpensTheArtistsLots() {
        StandIns.signIn();
        HomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        StandIns.tap(home.findViewById(R.id.lblWatchedArtists));
        Intent next = StandIns.nextStartedActivity();
        assertEquals(WatchedArtistsActivity.class.getName(), next.getComponent().getClassName());
        Activity artists = launch(next);
        AdapterView<?> list = artists.findViewById(R.id.list);
        assertTrue(within(20000, () -> StartTest.texts(list).contains("Augustus Saint-Gaudens")));
        // only the artist the user watches
        assertFalse(StartTest.texts(list).contains("George T. Morgan"));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        next = StandIns.nextStartedActivity();
        assertEquals(WatchedArtistLotsActivity.class.getName(), next.getComponent().getClassName());
        Activity artistLots = launch(next);
        View root = artistLots.getWindow().getDecorView();
        assertTrue(within(20000, () -> StartTest.texts(root).contains("1907 Saint-Gaudens Double Eagle")));
        assertFalse(StartTest.texts(root).contains("1881-S Morgan Dollar"));
    }

    // ---- helpers

    /** Home, the auction's row tapped, the screen it opens. */
    static AuctionLotsActivity openAuction(String title) {
        HomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        tapAuction(home.findViewById(R.id.list), title);
        Intent next = StandIns.nextStartedActivity();
        assertEquals(AuctionLotsActivity.class.getName(), next.getComponent().getClassName());
        return launch(next);
    }

    /** The lots screen of an auction, started as AuctionController starts it, with the server's entry. */
    static AuctionLotsActivity lotsOf(String auctionId) {
        try (java.io.InputStream in = new java.net.URL(server.url() + "auctions/" + auctionId).openStream()) {
            com.google.gson.JsonObject answer = new com.google.gson.JsonParser().parse(
                    new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            AuctionSummaryEntry auction = new com.google.gson.Gson().fromJson(answer.get("response"), AuctionSummaryEntry.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuctionLotsActivity.class);
            intent.putExtra(AuctionLotsActivity.ARG_AUCTION, auction);
            return launch(intent);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void tapAuction(AdapterView<?> list, String title) {
        assertTrue(within(20000, () -> position(list, title) >= 0));
        int at = position(list, title);
        list.setSelection(at);
        within(2000, () -> list.getChildAt(at - list.getFirstVisiblePosition()) != null);
        list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, list.getItemIdAtPosition(at));
    }

    /** The jump-to-lot menu entry, the lot number typed into its search field, the popup it shows. */
    static View jumpPopup(AuctionLotsActivity lots, String lotNumber) {
        shadowOf(lots).clickMenuItem(R.id.menu_jump_to_lot);
        SearchView search = (SearchView) ((Toolbar) lots.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_search).getActionView();
        search.setQuery(lotNumber, false);
        View root = lots.getWindow().getDecorView();
        assertTrue(within(3000, () -> find(root, JumpToLotPopup.class) != null));
        return find(root, JumpToLotPopup.class);
    }

    /** Starts the activity an intent names, as the system would, and keeps it to close later. */
    static <T extends Activity> T launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
            opened.add(controller);
            return controller.setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run until the condition holds or the time passes. */
    static boolean within(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Scrolls the list down a screen at a time until a row shows the text; false at its end. */
    static boolean showsAfterScrolling(RecyclerView list, String text) {
        for (int i = 0; i < 40; i++) {
            if (within(1500, () -> StartTest.texts(list).contains(text))) {
                return true;
            }
            if (!list.canScrollVertically(1)) {
                return false;
            }
            list.scrollBy(0, list.getHeight());
        }
        return false;
    }

    /** The list's row that shows the text, or null. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartTest.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The lot numbers the grid's cells show. */
    static String lotNumbers(RecyclerView list) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = list.getChildAt(i).findViewById(R.id.lblLotNumber);
            if (number != null && number.isShown()) {
                numbers.add(number.getText().toString());
            }
        }
        return numbers.toString();
    }

    static void clickText(ViewGroup group, String text) {
        assertTrue(within(2000, () -> StartTest.texts(group).contains(text)));
        for (int i = 0; i < group.getChildCount(); i++) {
            if (StartTest.texts(group.getChildAt(i)).contains(text)) {
                group.getChildAt(i).performClick();
                return;
            }
        }
    }

    /** The first shown view of the class in the tree, or null. */
    static View find(View view, Class<?> cls) {
        if (cls.isInstance(view) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static int position(AdapterView<?> list, String title) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AuctionSummaryEntry && title.equals(((AuctionSummaryEntry) item).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** Prints a view tree (ids, texts, hidden views marked): for looking at a screen while writing a test. */
    static void dump(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(" (hidden)");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String watchedLots() {
        for (com.google.gson.JsonElement user : server.stored("users")) {
            com.google.gson.JsonObject u = user.getAsJsonObject();
            if (u.getAsJsonObject("record").get("email_address").getAsString().equals(StandIns.USER)) {
                return u.getAsJsonArray("watched_lots").toString();
            }
        }
        return "";
    }
}
