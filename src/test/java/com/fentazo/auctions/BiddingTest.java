package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionRegistrationRequest;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.BidderRegistrationActivity;
import com.fentazo.auctions.ui.DocumentActivity;
import com.fentazo.auctions.ui.GroupDetailsActivity;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.ui.ItemReviewBaseActivity;
import com.fentazo.auctions.ui.ItemReviewSinglePaneActivity;
import com.fentazo.auctions.ui.NdaActivity;
import com.fentazo.auctions.ui.PlaceBidActivity;
import com.fentazo.auctions.ui.UserAuctionBidsActivity;
import com.fentazo.auctions.ui.UserBidsAuctionsActivity;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Bidding: bids placed and deleted from a lot, either-or groups, my bids, registering to bid. */
@RunWith(RobolectricTestRunner.class)
public class BiddingTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIns.startServer();
    }

    /** Each test starts from the seed's bids and registrations. */
    @Before
    public void freshServer() throws Exception {
        StandIns.restartServer();
    }

    @After
    public void end() {
        // The build rules are one object for the JVM: a tenant configuration set by a test ends with it.
        DefaultBuildRules.getInstance().init(null, null);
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
        // The amounts offered step by the auction's increment, as the server's minimum does.
        assertEquals("1510", prices.getAdapter().getItem(1));
        prices.performItemClick(prices.getChildAt(0), 0, 0);
        place.findViewById(R.id.btnPlaceBid).performClick();

        assertTrue(StandIns.waitUntil(place::isFinishing));
        assertEquals("1500", myBid("101", "1001").getMaxBid(false));
        back(lot, place);
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(bidView).contains("$1,500")
                && bidView.findViewById(R.id.view_item_placebid_absentee_layout).isShown()));
        // An absentee bid on a live sale is no timed-auction bid (the lot would read "Winning bid").
        assertNull(lot("101", "1001").getTimedAuctionBid());
    }

    @Test
    public void bidUnderTheNextIncrementIsRefusedAndShown() throws Exception {
        StandIns.signIn();
        ActivityController<ItemReviewSinglePaneActivity> lot = openLot("101", "1003");
        PlaceBidActivity place = openPlaceBid(lot, lot.get().findViewById(R.id.absenteeBidView)
                .findViewById(R.id.view_item_placebid_button));
        // A bid of 30 reaches the server while the screen is open: the next acceptable bid is 40.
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
        placedBefore("101", "1002", bid("80"));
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
        // The deleted bid no longer counts: the lot, fetched anew on the screen's return, offers
        // the starting price again.
        LotDetailFragment detail = (LotDetailFragment) lot.get().getLotItemReviewFragment();
        assertTrue(StandIns.waitUntil(() -> "80".equals(detail.getLotDetail().getAuction().getBidTable()[0].getValue())));
        PlaceBidActivity again = openPlaceBid(lot, bidView.findViewById(R.id.view_item_placebid_button));
        assertEquals("$80.00", StartTest.texts(prices(again).getChildAt(0)).trim());
    }

    @Test
    public void myBidsListsTheAuctionAndItsLotsWithTheBid() throws Exception {
        StandIns.signIn();
        placedBefore("101", "1003", bid("300"));
        UserAuctionBidsActivity lots = openMyBids(R.id.lblMyBids, "Winter Coin Sale");
        AdapterView<?> grid = lots.findViewById(R.id.bidLotsGrid);
        assertTrue(StandIns.waitUntil(() -> lotTitles(grid).contains("Proof Set 1964")));
    }

    @Test
    public void myBidsStartedWithTheAuctionIdAloneListItsLots() throws Exception {
        StandIns.signIn();
        placedBefore("101", "1003", bid("300"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAuctionBidsActivity.class);
        intent.putExtra("mode", 2);
        intent.putExtra("key_auction_id", "101");
        UserAuctionBidsActivity lots = StandIns.launch(intent);
        assertTrue(StandIns.waitUntil(() -> lots.findViewById(R.id.bidLotsGrid) != null
                && lotTitles(lots.findViewById(R.id.bidLotsGrid)).contains("Proof Set 1964")));
    }

    @Test
    public void myBidsOfATimedAuctionReloadWhenItClosesAfterTheScreenIsRecreated() throws Exception {
        StandIns.signIn();
        BaseApplication.getAppInstance().getApiService().registerForAuction("102", new AuctionRegistrationRequest());
        placedBefore("102", "2002", bid("200"));
        AuctionSummaryEntry auction = lot("102", "2002").getAuction();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAuctionBidsActivity.class);
        intent.putExtra("mode", 2);
        intent.putExtra("key_auction", auction);
        ActivityController<UserAuctionBidsActivity> lots =
                Robolectric.buildActivity(UserAuctionBidsActivity.class, intent).setup().visible();
        // turned, the screen is made anew from its saved state
        lots.recreate();
        AdapterView<?> grid = lots.get().findViewById(R.id.bidLotsGrid);
        assertTrue(StandIns.waitUntil(() -> lotTitles(grid).contains("10 oz Silver Bar")));
        placedBefore("102", "2001", bid("1900"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(auction.getTimeLeftInMillis() + 10000));
        // the auction's close reloads the list, which then holds the bid placed meanwhile
        assertTrue(StandIns.waitUntil(() -> lotTitles(grid).contains("1 oz Gold Bar")));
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
        assertFalse(root.findViewById(R.id.identificationReferencesView).isShown());
        assertEquals("I accept the Terms and Conditions",
                ((TextView) root.findViewById(R.id.registration_terms_message)).getText().toString());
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
    public void aTenantConfigurationWithoutTheBypassStillAsksToRegister() throws Exception {
        StandIns.signIn();
        LotTest.tenantConfiguration("{}");
        ActivityController<ItemReviewSinglePaneActivity> lot = openLot("102", "2002");
        open(lot, lot.get().findViewById(R.id.absenteeBidView).findViewById(R.id.view_item_placebid_button),
                BidderRegistrationActivity.class);
    }

    @Test
    public void eitherOrGroupIsCreatedFromTheBidScreen() throws Exception {
        StandIns.signIn();
        ActivityController<ItemReviewSinglePaneActivity> lot = openLot("101", "1003");
        PlaceBidActivity place = openPlaceBid(lot, lot.get().findViewById(R.id.absenteeBidView)
                .findViewById(R.id.view_item_placebid_button));
        prices(place);
        place.findViewById(R.id.btnSelectGroup).performClick();
        assertTrue(StandIns.waitUntil(() -> place.findViewById(R.id.view_groupselect_listview) != null));
        ListView groups = place.findViewById(R.id.view_groupselect_listview);
        assertTrue(StandIns.waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() >= 2));
        groups.performItemClick(null, 1, 1);

        assertTrue(StandIns.waitUntil(() -> place.findViewById(R.id.lblGroup) != null
                && ((TextView) place.findViewById(R.id.lblGroup)).getText().toString().endsWith("A")));
        ListView prices = prices(place);
        prices.performItemClick(prices.getChildAt(0), 0, 0);
        place.findViewById(R.id.btnPlaceBid).performClick();
        assertTrue(StandIns.waitUntil(place::isFinishing));
        assertEquals("A", myBid("101", "1003").getGroupId());
    }

    @Test
    public void groupQuantityIsChangedAndSaved() throws Exception {
        GroupDetailsActivity details = openGroup("Q");
        Spinner quantity = details.findViewById(R.id.view_groupdetails_quantity_spinner);
        assertTrue(StandIns.waitUntil(() -> quantity.getAdapter() != null && quantity.getAdapter().getCount() == 2));
        quantity.setSelection(1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        details.findViewById(R.id.view_groupdetails_save_button).performClick();

        assertTrue(StandIns.waitUntil(() -> "2".equals(myGroupQuantity("Q"))));
    }

    @Test
    public void groupIsCancelledAndItsBidsStaySingle() throws Exception {
        GroupDetailsActivity details = openGroup("C");
        // Its quantity saved: the server holds the group.
        details.findViewById(R.id.view_groupdetails_save_button).performClick();
        assertTrue(StandIns.waitUntil(() -> "1".equals(myGroupQuantity("C"))));
        details.findViewById(R.id.view_groupdetails_cancel_button).performClick();

        assertTrue(StandIns.waitUntil(details::isFinishing));
        assertNull(myBid("101", "1001").getGroupId());
        assertNotNull(myBid("101", "1002"));
        // The cancelled group is gone with its bids' grouping.
        assertNull(myGroupQuantity("C"));
    }

    @Test
    public void groupIsDeleted() throws Exception {
        GroupDetailsActivity details = openGroup("D");
        details.findViewById(R.id.view_groupdetails_delete_button).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(StandIns.waitUntil(details::isFinishing));
        assertNull(myBid("101", "1003").getGroupId());
    }

    @Test
    public void registrationWithoutAcceptingTheTermsIsNotSent() throws Exception {
        StandIns.signIn();
        ActivityController<ItemReviewSinglePaneActivity> lot = openLot("102", "2002");
        BidderRegistrationActivity registration = open(lot, lot.get().findViewById(R.id.absenteeBidView)
                .findViewById(R.id.view_item_placebid_button), BidderRegistrationActivity.class);
        View root = registration.getWindow().getDecorView();
        assertTrue(StandIns.waitUntil(() -> root.findViewById(R.id.btnNext) != null));
        root.findViewById(R.id.btnNext).performClick();
        assertTrue(StandIns.waitUntil(() -> root.findViewById(R.id.registration_btn_register) != null));
        ((CheckBox) root.findViewById(R.id.registration_checkbox_age)).setChecked(true);
        root.findViewById(R.id.registration_btn_register).performClick();

        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        StandIns.waitUntil(registration::isFinishing);
        assertFalse(registration.isFinishing());
        assertNull(myRegistration("102"));
    }

    @Test
    public void lotDocumentsAskForTheNdaWhichShowsAndIsAccepted() throws Exception {
        StandIns.signIn();
        LotTest.tenantConfiguration("{\"featureDocumentRepository\":1}");
        ActivityController<ItemReviewSinglePaneActivity> lot = openLot("101", "1003");
        View documents = lot.get().findViewById(R.id.btnOpen);
        assertTrue(StandIns.waitUntil(documents::isShown));
        documents.performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you agree to the NDA?", String.valueOf(shadowOf(question).getMessage()));
        question.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent next = StandIns.nextStartedActivity();
        assertEquals(NdaActivity.class.getName(), next.getComponent().getClassName());
        NdaActivity nda = StandIns.launch(next);
        assertEquals("The set's provenance file is confidential.",
                ((TextView) nda.findViewById(R.id.lblNda)).getText().toString().trim());

        documents.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIns.waitUntil(() -> "Confirming…".equals(ShadowToast.getTextOfLatestToast())));
        // Confirmed: the next tap opens the documents.
        assertTrue(StandIns.waitUntil(() -> BaseApplication.getAppInstance().getUserController().hasNdaFlag("1003")));
        documents.performClick();
        assertEquals(DocumentActivity.class.getName(), StandIns.nextStartedActivity().getComponent().getClassName());
    }

    /**
     * Bids on the three lots of the sale in one either-or group, then the group opened from my bids
     * the way its list opens it.
     */
    static GroupDetailsActivity openGroup(String name) throws Exception {
        StandIns.signIn();
        for (String lotId : new String[] {"1001", "1002", "1003"}) {
            AuctionLotSummaryEntry lot = lot("101", lotId);
            BidEntry bid = bid(lot.getTimedAuctionBid() == null ? lot.getStartingPrice().getValue()
                    : new java.math.BigDecimal(lot.getTimedAuctionBid().getAmount(false)).add(java.math.BigDecimal.TEN).toPlainString());
            bid.setGroupId(name);
            placedBefore("101", lotId, bid);
        }
        UserAuctionBidsActivity lots = openMyBids(R.id.lblMyBids, "Winter Coin Sale");
        AdapterView<?> grid = lots.findViewById(R.id.bidLotsGrid);
        assertTrue(StandIns.waitUntil(() -> lotTitles(grid).contains("Proof Set 1964")));
        lots.openGroupDetails(new GroupEntry(name, "1", 3), lot("101", "1001"));
        Intent next = StandIns.nextStartedActivity();
        assertEquals(GroupDetailsActivity.class.getName(), next.getComponent().getClassName());
        GroupDetailsActivity details = StandIns.launch(next);
        ListView lotsOfGroup = details.findViewById(R.id.view_groupdetails_lots_listview);
        assertTrue(StandIns.waitUntil(() -> lotsOfGroup.getAdapter() != null
                && lotsOfGroup.getAdapter().getCount() - lotsOfGroup.getHeaderViewsCount() == 3));
        return details;
    }

    static String myGroupQuantity(String name) {
        try {
            GroupEntry group = myRegistration("101").getEitherOr().getGroup(name);
            return group == null ? null : group.getQuantity();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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

    /** A bid the user placed before the test's screens open: on the server, then in the app's profile. */
    static void placedBefore(String auctionId, String lotId, BidEntry bid) throws Exception {
        BaseApplication.getAppInstance().getApiService().placeBid(auctionId, lotId, bid);
        UserController users = BaseApplication.getAppInstance().getUserController();
        users.refreshUserDetails();
        assertTrue(StandIns.waitUntil(() -> users.findBid(auctionId, lotId) != null
                && java.util.Objects.equals(users.findBid(auctionId, lotId).getGroupId(), bid.getGroupId())));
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
