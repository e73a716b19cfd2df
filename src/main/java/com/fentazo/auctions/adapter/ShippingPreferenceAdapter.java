/*
 * A list adapter with one row per auction. Each row shows the title, a line combining lot count
 * and start date, and the shipping choice from the user's registration for that auction. The
 * stored shipping value is turned into display text through two parallel string resource arrays.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DateUtils;

import java.util.Arrays;

public final class ShippingPreferenceAdapter extends AuctionListAdapter {
    private Context context;

    public ShippingPreferenceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ShippingPreferenceViewHolder holder = new ShippingPreferenceViewHolder();

        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(R.layout.row_item_shipping_preference, parent, false);
            holder.titleText = (TextView) view.findViewById(R.id.lblTitle);
            holder.eventDateText = (TextView) view.findViewById(R.id.lblEventDate);
            holder.shippingOptionText = (TextView) view.findViewById(R.id.lblShippingOption);
            view.setTag(holder);
        } else {
            view = convertView;
            // On reuse, the holder created above is replaced by the one stored in the view's tag.
            holder = (ShippingPreferenceViewHolder) view.getTag();
        }

        AuctionSummaryEntry entry = (AuctionSummaryEntry) getItem(position);
        holder.titleText.setText(entry.getTitle());
        String eventDate = DateUtils.convertDateToFullString(entry.getStartTime());
        String template = context.getString(R.string.classic_auction_info_lot_count_and_date);
        // The template is filled with the lot count first and the date second, so its placeholders
        // must take them in that order.
        holder.eventDateText.setText(String.format(template, entry.getLotCount(), eventDate));

        // show the shipping preference from the auction registration
        RegistrationEntry registrationEntry = BaseApplication.getAppInstance().getUserController().findRegistration(entry.getId());
        // With no registration for the auction, the shipping label is blanked, so a reused row
        // does not keep the previous auction's text.
        if (registrationEntry != null) {

            String selectedDbShippingOption = registrationEntry.getShippingMethod();
            TextView shippingOptionTextView = holder.shippingOptionText;

            String[] shippingOptions = context.getResources().getStringArray(R.array.shipping_options_array);
            String[] fieldShippingOptions = context.getResources().getStringArray(R.array.shipping_options_fields_array);

            // The label array is offset by one from the field array: a match at field index k
            // shows shippingOptions[k + 1]. For example, a match on field index 2 shows label 3.
            // shippingOptions[0] is the fallback when nothing matches, including a null stored
            // value, since equals(null) is false. So the label array needs one more entry than the
            // field array.
            int i = 1;
            String selectedShippingOption = shippingOptions[0];
            for (String fieldShippingOption : Arrays.asList(fieldShippingOptions)) {
                if (fieldShippingOption.equals(selectedDbShippingOption)) {
                    selectedShippingOption = shippingOptions[i];
                    break;
                }
                i++;
            }
            shippingOptionTextView.setText(selectedShippingOption);

        } else {
            holder.shippingOptionText.setText("");
        }

        return view;
    }

    static final class ShippingPreferenceViewHolder {
        TextView titleText;
        TextView eventDateText;
        TextView shippingOptionText;
    }
}
