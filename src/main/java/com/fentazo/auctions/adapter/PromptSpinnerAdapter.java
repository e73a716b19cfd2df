/*
 * Wraps another SpinnerAdapter and adds a prompt row at position 0, shifting the wrapped items
 * down so outer position n maps to wrapped position n - 1. Prompt rows are inflated new each time
 * in grey. Real rows come from the wrapped adapter and are recolored black. Observers, stable ids,
 * view type count and emptiness all come from the wrapped adapter, so isEmpty is true when only
 * the prompt row would appear.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;

public final class PromptSpinnerAdapter implements SpinnerAdapter {

    /** The decorated adapter */
    private SpinnerAdapter wrapped;
    /** The prompt text */
    private String prompt;

    /**
     * Creates a prompt spinner adapter wrapping the given adapter.
     *
     * @param wrapped the adapter to wrap with a prompt
     * @param prompt the prompt text to set
     */
    public PromptSpinnerAdapter(SpinnerAdapter wrapped, String prompt) {
        this.wrapped = wrapped;
        this.prompt = prompt;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Position -1, the AdapterView "no selection" value, is treated as the prompt too.
        if ( (position == 0) || (position == -1) ) {
            LayoutInflater li = (LayoutInflater)parent.getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The prompt view ignores convertView and is inflated new, so a wrapped item's view is
            // never reused for the prompt.
            TextView tv = (TextView) li.inflate(android.R.layout.simple_spinner_dropdown_item, parent,false /* attachToParent */);

            tv.setText(prompt);
            tv.setTextColor(parent.getResources().getColor(R.color.grey_cc));
            tv.setBackgroundColor(parent.getResources().getColor(R.color.background_base_color));

            return(tv);
        }

        // The wrapped adapter's views must be TextViews for this cast. Colors are set again on
        // every call because the views may be recycled.
        TextView tv = (TextView) wrapped.getDropDownView(position - 1, convertView, parent);
        tv.setTextColor(parent.getResources().getColor(R.color.black));
        tv.setBackgroundColor(parent.getResources().getColor(R.color.background_base_color));
        return(tv);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) 	{
        wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        // Example: 3 wrapped items give 4 rows, with the prompt at 0 and the items at 1 to 3.
        return(wrapped.getCount() + 1);
    }

    @Override
    public Object getItem(int position) {
        if ( (position == 0) || (position == -1) ) {
            return(null);
        }

        return(wrapped.getItem(position - 1));
    }

    @Override
    public long getItemId(int position) {
        if ( (position == 0) || (position == -1) ) {
            // The prompt row's id is -1, which cannot be confused with a wrapped id as long as the
            // wrapped ids are not negative.
            return(-1);
        }

        return(wrapped.getItemId(position - 1));
    }

    @Override
    public boolean hasStableIds() 	{
        return(wrapped.hasStableIds());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if ( (position == 0)
                || (position == -1) ) {
            LayoutInflater li = (LayoutInflater)parent.getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            TextView tv = (TextView) li.inflate(R.layout.view_empty_row_spinner, parent, false /* attachToParent */);
            tv.setText(prompt);
            // 左边边距已去除
            tv.setPadding(0, tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());
            tv.setTextColor(parent.getResources().getColor(R.color.grey_cc));
            tv.setBackgroundColor(parent.getResources().getColor(R.color.background_base_color));
            return(tv);
        }

        // Unlike the drop-down branch, the closed view does not reset the background color of
        // wrapped rows.
        TextView tv = (TextView) wrapped.getView(position - 1, convertView, parent);
        // 左边边距已去除
        tv.setPadding(0, tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());
        tv.setTextColor(parent.getResources().getColor(R.color.black));

        return(tv);
    }

    @Override
    public int getItemViewType(int position) 	{
        if ((position == 0) || (position == -1)) {
            // IGNORE_ITEM_VIEW_TYPE keeps the framework from recycling the prompt view, so the
            // prompt TextView is never handed to the wrapped adapter as convertView.
            return(IGNORE_ITEM_VIEW_TYPE);
        }

        return(wrapped.getItemViewType(position - 1));
    }

    @Override
    public int getViewTypeCount() {
        // No extra type is needed for the prompt, because its view type is ignored rather than
        // counted.
        return(wrapped.getViewTypeCount());
    }

    @Override
    public boolean isEmpty() {
        return(wrapped.isEmpty());
    }
}
