package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;

/**
 * Stands in place of a list or page that has nothing to show: an image, a message, an explanation
 * and a button. The layout itself takes the clicks (a tap retries, for instance); the button passes
 * its click on to the layout's listener.
 */
public class EmptyViewLayout extends LinearLayout {

    public enum EmptyViewType {
        None, Connectivity, UnknownError, EmptySearchResults, ZeroLotItems, ZeroWonLotItems,
        ZeroLostLotItems, NoPlacedBids, NoPastBids, NoCalendarEvents, NoPastAuctions, ZeroAuctions,
        ZeroFavArtists, NoCategories, Info
    }

    private final ImageView mImage;
    private final TextView mMessage;
    private final TextView mExplanation;
    private final Button mButton;
    private EmptyViewType mType = EmptyViewType.None;

    public EmptyViewLayout(Context context) {
        this(context, null);
    }

    public EmptyViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mImage = new ImageView(context);
        mMessage = new TextView(context);
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mMessage.setGravity(Gravity.CENTER);
        mExplanation = new TextView(context);
        mExplanation.setGravity(Gravity.CENTER);
        mButton = new Button(context);
        mButton.setVisibility(GONE);
        mButton.setOnClickListener(v -> performClick());
        addView(mImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mMessage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mExplanation, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EmptyViewType getEmptyViewType() {
        return mType;
    }

    /** Shows the info's message, explanation and image. */
    public void setInfo(EmptyResultsInfo info) {
        show(EmptyViewType.Info, info.getMessageTextResId(), info.getExplanationTextResId(), info.getImageResId());
    }

    public void setButtonText(int textResId) {
        mButton.setText(textResId);
        mButton.setVisibility(VISIBLE);
    }

    public void setButtonVisible(boolean visible) {
        mButton.setVisibility(visible ? VISIBLE : GONE);
    }

    void show(EmptyViewType type, int messageResId, int explanationResId, int imageResId) {
        mType = type;
        setText(mMessage, messageResId);
        setText(mExplanation, explanationResId);
        if (imageResId != 0) {
            mImage.setImageResource(imageResId);
            mImage.setVisibility(VISIBLE);
        } else {
            mImage.setVisibility(GONE);
        }
        setVisibility(VISIBLE);
    }

    private static void setText(TextView view, int resId) {
        if (resId != 0) {
            view.setText(resId);
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(GONE);
        }
    }

    /**
     * The states a screen puts its empty view in.
     */
    public static final class Helper {

        private Helper() {
        }

        public static void hide(EmptyViewLayout view) {
            view.mType = EmptyViewType.None;
            view.setVisibility(GONE);
        }

        public static void displayConnectivityError(EmptyViewLayout view) {
            view.show(EmptyViewType.Connectivity, R.string.error_title_serverIOException, R.string.error_no_network, 0);
        }

        public static void displayUnknownError(EmptyViewLayout view) {
            view.show(EmptyViewType.UnknownError, R.string.error_title_unknown, R.string.empty_error_unknown_more, 0);
        }

        public static void displayEmptySearchResults(EmptyViewLayout view) {
            view.show(EmptyViewType.EmptySearchResults, R.string.empty_zero_search_results, R.string.empty_zero_search_results_more, 0);
        }

        public static void displayZeroLotItems(EmptyViewLayout view) {
            view.show(EmptyViewType.ZeroLotItems, R.string.empty_zero_lots, R.string.empty_zero_lots_more, 0);
        }

        public static void displayZeroWonLotItems(EmptyViewLayout view) {
            view.show(EmptyViewType.ZeroWonLotItems, R.string.empty_zero_won_lots, R.string.empty_zero_won_lots_more, 0);
        }

        public static void displayZeroLostLotItems(EmptyViewLayout view) {
            view.show(EmptyViewType.ZeroLostLotItems, R.string.empty_zero_lost_lots, R.string.empty_zero_lost_lots_more, 0);
        }

        public static void displayNoPlacedBids(EmptyViewLayout view) {
            view.show(EmptyViewType.NoPlacedBids, R.string.empty_no_placed_bids, R.string.empty_no_placed_bids_more, 0);
        }

        public static void displayNoPastBids(EmptyViewLayout view) {
            view.show(EmptyViewType.NoPastBids, R.string.empty_no_past_bids, R.string.empty_no_past_bids_more, 0);
        }

        public static void displayNoCalendarEvents(EmptyViewLayout view) {
            view.show(EmptyViewType.NoCalendarEvents, R.string.empty_no_calendar_events, R.string.empty_no_calendar_events_more, 0);
        }

        public static void displayNoPastAuctions(EmptyViewLayout view) {
            view.show(EmptyViewType.NoPastAuctions, R.string.empty_no_past_auctions, R.string.empty_no_past_auctions_more, 0);
        }

        public static void displayZeroAuctions(EmptyViewLayout view) {
            view.show(EmptyViewType.ZeroAuctions, R.string.empty_zero_auctions, R.string.empty_zero_auctions_more, 0);
        }

        public static void displayZeroFavArtists(EmptyViewLayout view) {
            view.show(EmptyViewType.ZeroFavArtists, R.string.empty_zero_fav_artists, R.string.empty_zero_fav_artists_more, 0);
        }

        public static void displayNoCategories(EmptyViewLayout view) {
            view.show(EmptyViewType.NoCategories, R.string.empty_no_categories, R.string.empty_no_categories_more, 0);
        }
    }
}
