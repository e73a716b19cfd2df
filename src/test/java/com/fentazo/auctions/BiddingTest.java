package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.BidderRegistrationActivity;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.ui.ItemReviewBaseActivity;
import com.fentazo.auctions.ui.ItemReviewSinglePaneActivity;
import com.fentazo.auctions.ui.PlaceBidActivity;
import com.fentazo.auctions.ui.UserAuctionBidsActivity;
import com.fentazo.auctions.ui.UserBidsAuctionsActivity;
import com.fentazo.auctions.util.BaseApplication;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

/** Bidding: place a bid from a lot, either-or groups, bid history, my bids, register to bid. */
@RunWith(RobolectricTestRunner.class)
public class BiddingTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIns.startServer();
    }

    @After
    public void end() {
        StandIns.dropEventBus();
    }

    @Test
    public void absenteeBidFromALotIsPlacedAndShownOnTheLot() throws Exception {
        StandIns.signIn();
        ActivityController<ItemReviewSinglePaneActivity> lot = openLot("101", "1001");
        View bidView = lot.get().findViewById(R.id.absenteeBidView);
        PlaceBidActivity place = openPlaceBid(lot, bidView.findViewById(R.id.view_item_placebid_button));
        ListView prices = prices(place);
        assertEquals("$1,500.00", StartTest.texts(prices.getChildAt(0)).trim());
        prices.performItemClick(prices.getChildAt(0), 0, 0);
        place.findViewById(R.id.btnPlaceBid).performClick();

        assertTrue(StandIns.waitUntil(place::isFinishing));
        assertEquals("1500", myBid("101", "1001").getMaxBid(false));
        back(lot, place);
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(bidView).contains("$1,500")
                && bidView.findViewById(R.id.view_item_placebid_absentee_layout).isShown()));
    }

    @Test
    public void bidUnderTheNextIncrementIsRefusedAndShown() throws Exception {
        StandIns.signIn();
        ActivityController<ItemReviewSinglePaneActivity> lot = openLot("101", "1003");
        PlaceBidActivity place = openPlaceBid(lot, lot.get().findViewById(R.id.absenteeBidView)
                .findViewById(R.id.view_item_placebid_button));
        // Someone else's high bid of 30 arrives meanwhile: the next acceptable bid is 40.
        BaseApplication.getAppInstance().getApiService().placeBid("101", "1003", bid("30"));
        ListView prices = prices(place);
        prices.performItemClick(prices.getChildAt(0), 0, 0);
        place.findViewById(R.id.btnPlaceBid).performClick();

        View root = place.getWindow().getDecorView();
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(root).contains("at least 40")));
        assertFalse(place.isFinishing());
    }

    @Test
    public void bidIsDeletedFromTheBidScreen() throws Exception {
        StandIns.signIn();
        BaseApplication.getAppInstance().getApiService().placeBid("101", "1002", bid("80"));
        StandIns.signIn();
        ActivityController<ItemReviewSinglePaneActivity> lot = openLot("101", "1002");
        View bidView = lot.get().findViewById(R.id.absenteeBidView);
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(bidView).contains("$80")
                && bidView.findViewById(R.id.view_item_placebid_edit_button).isShown()));
        PlaceBidActivity place = openPlaceBid(lot, bidView.findViewById(R.id.view_item_placebid_edit_button));
        View delete = place.findViewById(R.id.btnDeleteBid);
        assertTrue(delete.isShown());
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIns.waitUntil(place::isFinishing));
        assertNull(myBid("101", "1002"));
        back(lot, place);
        assertTrue(StandIns.waitUntil(() -> !bidView.findViewById(R.id.view_item_placebid_absentee_layout).isShown()
                && bidView.findViewById(R.id.view_item_placebid_button).isShown()));
    }

    @Test
    public void myBidsListsTheAuctionAndItsLotsWithTheBid() throws Exception {
        StandIns.signIn();
        BaseApplication.getAppInstance().getApiService().placeBid("101", "1003", bid("300"));
        StandIns.signIn();
        UserAuctionBidsActivity lots = openMyBids(R.id.lblMyBids, "Winter Coin Sale");
        AdapterView<?> grid = lots.findViewById(R.id.bidLotsGrid);
        assertTrue(StandIns.waitUntil(() -> lotTitles(grid).contains("Proof Set 1964")));
    }

    @Test
    public void myPastBidsShowTheWonAndTheLostLots() throws Exception {
        StandIns.signIn();
        UserAuctionBidsActivity lots = openMyBids(R.id.lblMyPastBids, "Autumn Numismatics");
        ViewPager pages = lots.findViewById(R.id.viewPager);
        assertTrue(StandIns.waitUntil(() -> pages.getChildCount() == 3
                && StartTest.texts(pages.getChildAt(1)).contains("WON")
                && StartTest.texts(pages.getChildAt(2)).contains("LOST")));
        String won = StartTest.texts(pages.getChildAt(1));
        String lost = StartTest.texts(pages.getChildAt(2));
        assertTrue(won, won.contains("1893-S Morgan Dollar") && !won.contains("Mercury"));
        assertTrue(lost, lost.contains("1916-D Mercury Dime") && !lost.contains("1893-S"));
    }

    @Test
    public void registeringToBidLeadsFromTheLotThroughBothStepsToTheBidScreen() throws Exception {
        StandIns.signIn();
        ActivityController<ItemReviewSinglePaneActivity> lot = openLot("102", "2002");
        View button = lot.get().findViewById(R.id.absenteeBidView).findViewById(R.id.view_item_placebid_button);
        BidderRegistrationActivity registration = open(lot, button, BidderRegistrationActivity.class);
        View root = registration.getWindow().getDecorView();
        assertTrue(StandIns.waitUntil(() -> root.findViewById(R.id.btnNext) != null));
        assertEquals("Ada", ((TextView) root.findViewById(R.id.txtFirstName)).getText().toString());
        root.findViewById(R.id.btnNext).performClick();

        assertTrue(StandIns.waitUntil(() -> root.findViewById(R.id.registration_btn_register) != null));
        assertTrue(StartTest.texts(root.findViewById(R.id.registration_user_credit_card)).contains("4242"));
        ((CheckBox) root.findViewById(R.id.registration_checkbox_terms)).setChecked(true);
        CheckBox age = root.findViewById(R.id.registration_checkbox_age);
        assertEquals("I confirm that I am at least 18 years old", age.getText().toString());
        age.setChecked(true);
        root.findViewById(R.id.registration_btn_register).performClick();

        assertTrue(StandIns.waitUntil(registration::isFinishing));
        assertNotNull(myRegistration("102"));
        back(lot, registration);
        openPlaceBid(lot, button);
    }

    @Test
    public void eitherOrGroupIsCreatedFromTheBidScreen() throws Exception {
        StandIns.signIn();
        ActivityController<ItemReviewSinglePaneActivity> lot = openLot("101", "1003");
        PlaceBidActivity place = openPlaceBid(lot, lot.get().findViewById(R.id.absenteeBidView)
                .findViewById(R.id.view_item_placebid_button));
        prices(place);
        place.findViewById(R.id.btnSelectGroup).performClick();
        StandIns.waitUntil(() -> place.findViewById(R.id.view_groupselect_listview) != null);
        ListView groups = place.findViewById(R.id.view_groupselect_listview);
        assertTrue(StandIns.waitUntil(() -> groups.getChildCount() >= 2));
        dump(groups, "DBG ");
        groups.performItemClick(groups.getChildAt(1), 1, 1);
        StandIns.waitUntil(() -> false);
        dump(place.getWindow().getDecorView().findViewById(R.id.fragment), "DBG ");
        ListView prices = prices(place);
        prices.performItemClick(prices.getChildAt(0), 0, 0);
        place.findViewById(R.id.btnPlaceBid).performClick();
        StandIns.waitUntil(place::isFinishing);
        System.out.println("DBG bid " + new com.google.gson.Gson().toJson(myBid("101", "1003")));
    }

    /** From home's drawer entry to the user's auctions, each listed once, then into the named one. */
    static UserAuctionBidsActivity openMyBids(int drawerEntry, String auction) {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().visible();
        UserBidsAuctionsActivity auctions = open(home, home.get().findViewById(drawerEntry), UserBidsAuctionsActivity.class);
        AdapterView<?> list = auctions.findViewById(R.id.bids_auctions_grid);
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(list).contains(auction)));
        String shown = StartTest.texts(list);
        assertEquals(shown, shown.indexOf(auction), shown.lastIndexOf(auction));
        int at = 0;
        while (!StartTest.texts(list.getChildAt(at)).contains(auction)) {
            at++;
        }
        list.performItemClick(list.getChildAt(at), at, list.getItemIdAtPosition(at));
        Intent next = StandIns.nextStartedActivity();
        assertEquals(UserAuctionBidsActivity.class.getName(), next.getComponent().getClassName());
        return StandIns.launch(next);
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
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /** Opens a lot's screen the way the catalog does. */
    static ActivityController<ItemReviewSinglePaneActivity> openLot(String auctionId, String lotId) throws Exception {
        AuctionLotSummaryEntry lot = lot(auctionId, lotId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemReviewSinglePaneActivity.class);
        intent.putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE, ItemReviewBaseActivity.ARG_ITEM_TYPE_LOT);
        intent.putExtra(LotItemReviewFragment.LOT_ITEM_KEY, lot);
        intent.putExtra(LotItemReviewFragment.LOT_ITEM_POSITION_KEY, 0);
        intent.putExtra(LotItemReviewFragment.IS_PAST_KEY, false);
        ActivityController<ItemReviewSinglePaneActivity> review =
                Robolectric.buildActivity(ItemReviewSinglePaneActivity.class, intent).setup().visible();
        View root = review.get().getWindow().getDecorView();
        assertTrue(StandIns.waitUntil(() -> root.findViewById(R.id.absenteeBidView) != null
                && root.findViewById(R.id.absenteeBidView).isShown()));
        return review;
    }

    /** Taps a button of a screen that starts another one for a result, which then covers it. */
    static <T extends Activity> T open(ActivityController<?> from, View button, Class<T> expected) {
        StandIns.tap(button);
        Intent next = StandIns.nextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        from.pause().stop();
        return StandIns.launch(next);
    }

    static PlaceBidActivity openPlaceBid(ActivityController<?> from, View button) {
        return open(from, button, PlaceBidActivity.class);
    }

    /** The covering screen has finished: its result goes back to the one below, which comes back. */
    static void back(ActivityController<? extends Activity> to, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        Intent started = shadowOf(to.get()).peekNextStartedActivityForResult() != null
                ? shadowOf(to.get()).getNextStartedActivityForResult().intent : new Intent();
        shadowOf(to.get()).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        to.restart().resume();
    }

    static ListView prices(PlaceBidActivity place) {
        ListView prices = place.findViewById(R.id.listViewPrices);
        assertTrue(StandIns.waitUntil(() -> prices.isShown() && prices.getChildCount() > 0));
        return prices;
    }

    static BidEntry bid(String amount) {
        BidEntry bid = new BidEntry();
        bid.setMaxBid(false, amount);
        return bid;
    }

    /** The user's bid on a lot as the server holds it, or null. */
    static BidEntry myBid(String auctionId, String lotId) throws Exception {
        for (RegistrationEntry r : BaseApplication.getAppInstance().getApiService().getCurrentUserInfo()
                .response.getRegistrations()) {
            for (BidEntry b : auctionId.equals(r.getAuctionId()) ? r.getBids() : new BidEntry[0]) {
                if (lotId.equals(b.getLotId())) {
                    return b;
                }
            }
        }
        return null;
    }

    /** The titles of the lots a list holds, one a line. */
    static String lotTitles(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof AuctionLotSummaryEntry) {
                sb.append(((AuctionLotSummaryEntry) list.getAdapter().getItem(i)).getTitle()).append('\n');
            }
        }
        return sb.toString();
    }

    static RegistrationEntry myRegistration(String auctionId) throws Exception {
        for (RegistrationEntry r : BaseApplication.getAppInstance().getApiService().getCurrentUserInfo()
                .response.getRegistrations()) {
            if (auctionId.equals(r.getAuctionId())) {
                return r;
            }
        }
        return null;
    }

    static AuctionLotSummaryEntry lot(String auctionId, String lotId) throws Exception {
        for (AuctionLotSummaryEntry l : BaseApplication.getAppInstance().getApiService()
                .queryLots(System.getProperty("auctions.rest.url") + "auctions/" + auctionId + "/lots", true).results) {
            if (lotId.equals(l.getId())) {
                return l;
            }
        }
        throw new AssertionError("no lot " + lotId);
    }
}
