/*
 * Draws a status label over a lot image: one TextView child, pinned by default to the bottom edge,
 * and either a semi-transparent bar painted behind it or, when centered, the text moved to the
 * middle. OverlayViewHelper configures it through the setters, and onDraw reads the centered flag
 * and the text view's height on each draw. clearState rebuilds the child, so any styling must be
 * applied again after it.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;

public class OverlayView extends RelativeLayout {

    private static final int MAX_TEXT_LENGTH = 7;
    private boolean isRotated = false;
    private Paint mPaint;
    private RelativeLayout.LayoutParams mLayoutParams;
    private TextView mMainTextView;
    private boolean mIsCentered;
    private int mBackgroundColorResId;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        mMainTextView = new TextView(getContext());
        mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE; onDraw places the bar to match this bottom position.
        mLayoutParams.addRule(ALIGN_PARENT_BOTTOM, -1);
        mMainTextView.setLayoutParams(mLayoutParams);
        mMainTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        mMainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.overlayview_fontsize));
        addView(mMainTextView);

        mPaint.setColor(getResources().getColor(R.color.grey_b2));
        // Alpha 150 of 255 lets the image show through; setOverlayBarColor replaces it with the
        // new color's own alpha.
        mPaint.setAlpha(150);
    }

    public void setBackgroundColorResId(int backgroundColorResId) {
        mBackgroundColorResId = backgroundColorResId;
        int color = getResources().getColor(mBackgroundColorResId);
        setBackgroundColor(color);
    }

    public void setOverlayBarColor(int color) {
        mPaint.setColor(color);
    }

    public void setOverlayBarColorResId(int colorResId) {
        mPaint.setColor(getResources().getColor(colorResId));
    }

    public void setTextColorResId(int colorResId) {
        mMainTextView.setTextColor(getResources().getColor(colorResId));
    }

    public void rotateTextView() {
        this.isRotated = true;
    }

    public void setTextResource(int textResourceId) {
        mMainTextView.setText(getResources().getString(textResourceId));
    }

    public void setText(String text) {
        mMainTextView.setText(text);
    }

    public void setTextSize(float size) {
        // Reads the current text, so call this after setText: "$12,500.00" (10 characters) gets
        // the new size, while "$500" keeps the default.
        if (mMainTextView.length() > MAX_TEXT_LENGTH) {
            mMainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setTextTypeface(Typeface typeface, int style) {
        mMainTextView.setTypeface(typeface, style);
    }

    public void setCentered(boolean centered) {
        mIsCentered = centered;
    }

    public void setTextGravity(int gravity) {
        // Replaces the full-width, bottom-aligned params with right-aligned wrap-content ones.
        mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mLayoutParams.addRule(ALIGN_PARENT_RIGHT, -1);
        mMainTextView.setLayoutParams(mLayoutParams);
        mMainTextView.setGravity(gravity);
    }

    public void setTextBackground(int resourceId) {
        mMainTextView.setBackgroundResource(resourceId);
    }

    public void setTextPadding(int paddingAll) {
        mMainTextView.setPadding(paddingAll, paddingAll, paddingAll, paddingAll);
    }

    @Override public void onDraw(Canvas canvas) {
        if (mIsCentered) {
            mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mLayoutParams.addRule(CENTER_IN_PARENT, -1);
            mMainTextView.setLayoutParams(mLayoutParams);
        } else {
            // A line stroked as thick as the text forms a band: for a 200px view with 40px text it
            // runs at y=180 and covers 160 to 200, behind the text.
            mPaint.setStrokeWidth(mMainTextView.getHeight());
            canvas.drawLine(0, getHeight() - mMainTextView.getHeight() / 2.0F, getWidth(), getHeight() - mMainTextView.getHeight() / 2.0F, mPaint);
        }

        // Children are drawn after onDraw, so the text stays above the bar.
        super.onDraw(canvas);
    }

    public void clearState() {
        isRotated = false;
        mIsCentered = false;
        setBackgroundColorResId(R.color.transparent);
        // Recreating the child drops the previous text, colors, typeface, padding and layout
        // params; the next call then replaces the grey bar set by initViews with transparent.
        removeView(mMainTextView);
        initViews();
        setOverlayBarColor(ContextCompat.getColor(getContext(), R.color.transparent));
    }

    private float getAngle() {
        // 360 minus the diagonal's angle atan(height/width) in degrees; a square view gives 360 -
        // 45 = 315.
        float angle = (360 - (float) (Math.atan((double) getHeight() / (double) getWidth()) * 180 / Math.PI));
        return angle;
    }
}
