package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter whose subclasses say how a row is made (createView) and filled (bindView); rows
 * are recycled.
 */
public abstract class InflatingListAdapter extends BaseAdapter {

    protected final Context context;
    private final LayoutInflater inflater;

    protected InflatingListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    protected abstract View createView(LayoutInflater inflater);

    protected abstract void bindView(Object data, View view);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : createView(inflater);
        bindView(getItem(position), view);
        return view;
    }
}
