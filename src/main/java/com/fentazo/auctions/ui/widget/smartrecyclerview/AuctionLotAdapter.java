/*
 * Keeps the lot entries for a paged RecyclerView list in one synchronized list. Slots not yet
 * loaded hold fake entries created by fillPlaceholders, and replaceLots overwrites them when a
 * page arrives. On scroll, checkPageLoad reads the first and last visible positions, maps them
 * past any header rows, and asks the page listener for the page that still shows fake entries.
 * Page numbers and offsets are counted in units of pageSize (20). Mutating methods lock the list
 * and then tell RecyclerView to redraw every row.
 */
package com.fentazo.auctions.ui.widget.smartrecyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fentazo.auctions.adapter.lots.LotListAdapterBase;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AuctionLotAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * The second argument is the number of entries to load: pageSize, or twice it when the visible
     * range straddles two pages. The third argument is always the plain pageSize.
     */
    public interface OnPageRequestListener {
        void onPageRequested(int page, int spanSize, int pageSize);
    }

    public interface OnItemChangedListener {
        void onItemChanged(int position, AuctionLotSummaryEntry lot);
    }

    /**
     * Receives page requests from checkPageLoad. The branch where the last visible row lies past
     * the list calls it without a null check, so it must be set before scrolling.
     */
    protected OnPageRequestListener pageListener;

    protected OnItemChangedListener itemListener;

    /**
     * Wrapped by Collections.synchronizedList and also used as the lock in each synchronized block
     * here, so holding it excludes single calls as well as whole loops.
     */
    protected List<AuctionLotSummaryEntry> lots = Collections.synchronizedList(new ArrayList<AuctionLotSummaryEntry>());

    protected int totalCount;

    /**
     * Entries per page. It is the divisor that turns a position into a page number and the
     * multiplier that turns a page number back into an offset.
     */
    private int pageSize = 20;

    private int placeholderCount = 0;

    public LotListAdapterBase headerAdapter;

    /** How many rows come before the first lot; none here. */
    protected int getHeaderCount() {
        return 0;
    }

    /**
     * Subtracts the header row count of headerAdapter, if one is set, to turn an adapter position
     * into an index in lots. A result below zero means the position is a header.
     */
    public int toLotPosition(int lotPosition) {
        if (headerAdapter != null) {
            return lotPosition - ((AuctionLotAdapter<?>) headerAdapter).getHeaderCount();
        } else {
            return lotPosition;
        }
    }

    public final void checkPageLoad(LinearLayoutManager layoutManager) {
        if (lots == null) { // not ready
            return;
        }

        int visibleLast = layoutManager.findLastVisibleItemPosition();
        int first = layoutManager.findFirstVisibleItemPosition();

        int pageSize = this.pageSize; // if not all lots are visible - request only actual page size

        int normalFirst = toLotPosition(first);
        // Stop while the first visible row is still a header.
        if (normalFirst < 0) {
            return;
        }

        int normalLast = toLotPosition(visibleLast);
        // The last visible row has no entry yet because placeholders were not filled that far. The
        // page of the raw first visible position is requested directly; for example, first 45
        // gives page 2.
        if (normalLast >= lots.size()) {
            int requestingPage = first / this.pageSize;
            pageListener.onPageRequested(requestingPage, pageSize, this.pageSize);
            return;
        }
        // A fake entry marks a slot whose data has not arrived.
        boolean firstItemLoaded = !lots.get(normalFirst).isFake();
        boolean lastItemLoaded = !lots.get(normalLast).isFake();

        if (!firstItemLoaded || !lastItemLoaded) {
            if (pageListener != null) {
                int requestingPage;

                // If only the bottom is missing, request the page holding the last visible row;
                // otherwise the top is missing and its page is requested. Example: first 25 is
                // fake and last 34 is loaded, which gives page 25 / 20 = 1.
                if (firstItemLoaded) {
                    requestingPage = toLotPosition(visibleLast) / this.pageSize;
                } else {
                    requestingPage = toLotPosition(first) / this.pageSize;
                }

                int requestedIndexStart = requestingPage * this.pageSize;
                int requestedIndexStartNormalized = toLotPosition(requestedIndexStart);
                int requestedIndexEndNormalized = requestedIndexStartNormalized + this.pageSize;

                // request twice the page size when the visible range spans past the requested page
                boolean firstLotRequestedPage = first < requestedIndexEndNormalized;
                // Example without headers: first 35 and last 45 are both fake, giving page 1,
                // start 20 and end 40. Since 35 < 40 and 45 > 40, 40 entries are requested to
                // cover pages 1 and 2.
                boolean lastLotRequestedPage = visibleLast > requestedIndexEndNormalized;
                if (firstLotRequestedPage &&
                        lastLotRequestedPage &&
                        !firstItemLoaded &&
                        !lastItemLoaded) {
                    pageSize *= 2;
                }

                pageListener.onPageRequested(requestingPage, pageSize, this.pageSize);
            }
        }
    }

    /**
     * Appends fake entries until the list holds count items, keeping existing entries whether
     * loaded or not. A count at or below the current size adds nothing and removes nothing.
     */
    public final void fillPlaceholders(int count) {
        synchronized (lots) {
            placeholderCount = count;
            if (lots == null) {
                lots = new ArrayList<>();
            }

            for (int i = 0; i < placeholderCount; i++) {
                if (i >= lots.size()) {
                    lots.add(new AuctionLotSummaryEntry(true));
                }
            }
        }
    }

    /**
     * Overwrites positions offset to offset + page.size() - 1 in place, with one remove and insert
     * per item. Every index in that range must already exist, usually as a placeholder, or List
     * throws IndexOutOfBoundsException. Example: offset 20 with 20 items replaces indices 20 to
     * 39.
     */
    public final void replaceLots(List<AuctionLotSummaryEntry> page, int offset) {
        synchronized (lots) {
            int pageIndex = 0;
            for (int pageItemIndex = offset; pageItemIndex < offset + page.size(); pageItemIndex++) {
                lots.remove(pageItemIndex);
                lots.add(pageItemIndex, page.get(pageIndex++));

            }
            // The subclass hook runs before the redraw so that derived state is ready when views
            // rebind.
            onDataChanged();
            notifyDataSetChanged();
        }
    }

    public final void setItemListener(OnItemChangedListener listener) {
        itemListener = listener;
    }

    public final void setPageListener(OnPageRequestListener listener) {
        pageListener = listener;
    }

    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public final AuctionLotSummaryEntry getLot(int index) {
        synchronized (lots) {
            // An out-of-range index returns null rather than throwing.
            if (index<0 || index >= lots.size()) {
                return null;
            }
            return lots.get(index);
        }
    }

    /**
     * After scroll to specific index, current position of lot in list may be different with global.
     * Method is used to specify current index.
     * @param lot
     * @return position of persistent id will be returned on success. Otherwise method will be returned {@code -1}
     */
    public final int indexOf(AuctionLotSummaryEntry lot) {
        if (lot == null) {
            return -1;
        }

        // Matches by getLotIdentity equality, not by reference, and returns the first match. An
        // argument without an identity never matches.
        synchronized (lots) {
            for (int i = 0; i < lots.size(); i++) {
                AuctionLotSummaryEntry lotSummaryEntry = lots.get(i);
                if ((lot.getLotIdentity() != null) && lot.getLotIdentity().equals(lotSummaryEntry.getLotIdentity())) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Remove the lot from catalog.
     * @param lot The lot to be removed.
     */
    public void removeLot(AuctionLotSummaryEntry lot) {
        synchronized (lots) {
            // Uses equals of the entry class and removes only the first match. A lot not in the
            // list leaves it unchanged, but the view still redraws.
            lots.remove(lot);
            notifyDataSetChanged();
        }
    }

    public final void clearLots() {
        synchronized (lots) {
            lots.clear();
            notifyDataSetChanged();
        }
    }

    public void setLot(int position, AuctionLotSummaryEntry lot) {
        synchronized (lots) {
            // Replaces without resizing, so position must lie between 0 and size - 1.
            lots.set(position, lot);
            notifyDataSetChanged();
        }
    }

    public final int getLotCount() {
        if (lots != null) {
            return lots.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns the shared synchronized list itself, so callers that iterate it should lock on it as
     * the methods here do.
     */
    public List<AuctionLotSummaryEntry> getLots() {
        return lots;
    }

    public final AuctionLotSummaryEntry getFirstLot() {
        // Throws IndexOutOfBoundsException when the list is empty.
        return lots.get(0);
    }

    /**
     * Empty hook, called by replaceLots inside the list lock before notifyDataSetChanged.
     */
    protected void onDataChanged() {

    }


}
