/*
 * Lists an auction's metal spot prices in a RecyclerView, one row per metal. Each row shows the
 * metal's commodity type in sentence case followed by a colon, and its spot price formatted by
 * CurrencyUtils with the auction passed along.
 */
package com.fentazo.auctions.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.Metal;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.Utils;

import java.util.List;

public final class MetalPricesAdapter extends RecyclerView.Adapter {

    static final class MetalPriceHolder extends RecyclerView.ViewHolder {
        private final TextView metalNameView;
        private final TextView metalPriceView;

        public MetalPriceHolder(View view) {
            super(view);
            metalNameView = (TextView) view.findViewById(R.id.metalName);
            metalPriceView = (TextView) view.findViewById(R.id.metalPrice);
        }

    }

    private final List<Metal> metals;
    private final AuctionSummaryEntry auctionEntry;

    public MetalPricesAdapter(AuctionSummaryEntry auctionEntry) {
        this.auctionEntry = auctionEntry;
        // Read once here; the item count and every bind use this list, so the auction must supply
        // a non-null one.
        metals = auctionEntry.getSpotPrices();
    }

    @Override
    public int getItemCount() {
        return metals.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MetalPriceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_bidding_info_dialog_item_metal, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only MetalPriceHolder instances.
        final MetalPriceHolder metalHolder = (MetalPriceHolder) holder;
        final Metal metal = metals.get(position);

        metalHolder.metalNameView.setText(String.format("%s:", Utils.toSentenceCase(metal.getCommodityType())));
        metalHolder.metalPriceView.setText(CurrencyUtils.getSimpleCurrencyString(metal.getSpotPrice(), auctionEntry));
    }
}
