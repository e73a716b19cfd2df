/*
 * Supplies cells for a consignment's local images. Positions up to the delegate's highest position
 * show that record's file through the shared image loader, and later positions show an "add image"
 * prompt. getCount pads the list so at least minimumCount cells exist and one cell always follows
 * the highest recorded position. Set imageSize before the first cells are inflated, because
 * getView applies it only when it creates a new row.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.LocalConsignmentImagesDelegate;
import com.fentazo.auctions.util.LocalConsignmentImagesDelegate.LocalConsignmentImageRecord;

public class ConsignmentImageAdapter extends BaseAdapter {

    private static final String logTag = "i";

    private LayoutInflater inflater;
    public LocalConsignmentImagesDelegate delegate;
    private ImageLoaderWrapper imageLoader;
    /**
     * Edge length in pixels given to a thumbnail's layout params. It is read only when a row is
     * first inflated, so changing it later does not resize rows that are being recycled.
     */
    public int imageSize;
    private int minimumCount;

    static final class ViewHolder {
        ProgressBar progressBar;
        ImageView thumbnail;
        View addImageMessage;
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public ConsignmentImageAdapter(Context context, int minimumImageCount, LocalConsignmentImagesDelegate delegate) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // load the delegate
        this.delegate = delegate;

        // load the imageloader
        imageLoader = ImageLoaderWrapper.getImageLoader();

        // The minimum count of images to show
        minimumCount = minimumImageCount;
    }

    @Override
    public int getCount() {
        // Add one because there is one more "add image" item and it is 0-indexed
        return Math.max(delegate.highestPosition()+2,minimumCount);
    }

    private LocalConsignmentImageRecord getRecord(int position) {
        return delegate.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_consignment_image, parent, false);
            assert(convertView != null);
            holder = new ViewHolder();

            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgThumbnail);
            holder.addImageMessage = convertView.findViewById(R.id.addImgMsg);

            ViewGroup.LayoutParams layoutParams = holder.thumbnail.getLayoutParams();
            assert(layoutParams != null);
            layoutParams.width = imageSize;
            layoutParams.height = imageSize;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LocalConsignmentImageRecord item = null;
        // Positions past highestPosition never query the delegate. A position in range whose
        // record comes back null also falls through to the prompt branch.
        boolean shouldGetItem = position <= delegate.highestPosition();
        if (shouldGetItem) {
            item = getRecord(position);
        }

        if (item != null) {
            // Clearing the drawable first stops a recycled row from showing the previous record's
            // picture while the new file loads.
            holder.thumbnail.setImageDrawable(null);
            imageLoader.displayImage(item.file, holder.thumbnail);

            holder.progressBar.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.addImageMessage.setVisibility(View.GONE);

        } else {
            // The progress bar is hidden in both branches, so the shown code never makes it
            // visible.
            holder.thumbnail.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.addImageMessage.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
