/*
 * An ArrayAdapter over local image files that shows each one as a thumbnail. Each row passes the
 * file's absolute path to the shared image loader, with imageSize as both width and height and a
 * center crop.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.util.ImageLoaderWrapper;

import java.io.File;
import java.util.List;

public final class SellProcessImageAdapter extends ArrayAdapter<File> {
    private LayoutInflater inflater;
    private int imageSize;

    public SellProcessImageAdapter(Context context, List<File> imageFiles, int imageSize) {
        // Layout resource 0 is passed because getView is overridden and inflates its own row
        // layout.
        super(context, 0, imageFiles);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageSize = imageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ImageViewHolder holder;

        // A row is inflated and given a holder only when there is no view to reuse.
        if (convertView == null) {
            view = inflater.inflate(R.layout.row_sell_process_result_image, parent, false);
            holder = new ImageViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ImageViewHolder) view.getTag();
        }

        File file = getItem(position);
        // A null file skips loading, so a reused row keeps whatever image it showed before.
        if (file != null) {
            holder.thumbnail.setImageUrl(file.getAbsolutePath(),
                    ImageLoaderWrapper.getImageLoader(),
                    imageSize,
                    imageSize,
                    ImageView.ScaleType.CENTER_CROP);
        }

        return view;
    }

    static final class ImageViewHolder {
        NetworkImageView thumbnail;

        ImageViewHolder(View view) {
            this.thumbnail = (NetworkImageView) view.findViewById(R.id.imgThumbnail);
        }
    }
}
