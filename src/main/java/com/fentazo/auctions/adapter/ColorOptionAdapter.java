/*
 * A RecyclerView adapter that lists option names, each with a circle marker, and tracks one
 * selected row by its index in selectedPosition. onCreateViewHolder attaches a click listener that
 * moves the selection and redraws every row. onBindViewHolder fills the circle only on the row at
 * selectedPosition. getSelectedItem and setSelectedItem read and write that same index.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.CircleSelectionView;

import java.util.ArrayList;

public final class ColorOptionAdapter extends RecyclerView.Adapter<ColorOptionAdapter.ColorOptionViewHolder> {
    Context context;
    /**
     * Starts at 0, so the first item counts as selected before any click or setSelectedItem call;
     * on an empty list getSelectedItem throws, since ArrayList.get has no index 0.
     */
    int selectedPosition = 0;
    private ArrayList<String> items;

    public ColorOptionAdapter(ArrayList<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ColorOptionViewHolder holder, int position) {
        holder.nameText.setText(items.get(position));
        // This is recomputed on every bind, so a recycled row loses a fill left over from an
        // earlier position.
        int fillColor = (position == selectedPosition) ? R.color.theme_color : R.color.transparent;
        holder.circleView.setFillColor(fillColor);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public String getSelectedItem() {
        return items.get(selectedPosition);
    }

    /**
     * Matching ignores case and the loop does not break, so if several names match, the last one
     * wins. If none match, the selection is unchanged. It does not notify the adapter, so rows
     * already on screen keep their old fill until they are rebound.
     */
    public void setSelectedItem(String name) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(name)) {
                selectedPosition = i;
            }
        }
    }

    @Override
    public ColorOptionAdapter.ColorOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_item_select, parent, false);
        final ColorOptionViewHolder viewHolder = new ColorOptionViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the row that is already selected does nothing.
                if (selectedPosition != viewHolder.getAdapterPosition()) {
                    selectedPosition = viewHolder.getAdapterPosition();
                    // The clicked row is painted at once, and notifyDataSetChanged then rebinds
                    // all rows so the previously selected row loses its fill.
                    viewHolder.circleView.setFillColor(R.color.theme_color);
                    notifyDataSetChanged();
                }
            }
        });
        return viewHolder;
    }

    final class ColorOptionViewHolder extends RecyclerView.ViewHolder {
        CircleSelectionView circleView;
        private TextView nameText;

        public ColorOptionViewHolder(View view) {
            super(view);
            this.circleView = (CircleSelectionView) view.findViewById(R.id.circle_view);
            this.nameText = (TextView) view.findViewById(R.id.tvName);
        }
    }
}
