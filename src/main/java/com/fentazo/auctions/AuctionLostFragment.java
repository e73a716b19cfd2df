/*
 * Builds a fixed result screen shown after an auction is lost. It inflates the layout and hides
 * the action label inside the flash-auction block. It fills the next flash auction's title with a
 * hard-coded string and forces its starting-time label visible. It wires one button that returns
 * to the home screen; no data is loaded.
 */
package com.fentazo.auctions;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.util.BaseFragment;

public class AuctionLostFragment extends BaseFragment {
    public static final String SCREEN_NAME = "d";

    public AuctionLostFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_auction_lost, container, false);

        View flashAuctionContainer = rootView.findViewById(R.id.containerFlashAuction);
        // The label is searched for inside the flash-auction container, not the whole root, so
        // only that block's copy of this id is hidden.
        View actionView = flashAuctionContainer.findViewById(R.id.lblAction);

        actionView.setVisibility(View.GONE);

        View nextFlashAuction = rootView.findViewById(R.id.containerNextFlashAuction);
        ((TextView) nextFlashAuction.findViewById(R.id.lblTitle)).setText("Schrader Cabernet Sauvignon 2008");
        TextView startingView = (TextView) nextFlashAuction.findViewById(R.id.lblStartingTime);
        // Forced visible whatever visibility the layout gives it.
        startingView.setVisibility(View.VISIBLE);

        View returnHomeView = rootView.findViewById(R.id.btnReturnHome);
        returnHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                // With CLEAR_TOP, if a HomeActivity is already in the task, every activity above
                // it is finished rather than a new home screen being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

}
