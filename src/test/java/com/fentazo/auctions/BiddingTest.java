package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.bidding.UserController;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.ui.ItemReviewBaseActivity;
import com.fentazo.auctions.ui.ItemReviewSinglePaneActivity;
import com.fentazo.auctions.util.BaseApplication;

import de.greenrobot.event.EventBus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bidding: place a bid from a lot, either-or groups, bid history, my bids, register to bid. */
@RunWith(RobolectricTestRunner.class)
public class BiddingTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIns.startServer();
    }

    @Test
    public void explore() throws Exception {
        signIn();
        AuctionLotSummaryEntry lot = lot("101", "1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemReviewSinglePaneActivity.class);
        intent.putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE, ItemReviewBaseActivity.ARG_ITEM_TYPE_LOT);
        intent.putExtra(LotItemReviewFragment.LOT_ITEM_KEY, lot);
        intent.putExtra(LotItemReviewFragment.LOT_ITEM_POSITION_KEY, 0);
        intent.putExtra(LotItemReviewFragment.IS_PAST_KEY, false);
        ItemReviewSinglePaneActivity review = StandIns.launch(intent);
        View root = review.getWindow().getDecorView();
        StandIns.waitUntil(() -> root.findViewById(R.id.view_item_placebid_button) != null
                && root.findViewById(R.id.view_item_placebid_button).isShown());
        CatalogTest.dump(root, "");
        View button = root.findViewById(R.id.view_item_placebid_button);
        button.performClick();
        Intent next = StandIns.nextStartedActivity();
        System.out.println("NEXT " + next);
        android.app.Activity place = StandIns.launch(next);
        StandIns.waitUntil(() -> false);
        CatalogTest.dump(place.getWindow().getDecorView(), "");
    }

    static void signIn() {
        SignedIn done = new SignedIn();
        EventBus.getDefault().register(done);
        try {
            UserController.login(RuntimeEnvironment.getApplication(), StandIns.USER, StandIns.PASSWORD);
            assertTrue(StandIns.waitUntil(() -> done.in
                    && BaseApplication.getAppInstance().getUserController().customerDetails != null));
        } finally {
            EventBus.getDefault().unregister(done);
        }
    }

    public static class SignedIn {
        volatile boolean in;

        public void onEvent(LoginSuccessEvent event) {
            in = true;
        }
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
