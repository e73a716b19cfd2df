package com.fentazo.auctions.ui.widget.scrollimageswitcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

/**
 * Shows the frames of a 360 image: dragging sideways turns the object, one frame per few pixels,
 * wrapping around at both ends. The frames come from a {@link PicassoImageProvider}.
 */
public class ScrollImageSwitcher extends ImageSwitcher {

    /** Pixels of horizontal drag that advance one frame. */
    private static final float PIXELS_PER_FRAME_DP = 8f;

    private PicassoImageProvider imageProvider;
    private int currentIndex;
    private float lastX;
    private float dragged;
    private boolean dragging;

    public ScrollImageSwitcher(Context context) {
        super(context);
    }

    public ScrollImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageProvider(PicassoImageProvider provider) {
        this.imageProvider = provider;
    }

    /** Shows the frame at index (wrapped into the frame count); nothing when it is not loaded. */
    public void switchTo(int index) {
        if (imageProvider == null || imageProvider.getImageCount() == 0) {
            return;
        }
        int count = imageProvider.getImageCount();
        currentIndex = ((index % count) + count) % count;
        Bitmap frame = imageProvider.getImage(currentIndex);
        if (frame != null && getNextView() instanceof ImageView) {
            ((ImageView) getNextView()).setImageBitmap(frame);
            showNext();
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                dragged = 0f;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float step = PIXELS_PER_FRAME_DP * getResources().getDisplayMetrics().density;
                dragged += event.getX() - lastX;
                lastX = event.getX();
                int frames = (int) (dragged / step);
                if (frames != 0) {
                    dragging = true;
                    dragged -= frames * step;
                    switchTo(currentIndex + frames);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
