/*
 * A RecyclerView adapter that lists saved searches, showing each entry's name and search term. A
 * tap on a row is passed to the OnSavedSearchClickListener held in the public listener field. That
 * listener is copied into each holder at bind time, so one assigned later reaches a row only after
 * the row is rebound.
 */
package com.fentazo.auctions.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.SavedSearchEntry;

import java.util.List;

public final class SavedSearchAdapter extends RecyclerView.Adapter<SavedSearchAdapter.SavedSearchViewHolder> {
    /**
     * The adapter keeps the caller's list rather than a copy, so changes to it show once the
     * adapter is notified.
     */
    public List<SavedSearchEntry> entries;
    public OnSavedSearchClickListener listener;

    public SavedSearchAdapter(List<SavedSearchEntry> entries) {
        this.entries = entries;
    }

    @Override
    public int getItemCount() {
        if (this.entries.isEmpty()) {
            return 0;
        }

        return this.entries.size();
    }

    @Override
    public SavedSearchAdapter.SavedSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_saved_search_entry, parent, false);
        return new SavedSearchViewHolder(row);
    }

    @Override
    public void onBindViewHolder(SavedSearchAdapter.SavedSearchViewHolder holder, int position) {
        SavedSearchEntry entry = this.entries.get(position);
        // The holder keeps the entry it was last bound to, so a click reports that entry even
        // after the row is recycled for another position.
        holder.entry = entry;
        holder.nameText.setText(entry.getName());
        holder.searchParametersText.setText(entry.getSearchTerm());
        holder.listener = listener;
    }

    final class SavedSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SavedSearchEntry entry;
        TextView nameText;
        TextView searchParametersText;
        OnSavedSearchClickListener listener;

        SavedSearchViewHolder(View view) {
            super(view);
            // The holder itself handles clicks on the whole row.
            itemView.setOnClickListener(this);
            nameText = (TextView) view.findViewById(R.id.lblSavedSearchEntryName);
            searchParametersText = (TextView) view.findViewById(R.id.lblSavedSearchEntrySearchParameters);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored.
            if (listener != null) {
                listener.onEntryClicked(entry);
            }
        }
    }

    public static interface OnSavedSearchClickListener {
        void onEntryClicked(SavedSearchEntry entry);
    }
}
