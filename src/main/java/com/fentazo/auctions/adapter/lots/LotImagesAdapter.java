/*
 * Shows auction lots as thumbnail rows under a single header row at position 0. getItemViewType
 * gives position 0 type 1, which onCreateViewHolder backs with a FragmentViewHolder, and every
 * other position type 0, backed by a LotImageViewHolder. Because of that header, adapter position
 * p shows lot p - 1, and the item count is the lot count plus one: with 10 lots there are 11 rows,
 * and positions 1 to 10 show lots 0 to 9. The header row receives a ClassicAuctionInfoFragment, at
 * most once per adapter instance.
 */
package com.fentazo.auctions.adapter.lots;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.ClassicAuctionInfoFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.ui.widget.OverlayView;
import com.fentazo.auctions.ui.widget.OverlayViewHelper;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.ImageLoaderWrapper;

public final class LotImagesAdapter extends LotListAdapterBase {

    /**
     * Set the first time the header fragment is committed and never cleared, so rebinding the
     * header row does not replace the fragment again.
     */
    private boolean infoFragmentShown;

    /**
     * Inner class, so getContext() in its constructor returns the adapter's context, which must be
     * set before any holder is created.
     */
    public final class LotImageViewHolder extends LotListAdapterBase.LotViewHolder {

        NetworkImageView thumbnailView;
        OverlayView      overlayView;
        ImageView        watchIndicator;
        TextView         lotNumberView;

        public LotImageViewHolder(View itemView) {
            super(itemView);
            thumbnailView   = (NetworkImageView)itemView.findViewById(R.id.imgThumbnail);
            overlayView     = (OverlayView)itemView.findViewById(R.id.overlayThumbnail);
            watchIndicator  = (ImageView)itemView.findViewById(R.id.imgWatchIndicator);
            lotNumberView   = (TextView)itemView.findViewById(R.id.lblLotNumber);

            // mutate() gives this holder its own drawable state, so the brand watch-star color
            // filter does not tint other drawables loaded from the same resource.
            Drawable wrappedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_watch_indicator).mutate();
            wrappedDrawable.setColorFilter(BaseApplication.getAppInstance().getBrandingController().getColorManager()
                    .getWatchStarColor(), PorterDuff.Mode.MULTIPLY);
            watchIndicator.setImageDrawable(wrappedDrawable);
        }
    }

    @Override
    public void onBindViewHolder(final LotListAdapterBase.LotViewHolder holder, final int position) {
        LotListAdapterBase.LotViewHolder viewHolder = (LotListAdapterBase.LotViewHolder)holder;
        if (viewHolder instanceof FragmentViewHolder) {
            // The auction info fragment is shown once, in the first row
            if (fragmentManager != null && auctionSummary != null && !infoFragmentShown && viewMode == 3) {
                infoFragmentShown = true;
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer, ClassicAuctionInfoFragment.newInstance(auctionSummary)).commit();
            }
        } else {
            final LotImageViewHolder imageHolder = (LotImageViewHolder) holder;
            // super.getDataPosition is the base identity mapping, so this index is position - 1.
            AuctionLotSummaryEntry entry = lots.get(super.getDataPosition(position) - 1);
            // showFakeRow returns its argument, so a fake entry shows the fake row and skips all
            // lot binding.
            if (!imageHolder.showFakeRow(entry.isFake())) {
                final String url = entry.getThumbnailUrl();
                if (url != null) {
                    imageHolder.thumbnailView.setImageUrl(url, ImageLoaderWrapper.getImageLoader());
                } else {
                    imageHolder.thumbnailView.setImageUrl(null, ImageLoaderWrapper.getImageLoader());
                    imageHolder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageHolder.thumbnailView.setLocalImageResource(R.drawable.icon_no_pic);
                }
                OverlayViewHelper.getInstance().stateBasedOverlay(entry, imageHolder.overlayView, imageHolder.thumbnailView);
                if (entry.isWatched()) {
                    imageHolder.watchIndicator.setVisibility(View.VISIBLE);
                } else {
                    imageHolder.watchIndicator.setVisibility(View.GONE);
                }
                imageHolder.lotNumberView.setText(entry.getLotIdentity());
                // Stored as a lot index for LotViewHolder.onClick, which reads lots.get(position).
                imageHolder.position = super.getDataPosition(position) - 1;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Base count (the lot count, or 0 when lots is null) plus the base header count (0) plus
        // one for the header row.
        return super.getItemCount() + super.getHeaderCount() + 1;
    }

    @Override
    protected final int getHeaderCount() {
        // One header more than the base, for the fragment row.
        return super.getHeaderCount() + 1;
    }

    @Override
    protected final int getDataPosition(int position) {
        return super.getDataPosition(position) - 1;
    }

    @Override
    public LotListAdapterBase.LotViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LotListAdapterBase.LotViewHolder holder = null;
        if (viewType == 0) {
            final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.row_lot_item_image, parent, false);
            holder = new LotImageViewHolder(view);

        } else {
            final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.row_lot_auctiondetails_header, parent, false);
            holder = new LotListAdapterBase.FragmentViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
