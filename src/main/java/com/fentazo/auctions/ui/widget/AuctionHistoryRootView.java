/*
 * Runs a vertical pull-down overlay that sits above a content view and can be dragged or animated
 * between a closed position above the top edge and an open position at the top padding. Touch
 * handling in onInterceptTouchEvent and onTouchEvent turns vertical drags into changes of
 * mOverlayOffsetPosition. offsetOverlay applies that offset to the overlay and updates the rest
 * state. animateOffsetTo drives a Scroller that mDraggingRunnable steps every 16 ms until
 * completeAnimation settles the state. A shared ValueAnimator fades the content out while the
 * overlay opens and back in while it closes.
 */
package com.fentazo.auctions.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.auth0.android.lock.R;

public class AuctionHistoryRootView extends ViewGroup implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Being true, it switches on the state and touch-event logging in logOverlayState and
     * logTouchEvent.
     */
    public static final boolean DEBUG = true;
    public static final String TAG = AuctionHistoryRootView.class.getSimpleName();

    /**
     * allowDrag lets a drag start only in STATE_CLOSED or STATE_OPENED; CLOSING and OPENING are
     * set while the scroller runs.
     */
    public static final int STATE_CLOSED = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_DRAGGING = 2;
    public static final int STATE_OPENING = 3;
    public static final int STATE_OPENED = 4;

    private int mOverlayState;

    /**
     * Set to the negative view height in onSizeChanged; adding mOverlayOpenOffsetPosition gives
     * the closed target used by closeOverlay and the touch release.
     */
    private int mOverlayClosedOffsetPosition;

    /**
     * Recomputed from the top padding on every layout and added to mOverlayOffsetPosition to get
     * the overlay's top.
     */
    private int mOverlayOpenOffsetPosition = 0;
    /**
     * 0 when fully open and negative as the overlay moves up; with height 1000 and top padding 50
     * the closed value is -1000 + 50 = -950.
     */
    private int mOverlayOffsetPosition;

    private View mContent;
    private View mOverlay;

    /**
     * Last touch point, used to compute per-event drag deltas.
     */
    private float mLastX;
    private float mLastY;

    public AuctionHistoryRootView(Context context) {
        this(context, null);
    }

    public AuctionHistoryRootView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The Scroller only interpolates the offset value; mDraggingRunnable reads it instead of
        // computeScroll.
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A single animator serves both fades: setFloatValues flips its direction, and each frame
        // reaches onAnimationUpdate.
        mContentFadeAnimator =  ValueAnimator.ofFloat(1.0f, 0.0f);
        mContentFadeAnimator.addUpdateListener(this);
        mContentFadeAnimator.setDuration(400);
    }

    /* onLayout stuff */
    private boolean mIsInitialized = false;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both children must exist, since onLayout, setOverlayState and the touch code use them
        // without null checks.
        mContent = findViewById(R.id.content);
        mOverlay = findViewById(com.fentazo.auctions.bidalotcoinauction.R.id.overlay);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are taken whatever the mode, and children are measured with the same specs,
        // with padding not subtracted.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d(TAG, "onLayout()");

        mOverlayOpenOffsetPosition = getPaddingTop();

        // Layout the main content
        int contentLeft = getPaddingLeft();
        int contentTop = getPaddingTop();
        int contentRight = contentLeft + mContent.getMeasuredWidth();
        int contentBottom = contentTop + mContent.getMeasuredHeight();

        mContent.layout(contentLeft, contentTop, contentRight, contentBottom);

        // Layout the overlay directly above the content and offset
        int overlayLeft = getPaddingLeft();
        int overlayTop = mOverlayOpenOffsetPosition;
        int overlayRight = overlayLeft + mOverlay.getMeasuredWidth();
        int overlayBottom = overlayTop + mOverlay.getMeasuredHeight();

        // The overlay is first placed at its open position; offsetOverlay then moves it to the
        // stored offset.
        mOverlay.layout(overlayLeft, overlayTop, overlayRight, overlayBottom);

        // First layout starts closed; Math.max gives getHeight() whether the closed offset holds
        // -h or its default 0, so the offset becomes -getHeight() + paddingTop, for example -950.
        if (!mIsInitialized) {
            mOverlayOffsetPosition = Math.max(getHeight(),
                                              mOverlayClosedOffsetPosition) * -1 + mOverlayOpenOffsetPosition;
            mIsInitialized = true;
        }

        // Re-applied after every layout, because layout puts the overlay back at its open
        // position.
        offsetOverlay(mOverlayOffsetPosition);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mOverlayClosedOffsetPosition = h * -1;
    }

    private void setOverlayState(int newState) {
        logOverlayState(newState);
        // DRAGGING and OPENING leave visibility alone, so the fade animator decides it during
        // those states.
        mOverlayState = newState;

        // Hide the content if the overlay is open. If the content was hidden because the overlay
        // was originally open, restore it.
        if (mOverlayState == STATE_OPENED) {
            mContent.setVisibility(View.GONE);
        }
        else if (mOverlayState == STATE_CLOSING || mOverlayState == STATE_CLOSED) {
            mContent.setVisibility(View.VISIBLE);
        }
    }

    private void logOverlayState(int newState) {
        if (DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append("[OverlayState] newState=");
            switch (newState) {
                case STATE_CLOSED:
                    sb.append("STATE_CLOSED");
                    break;
                case STATE_CLOSING:
                    sb.append("STATE_CLOSING");
                    break;
                case STATE_DRAGGING:
                    sb.append("STATE_DRAGGING");
                    break;
                case STATE_OPENING:
                    sb.append("STATE_OPENING");
                    break;
                case STATE_OPENED:
                    sb.append("STATE_OPENED");
                    break;
                default:
                    sb.append("UNKNOWN");
                    break;
            }
            Log.d(TAG, sb.toString());
        }
    }

    public boolean isOverlayClosed() {
        return mOverlayState == STATE_CLOSED;
    }

    public boolean isOverlayOpened() {
        return mOverlayState == STATE_OPENED;
    }

    public boolean isOverlayAnimating() {
        return (mOverlayState == STATE_OPENING || mOverlayState == STATE_CLOSING);
    }

    private void offsetOverlay(int offset) {
        // State changes only at the two ends; an offset in between keeps the previous state. With
        // height 1000 and padding 50, 0 gives OPENED and -950 or lower gives CLOSED.
        if (offset == 0) {
            setOverlayState(STATE_OPENED);
        }
        else if (offset <= (getHeight() * -1) + mOverlayOpenOffsetPosition) {
            setOverlayState(STATE_CLOSED);
        }

        // offsetTopAndBottom is relative, so the current top is subtracted to place the top at
        // offset + padding; for offset -950, padding 50 and top 50, the shift is -950 and the top
        // ends at -900.
        mOverlay.offsetTopAndBottom(offset + mOverlayOpenOffsetPosition - mOverlay.getTop());
        invalidate();
    }

    /* Handle ViewDragging stuff */
    private float mInitialX;
    private float mInitialY;
    private int mTouchSlop;

    private boolean mIsDragging = false;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mContentFadeAnimator;

    private static final int DURATION_DRAG = 1000;

    /**
     * Each run steps the scroller once; postAnimationInvalidate reposts this runnable until the
     * scroll reaches its end.
     */
    private Runnable mDraggingRunnable = new Runnable() {
        @Override
        public void run() {
            postAnimationInvalidate();
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The default result is computed first and ORed into the return value.
        final boolean superOnIntercept = super.onInterceptTouchEvent(ev);

        final int action = ev.getAction() & MotionEvent.ACTION_MASK;

        logTouchEvent("onInterceptTouchEvent", ev);

        // If we're already dragging, we don't need to check anything else.
        if (action != MotionEvent.ACTION_DOWN && mIsDragging) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Down only records the start; with dragging left false, interception waits until
                // a move passes the slop test.
                mLastX = mInitialX = ev.getX();
                mLastY = mInitialY = ev.getY();

                if(allowDrag(ev)){
                    Log.i(TAG, "allowDragging!");
                    stopAnimations();
                    mIsDragging = false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float x = ev.getX();
                final float y = ev.getY();

                final float dx = (x - mLastX);
                final float dy = (y - mLastY);

                final float absDy = Math.abs(dy);
                final float absDx = Math.abs(dx);

                // The move must exceed the touch slop vertically, be more vertical than
                // horizontal, and happen at rest; with a slop of 16, dy 20 and dx 5 intercepts,
                // while dy 20 and dx 30 leaves the event to the child.
                if ((absDy > mTouchSlop) && (absDy > absDx) && allowDrag(ev)) {
                    Log.i(TAG, "INTERCEPT ACTION_MOVE allow DRAGGING");
                    mLastX = x;
                    mLastY = y;
                    mIsDragging = true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                Log.i(TAG, "stopDragging!INTERCEPT");
                if (mIsDragging) {
                    float threshhold = ((getHeight() * -1) + mOverlayOpenOffsetPosition) / 2.0f;
                    if(mOverlayOffsetPosition < threshhold){
                        closeOverlay(true);
                    } else {
                        openOverlay(true);
                    }
                    break;
                }
            }
        }

        // The tracker is obtained lazily, fed every event and recycled in stopDragging.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(ev);

        // Intercepts when a drag is active or the ViewGroup default asks to intercept.
        return mIsDragging || superOnIntercept;
    }

    private void logTouchEvent(String method, MotionEvent ev) {
        if (DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append("[TouchEvent]");
            if (method != null) {
                sb.append(method);
            }
            sb.append(" action=").append(ev.getAction() & MotionEvent.ACTION_MASK)
                      .append(" x=").append(ev.getX()).append(" y=").append(ev.getY());
            Log.d(TAG, sb.toString());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mLastX = mInitialX = ev.getX();
                mLastY = mInitialY = ev.getY();

                // Unlike interception, a down delivered here while the overlay is at rest starts
                // the drag at once.
                if (allowDrag(ev)) {
                    stopAnimations();
                    mIsDragging = true;
                }

                // Peek: a down on the content area while closed fades the content and drops the
                // overlay by the content height; with height 1000, padding 50 and content 300 the
                // offset is -650, which lies between the ends, so the state stays CLOSED.
                if (allowPeek(ev)) {
                    startAnimatingContentFadeOut();

                    mOverlayOffsetPosition = mOverlayClosedOffsetPosition + mOverlayOpenOffsetPosition + mContent.getHeight();
                    offsetOverlay(mOverlayOffsetPosition);
                }

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (mIsDragging) {
                    // Velocity is in pixels per second; only a downward (positive) fling opens,
                    // while zero or upward closes at -height + padding.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    int yVelocity = (int) mVelocityTracker.getYVelocity();

                    animateOffsetTo(yVelocity > 0 ? 0 :
                                            mOverlayClosedOffsetPosition + mOverlayOpenOffsetPosition);
                }
                mIsDragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!mIsDragging) {
                    float x = ev.getX();
                    float y = ev.getY();

                    float dx = x - mLastX;
                    float dy = y - mLastY;

                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx) && allowDrag(ev)) {
                        // The last point goes back to the down point, so the first delta includes
                        // the distance covered while crossing the slop.
                        mLastX = mInitialX;
                        mLastY = mInitialY;
                        mIsDragging = true;
                    }
                }

                if (mIsDragging) {
                    float y = ev.getY();
                    float dy = y - mLastY;

                    mLastY = y;
                    // Clamped between the closed bound and 0, then truncated to int; -950 plus 100
                    // gives -850, and -20 plus 100 gives 0, which offsetOverlay turns into OPENED.
                    mOverlayOffsetPosition = (int) Math.max(Math.min(mOverlayOffsetPosition + dy, 0), (getHeight() * -1) + mOverlayOpenOffsetPosition);
                    Log.d(TAG, "mOverlayOffsetPos=" + mOverlayOffsetPosition);

                    offsetOverlay(mOverlayOffsetPosition);
                }

                break;
            }
        }

        // Every event is consumed, so the rest of the gesture keeps arriving here.
        return true;
    }

    private void stopAnimations() {
        // mOverlayOffsetPosition keeps the last stepped value, so a new drag continues from where
        // the overlay stopped.
        removeCallbacks(mDraggingRunnable);
        mContentFadeAnimator.cancel();
        mScroller.abortAnimation();
    }

    private void stopDragging() {
        mIsDragging = false;

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private boolean allowDrag(MotionEvent ev) {
        return isOverlayClosed() || isOverlayOpened();
    }

    private boolean allowPeek(MotionEvent ev) {
        // The y value is in this view's coordinates and is compared with the content's measured
        // height from the top.
        return isOverlayClosed() && ev.getY() <= mContent.getMeasuredHeight();
    }

    private void startAnimatingContentFadeIn() {
        mContentFadeAnimator.setFloatValues(0.0f, 1.0f);
        mContentFadeAnimator.start();
    }

    private void startAnimatingContentFadeOut() {
        mContentFadeAnimator.setFloatValues(1.0f, 0.0f);
        mContentFadeAnimator.start();
    }

    /**
     * A negative dy scrolls up to close and fades the content in; a positive dy scrolls down to
     * open and fades it out. Both use the same 1000 ms scroll, which mDraggingRunnable steps.
     */
    private void animateOffsetTo(int position) {
        // The drag flag and tracker are cleared first because the scroller takes over the
        // movement.
        stopDragging();
        stopAnimations();

        // The scroller runs on the offset itself; going from -400 to 0 gives dy 400, so the
        // overlay opens and the content fades out.
        int top = mOverlayOffsetPosition;
        int dy = position - top;

        // Already at the target, the rest state is set directly and no runnable is posted.
        if (dy == 0) {
            if (position == 0) {
                setOverlayState(STATE_OPENED);
            }
            else {
                setOverlayState(STATE_CLOSED);
            }
            return;
        }

        if (dy < 0) {
            // Invoke scroller to move the overlay up out of view
            setOverlayState(STATE_CLOSING);
            mScroller.startScroll(0, top, 0, dy, DURATION_DRAG);
            startAnimatingContentFadeIn();
        }
        else {
            // Invoke scroller to move the overlay down into view
            setOverlayState(STATE_OPENING);
            mScroller.startScroll(0, top, 0, dy, DURATION_DRAG);
            startAnimatingContentFadeOut();
        }

        Log.i(TAG, "starting runnable...");

        post(mDraggingRunnable);
    }

    private void postAnimationInvalidate() {
        // The call that reaches the end still returns true, so the final position is applied
        // before finishing.
        if (mScroller.computeScrollOffset()) {
            int oldY = mOverlayOffsetPosition;
            int y = mScroller.getCurrY();

            mOverlayOffsetPosition = y;
            if (oldY != y) {
                offsetOverlay(y);
            }

            // Reposts every 16 ms until the current y equals the final y, then falls through to
            // finish.
            if (y != mScroller.getFinalY()) {
                // Keep on drawing until the animation has finished.
                postDelayed(mDraggingRunnable, 16);
                return;
            }
        }

        Log.i(TAG, "stopping runnable...");
        removeCallbacks(mDraggingRunnable);
        completeAnimation();
    }

    private void completeAnimation() {
        mScroller.abortAnimation();

        // Shown paths never push the offset above 0, so any value of 0 or more means open and any
        // negative value means closed.
        if (mOverlayOffsetPosition >= 0) {
            setOverlayState(STATE_OPENED);
        }
        else {
            setOverlayState(STATE_CLOSED);
        }
    }

    public void closeOverlay(boolean animated) {
        if (animated) {
            animateOffsetTo(mOverlayClosedOffsetPosition + mOverlayOpenOffsetPosition);
        }
        else {
            offsetOverlay(mOverlayClosedOffsetPosition + mOverlayOpenOffsetPosition);
        }
    }

    public void openOverlay(boolean animated) {
        if (animated) {
            animateOffsetTo(0);
        }
        else {
            offsetOverlay(0);
            invalidate();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Handle content alpha animations when necessary
        if (animation == mContentFadeAnimator) {
            // Alpha 0 sets the content to GONE; any positive frame, including the first frame of a
            // fade-in, makes it VISIBLE again.
            float alpha = (Float) animation.getAnimatedValue();
            mContent.setAlpha(alpha);
            if (alpha == 0.0f) {
                mContent.setVisibility(View.GONE);
            }
            else if (alpha > 0.0f) {
                mContent.setVisibility(View.VISIBLE);
            }
        }
    }
}
