/*
 * Builds the won-auction result screen from a fixed layout and hides the action label inside the
 * flash-auction block. It gives the wire, cheque and credit labels one shared click listener. Each
 * of the three choices does the same thing: it returns to the home screen with the activities
 * above it cleared, and nothing about the choice is recorded here.
 */
package com.fentazo.auctions;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.util.BaseFragment;

public class AuctionWonFragment extends BaseFragment {
    public static final String SCREEN_NAME = "e";

    public AuctionWonFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_auction_won, container, false);

        View flashAuctionContainer = rootView.findViewById(R.id.containerFlashAuction);
        View actionView = flashAuctionContainer.findViewById(R.id.lblAction);

        actionView.setVisibility(View.GONE);

        // One listener instance serves all three labels; it never inspects which view was clicked.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HomeActivity.class);

                // Finishes any activities stacked above an existing HomeActivity in the task
                // instead of pushing another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            }
        };

        rootView.findViewById(R.id.lblWire).setOnClickListener(listener);
        rootView.findViewById(R.id.lblCheque).setOnClickListener(listener);
        rootView.findViewById(R.id.lblCredit).setOnClickListener(listener);

        return rootView;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }
}
