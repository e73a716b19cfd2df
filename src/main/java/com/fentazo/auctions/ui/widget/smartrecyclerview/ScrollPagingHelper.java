package com.fentazo.auctions.ui.widget.smartrecyclerview;

import android.support.v7.widget.LinearLayoutManager;

/**
 * Watches a paginated list's scrolling: the header shows while the first row is in view, the
 * footer while the last loaded row is in view and more remain (totalCount), and every scroll asks
 * the callback to load what is now visible.
 */
public class ScrollPagingHelper {

    public interface LoadingCallback {
        void showHeader(boolean visible);

        void showFooter(boolean visible);

        void loadMore();
    }

    private final LinearLayoutManager layoutManager;
    public LoadingCallback callback;
    public int totalCount;

    public ScrollPagingHelper(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void onScrolled() {
        if (callback == null) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        int itemCount = layoutManager.getItemCount();
        callback.showHeader(first == 0);
        callback.showFooter(itemCount > 0 && last >= itemCount - 1 && itemCount < totalCount);
        callback.loadMore();
    }
}
