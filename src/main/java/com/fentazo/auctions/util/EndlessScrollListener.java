package com.fentazo.auctions.util;

import android.widget.AbsListView;

/**
 * Asks for the next page when a list is scrolled to within {@code visibleThreshold} rows of its
 * end. One request per growth of the list: the next is made only after more rows arrived.
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private final LoadMoreListener mListener;
    private final int mVisibleThreshold;
    private int mRequestedAtCount = -1;

    public EndlessScrollListener(LoadMoreListener listener, int visibleThreshold) {
        mListener = listener;
        mVisibleThreshold = visibleThreshold;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && totalItemCount != mRequestedAtCount
                && firstVisibleItem + visibleItemCount + mVisibleThreshold >= totalItemCount) {
            mRequestedAtCount = totalItemCount;
            mListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
