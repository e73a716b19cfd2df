/*
 * A RecyclerView adapter that binds timeline rows from the inherited lots list. Each row is either
 * a placeholder for a fake lot or a real lot row. A real lot row shows a watch indicator, a
 * thumbnail, the lot identity and an overlay chosen by the inherited totalCount and the lot's live
 * state.
 */
package com.fentazo.auctions.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.ui.widget.OverlayViewHelper;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;

public final class TimelineItemAdapter extends TimelineRecyclerAdapter
{
	/**
	 * Binds a single lot to a timeline row.
	 *
	 * These will be recycled as the user scrolls through the data set.
	 */
	@Override
	public void onBindViewHolder(TimelineViewHolder viewHolder, int position) {
        TimelineViewHolder holder = (TimelineViewHolder)viewHolder;
		// If lots is null, nothing is bound and the row keeps whatever it showed before.
		if (this.lots != null) {
			AuctionLotSummaryEntry lot = this.lots.get(position);
            boolean isFakeLot = lot.isFake();
            // The holder stores its bound position for later use by code that reads it.
            holder.position = position;
            // Both rows are toggled on every bind, so a recycled holder switches cleanly between
            // fake and real lots.
            holder.fakeRow.setVisibility(isFakeLot ? View.VISIBLE : View.GONE);
            holder.timelineRow.setVisibility(isFakeLot ? View.GONE : View.VISIBLE);
            if (!isFakeLot) {
                holder.watchIndicator.setVisibility(lot.isWatched() ? View.VISIBLE : View.GONE);
                holder.thumbnailView.setDefaultImageResId(R.drawable.ic_placeholder);
                String thumbnailUrl = lot.getThumbnailUrl();
                // Without a URL, the image and scale type are left unchanged.
                if (thumbnailUrl != null) {
                    holder.thumbnailView.setImageDrawable(null);
                    // check preference for square or fit
                    if (!DefaultBuildRules.getInstance().isUsingSquareLotListRowImage()) {
                        holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    } else {
                        holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    holder.thumbnailView.setImageUrl(thumbnailUrl, ImageLoaderWrapper.getImageLoader());
                }

                holder.lotNumberView.setText(lot.getLotIdentity());

                // The "now" overlay is used only when this row's position equals totalCount and
                // the lot is live. Any other row gets the state-based overlay, which is passed -1
                // for timed-then-live auctions and 3 otherwise.
                boolean shouldShowOverlay = position == this.totalCount && lot.isLive();
                if (shouldShowOverlay) {
                    OverlayViewHelper.getInstance().now(holder.overlayView, holder.thumbnailView);
                } else {
                    OverlayViewHelper.getInstance().stateBasedOverlay(lot, holder.overlayView, holder.thumbnailView, lot.getAuction().isTimedThenLiveAuction() ? -1 : 3);
                }
            }
		}
	}


	/**
	 * The Create View Holder is for creating Data view holder items.
	 *
	 * These will be recycled as the user scrolls through the data set.
	 */
	@Override
	public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new holder is built from a freshly inflated timeline row; the viewType argument is
        // not used.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowView = inflater.inflate(R.layout.row_timeline_item, parent, false);

        return new TimelineViewHolder(rowView);
	}
}
