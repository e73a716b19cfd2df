/*
 * Builds a dialog that shows bidding information for one auction: optional spot metal prices and a
 * description with a tappable terms link. The auction travels in the fragment arguments.
 * onCreateDialog inflates the content, fills it through updateView and wraps it in an alert dialog
 * with a close button.
 */
package com.fentazo.auctions.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fentazo.auctions.adapter.MetalPricesAdapter;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.WebViewActivity;
import com.fentazo.auctions.util.Utils;

public final class BiddingInfoDialog extends DialogFragment {
    private static final String KEY_AUCTION = "key_auction";

    /**
     * Keeping the auction in the arguments bundle lets updateView read it back, including after
     * the framework recreates the fragment.
     */
    public static BiddingInfoDialog create(AuctionSummaryEntry auction) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_AUCTION, auction);
        BiddingInfoDialog fragment = new BiddingInfoDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Theming the inflater context as well as the builder gives the content the dialog style;
        // the parent is null because the alert dialog supplies the container.
        Context ctxWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme_AlertDialog);
        View contentView = LayoutInflater.from(ctxWrapper).inflate(R.layout.view_bidding_info_dialog, null);
        updateView(contentView);

        return new AlertDialog.Builder(ctxWrapper)
                .setView(contentView)
                .setNegativeButton(R.string.btnClose, null)
                .create();
    }

    private void updateView(View view) {
        AuctionSummaryEntry auction = getArguments().getParcelable(KEY_AUCTION);
        // The metal header and the two-column price grid are made visible only when the auction
        // has spot prices; otherwise they keep the layout's visibility.
        if (auction.hasSpotPrices()) {
            View metalHeader = view.findViewById(R.id.metalHeader);
            metalHeader.setVisibility(View.VISIBLE);

            RecyclerView spotPricesList = (RecyclerView) view.findViewById(R.id.metalsList);
            spotPricesList.setVisibility(View.VISIBLE);
            spotPricesList.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
            spotPricesList.setAdapter(new MetalPricesAdapter(auction));
        }

        TextView description = (TextView) view.findViewById(R.id.infoDescription);
        // Without LinkMovementMethod the clickable span would not receive taps.
        description.setMovementMethod(LinkMovementMethod.getInstance());
        description.setText(prepareDescriptionText(auction));
    }

    private SpannableString prepareDescriptionText(final AuctionSummaryEntry auction) {
        String linkText = getString(R.string.terms_and_conditions);
        String description = getString(R.string.bidding_info_description, linkText, auction.getTitle());

        // The span range comes from the first occurrence of the link text in the formatted string,
        // so the format must contain it; for example, a 20-character link found at 5 gives the
        // range 5 to 25.
        int linkStart = description.indexOf(linkText);
        int linkEnd = linkStart + linkText.length();
        SpannableString result = new SpannableString(description);
        result.setSpan(new Utils.CustomClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // Opens the terms page in the in-app web view by its page key.
                intent.putExtra(WebViewActivity.ARG_PAGE, "terms-and-conditions-root");
                startActivity(intent);
            }
        }, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_light)),
                linkStart, linkEnd, 0);
        return result;
    }
}
