/*
 * Shows remaining auction time in an inflated data-bound layout, placed either as the first child
 * of a view group or as a crouton over an activity. Construction inflates the layout and caches
 * its text view; the setTime variants turn an end time into a remaining-time string and drop it
 * into a localized template, while setRawText bypasses the template. show() builds the crouton
 * once and reuses it until hide() discards it.
 */
package com.fentazo.auctions.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.ViewTimeLeftBinding;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DateUtils;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Date;

/**
 * Bar showing the time left of an auction, either added to a view group
 * or shown as a crouton on an activity.
 */
public class TimeLeftView extends LinearLayout {

    private TextView mTextView;
    /**
     * Set only by the Activity constructor, after delegation finishes; show() uses it as the
     * crouton host, so other constructors leave it null.
     */
    private Activity mActivity;
    private Crouton mCrouton;

    public TimeLeftView(Activity activity) {
        this(activity, null);
        mActivity = activity;
    }

    public TimeLeftView(Context context) {
        this(context, null);
    }

    public TimeLeftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLeftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Adds this view as the first child of the given group.
     * 
     * @param viewGroup
     */
    public void show(ViewGroup viewGroup) {
        viewGroup.addView(this, 0);
    }

    /**
     * Shows this view as a crouton on the activity it was created with.
     */
    public void show() {
        if (mCrouton == null) {
            // Built with a duration of -1; hide() is the path this class uses to take it down.
            Configuration configuration = new Configuration.Builder().setDuration(-1).build();
            Crouton crouton = Crouton.make(mActivity, this);
            crouton.setConfiguration(configuration);
            mCrouton = crouton;
        }
        mCrouton.show();
    }

    public void hide() {
        if (mCrouton != null) {
            mCrouton.hide();
            // Dropping the reference makes the next show() build a fresh crouton.
            mCrouton = null;
        }
    }

    public void setTime(Date endTime, String timeLeft) {
        // The end is derived from the given end time combined with the timeLeft duration string,
        // then rendered as time remaining.
        Date end = DateUtils.getDateWithDuration(endTime, timeLeft);
        String timeString = DateUtils.convertDateToTimeLeftString(end);
        setText(timeString);
    }

    public void setTime(long end) {
        String timeString = DateUtils.convertDateToTimeLeftString(end);
        setText(timeString);
    }

    public void setRawText(String text) {
        mTextView.setText(text);
    }

    private void setText(String text) {
        // The template receives the time text as its single format argument.
        String str = getContext().getString(R.string.auction_time_left);
        mTextView.setText(String.format(str, text));
    }

    private void init() {
        ColorManager colorManager =
                BaseApplication.getAppInstance().getBrandingController().getColorManager();
        // Inflated with attachToRoot true, so the layout's contents become children of this
        // LinearLayout; the branding colour manager is bound for styling.
        ViewTimeLeftBinding binding =
                DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.view_time_left, this, true);
        binding.setColorManager(colorManager);
        View root = binding.getRoot();
        mTextView = (TextView) root.findViewById(R.id.lblText);
    }
}
