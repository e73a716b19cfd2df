/*
 * Stand-in for an adapter base of a third-party library that no registry here serves: it wraps a
 * ListAdapter and shows one pending (loading) row after the wrapped adapter's rows while a page is
 * loading (setLoading), or always while the field c is true.
 */
package com.c.a.b;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.c.ui.adapter.ListAdapterWrapper;

public class a extends ListAdapterWrapper {

    /** Whether the pending row is always shown after the wrapped rows. */
    protected boolean c = true;

    private boolean loading;

    private final Context context;

    public a(Context context, ListAdapter wrapped) {
        super(wrapped);
        this.context = context;
    }

    /** Shows (true) or hides (false) the pending row while the next page loads. */
    public void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            notifyDataSetChanged();
        }
    }

    private boolean showsPendingRow() {
        return c || loading;
    }

    private boolean isPendingRow(int position) {
        return showsPendingRow() && position == super.getCount();
    }

    @Override
    public int getCount() {
        return super.getCount() + (showsPendingRow() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isPendingRow(position) ? null : super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isPendingRow(position) ? -1 : super.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isPendingRow(position) ? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPendingRow(position) && super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isPendingRow(position)) {
            return new ProgressBar(context);
        }
        return super.getView(position, convertView, parent);
    }
}
