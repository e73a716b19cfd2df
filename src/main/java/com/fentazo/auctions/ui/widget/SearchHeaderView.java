/*
 * Header with a title and an optional clear action, inflated from a layout into this view. XML
 * attributes set the title and whether the clear label shows, and a click on it is forwarded to
 * the registered OnClearClickListener with this header as the view.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.ResourceStyleables;
import com.fentazo.auctions.bidalotcoinauction.R;

public class SearchHeaderView extends RelativeLayout {
    private OnClearClickListener mOnClearClickListener;
    private TextView mClearTextView;
    private TextView mTitleTextView;

    public SearchHeaderView(Context context) {
        this(context, null);
    }

    public SearchHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Views are inflated first because obtainAttributes writes into them.
        initViews();
        obtainAttributes(context, attrs);

    }

    /**
     * Same effect as setOnClearClickListener; whichever is called last wins.
     */
    public void setClearClickListener(OnClearClickListener onClearClickListener) {
        mOnClearClickListener = onClearClickListener;
    }

    private void obtainAttributes(Context context, AttributeSet attrs) {
        // Without attributes, as with the one-argument constructor, the clear label keeps the
        // layout's visibility and gets no click handler.
        if (attrs != null) {
            TypedArray typedArray =
                    context.obtainStyledAttributes(attrs, ResourceStyleables.Styleable.SearchHeaderView, 0, 0);
            try {
                boolean clearAvailable = typedArray.getBoolean(0, false);
                String title = typedArray.getString(1);
                mClearTextView.setVisibility(clearAvailable ? VISIBLE : GONE);
                mClearTextView.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        // The listener is read at click time, so it may be set after construction;
                        // with none set, the click is ignored.
                        if (mOnClearClickListener != null) {
                            mOnClearClickListener.onClearClick(SearchHeaderView.this);
                        }
                    }
                });
                // A missing title attribute keeps the layout's text.
                if (title != null) {
                    mTitleTextView.setText(title);
                }
            } finally {
                typedArray.recycle();
            }
        }
    }

    public void setOnClearClickListener(OnClearClickListener onClearClickListener) {
        mOnClearClickListener = onClearClickListener;
    }

    private void initViews() {
        // Inflates with this view as parent, so findViewById on this view finds the layout's
        // views.
        inflate(getContext(), R.layout.view_search_header, this);
        mTitleTextView = (TextView) findViewById(R.id.lblTitle);
        mClearTextView = (TextView) findViewById(R.id.lblClear);

    }

    public interface OnClearClickListener {
        void onClearClick(View v);
    }
}
