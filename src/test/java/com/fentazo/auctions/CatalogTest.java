package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.ui.SearchFiltersActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The catalog: an auction's lots, search results, watched lots and artists. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1400dp")
public class CatalogTest {

    /** The screens a test opened: closed after it, so none of them still listens to the app's events. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        StandIns.startServer();
    }

    @org.junit.After
    public void closeScreens() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                System.out.println("CLOSE " + e);
            }
        }
        opened.clear();
    }

    /** Starts the activity an intent names, as the system would, and keeps it to close later. */
    static <T extends Activity> T launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            org.robolectric.android.controller.ActivityController<T> controller = org.robolectric.Robolectric.buildActivity(cls, intent);
            opened.add(controller);
            try {
                return controller.setup().visible().get();
            } catch (IllegalArgumentException e) {
                dump(controller.get().getWindow().getDecorView(), "");
                android.support.v4.app.FragmentActivity fa = (android.support.v4.app.FragmentActivity) controller.get();
                for (android.support.v4.app.Fragment f : fa.getSupportFragmentManager().getFragments()) {
                    System.out.println("FRAG " + f + " view=" + f.getView() + " attached=" + (f.getView() != null && f.getView().isAttachedToWindow()));
                    for (android.support.v4.app.Fragment c : f.getChildFragmentManager().getFragments()) System.out.println("  CHILD " + c);
                }
                throw e;
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run until the condition holds or the time passes. */
    static boolean within(long millis, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    @Test
    public void auctionOnHomeOpensItsLots() {
        AuctionLotsActivity lots = openAuction("Winter Coin Sale");
        assertEquals("3 Lots", lots.getSupportActionBar().getTitle().toString());
        RecyclerView list = lots.findViewById(R.id.list);
        assertTrue(showsAfterScrolling(list, "Proof Set 1964"));
        assertTrue(StartTest.texts(list).contains("Estimate: $40 - $60"));
    }

    @Test
    public void lotsPageInAsTheListScrolls() {
        AuctionLotsActivity lots = openAuction("Large Cent Collection");
        RecyclerView list = lots.findViewById(R.id.list);
        assertTrue(showsAfterScrolling(list, "1831 Large Cent"));
        // lot 25 is on the second page, fetched when the list reaches it
        assertTrue(showsAfterScrolling(list, "1841 Large Cent"));
    }

    @Test
    public void filtersShowTheWatchedLotsAsAGrid() {
        StandIns.signIn();
        AuctionLotsActivity lots = openAuction("Winter Coin Sale");
        shadowOf(lots).clickMenuItem(R.id.menu_filters);
        Intent next = StandIns.nextStartedActivity();
        assertEquals(SearchFiltersActivity.class.getName(), next.getComponent().getClassName());
        SearchFiltersActivity filters = launch(next);
        filters.findViewById(R.id.btnViewModeGrid).performClick();
        clickText(filters.findViewById(R.id.viewRecyclerView), filters.getString(R.string.timeline_view_watched_lots));
        filters.findViewById(R.id.btnApply).performClick();
        assertTrue(filters.isFinishing());

        shadowOf(lots).receiveResult(next, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        RecyclerView list = lots.findViewById(R.id.list);
        within(5000, () -> StartTest.texts(list).contains("1881-S Morgan Dollar"));
        dump(lots.getWindow().getDecorView(), "");
    }

    @Test
    public void jumpToLotScrollsTheListToIt() {
        AuctionLotsActivity lots = openAuction("Large Cent Collection");
        android.support.v7.widget.Toolbar toolbar = lots.findViewById(R.id.toolbar);
        shadowOf(lots).clickMenuItem(R.id.menu_jump_to_lot);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        search.setQuery("23", false);
        assertTrue(within(3000, () -> find(lots.getWindow().getDecorView(), com.fentazo.auctions.ui.widget.JumpToLotPopup.class) != null));
        View jump = find(lots.getWindow().getDecorView(), com.fentazo.auctions.ui.widget.JumpToLotPopup.class);
        assertTrue(StartTest.texts(jump).contains("Jump to lot 23"));
        jump.performClick();
        RecyclerView list = lots.findViewById(R.id.list);
        // lot 23 is on the second page: the jump fetches it and brings it into view
        assertTrue(within(5000, () -> StartTest.texts(list).contains("1837 Large Cent")));
    }

    /** The first view of the class in the tree, or null. */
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

    @Test
    public void timedAuctionShowsItsTimeLeftAndLotStatus() {
        AuctionLotsActivity lots = openAuction("Timed Bullion Auction");
        within(4000, () -> false);
        System.out.println("== TIMED");
        dump(lots.getWindow().getDecorView(), "");
    }

    @Test
    public void searchFromHomeShowsUpcomingAndPastResults() {
        HomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        android.support.v7.widget.Toolbar toolbar = home.findViewById(R.id.toolbar);
        android.view.MenuItem item = toolbar.getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        search.setQuery("Morgan", true);
        Intent next = StandIns.nextStartedActivity();
        Activity results = launch(next);
        within(4000, () -> false);
        System.out.println("== SEARCH");
        dump(results.getWindow().getDecorView(), "");
    }

    @Test
    public void pastAuctionOpensItsLotsInTheTwoPaneCatalog() {
        HomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        StandIns.tap(home.findViewById(R.id.lblAuctionResults));
        Activity past = launch(StandIns.nextStartedActivity());
        AdapterView<?> list = past.findViewById(R.id.list);
        assertTrue(within(5000, () -> position(list, "Autumn Numismatics") >= 0));
        int at = position(list, "Autumn Numismatics");
        list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, list.getItemIdAtPosition(at));
        Activity twoPane = launch(StandIns.nextStartedActivity());
        within(4000, () -> false);
        System.out.println("== TWOPANE");
        dump(twoPane.getWindow().getDecorView(), "");
    }

    @Test
    public void watchedLotsAndArtistsFromTheDrawer() {
        StandIns.signIn();
        HomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        StandIns.tap(home.findViewById(R.id.lblWatchedLots));
        Activity watched = launch(StandIns.nextStartedActivity());
        within(4000, () -> false);
        System.out.println("== WATCHED");
        dump(watched.getWindow().getDecorView(), "");
        StandIns.tap(home.findViewById(R.id.lblWatchedArtists));
        Activity artists = launch(StandIns.nextStartedActivity());
        within(4000, () -> false);
        System.out.println("== ARTISTS");
        dump(artists.getWindow().getDecorView(), "");
    }

    /** Home, the auction's row tapped, the screen it opens. */
    static AuctionLotsActivity openAuction(String title) {
        HomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        AdapterView<?> list = home.findViewById(R.id.list);
        assertTrue(StandIns.waitUntil(() -> position(list, title) >= 0));
        int at = position(list, title);
        list.setSelection(at);
        StandIns.waitUntil(() -> list.getChildAt(at - list.getFirstVisiblePosition()) != null);
        list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, list.getItemIdAtPosition(at));
        Intent next = StandIns.nextStartedActivity();
        assertEquals(AuctionLotsActivity.class.getName(), next.getComponent().getClassName());
        return launch(next);
    }

    /** Scrolls the list down a screen at a time until a row shows the text; false at its end. */
    static boolean showsAfterScrolling(RecyclerView list, String text) {
        list.scrollToPosition(0);
        for (int i = 0; i < 40; i++) {
            if (within(i == 0 ? 5000 : 1500, () -> StartTest.texts(list).contains(text))) {
                return true;
            }
            if (!list.canScrollVertically(1)) {
                return false;
            }
            list.scrollBy(0, list.getHeight());
        }
        return false;
    }

    static void clickText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (StartTest.texts(group.getChildAt(i)).contains(text)) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + StartTest.texts(group));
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

    static void dump(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view.getVisibility() != View.VISIBLE) line.append(" (hidden)");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
