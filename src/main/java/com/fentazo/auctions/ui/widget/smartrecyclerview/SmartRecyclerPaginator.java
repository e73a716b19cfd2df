/*
 * Wires a RecyclerView to a SmartPaginationLayoutManager, an AuctionLotAdapter and a
 * ScrollPagingHelper; the adapter is a default from TimelineRecyclerAdapter when none is passed.
 * Each scroll event goes to the helper, which calls back through loadMore, showHeader and
 * showFooter. loadMore hands the layout manager to the adapter's checkPageLoad, which may ask the
 * page listener for data. Results come back through setPlaceholderCount, setPageItems and
 * setTotalCount, which forward to the adapter and the helper.
 */
package com.fentazo.auctions.ui.widget.smartrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentazo.auctions.adapter.TimelineRecyclerAdapter;

import java.util.List;

public final class SmartRecyclerPaginator implements ScrollPagingHelper.LoadingCallback {
    public AuctionLotAdapter adapter;
    public SmartPaginationLayoutManager layoutManager;
    public View headerView;
    public View footerView;
    /**
     * Passed to the layout manager once in initialize, while the span lookup reads it again on
     * each call.
     */
    int spanCount = 1;
    /**
     * Read only in initialize, which the constructors call, so a change takes effect only after
     * initialize runs again.
     */
    public int orientation = GridLayoutManager.VERTICAL;
    private RecyclerView recyclerView;
    private Context context;
    ScrollPagingHelper scrollHelper;
    private AuctionLotAdapter.OnPageRequestListener pageListener;
    private AuctionLotAdapter.OnItemChangedListener itemListener;

    public SmartRecyclerPaginator(Context context,
                                  RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        initialize();
    }

    public SmartRecyclerPaginator(Context context,
                                  RecyclerView recyclerView, int spanCount, AuctionLotAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.spanCount = spanCount;
        this.adapter = adapter;
        initialize();
    }

    public final void initialize() {
        layoutManager = new SmartPaginationLayoutManager(spanCount, orientation);
        if (adapter == null) {
            // Fallback adapter, used by the two-argument constructor.
            adapter = TimelineRecyclerAdapter.createAdapterInstance();
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // scrollHelper is assigned after this listener is added, but it is read only when
                // a scroll arrives, by which point it is set.
                scrollHelper.onScrolled();
            }
        });
        scrollHelper = new ScrollPagingHelper(layoutManager);
        // Makes this paginator the target of the helper's loadMore, showHeader and showFooter
        // calls.
        scrollHelper.callback = this;

        layoutManager.spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example with spanCount 2: view type 0 takes one column, so two such items share
                // a row. Types 1, 2, 3, 10 and 11 fill the whole row, and any other type gets -1.
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    case 1:
                    case 2:
                    case 3:
                    case 10:
                    case 11:
                        return spanCount;
                    default:
                        return -1;
                }
            }
        };
    }


    /**
     * Two display-mode constants. getValues returns a copy so that callers cannot alter the shared
     * array.
     */
    public static final class ViewMode {
        public static final int MODE_PAGE = 1;
        public static final int MODE_SCROLL = 2;

        private static final int[] modes = new int[]{MODE_PAGE, MODE_SCROLL};

        public static int[] getValues() {
            return modes.clone();
        }

        protected ViewMode() {
        }
    }


    /**
     * Pushes both stored listeners every time, so setting one re-sends the other, which may still
     * be null.
     */
    private void registerListeners() {
        adapter.setItemListener(itemListener);
        adapter.setPageListener(pageListener);
    }

    public final void setItemListener(AuctionLotAdapter.OnItemChangedListener itemListener) {
        this.itemListener = itemListener;
        registerListeners();
    }

    public final void setPageListener(AuctionLotAdapter.OnPageRequestListener pageListener) {
        this.pageListener = pageListener;
        registerListeners();
    }

    public final void setPlaceholderCount(int count) {
        adapter.fillPlaceholders(count);
    }

    public final void setPageItems(List items, int index) {
        adapter.replaceLots(items, index);
    }

    public final void setTotalCount(int totalCount) {
        // The helper and the adapter each keep their own copy of the total.
        scrollHelper.totalCount = totalCount;
        adapter.setTotalCount(totalCount);
    }

    @Override
    public final void showHeader(boolean visible) {
        toggleVisibility(visible, headerView);
    }

    @Override
    public final void showFooter(boolean visible) {
        toggleVisibility(visible, footerView);
    }

    @Override
    public final void loadMore() {
        adapter.checkPageLoad(layoutManager);
    }


    /**
     * Ignores a null view and writes visibility only when it changes. Hiding uses GONE, so the
     * view also gives up its layout space.
     */
    private static void toggleVisibility(boolean visible, View view) {
        if (view != null) {
            if (visible) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                if (view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }
}
