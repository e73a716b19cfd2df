/*
 * Draws a fixed-size circle selection marker: a stroked outer ring with a filled disc inset inside
 * it. Sizes and colours start from resources and hard-coded pixel values. They are overridden by
 * CircleView styled attributes when the view is inflated from XML, and setters can change them
 * later.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fentazo.auctions.ResourceStyleables;
import com.fentazo.auctions.bidalotcoinauction.R;

public class CircleSelectionView extends View {

    /**
     * Defaults used when no styled attribute overrides them; the stroke width and gap are raw
     * pixels.
     */
    private int mStrokeColor = getResources().getColor(R.color.theme_color);
    private int mStrokeWidth = 2;
    private int mFillColor = getResources().getColor(R.color.transparent);
    private int mCircleGap = 4;
    private int mSize = getResources().getDimensionPixelSize(R.dimen.circle_view_size);
    private int mRadius = mSize / 2;

    public CircleSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                ResourceStyleables.Styleable.CircleView, defStyle, 0);

        // attribute indices within the CircleView styleable
        mStrokeColor = a.getColor(3, mStrokeColor);
        mStrokeWidth = a.getDimensionPixelSize(4, mStrokeWidth);
        mFillColor = a.getColor(2, mFillColor);
        mCircleGap = a.getDimensionPixelSize(0, mCircleGap);
        mSize = a.getDimensionPixelSize(1, mSize);
        // The radius is derived again because mSize may have come from the attribute.
        mRadius = mSize / 2;
        
        a.recycle();

        init();
    }

    public CircleSelectionView(Context context) {
        super(context);
        init();
    }

    public CircleSelectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }
    
    private void init() {
    	setSaveEnabled(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: size 40, stroke 2 and gap 4 give a ring of radius 18 and a filled disc of
        // radius 14, both centred at (20, 20); the ring's stroke straddles its radius.
        canvas.drawCircle(mSize / 2, mSize / 2, mRadius - mStrokeWidth, getStroke());
        canvas.drawCircle(mSize / 2, mSize / 2, mRadius - mCircleGap - mStrokeWidth, getFill());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and always reports a square of mSize pixels.
        setMeasuredDimension(mSize, mSize);
    }

    private Paint getStroke() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(mStrokeWidth);
        paint.setColor(mStrokeColor);
        paint.setStyle(Paint.Style.STROKE);

        return paint;
    }

    private Paint getFill() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mFillColor);
        paint.setStyle(Paint.Style.FILL);

        return paint;
    }

		public int getSize() {
			return mSize;
		}

		/**
		 * Keeps mRadius at half the size; the new size takes effect at the next measure and draw.
		 */
		public void setSize(int size) {
			mSize = size;
			mRadius = mSize / 2;
		}

		public int getStrokeColor() {
			return mStrokeColor;
		}

		/**
		 * This setter and the other plain setters do not invalidate, so their changes show on the
		 * next redraw.
		 */
		public void setStrokeColor(int strokeColor) {
			mStrokeColor = strokeColor;
		}

		public int getStrokeWidth() {
			return mStrokeWidth;
		}

		public void setStrokeWidth(int strokeWidth) {
			mStrokeWidth = strokeWidth;
		}

		public int getFillColor() {
			return mFillColor;
		}

		/**
		 * Takes a colour resource id, unlike setStrokeColor, and resolves it before redrawing.
		 */
		public void setFillColor(int colorId) {
			mFillColor = getResources().getColor(colorId);
			invalidate();
		}

		public int getCircleGap() {
			return mCircleGap;
		}

		public void setCircleGap(int circleGap) {
			this.mCircleGap = circleGap;
		}
}
