/*
 * Fills flash-auction rows from MockupItems added in memory through addItem. Each row shows the
 * item's title, a fixed estimate text, status labels chosen from the item's flags, and a thumbnail
 * taken in turn from four bundled drawables according to position. The list starts empty. addItem
 * skips items already present and does not notify the view, so callers must call
 * notifyDataSetChanged after adding.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.MockupItem;

import java.util.ArrayList;
import java.util.List;

public final class MockupAdapter extends BaseAdapter {
    private List<MockupItem> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * The row picture comes from position modulo the array length, not from the item. For example,
     * position 5 uses index 1.
     */
    private int[] imageIds = {
            R.drawable.mock_conseillante,
            R.drawable.mock_brion,
            R.drawable.mock_lafite,
            R.drawable.mock_schrader
    };

    static final class ViewHolder {
        ImageView thumbnail;
        TextView title;
        TextView estimate;
        TextView liveNow;
        TextView currentBid;
        TextView startingTime;
        TextView eventDate;
    }

    public MockupAdapter(Context context) {
        this.context = context;
        // Cache the LayoutInflate to avoid asking for a new one each time.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = new ArrayList<>();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void addItem(MockupItem item) {
        // contains uses equals and scans the whole list, so an item equal to one already added is
        // ignored.
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_flashauction_item, parent, false);

            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgThumbnail);
            holder.title = (TextView) convertView.findViewById(R.id.lblTitle);
            holder.estimate = (TextView) convertView.findViewById(R.id.lblEstimate);
            holder.liveNow = (TextView) convertView.findViewById(R.id.lblLiveNow);
            holder.currentBid = (TextView) convertView.findViewById(R.id.lblCurrentBid);
            holder.startingTime = (TextView) convertView.findViewById(R.id.lblStartingTime);
            holder.eventDate = (TextView) convertView.findViewById(R.id.lblEventDate);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions come from getCount, so this lookup stays within the list.
        MockupItem entry = (MockupItem)getItem(position);

        // A null title clears whatever text a recycled row already showed.
        if (entry.getTitle() != null) {
            holder.title.setText(entry.getTitle());
        } else {
            holder.title.setText("");
        }

        // The estimate text is the same for every row and does not come from the entry.
        SpannableStringBuilder builder = new SpannableStringBuilder("Estimate:");
        builder.append(" ");
        builder.append("$10,000 - $20,000");
        holder.estimate.setText(builder);

        // Starting-soon items show only the starting time, live items show the live label and
        // current bid, and any other item shows none of the three. The second branch is reached
        // only when isStartingSoon is false, so there isLive alone decides.
        if (entry.isStartingSoon()) {
            holder.liveNow.setVisibility(View.GONE);
            holder.currentBid.setVisibility(View.GONE);
            holder.startingTime.setVisibility(View.VISIBLE);
        } else if (entry.isStartingSoon() || entry.isLive()) {
            holder.liveNow.setVisibility(View.VISIBLE);
            holder.currentBid.setVisibility(View.VISIBLE);
            holder.startingTime.setVisibility(View.GONE);
        } else {
            holder.liveNow.setVisibility(View.GONE);
            holder.currentBid.setVisibility(View.GONE);
            holder.startingTime.setVisibility(View.GONE);
        }

        // Example: with four drawables, positions 0, 4 and 8 all show the first image.
        int imageId = imageIds[position % imageIds.length];
        holder.thumbnail.setImageResource(imageId);

        return convertView;
    }
}
