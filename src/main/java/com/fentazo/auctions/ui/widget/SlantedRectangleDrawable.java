package com.fentazo.auctions.ui.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled rectangle whose left edge is slanted: a badge background. The slant takes the left
 * part of the bounds (as wide as half the height); content sits right of it (getLeftOffset).
 */
public class SlantedRectangleDrawable extends Drawable {

    public enum SlantType {
        /** The left edge runs from the top-left corner down to the right. */
        SLANT_DOWNWARDS,
        /** The left edge runs from the bottom-left corner up to the right. */
        SLANT_UPWARDS
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final SlantType mSlantType;

    public SlantedRectangleDrawable(int color, SlantType slantType) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mSlantType = slantType;
    }

    /** The width of the slanted part, in pixels. */
    public int getLeftOffset() {
        return getBounds().height() / 2;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int slant = bounds.height() / 2;
        mPath.reset();
        if (mSlantType == SlantType.SLANT_DOWNWARDS) {
            mPath.moveTo(bounds.left, bounds.top);
            mPath.lineTo(bounds.right, bounds.top);
            mPath.lineTo(bounds.right, bounds.bottom);
            mPath.lineTo(bounds.left + slant, bounds.bottom);
        } else {
            mPath.moveTo(bounds.left + slant, bounds.top);
            mPath.lineTo(bounds.right, bounds.top);
            mPath.lineTo(bounds.right, bounds.bottom);
            mPath.lineTo(bounds.left, bounds.bottom);
        }
        mPath.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
