package com.fentazo.auctions.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.ViewItemArtistBinding;
import com.fentazo.auctions.svc.node.ArtistSummaryEntry;
import com.fentazo.auctions.util.BaseApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows of the followed artists: the artist's name and a button to stop following, reported to an
 * UnfollowListener.
 */
public class ArtistsAdapter extends BaseAdapter {

    /** Told when the unfollow button of a row is clicked. */
    public interface UnfollowListener {
        void onUnfollowClick(int position, ArtistSummaryEntry entry);
    }

    private final LayoutInflater inflater;
    private final List<ArtistSummaryEntry> items = new ArrayList<>();
    private UnfollowListener listener;

    public ArtistsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setListener(UnfollowListener listener) {
        this.listener = listener;
    }

    public void addItems(Collection<ArtistSummaryEntry> newItems) {
        items.addAll(newItems);
    }

    public void removeItemAt(int position) {
        items.remove(position);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewItemArtistBinding binding;
        if (convertView == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.view_item_artist, parent, false);
            binding.setConfigurationManager(BaseApplication.getAppInstance().getBrandingController().getConfigurationManager());
            convertView = binding.getRoot();
            convertView.setTag(R.id.containerArtist, binding);
        } else {
            binding = (ViewItemArtistBinding) convertView.getTag(R.id.containerArtist);
        }

        final ArtistSummaryEntry entry = items.get(position);
        binding.lblArtist.setText(entry.getName());
        binding.btnWatchArtist.setOnClickListener(v -> {
            if (listener != null) {
                listener.onUnfollowClick(position, entry);
            }
        });
        return convertView;
    }
}
