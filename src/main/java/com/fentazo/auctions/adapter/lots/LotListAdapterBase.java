/*
 * Base for the lot list adapters built on AuctionLotAdapter. It holds settings pushed in through
 * setters (context, view mode, fragment manager, auction summary, customizer, watch listener). It
 * also keeps the empty-state data given to setEmptyState, which bindEmptyView turns into a message
 * on an EmptyViewLayout. Its LotViewHolder is the common row holder: it switches between a fake
 * placeholder row and a real lot row, and on a click it looks up the lot by the stored index and
 * reports it to itemListener. getHeaderCount and getDataPosition default to no headers and an
 * identity mapping; subclasses that add header rows override them.
 */
package com.fentazo.auctions.adapter.lots;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fentazo.auctions.ClassicAuctionInfoFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.err.ClientEmptyResultsException;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.widget.EmptyResultsInfo;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.ui.widget.smartrecyclerview.AuctionLotAdapter;
import com.fentazo.auctions.util.LotStatusViewHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class LotListAdapterBase extends AuctionLotAdapter<LotListAdapterBase.LotViewHolder> {

    public interface LotListCustomizer {}

    public interface WatchLotItemClickListener {
        void onWatchLotItemClick(int position, AuctionLotSummaryEntry entry);
    }

    /**
     * Holder for a row that shows the empty-state layout; its EmptyViewLayout is what
     * bindEmptyView fills.
     */
    public final class EmptyViewHolder extends LotViewHolder {
        public EmptyViewLayout emptyLayout;
        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyLayout = (EmptyViewLayout)itemView.findViewById(R.id.emptyViewLayout);
        }
    }

    public class LotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewGroup fakeRow;
        public ViewGroup lotRow;
        /**
         * Lot index from the last binding, or -1 if the holder was never bound to a lot; onClick
         * ignores clicks while it is negative.
         */
        public int position = -1;

        public LotViewHolder(View itemView) {
            super(itemView);
            fakeRow = (ViewGroup)itemView.findViewById(R.id.fakeRow);
            lotRow = (ViewGroup)itemView.findViewById(R.id.lotRow);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            if (itemListener != null && position >= 0 && lots.size() > 0) {
                final AuctionLotSummaryEntry lotSummaryItem = lots.get(position);
                if (lotSummaryItem.isFake() == false) {
                    itemListener.onItemChanged(position, lotSummaryItem);
                }
            }
        }

        /**
         * Either row may be missing from the layout and is then skipped. Returning the argument
         * lets callers write if (!showFakeRow(entry.isFake())) so that only real lots get bound.
         */
        public final boolean showFakeRow(boolean value) {
            if (fakeRow != null) {
                fakeRow.setVisibility(value == true ? View.VISIBLE : View.GONE);
            }
            if (lotRow != null) {
                lotRow.setVisibility(value == false ? View.VISIBLE : View.GONE);
            }
            return value;
        }
    }

    public final class FragmentViewHolder extends LotViewHolder {
        public FrameLayout fragmentContainer;
        public FragmentViewHolder(View itemView) {
            super(itemView);
            fragmentContainer = (FrameLayout)itemView.findViewById(R.id.fragmentContainer);
        }
    }

    protected WatchLotItemClickListener watchLotListener;
    protected Drawable placeholderDrawable;
    protected Context context;
    protected LotStatusViewHelper statusViewHelper;
    protected Drawable statusDrawable;
    protected FragmentManager fragmentManager;
    protected AuctionSummaryEntry auctionSummary;
    protected int viewMode;
    protected LotListCustomizer customizer;
    protected ClassicAuctionInfoFragment auctionInfoFragment;
    /**
     * Kept from setEmptyState. bindEmptyView shows the empty-results messages only when this is a
     * ClientEmptyResultsException, and the unknown-error message for anything else, including
     * null.
     */
    protected Exception lastException;
    private String emptyFilter;
    private EmptyResultsInfo emptyResultsInfo;

    private View.OnClickListener emptyClickListener;
    private View emptyView;
    private int emptyState;

    protected Set<Integer> selectedPositions = new HashSet<>();

    @Override
    public int getItemCount() {
        if (lots == null) {
            return 0;
        }
        return lots.size();
    }

    @Override
    public final List<AuctionLotSummaryEntry> getLots() {
        return super.getLots();
    }

    public final ClassicAuctionInfoFragment getAuctionInfoFragment() {
        return auctionInfoFragment;
    }

    public final int getSelectionCount() {
        return selectedPositions.size();
    }

    @Override
    public void removeLot(final AuctionLotSummaryEntry entry) {
        lots.remove(entry);
    }

    @Override
    public final void setLot(int position, AuctionLotSummaryEntry lot) {
        // A null or empty list, or a position at or past the end, leaves the list unchanged; a
        // valid update redraws every row.
        if (lots != null && lots.size() > 0 && position < lots.size()) {
            lots.set(position, lot);
            notifyDataSetChanged();
        }
    }

    public final Context getContext() {
        return context;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final void setViewMode(int mode) {
        viewMode = mode;
    }

    public final void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public final void setAuctionSummary(AuctionSummaryEntry entry) {
        this.auctionSummary = entry;
    }

    public final void setCustomizer(LotListCustomizer customizer) {
        this.customizer = customizer;
    }

    public final void setWatchLotListener(WatchLotItemClickListener listener) {
        this.watchLotListener = listener;
    }

    /**
     * Stores the whole empty-state description at once, then notifies so the empty row is rebound
     * through bindEmptyView.
     */
    public final void setEmptyState(View emptyView, int state, EmptyResultsInfo info, String filterIn,
                                    View.OnClickListener clickListener, final Exception exception) {
        this.emptyView = emptyView;
        this.emptyState = state;
        this.emptyResultsInfo = info;
        this.emptyFilter = filterIn;
        this.emptyClickListener = clickListener;
        this.lastException = exception;
        notifyDataSetChanged();
    }

    protected final void bindEmptyView(EmptyViewLayout emptyViewLayout) {
        if (lastException instanceof ClientEmptyResultsException) {
            // The outer empty view is hidden in view mode 5 and shown otherwise.
            emptyView.setVisibility(viewMode == 5 ? View.GONE : View.VISIBLE);
            // Empty state 2 or view mode 3 gives the plain empty-search message without a click
            // action, before any info or filter is looked at.
            if (emptyState == 2 || viewMode == 3) {
                emptyViewLayout.setOnClickListener(null);
                EmptyViewLayout.Helper.displayEmptySearchResults(emptyViewLayout);
            } else if (emptyResultsInfo != null) {
                emptyViewLayout.setInfo(emptyResultsInfo);
                emptyViewLayout.setVisibility(View.VISIBLE);
                // Only the zero-watched-lots message gets the button text and the click listener;
                // other infos keep whatever listener the layout already had.
                if (emptyResultsInfo.getMessageTextResId() == R.string.empty_zero_watched_lots) {
                    emptyViewLayout.setButtonText(R.string.empty_zero_watched_lots_button);
                    emptyViewLayout.setOnClickListener(emptyClickListener);
                }
            } else {
                emptyViewLayout.setOnClickListener(null);
                boolean handled = false;
                // The filter is matched by substring in this order, so a filter containing both
                // "won_only" and "not_won" takes the first branch; no match, or a null filter,
                // gives the generic zero-lots message.
                if (emptyFilter != null) {
                    if (emptyFilter.contains("won_only")) {
                        emptyViewLayout.setOnClickListener(emptyClickListener);
                        EmptyViewLayout.Helper.displayZeroWonLotItems(emptyViewLayout);
                        emptyViewLayout.setButtonText(R.string.empty_zero_watched_lots_button);
                        handled = true;
                    } else if (emptyFilter.contains("not_won")) {
                        emptyViewLayout.setOnClickListener(emptyClickListener);
                        EmptyViewLayout.Helper.displayZeroLostLotItems(emptyViewLayout);
                        emptyViewLayout.setButtonText(R.string.empty_zero_watched_lots_button);
                        handled = true;
                    } else if (emptyFilter.contains("bid_group")) {
                        emptyViewLayout.setOnClickListener(emptyClickListener);
                        EmptyViewLayout.Helper.displayNoPlacedBids(emptyViewLayout);
                        handled = true;
                    }
                }
                if (!handled) {
                    EmptyViewLayout.Helper.displayZeroLotItems(emptyViewLayout);
                }
            }
            // The button is hidden only in view mode 5, when there is no info or its explanation
            // is the zero-watched-lots string. Under that condition in any other mode its
            // visibility is left unchanged, and any other info shows the button.
            if (emptyResultsInfo == null || emptyResultsInfo.getExplanationTextResId() == R.string.empty_zero_watched_lots) {
                if (viewMode == 5) {
                    emptyViewLayout.setButtonVisible(false);
                }
            } else {
                emptyViewLayout.setButtonVisible(true);
            }
        } else {
            // Any other exception, or none at all, shows the unknown-error message with the click
            // listener attached.
            emptyViewLayout.setOnClickListener(emptyClickListener);
            EmptyViewLayout.Helper.displayUnknownError(emptyViewLayout);
        }
    }

    protected int getHeaderCount() {return 0; }

    /**
     * Maps an adapter position to a lot index; it is the identity here and is overridden by
     * adapters that insert header rows.
     */
    protected int getDataPosition(int position) {return position;}
}
