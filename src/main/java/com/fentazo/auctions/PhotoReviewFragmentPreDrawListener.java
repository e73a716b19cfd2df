/*
 * One-shot pre-draw listener that places the review image at its starting position. On the
 * anchor's first pre-draw it converts the fragment's stored screen start position into an offset
 * from the anchor. It also computes the start width and height as fractions of the anchor's size,
 * then passes these to setImageViewPosition. Example: a start of (100, 400) against an anchor at
 * (0, 200) gives an offset of (100, 200), and a width of 270 over an anchor 1080 wide gives a
 * scale of 0.25.
 */
package com.fentazo.auctions;

import android.view.View;
import android.view.ViewTreeObserver;

final class PhotoReviewFragmentPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final PhotoReviewFragment fragment;
    final View anchorView;

    PhotoReviewFragmentPreDrawListener(PhotoReviewFragment fragment, View anchorView) {
        this.fragment = fragment;
        this.anchorView = anchorView;
    }

    @Override public boolean onPreDraw() {
        // Removed before measuring so the position is set only once, on the first frame.
        anchorView.getViewTreeObserver().removeOnPreDrawListener(this);

        int[] locations = new int[2];
        anchorView.getLocationOnScreen(locations);
        final int startingXp = fragment.startX - locations[0];
        final int startingYp = fragment.startY - locations[1];
        final float maxWidth = anchorView.getWidth();
        final float maxHeight = anchorView.getHeight();
        final float scaleX = (float) fragment.startWidth / maxWidth;
        final float scaleY = (float) fragment.startHeight / maxHeight;
        fragment.setImageViewPosition(startingXp, startingYp, scaleX, scaleY);
        return true;
    }
}
