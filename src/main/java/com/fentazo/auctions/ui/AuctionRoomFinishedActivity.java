/*
 * Shows the result screen of a finished auction. The user state string in the intent extras picks
 * either the lost or the won fragment. That fragment is added to the fragment container using the
 * same string as its tag. Because of this, a recreated activity finds the fragment the manager
 * restored instead of adding a second copy.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fentazo.auctions.AuctionLostFragment;
import com.fentazo.auctions.AuctionWonFragment;
import com.fentazo.auctions.bidalotcoinauction.R;

/**
 * Activity with state fragment {@link com.fentazo.auctions.AuctionWonFragment}  or {@link com.fentazo.auctions.AuctionLostFragment}
 */
public class AuctionRoomFinishedActivity extends ToolbarActivity {

    public static final String TAG = AuctionRoomFinishedActivity.class.getSimpleName();

    public static final String USER_STATE_KEY = TAG + ".userState";
    /**
     * The fragment tags equal the two screen names, so the tag looked up in onCreate is the same
     * string as the user state extra.
     */
    public static final String FIRST_FRAGMENT_TAG = AuctionLostFragment.SCREEN_NAME;
    public static final String SECOND_FRAGMENT_TAG = AuctionWonFragment.SCREEN_NAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Auction Room");

        Bundle args = getIntent().getExtras();
        // When the activity is started without extras, nothing is added and the container stays
        // empty.
        if (args == null) {
            return;
        }

        String userState = args.getString(USER_STATE_KEY);
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment resultFragment = fragmentManager.findFragmentByTag(userState);
        // On first creation the lookup finds nothing. After recreation the restored fragment is
        // found and no transaction runs. A user state that matches neither screen name creates no
        // fragment and commits nothing.
        if (resultFragment == null) {
            if (AuctionLostFragment.SCREEN_NAME.equals(userState)) {
                resultFragment = new AuctionLostFragment();
            } else if (AuctionWonFragment.SCREEN_NAME.equals(userState)) {
                resultFragment = new AuctionWonFragment();
            }

            if (resultFragment != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.fragment,
                        resultFragment, userState);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_auction_finished;
    }
}
