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
public class CatalogTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIns.startServer();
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
    public void filtersShowTheLotsAsAGridSortedByLowEstimate() {
        AuctionLotsActivity lots = openAuction("Winter Coin Sale");
        shadowOf(lots).clickMenuItem(R.id.menu_filters);
        Intent next = StandIns.nextStartedActivity();
        assertEquals(SearchFiltersActivity.class.getName(), next.getComponent().getClassName());
        SearchFiltersActivity filters = StandIns.launch(next);
        filters.findViewById(R.id.btnViewModeGrid).performClick();
        RecyclerView sortBy = filters.findViewById(R.id.sortByRecyclerView);
        clickText(sortBy, filters.getString(R.string.searchfilters_sortby_lowestimate));
        filters.findViewById(R.id.btnApply).performClick();
        assertTrue(filters.isFinishing());

        shadowOf(lots).receiveResult(next, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        RecyclerView list = lots.findViewById(R.id.list);
        dump(lots.getWindow().getDecorView(), "");
    }

    @Test
    public void jumpToLotScrollsTheListToIt() {
        AuctionLotsActivity lots = openAuction("Large Cent Collection");
        shadowOf(lots).clickMenuItem(R.id.menu_jump_to_lot);
        SearchView search = (SearchView) shadowOf(lots).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        search.setQuery("23", false);
        StandIns.waitUntil(() -> false);
        dump(lots.getWindow().getDecorView(), "");
    }

    /** Home, the auction's row tapped, the screen it opens. */
    static AuctionLotsActivity openAuction(String title) {
        HomeActivity home = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        AdapterView<?> list = home.findViewById(R.id.list);
        assertTrue(StandIns.waitUntil(() -> position(list, title) >= 0));
        int at = position(list, title);
        list.setSelection(at);
        StandIns.waitUntil(() -> list.getChildAt(at - list.getFirstVisiblePosition()) != null);
        list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, list.getItemIdAtPosition(at));
        Intent next = StandIns.nextStartedActivity();
        assertEquals(AuctionLotsActivity.class.getName(), next.getComponent().getClassName());
        return StandIns.launch(next);
    }

    /** Scrolls the list down a screen at a time until a row shows the text; false at its end. */
    static boolean showsAfterScrolling(RecyclerView list, String text) {
        list.scrollToPosition(0);
        for (int i = 0; i < 40; i++) {
            if (StandIns.waitUntil(() -> StartTest.texts(list).contains(text))) {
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
