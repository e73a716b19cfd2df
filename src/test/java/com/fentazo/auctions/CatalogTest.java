package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.HomeActivity;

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
        HomeActivity home = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        AdapterView<?> list = home.findViewById(R.id.list);
        assertTrue(StandIns.waitUntil(() -> position(list, "Winter Coin Sale") >= 0));
        int at = position(list, "Winter Coin Sale");
        list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, list.getItemIdAtPosition(at));
        Intent next = StandIns.nextStartedActivity();
        assertEquals(AuctionLotsActivity.class.getName(), next.getComponent().getClassName());
        AuctionLotsActivity lots = StandIns.launch(next);
        View root = lots.getWindow().getDecorView();
        StandIns.waitUntil(() -> StartTest.texts(root).contains("Morgan"));
        dump(root, "");
                System.out.println("ADAPTER " + ((android.support.v7.widget.RecyclerView) lots.findViewById(R.id.list)).getAdapter().getItemCount()
            + " h=" + lots.findViewById(R.id.list).getHeight());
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
