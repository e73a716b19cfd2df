package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The live room's "slide to bid" control: a track showing the background text (the price to bid,
 * and an optional second line) with a thumb that the bidder drags to the right end to confirm.
 * The foreground text is drawn on the thumb's side of the track. The listener hears when a slide
 * starts, stops short, and is confirmed; a confirmed slide stays at the end until dismissSlide().
 */
public class SlideActionView extends View {

    public interface Listener {
        void onSlideStarted();

        void onSlideStopped();

        void onSlideConfirmed();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private Listener listener;
    private String foregroundText = "";
    private String backgroundText = "";
    private String backgroundSubText;
    private boolean activeForeground = true;

    /** How far the thumb has been dragged, 0 (start) to 1 (confirmed). */
    private float progress;
    private boolean dragging;
    private boolean confirmed;
    private float downX;

    public SlideActionView(Context context) {
        this(context, null);
    }

    public SlideActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.rgb(0x3e, 0x3e, 0x3e));
        thumbPaint.setColor(Color.rgb(0x2e, 0x7d, 0x32));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        smallTextPaint.setColor(Color.WHITE);
        smallTextPaint.setTextAlign(Paint.Align.CENTER);
        smallTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics()));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The track's colour, a colour resource. */
    public void setColorTheme(int colorResId) {
        trackPaint.setColor(ContextCompat.getColor(getContext(), colorResId));
        invalidate();
    }

    public void setForegroundText(String text) {
        foregroundText = text != null ? text : "";
        invalidate();
    }

    public void setBackgroundText(String text) {
        setBackgroundText(text, null);
    }

    public void setBackgroundText(String text, String subText) {
        backgroundText = text != null ? text : "";
        backgroundSubText = subText;
        invalidate();
    }

    /** Whether the thumb shows in its active (bid-ready) colour or greyed out. */
    public void setActiveForeground(boolean active) {
        activeForeground = active;
        invalidate();
    }

    /** Puts the thumb back at the start. */
    public void dismissSlide() {
        progress = 0;
        dragging = false;
        confirmed = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    private float thumbWidth() {
        return Math.min(getWidth() / 3f, getHeight() * 2.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2f;
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);

        float baseline = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        if (backgroundSubText != null) {
            canvas.drawText(backgroundText, w / 2f, baseline - smallTextPaint.getTextSize() / 2f, textPaint);
            canvas.drawText(backgroundSubText, w / 2f, baseline + textPaint.getTextSize() / 2f, smallTextPaint);
        } else {
            canvas.drawText(backgroundText, w / 2f, baseline, textPaint);
        }

        float thumb = thumbWidth();
        float left = progress * (w - thumb);
        rect.set(left, 0, left + thumb, h);
        int thumbColor = thumbPaint.getColor();
        if (!activeForeground || !isEnabled()) {
            thumbPaint.setColor(Color.GRAY);
        }
        canvas.drawRoundRect(rect, radius, radius, thumbPaint);
        thumbPaint.setColor(thumbColor);
        if (dragging || confirmed || backgroundText.length() == 0) {
            canvas.drawText(foregroundText, left + thumb / 2f, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || confirmed) {
            return false;
        }
        float travel = getWidth() - thumbWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() > thumbWidth() + progress * travel) {
                    return false;
                }
                downX = event.getX();
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onSlideStarted();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging && travel > 0) {
                    progress = Math.max(0f, Math.min(1f, (event.getX() - downX) / travel));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (progress >= 0.95f && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    progress = 1f;
                    confirmed = true;
                    if (listener != null) {
                        listener.onSlideConfirmed();
                    }
                } else {
                    progress = 0f;
                    if (listener != null) {
                        listener.onSlideStopped();
                    }
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
