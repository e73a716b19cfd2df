/*
 * Base adapter for showing auction lots as rows of a timeline recycler view. Each holder caches
 * its row views, tints the watch star with the brand color, and reports a tap to itemListener with
 * its stored position and the lot at that index in the inherited lots list. createAdapterInstance
 * loads a brand-specific subclass by reflection and falls back to TimelineItemAdapter when that
 * fails. getItemCount and setLot work on the same lots list.
 */
package com.fentazo.auctions.adapter;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.ui.widget.OverlayView;
import com.fentazo.auctions.ui.widget.smartrecyclerview.AuctionLotAdapter;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;

abstract public class TimelineRecyclerAdapter extends AuctionLotAdapter<TimelineRecyclerAdapter.TimelineViewHolder> {

    public static final String TAG = TimelineRecyclerAdapter.class.getName();

    public final class TimelineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Read by onClick to choose the lot to report, so it must be set whenever the holder is
         * bound; if left at 0, every tap reports the first lot.
         */
        public int position = 0;

        public NetworkImageView thumbnailView;
        public TextView lotNumberView;
        public ImageView watchIndicator;
        public OverlayView overlayView;
        public RelativeLayout timelineRow, fakeRow;

        public TimelineViewHolder(View itemView) {
            super(itemView);

            lotNumberView = (TextView) itemView.findViewById(R.id.lotNumber);
            thumbnailView = (NetworkImageView) itemView.findViewById(R.id.imgLotThumbnail);
            watchIndicator = (ImageView) itemView.findViewById(R.id.imgWatchIndicator);
            // Tints the star by multiplying it with the brand's watch-star color, once per holder.
            watchIndicator.setColorFilter(
                    BaseApplication.getAppInstance().getBrandingController().getColorManager().getWatchStarColor(),
                    PorterDuff.Mode.MULTIPLY);
            overlayView = (OverlayView) itemView.findViewById(R.id.overlay);
            timelineRow = (RelativeLayout) itemView.findViewById(R.id.timelineRow);
            fakeRow = (RelativeLayout) itemView.findViewById(R.id.fakeRow);

            // Makes the whole row tappable, with the tap handled by this holder's onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // With no listener, taps are ignored; lots.get throws if position is outside the
            // current list.
            if (itemListener != null) {
                itemListener.onItemChanged(position, lots.get(position));
            }
        }
    }

    /**
     * Returns the brand-specific adapter if one is available, otherwise the standard one.
     * @return instance of TimelineRecyclerAdapter
     */
    public static com.fentazo.auctions.adapter.TimelineRecyclerAdapter createAdapterInstance() {
        // Class.newInstance needs an accessible no-argument constructor. Any failure, including a
        // class that is not a TimelineRecyclerAdapter, falls through to a catch that returns the
        // standard TimelineItemAdapter.
        try {
            Class listAdapterClass =
                    Class.forName("com.fentazo.auctions.branding.TimelineRecyclerAdapterBrandImpl");

            com.fentazo.auctions.adapter.TimelineRecyclerAdapter adapter =
                    (com.fentazo.auctions.adapter.TimelineRecyclerAdapter) listAdapterClass.newInstance();
            if (adapter != null) {
                return adapter;
            }
        } catch (ClassNotFoundException cause) {
            LogUtil.LOGD(TAG, "Using standard sign in adapter impl");
            return new TimelineItemAdapter();
        } catch (InstantiationException cause) {
            LogUtil.LOGD(TAG, "Using standard sign in adapter impl");
            return new TimelineItemAdapter();
        } catch (IllegalAccessException cause) {
            LogUtil.LOGD(TAG, "Using standard sign in adapter impl");
            return new TimelineItemAdapter();
        } catch (Throwable cause) {
            LogUtil.LOGD(TAG, "Using standard sign in adapter impl");
            return new TimelineItemAdapter();
        }
        LogUtil.LOGD(TAG, "Using standard sign in adapter impl");
        return new TimelineItemAdapter();
    }

    @Override
    public int getItemCount() {
        // A null lots list counts as empty.
        return lots == null ? 0 : lots.size();
    }

    @Override
    public final void setLot(final int index, final AuctionLotSummaryEntry auctionLotSummaryEntry) {
        // Replaces the lot at index, which must lie within the list or set throws, and then
        // refreshes every row rather than only the changed one.
        lots.set(index, auctionLotSummaryEntry);
        this.notifyDataSetChanged();
    }
}
