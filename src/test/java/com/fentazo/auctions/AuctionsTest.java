package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.support.v7.widget.RecyclerView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.job.artist.WatchArtistJob;
import com.fentazo.auctions.svc.node.ArtistSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.svc.node.RTAuctionEnd;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.AuthActivity;
import com.fentazo.auctions.ui.BrowseActivity;
import com.fentazo.auctions.ui.CalendarActivity;
import com.fentazo.auctions.ui.CatalogTwoPaneActivity;
import com.fentazo.auctions.ui.FlashAuctionsActivity;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.ui.ItemReviewSinglePaneActivity;
import com.fentazo.auctions.ui.PastAuctionsActivity;
import com.fentazo.auctions.ui.SavedSearchesActivity;
import com.fentazo.auctions.ui.SearchFiltersActivity;
import com.fentazo.auctions.ui.WatchedArtistsActivity;
import com.fentazo.auctions.ui.widget.BiddingInfoDialog;
import com.fentazo.auctions.util.TimedResponseCache;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.auctions.AuctionsServer;

/**
 * Area 6, auctions: the upcoming list and an auction's info, the calendar, past auctions, flash
 * auctions, browsing by category, search filters on an auction's lots, saved searches, watched
 * artists and metal prices; each screen started with the intent its drawer entry, list or button
 * sends, on the REST stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AuctionsTest {

    private static AuctionsServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = StandIns.startServer();
    }

    /**
     * The app's EventBus is a static that outlives each test's application, with the screens of
     * earlier tests still registered on it: a fresh one for each test.
     */
    @Before
    public void freshEventBus() {
        StandIns.dropEventBus();
    }

    @Test
    public void upcomingAuctionOpensWithItsInfo() {
        HomeActivity home = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        AbsListView list = home.findViewById(R.id.list);
        int row = waitForRow(list, "Winter Coin Sale");
        list.performItemClick(null, row, list.getAdapter().getItemId(row));

        Intent next = StandIns.nextStartedActivity();
        assertEquals(AuctionLotsActivity.class.getName(), next.getComponent().getClassName());
        AuctionLotsActivity lots = StandIns.launch(next);
        // The info page heads the lot list (LotListAdapter's first row).
        View root = lots.getWindow().getDecorView();
        // The full description comes with the auction's details, fetched by the page.
        assertTrue(StartTest.texts(root), StandIns.waitUntil(() -> StartTest.texts(root).contains("Viewing daily 10am to 4pm.")
                && StartTest.texts(root).contains("Gold and silver coins from three centuries, with bullion and proof sets.")));
        // Signed out: the page offers registration.
        View register = lots.findViewById(R.id.btnRegisterToBid);
        assertEquals(View.VISIBLE, register.getVisibility());
        register.performClick();
        // Registering needs a signed-in user: the sign-in prompt comes first.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StartTest.texts(dialog.getWindow().getDecorView()).contains(lots.getString(R.string.dialog_login_required_to_bid)));
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(AuthActivity.class.getName(), StandIns.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void calendarListsAuctionsUnderTheirYearAndOpensOne() {
        CalendarActivity calendar = StandIns.launch(drawerIntent(CalendarActivity.class));
        AbsListView list = calendar.findViewById(R.id.list);
        int row = waitForRow(list, "Timed Bullion Auction");
        // A year header heads the auctions of that year.
        AuctionSummaryEntry timed = (AuctionSummaryEntry) list.getAdapter().getItem(row);
        assertTrue(StartTest.texts(list).contains(new java.text.SimpleDateFormat("yyyy").format(timed.getStartTime())));
        // The sales to come, by date.
        assertEquals("Timed Bullion Auction\nSpring Live Coin Sale\nWinter Coin Sale\nLarge Cent Collection\n",
                titles(list.getAdapter()));
        list.performItemClick(null, row, row);

        Intent next = StandIns.nextStartedActivity();
        assertEquals(AuctionLotsActivity.class.getName(), next.getComponent().getClassName());
        AuctionSummaryEntry auction = next.getParcelableExtra(AuctionLotsActivity.ARG_AUCTION);
        assertEquals("Timed Bullion Auction", auction.getTitle());
    }

    @Test
    public void pastAuctionsListTheOverSalesAndOpenTheirResults() {
        PastAuctionsActivity past = StandIns.launch(drawerIntent(PastAuctionsActivity.class));
        AbsListView list = past.findViewById(R.id.list);
        int row = waitForRow(list, "Autumn Numismatics");
        assertFalse(titles(list.getAdapter()).contains("Winter Coin Sale"));
        list.performItemClick(null, row, row);

        Intent next = StandIns.nextStartedActivity();
        assertEquals(CatalogTwoPaneActivity.class.getName(), next.getComponent().getClassName());
        Activity results = StandIns.launch(next);
        View root = results.getWindow().getDecorView();
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(root).contains("1893-S Morgan Dollar")));
    }

    @Test
    public void anAuctionEndCachedWhileAwayRefreshesThePastListOnce() {
        TimedResponseCache.getInstance().setRTAuctionEnd(new RTAuctionEnd());
        ActivityController<PastAuctionsActivity> controller = Robolectric.buildActivity(PastAuctionsActivity.class).setup();
        try {
            AbsListView list = controller.get().findViewById(R.id.list);
            waitForRow(list, "Autumn Numismatics");
            // Back to the screen later: the list loaded before stays.
            controller.pause().resume().postResume();
            assertTrue(titles(list.getAdapter()).contains("Autumn Numismatics"));
        } finally {
            controller.pause().stop();
            TimedResponseCache.getInstance().setRTAuctionEnd(null);
        }
    }

    @Test
    public void flashAuctionItemOpensItsDetails() {
        FlashAuctionsActivity flash = StandIns.launch(drawerIntent(FlashAuctionsActivity.class));
        AbsListView list = flash.findViewById(R.id.list);
        assertTrue(StandIns.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        list.performItemClick(null, 0, 0);

        Intent next = StandIns.nextStartedActivity();
        assertEquals(ItemReviewSinglePaneActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void browsingACategoryListsItsLots() {
        BrowseActivity browse = StandIns.launch(drawerIntent(BrowseActivity.class));
        AdapterView<?> list = browse.findViewById(R.id.list);
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(list).contains("Silver Coins")));
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CategorySummaryEntry && "Silver Coins".equals(((CategorySummaryEntry) item).getName())) {
                row = i;
            }
        }
        list.performItemClick(list.getChildAt(row), row, row);

        Intent next = StandIns.nextStartedActivity();
        assertEquals(CatalogTwoPaneActivity.class.getName(), next.getComponent().getClassName());
        Activity lots = StandIns.launch(next);
        View root = lots.getWindow().getDecorView();
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(root).contains("1881-S Morgan Dollar")));
        assertFalse(StartTest.texts(root).contains("Saint-Gaudens Double Eagle"));
    }

    @Test
    public void searchFiltersNarrowAnAuctionsLotsToACategory() {
        AuctionLotsActivity lots = openFromHome("Winter Coin Sale");
        assertTrue(StandIns.waitUntil(() -> lotTitles(lots).contains("1907 Saint-Gaudens Double Eagle")));
        shadowOf(lots).clickMenuItem(R.id.menu_filters);

        ShadowActivity.IntentForResult request = shadowOf(lots).getNextStartedActivityForResult();
        assertEquals(SearchFiltersActivity.class.getName(), request.intent.getComponent().getClassName());
        SearchFiltersActivity filters = StandIns.launch(request.intent);
        filters.findViewById(R.id.categoriesLayout).performClick();
        StandIns.waitUntil(() -> filters.findViewById(R.id.list) != null);
        ListView categories = filters.findViewById(R.id.list);
        // Only the categories of this auction's lots are offered.
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(categories).contains("Silver Coins")));
        assertFalse(StartTest.texts(categories).contains("Bullion"));
        int row = StartTest.texts(categories).contains("Gold Coins") ? 1 : 0;
        categories.performItemClick(categories.getChildAt(row), row, row);
        filters.onBackPressed();
        StandIns.waitUntil(() -> filters.findViewById(R.id.btnApply).getVisibility() == View.VISIBLE);
        filters.findViewById(R.id.btnApply).performClick();

        assertTrue(filters.isFinishing());
        shadowOf(lots).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        assertTrue(lotTitles(lots), StandIns.waitUntil(() -> lotTitles(lots).contains("1881-S Morgan Dollar")
                && !lotTitles(lots).contains("1907 Saint-Gaudens Double Eagle")));
    }

    @Test
    public void aSearchIsSavedListedAndEdited() {
        StandIns.signIn();
        try {
            saveListAndEditASearch();
        } finally {
            // The sign-in lives in a static of the app (AuthController): signed out for the other tests.
            com.fentazo.auctions.util.AuthController.getInstance().clearTokens();
        }
    }

    private void saveListAndEditASearch() {
        SavedSearchesActivity screen = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), SavedSearchesActivity.class));
        View root = screen.getWindow().getDecorView();
        assertTrue(StandIns.waitUntil(() -> screen.findViewById(R.id.saved_search_empty) != null
                && screen.findViewById(R.id.saved_search_empty).getVisibility() == View.VISIBLE));
        screen.findViewById(R.id.saved_search_add).performClick();
        StandIns.waitUntil(() -> screen.findViewById(R.id.txtSearchTerm) != null);

        // An empty term can't be saved.
        assertFalse(screen.findViewById(R.id.btnSaveSearch).isEnabled());
        ((EditText) screen.findViewById(R.id.txtSearchTerm)).setText("Morgan");
        screen.findViewById(R.id.btnSaveSearch).performClick();
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(root).contains("Morgan")
                && screen.findViewById(R.id.txtSearchTerm) == null));
        assertEquals("Morgan", savedSearch("search_term"));
        assertEquals("P7D", savedSearch("period"));

        RecyclerView list = screen.findViewById(R.id.saved_search_list);
        list.getChildAt(0).performClick();
        StandIns.waitUntil(() -> screen.findViewById(R.id.txtSearchTerm) != null);
        EditText term = screen.findViewById(R.id.txtSearchTerm);
        assertEquals("Morgan", term.getText().toString());
        term.setText("Morgan Dollar");
        ((Spinner) screen.findViewById(R.id.spinner_notify_me)).setSelection(1);
        screen.findViewById(R.id.btnSaveSearch).performClick();
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(root).contains("Morgan Dollar")
                && screen.findViewById(R.id.txtSearchTerm) == null));
        assertEquals("Morgan Dollar", savedSearch("search_term"));
        assertEquals(null, savedSearch("period"));
    }

    @Test
    public void savedSearchesAskASignedOutUserToSignIn() {
        StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), SavedSearchesActivity.class));
        // The server refuses the list without a session; the screen says why.
        assertTrue(StandIns.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Please sign in.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void biddingInfoShowsTheAuctionsMetalPrices() {
        HomeActivity home = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        AbsListView list = home.findViewById(R.id.list);
        AuctionSummaryEntry auction = (AuctionSummaryEntry) list.getAdapter().getItem(waitForRow(list, "Timed Bullion Auction"));
        // As the bid form's bidding-info item opens it (PlaceBidV2FragmentDefaultImpl).
        BiddingInfoDialog.create(auction).show(home.getSupportFragmentManager(), null);
        StandIns.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(dialog).contains("Gold:")));
        assertTrue(StartTest.texts(dialog), StartTest.texts(dialog).contains("2,050.10"));
        assertTrue(StartTest.texts(dialog).contains("Silver:"));
    }

    @Test
    public void aWatchedArtistIsListedAndUnfollowed() {
        StandIns.signIn();
        try {
            // Watched from a lot's details (LotDetailFragment), listed on the watched artists screen.
            ArtistSummaryEntry artist = new com.google.gson.Gson().fromJson(
                    "{\"row_id\":\"ar1\",\"name\":\"Augustus Saint-Gaudens\",\"watch_url\":\"" + server.url() + "artists/ar1/watch\"}",
                    ArtistSummaryEntry.class);
            com.fentazo.auctions.util.BaseApplication.getAppInstance().getArtistsController().jobManager
                    .addJobInBackground(new WatchArtistJob(true, artist));
            assertTrue(StandIns.waitUntil(() -> watchedArtists().contains("ar1")));

            Activity screen = StandIns.launch(drawerIntent(WatchedArtistsActivity.class));
            AdapterView<?> list = screen.findViewById(R.id.list);
            assertTrue(StandIns.waitUntil(() -> StartTest.texts(list).contains("Augustus Saint-Gaudens")));
            assertEquals(screen.getString(R.string.btnFollowStateFollowing),
                    ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.btnWatchArtist)).getText().toString());
            list.getChildAt(0).findViewById(R.id.btnWatchArtist).performClick();
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(StandIns.waitUntil(() -> !watchedArtists().contains("ar1")));
            assertFalse(StartTest.texts(list).contains("Augustus Saint-Gaudens"));
        } finally {
            com.fentazo.auctions.util.AuthController.getInstance().clearTokens();
        }
    }

    private static String watchedArtists() {
        return userRecord().getAsJsonArray("watched_artists").toString();
    }

    private static com.google.gson.JsonObject userRecord() {
        for (JsonElement user : server.stored("users")) {
            if (user.getAsJsonObject().getAsJsonObject("record").get("email_address").getAsString().equals(StandIns.USER)) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError(StandIns.USER);
    }

    /** A field of the signed-in user's only saved search, as the server holds it. */
    private static String savedSearch(String field) {
        JsonArray searches = userRecord().getAsJsonArray("saved_searches");
        assertEquals(1, searches.size());
        JsonElement value = searches.get(0).getAsJsonObject().get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** The titles of the lots the auction screen's list holds. */
    static String lotTitles(AuctionLotsActivity lots) {
        LotQueryFragment list = (LotQueryFragment) lots.getSupportFragmentManager().findFragmentById(R.id.fragmentLotQuery);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list != null && list.getLots() != null && i < list.getLots().size(); i++) {
            sb.append(list.getLots().get(i).getTitle()).append('\n');
        }
        return sb.toString();
    }

    static AuctionLotsActivity openFromHome(String title) {
        HomeActivity home = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        AbsListView list = home.findViewById(R.id.list);
        int row = waitForRow(list, title);
        list.performItemClick(null, row, row);
        return StandIns.launch(StandIns.nextStartedActivity());
    }

    /** The intent a drawer entry sends (MenuDrawerActivity.onClick). */
    static Intent drawerIntent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Waits until the list holds an auction of that title; its adapter position. */
    static int waitForRow(AbsListView list, String title) {
        boolean found = StandIns.waitUntil(() -> list.getAdapter() != null && titles(list.getAdapter()).contains(title));
        assertTrue(title + " in " + (list.getAdapter() == null ? null : titles(list.getAdapter()) + list.getAdapter().getCount()), found);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof AuctionSummaryEntry && title.equals(((AuctionSummaryEntry) item).getTitle())) {
                return i;
            }
        }
        throw new AssertionError(title);
    }

    static String titles(ListAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof AuctionSummaryEntry) {
                sb.append(((AuctionSummaryEntry) item).getTitle()).append('\n');
            }
        }
        return sb.toString();
    }
}
