package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.ui.LiveSalesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The live sale: join the room of a live auction, follow its lots, bid, outbid, sold, closed. */
@RunWith(RobolectricTestRunner.class)
public class LiveSaleTest {

    @Before
    public void server() throws Exception {
        System.setProperty("auctions.live.step.millis", "2000");
        StandIns.startServer();
    }

    @Test
    public void joinTheLiveSaleFromItsAuction() {
        StandIns.signIn();
        LiveSalesActivity room = joinFromHome("Spring Live Coin Sale");
        assertTrue(StandIns.waitUntil(() -> StartTest.texts(room.getWindow().getDecorView()).contains("1921 Peace Dollar")));
    }

    /** Home, the auction's row, its Live now badge: the live sale screen. */
    static LiveSalesActivity joinFromHome(String title) {
        HomeActivity home = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        AdapterView<?> list = home.findViewById(R.id.list);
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
        AuctionLotsActivity lots = StandIns.launch(lotsIntent);
        View badge = lots.findViewById(R.id.live_now_clickable_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();
        Intent roomIntent = StandIns.nextStartedActivity();
        assertNotNull(roomIntent);
        assertEquals(LiveSalesActivity.class.getName(), roomIntent.getComponent().getClassName());
        return StandIns.launch(roomIntent);
    }
}
