package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuctionsExploreTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIns.startServer(); org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    static void run(String name) {
        System.out.println("=========== " + name);
        try {
            Activity a = StandIns.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
            long t0 = System.currentTimeMillis();
            StandIns.waitUntil(() -> { android.widget.AbsListView l0 = a.findViewById(com.fentazo.auctions.bidalotcoinauction.R.id.list); return l0 != null && l0.getAdapter() != null && l0.getAdapter().getCount() > 1; });
            System.out.println("waited " + (System.currentTimeMillis() - t0));
            android.widget.AbsListView l = a.findViewById(com.fentazo.auctions.bidalotcoinauction.R.id.list);
            if (l != null) System.out.println("adapter count " + l.getAdapter().getCount() + " children " + l.getChildCount() + " h=" + l.getHeight());
            print(a.getWindow().getDecorView(), "");
            Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            System.out.println("next: " + next);
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try { line.append(" #").append(view.getResources().getResourceEntryName(view.getId())); }
            catch (RuntimeException e) { line.append(" #").append(view.getId()); }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            line.append(" \"").append(((TextView) view).getText()).append('"');
        if (indent.length() < 80 && !line.toString().contains("lblMenu") ) System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            if (view.getId() != View.NO_ID && view.getResources() != null) {
                try { if (view.getResources().getResourceEntryName(view.getId()).startsWith("menu_drawer")) return; } catch (RuntimeException e) {}
            }
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }

    @Test public void lots() {
        com.fentazo.auctions.ui.HomeActivity home = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), com.fentazo.auctions.ui.HomeActivity.class));
        android.widget.AbsListView list = home.findViewById(com.fentazo.auctions.bidalotcoinauction.R.id.list);
        int row = AuctionsTest.waitForRow(list, "Winter Coin Sale");
        list.performItemClick(null, row, row);
        Intent next = StandIns.nextStartedActivity();
        org.robolectric.android.controller.ActivityController<com.fentazo.auctions.ui.AuctionLotsActivity> c = org.robolectric.Robolectric.buildActivity(com.fentazo.auctions.ui.AuctionLotsActivity.class, next);
        try {
            c.setup().visible();
        } catch (Throwable t) {
            System.out.println("CRASH " + t);
            com.fentazo.auctions.ui.AuctionLotsActivity a = c.get();
            for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
                System.out.println("FRAG " + f + " view=" + f.getView() + " added=" + f.isAdded() + " removing=" + f.isRemoving());
                if (f.getView() != null) print(f.getView(), "   ");
                for (android.support.v4.app.Fragment ch : f.getChildFragmentManager().getFragments()) System.out.println("   CHILD " + ch);
            }
            print(a.getWindow().getDecorView(), "");
        }
    }
    public void info() {
        com.fentazo.auctions.ui.HomeActivity home = StandIns.launch(new Intent(RuntimeEnvironment.getApplication(), com.fentazo.auctions.ui.HomeActivity.class));
        android.widget.AbsListView list = home.findViewById(com.fentazo.auctions.bidalotcoinauction.R.id.list);
        int row = AuctionsTest.waitForRow(list, "Winter Coin Sale");
        list.performItemClick(null, row, row);
        Intent next = StandIns.nextStartedActivity();
        com.fentazo.auctions.ui.AuctionLotsActivity a = StandIns.launch(next);
        a.getSupportFragmentManager().beginTransaction()
                .add(com.fentazo.auctions.bidalotcoinauction.R.id.root_content, ClassicAuctionInfoFragment.newInstance(next.getParcelableExtra(com.fentazo.auctions.ui.AuctionLotsActivity.ARG_AUCTION))).commitNow();
        StandIns.waitUntil(() -> false);
        print(a.getWindow().getDecorView(), "");
    }
    public void calendar() { run("com.fentazo.auctions.ui.CalendarActivity"); }
    //@Test public void past() { run("com.fentazo.auctions.ui.PastAuctionsActivity"); }
    //@Test public void flash() { run("com.fentazo.auctions.ui.FlashAuctionsActivity"); }
    //@Test public void browse() { run("com.fentazo.auctions.ui.BrowseActivity"); }
    //@Test public void filters() { run("com.fentazo.auctions.ui.SearchFiltersActivity"); }
    //@Test public void saved() { run("com.fentazo.auctions.ui.SavedSearchesActivity"); }
}
