/*
 * A list adapter that shows one row per bid amount, stored as strings. Each amount is formatted as
 * a percentage when the auction uses percentage bidding, and as a price in the auction's currency
 * otherwise. The row whose index equals the public selectedPosition gets highlight colors.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.PercentageUtils;

import java.util.List;

public final class PlaceBidAmountAdapter extends BaseAdapter {
    /**
     * -1 matches no position, so no row is highlighted until the caller sets this field. The
     * adapter does not redraw itself when the field changes, so the caller must refresh the list
     * for the change to show.
     */
    public int selectedPosition = -1;
    private List<String> amounts;
    private AuctionSummaryEntry auctionSummary;
    private Context context;

    public PlaceBidAmountAdapter(Context context,
                                 AuctionSummaryEntry auctionSummary,
                                 List<String> amounts) {
        this.context = context;
        this.amounts = amounts;
        this.auctionSummary = auctionSummary;
    }

    @Override
    public int getCount() {
        return this.amounts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.amounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the item ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        PlaceBidAmountViewHolder holder;

        // A new row is inflated only when there is no view to reuse; a reused view already carries
        // its holder as a tag.
        if (convertView == null) {
            holder = new PlaceBidAmountViewHolder();
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(R.layout.row_placebid_amount, parent, false);
            holder.amountText = (TextView) view.findViewById(R.id.lblText);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PlaceBidAmountViewHolder) view.getTag();
        }

        // Both color branches set background and text color, because a reused view still carries
        // the colors of its previous position.
        if (position == selectedPosition) {
            holder.amountText.setBackgroundColor(context.getResources().getColor(R.color.grey_de));
            holder.amountText.setTextColor(context.getResources().getColor(R.color.theme_color_placebid_price_text));
        } else {
            holder.amountText.setBackgroundColor(context.getResources().getColor(R.color.grey_f6));
            holder.amountText.setTextColor(context.getResources().getColor(R.color.grey_66));
        }

        if (amounts.size() > 0) {
            String formattedAmount = null;
            // Percentage auctions pass the raw string to PercentageUtils; otherwise the string is
            // paired with the auction's currency code in a CurrencyValue and formatted as a price.
            if (auctionSummary.isPercentageBidding()) {
                formattedAmount = PercentageUtils.getPercentageString(amounts.get(position));
            }
            else {
                CurrencyValue currencyValue = new CurrencyValue(amounts.get(position), auctionSummary.getCurrencyCode());
                formattedAmount = CurrencyUtils.formatPriceString(currencyValue);
            }
            holder.amountText.setText(formattedAmount);
        }

        return view;
    }

    private final class PlaceBidAmountViewHolder {
        TextView amountText;
    }
}
