/*
 * Forwards every data and view query to a wrapped ListAdapter and relays its change notifications,
 * so a list bound to the wrapper refreshes whenever the wrapped adapter changes. Subclasses reach
 * the wrapped adapter through the protected field.
 */
package com.c.ui.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a {@link ListAdapter} and passes every call on to it.
 */
public class ListAdapterWrapper extends BaseAdapter {

    protected ListAdapter delegate = null;

    public ListAdapterWrapper(ListAdapter delegate) {
        super();

        this.delegate = delegate;
        // The delegate must not be null, because an observer is registered on it straight away;
        // its onChanged and onInvalidated calls are relayed to the wrapper's own observers.
        this.delegate.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public Object getItem(int position) {
        return this.delegate.getItem(position);
    }

    @Override
    public int getCount() {
        return this.delegate.getCount();
    }

    @Override
    public int getViewTypeCount() {
        return this.delegate.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return this.delegate.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return this.delegate.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return this.delegate.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is passed through unchanged, so view recycling follows the delegate's own
        // view types.
        return this.delegate.getView(position, convertView, parent);
    }

    @Override
    public long getItemId(int position) {
        return this.delegate.getItemId(position);
    }
}
