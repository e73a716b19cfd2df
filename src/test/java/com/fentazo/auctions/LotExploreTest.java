package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.HomeActivity;

import android.widget.AdapterView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** scratch */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h2000dp")
public class LotExploreTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIns.startServer();
    }

    @Test
    public void explore() throws Exception {
        HomeActivity home = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        AdapterView<?> list = home.findViewById(R.id.list);
        StandIns.waitUntil(() -> CatalogTest.position(list, "Winter Coin Sale") >= 0);
        int at = CatalogTest.position(list, "Winter Coin Sale");
        list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, list.getItemIdAtPosition(at));
        Intent next = StandIns.nextStartedActivity();
        AuctionLotsActivity lots = StandIns.launch(next);
        View root = lots.getWindow().getDecorView();
        StandIns.waitUntil(() -> StartTest.texts(root).contains("Morgan"));
        RecyclerView rv = find(root, RecyclerView.class);
        System.out.println("RV " + rv + " count " + (rv == null ? -1 : rv.getAdapter().getItemCount()));
        View row = null;
        for (int i = 0; i < rv.getChildCount(); i++) { System.out.println("child " + i + " " + StartTest.texts(rv.getChildAt(i)).replace('\n',' ')); if (StartTest.texts(rv.getChildAt(i)).contains("Double Eagle")) row = rv.getChildAt(i); }
        StandIns.tap(row);
        Intent lotIntent = StandIns.nextStartedActivity();
        System.out.println("lotIntent " + lotIntent);
        Activity review = StandIns.launch(lotIntent);
        View r2 = review.getWindow().getDecorView();
        StandIns.waitUntil(() -> StartTest.texts(r2).contains("Estimate"));
        CatalogTest.dump(r2, "");
        Intent after = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("after " + after);
    }

    static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }
}
