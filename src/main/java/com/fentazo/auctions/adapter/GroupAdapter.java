/*
 * Backs a group picker list. Two fixed rows come first, "no group" and "new group", then one row
 * for each GroupEntry, so position p from 2 upward maps to groups index p - 2. getItem returns
 * null for the two fixed rows, so callers must check the position or the result. All rows share
 * one layout, and the fixed rows blank the detail fields so recycled rows lose a group's numbers.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.util.CurrencyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for displaying user groups.
 */
public final class GroupAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor argument. It is public, so outside code may swap it and then
     * must notify the adapter.
     */
    public List<GroupEntry> groups = new ArrayList<GroupEntry>();
    private Context context;

    public GroupAdapter(Context context, List<GroupEntry> orders) {
        this.context = context;
        this.groups = orders;
    }

    @Override
    public int getCount() {
        // Example: 3 groups give 5 rows, with the two fixed rows at 0 and 1 and groups at 2 to 4.
        return groups.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        if (position < 2) {
            return null;
        }
        // Example: position 4 returns groups.get(2).
        return groups.get(position - 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled view without a holder tag is inflated again rather than cast.
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater li = (LayoutInflater)context.getSystemService(Context.
                    LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.view_grouplist_row, parent,
                    false /* attachToParent */);
            holder = new ViewHolder();
            holder.groupName = (TextView)convertView.
                    findViewById(R.id.view_grouplist_groupname_textview);
            holder.lotCount = (TextView)convertView.
                    findViewById(R.id.view_grouplist_lotcount_textview);
            holder.quantity = (TextView)convertView.
                    findViewById(R.id.view_grouplist_quantity_textview);
            holder.totalPrice = (TextView)convertView.
                    findViewById(R.id.view_grouplist_total_price_textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        if ((position == 0) || (position == 1)) {
            if (position == 0) {
                holder.groupName.setText(context.getString(R.string.groups_adapter_nogroup));
            } else {
                holder.groupName.setText(context.getString(R.string.groups_adapter_newgroup));
            }
            // Clearing these fields is needed because a recycled group row would otherwise keep
            // its lot count, price and quantity on a fixed row.
            holder.lotCount.setText("");
            holder.totalPrice.setText("");
            holder.quantity.setText("");
        } else {
            GroupEntry entry = this.groups.get(position - 2);

            // The label texts are built here in code rather than from string resources. The total
            // price is formatted by CurrencyUtils.
            holder.groupName.setText("GROUP " + entry.getName());
            holder.lotCount.setText("(" + entry.getLotCount() + " lots)");
            holder.totalPrice.
                    setText(CurrencyUtils.getSimpleCurrencyString(entry.getTotalPrice()));
            holder.quantity.setText("Quantity:" + entry.getQuantity());
        }

        return convertView;
    }

    /**
     * View holder class for group items.
     */
    static final class ViewHolder {
        TextView groupName;
        TextView lotCount;
        TextView quantity;
        TextView totalPrice;
    }
}
