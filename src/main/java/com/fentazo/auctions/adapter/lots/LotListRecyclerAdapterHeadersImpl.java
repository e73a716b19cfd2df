/*
 * Extends LotListAdapter with a header row before each run of lots from the same auction.
 * computeHeaderPositions rebuilds headerPositions, the adapter positions of those headers,
 * whenever the data changes or a lot is removed. getItemViewType returns 2 at those positions, 11
 * for the single empty row and 0 otherwise. toLotPosition, also used as getDataPosition, turns an
 * adapter position into a lot index by subtracting the headers before it. Header rows show the
 * auction title plus either its description or its location and start date.
 */
package com.fentazo.auctions.adapter.lots;

import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.TenantBuildRules;

import java.util.LinkedHashSet;
import java.util.Set;

public class LotListRecyclerAdapterHeadersImpl extends LotListAdapter {

    private static final String TAG = LotListRecyclerAdapterHeadersImpl.class.getCanonicalName();

    /**
     * Held in ascending order, the order computeHeaderPositions inserts them in, which the early
     * break in toLotPosition relies on.
     */
    private Set<Integer> headerPositions = new LinkedHashSet<>();

    /**
     * Header binding never sets position, so it stays -1 and LotViewHolder.onClick ignores clicks
     * on headers.
     */
    public final class HeaderViewHolder extends LotListAdapterBase.LotViewHolder {
        TextView titleView;
        TextView infoView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.lblAuctionTitle);
            infoView = (TextView) itemView.findViewById(R.id.lblAuctionInfo);
            // Shows the lot row and hides any fake row in the header layout.
            showFakeRow(false);
        }
    }

    @Override
    public void onBindViewHolder(final LotListAdapterBase.LotViewHolder holder, final int position) {
        bindRowViewHolder((LotListAdapterBase.LotViewHolder)holder, position);
    }

    @Override
    public LotListAdapterBase.LotViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createRowViewHolder(parent, viewType);
    }

    @Override
    public final LotListAdapterBase.LotViewHolder createRowViewHolder(final ViewGroup parent, final int viewType) {
        LotListAdapterBase.LotViewHolder holder = null;
        switch(viewType) {
            case 2: {
                final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                View view = layoutInflater.inflate(R.layout.row_lot_item_header, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            }
            default: {
                holder = super.createRowViewHolder(parent, viewType);
                break;
            }
        }
        return holder;
    }

    @Override
    public final void bindRowViewHolder(final LotListAdapterBase.LotViewHolder viewHolder, final int position) {
        if (viewHolder instanceof HeaderViewHolder) {
            // A header maps to the lot right after it: with headers at 0 and 3, position 3 gives 3
            // - 1 = 2, the first lot of the second auction.
            AuctionLotSummaryEntry entry = lots.get(toLotPosition(position));
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder)viewHolder;
            headerViewHolder.titleView.setText(entry.getAuction().getTitle());

            if (!TenantBuildRules.getInstance().hasPremiumLayout()) {
                // Without the premium layout, the truncated description is rendered from HTML.
                final Spanned infoText = Html.fromHtml(entry.getAuction().getTruncatedDescription());
                headerViewHolder.infoView.setText(infoText);
            } else {
                String infoText;
                final String location = entry.getAuction().getLocationName();
                if (location != null) {
                    // The premium layout shows "location / full start date", or only the date when
                    // the auction has no location name.
                    infoText = String.format("%1$s / %2$s", location,
                            DateUtils.convertDateToFullDateString(entry.getAuction().getStartTime()));
                } else {
                    infoText = String.format("%1$s", DateUtils.convertDateToFullDateString(entry.getAuction().getStartTime()));
                }
                headerViewHolder.infoView.setText(infoText);
            }

        } else {
            super.bindRowViewHolder(viewHolder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With no lots the list still has one row, of type 11, at position 0.
        if ((lots == null) || (lots.size() == 0 && position == 0)) {
            return 11;
        }
        if (headerPositions.contains(position)) {
            return 2;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // Header count plus lot count, or plus one empty row when there are no lots.
        return ((headerPositions == null) ? 0 : headerPositions.size()) + ((lots == null || lots.size() == 0) ? 1 : lots.size());
    }

    @Override
    protected final int getHeaderCount() {
        if (headerPositions == null) {
            return 0;
        } else {
            return headerPositions.size();
        }
    }

    @Override
    protected final void onDataChanged() {
        computeHeaderPositions();
    }

    @Override
    public final void removeLot(AuctionLotSummaryEntry entry) {
        super.removeLot(entry);
        computeHeaderPositions();
    }

    // Maps an adapter position to a lot index by skipping the headers before it
    @Override
    public final int toLotPosition(int position) {
        if (headerPositions == null) {
            return position;
        }
        int headerIndex = 0;
        if (headerPositions != null && headerPositions.size() != 0) {
            for (final Integer integer : headerPositions) {
                // Counts the headers strictly before the position; for position 4 with headers {0,
                // 3, 7} that is 2, so the lot index is 2.
                if (integer < position) {
                    ++headerIndex;
                } else {
                    break;
                }
            }
        }
        return position - headerIndex;
    }

    @Override
    protected final int getDataPosition(int position) {
        return toLotPosition(position);
    }

    // A header is placed before the first lot of each auction
    private void computeHeaderPositions() {
        headerPositions.clear();
        String previousAuctionId = null;
        int pos = 0;
        for(AuctionLotSummaryEntry entry : lots) {
            // Fake entries are skipped: they neither start a header nor advance pos.
            if (!entry.isFake()) {
                final String auctionId = entry.getAuction().getId();
                if (previousAuctionId == null) {
                    headerPositions.add(pos);
                } else if (!previousAuctionId.equals(auctionId)) {
                    // pos counts lots only, so the headers already placed are added to turn it
                    // into an adapter position. Auctions A, A, B, B, B, C give headers at 0, 2 + 1
                    // = 3 and 5 + 2 = 7, and 9 rows in all.
                    final int newPos = pos + headerPositions.size();
                    headerPositions.add(newPos);
                }
                previousAuctionId = auctionId;
                ++pos;
            }
        }
    }
}
