/*
 * Shows transient auction messages in a footer strip that also holds a persistent status line and
 * a connection icon. A show call either writes the message in at once and schedules a dismiss, or,
 * while the view is visible, first fades the current message out. In that case the fade's end
 * listener swaps in the queued text, which slides up from below. After the display duration a
 * posted runnable slides the message back down and brings the static label up in its place, so the
 * two labels take turns. The pending text and type wait in fields between the fade and its
 * listener, and the display duration is a one-shot override that is reset after each scheduled
 * dismiss.
 */
package com.fentazo.auctions.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.BaseApplication;

public class AuctionMessagePopupView extends FrameLayout {

	public static final int TYPE_INFO = 0;
	public static final int TYPE_ERROR = 1;
	public static final int TYPE_WARNING = 2;
	public static final int TYPE_NEUTRAL = 3;
	
	private static final int BACKGROUND_INFO_COLOR_RES_ID = R.color.footer_popup_background_color;
	private static final int BACKGROUND_ERROR_COLOR_RES_ID = R.color.red;
	private static final int BACKGROUND_WARNING_COLOR_RES_ID = R.color.red;
	private static final int BACKGROUND_NEUTRAL_COLOR_RES_ID = R.color.grey_66;
	/**
	 * Default time in milliseconds a message stays up before the dismiss runnable fires;
	 * mMessageDisplayDuration returns to this after each message.
	 */
	private static final long DURATION_MESSAGE_DISPLAYED = 3000;
	
	private TextView mLabel;
	private TextView mStaticLabel;
	private ImageView mStatusImageView;
	private ImageView mBackgroundImageView;
	/**
	 * Status text for the static label; animateCommonText rewrites the label from this field every
	 * cycle, so values from setText survive each message.
	 */
	private String mText = "";
	/**
	 * One-shot display time: a non-zero value passed to showWarning(String, long) applies only to
	 * the next scheduled dismiss.
	 */
	private long mMessageDisplayDuration = DURATION_MESSAGE_DISPLAYED;
	private Interpolator mAnimInterpolator;
	private int mAnimDuration;
	private int mPopupHeight;
	private boolean mIsConnected;
	
	private AnimatorListenerAdapter mDismissAnimatorListener;
	private AnimatorListenerAdapter mFadeOutExistingMessageAnimatorListener;
	
	/**
	 * Posted with the display duration; removing it before a new message keeps an older timer from
	 * dismissing the new text early.
	 */
	private Runnable mDismissRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	/**
	 * Request waiting for the fade-out to finish; a call that arrives during the fade overwrites
	 * it, so the fade listener shows the latest request.
	 */
	private String mNextMessage;
	private int mNextMessageType;
	
	public AuctionMessagePopupView(Context context) {
		super(context);
		init();
	}

	public AuctionMessagePopupView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public AuctionMessagePopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_auction_message_popup, this);

		// The black20 colour is laid over the background image in OVERLAY mode to tint it.
		int black20 = getResources().getColor(R.color.black20);
	    final PorterDuffColorFilter colorFilter 
	          = new PorterDuffColorFilter(black20, PorterDuff.Mode.OVERLAY);
	    
		mLabel = (TextView) findViewById(R.id.lblLabel);
		mStaticLabel = (TextView) findViewById(R.id.lblStaticLabel);
		ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
		// Branded text colour is applied only for automated brands; otherwise both labels keep the
		// colours set in the layout.
		if (colorManager.isBrandAutomated()) {
			mLabel.setTextColor(colorManager.getMessagePopupViewTextColor());
			mStaticLabel.setTextColor(colorManager.getMessagePopupViewTextColor());
		}
		mStatusImageView = (ImageView) findViewById(R.id.imgConnectionStatus);
		mBackgroundImageView = (ImageView) findViewById(R.id.imgBackground);
		mBackgroundImageView.setImageResource(R.drawable.bg_messagepopupview);
		mBackgroundImageView.setColorFilter(colorFilter);
		mAnimInterpolator = new AccelerateDecelerateInterpolator();
		mPopupHeight = getResources().getDimensionPixelSize(R.dimen.auction_room_message_popup_height);
		mAnimDuration = getResources().getInteger(R.integer.auction_message_popup_animTime);
		mDismissAnimatorListener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				setVisibility(View.VISIBLE);
			}
		};
		// Runs when the old message's fade-out ends and hands the stored request to
		// showNextMessage.
		mFadeOutExistingMessageAnimatorListener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				showNextMessage(mNextMessage, mNextMessageType);
			}


		};
		
		setVisibility(View.VISIBLE);
	
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int getBackgroundColorForType(int type) {
		int colorId;
		switch (type) {
			// default falls through into TYPE_INFO, so an unknown type such as 7 gets the info
			// background; error and warning share the same red.
			default:
			case TYPE_INFO:
				colorId = BACKGROUND_INFO_COLOR_RES_ID;
				break;

			case TYPE_ERROR:
				colorId = BACKGROUND_ERROR_COLOR_RES_ID;
				break;

			case TYPE_WARNING:
				colorId = BACKGROUND_WARNING_COLOR_RES_ID;
				break;
			case TYPE_NEUTRAL:
				colorId = BACKGROUND_NEUTRAL_COLOR_RES_ID;
				break;
		}
		return getResources().getColor(colorId);
	}

	public void showWarning(String text) {
		showMessage(text, TYPE_WARNING);
	}

	public void showWarning(String text, long displayDuration) {
		// Zero keeps the current duration; for example showWarning(t, 5000) holds that warning for
		// five seconds, and the next message goes back to 3000 ms.
		if (displayDuration != 0l) {
			mMessageDisplayDuration = displayDuration;
		}
		showMessage(text, TYPE_WARNING);
	}
	
	public void showError(String text) {
		showMessage(text, TYPE_ERROR);
	}

	public void showMessage(String text) {
		showMessage(text, TYPE_INFO);
	}
	
	public void showNeutral(String text) {
		showMessage(text, TYPE_NEUTRAL);
	}

	public void showMessage(String text, final int type) {
		showMessageImpl(text, type);
	}

	public void setText(String text) {
		mText = text;

		mStaticLabel.setText(mText);
	}
	
	public void setImageVisibility(int visibility) {
		mStatusImageView.setVisibility(visibility);
	}
	
	public void clearText() {
		mText = "";

		// After clearing, the static label shows the connected string when connected and stays
		// blank otherwise.
		mStaticLabel.setText(mIsConnected ? getContext().getString(
				R.string.bidding_room_connected) : "");

		mLabel.setText(mText);
	}
	
	public void setConnected(boolean isConnected) {
		mIsConnected = isConnected;
		if (isConnected) {
			mStatusImageView.setImageResource(R.drawable.ic_connected);
		} else {
			mStatusImageView.setImageResource(R.drawable.ic_disconnected);
		}
	}

	private void showMessageImpl(String text, int type) {
		mLabel.clearAnimation();
		mLabel.removeCallbacks(mDismissRunnable);

		// When visible, the current message fades to alpha 0 and the swap happens in the fade
		// listener; otherwise the text and colour are applied immediately.
		if (getVisibility() == View.VISIBLE) {
			mNextMessage = text;
			mNextMessageType = type;
			mLabel.animate().setDuration(mAnimDuration)
					.alpha(0).setListener(mFadeOutExistingMessageAnimatorListener).start();
		} else {
			setBackgroundColor(getBackgroundColorForType(type));
			mLabel.setText(text);
			postDelayed(mDismissRunnable, mMessageDisplayDuration);
			// Reset only after posting, so the override reaches exactly this message.
			mMessageDisplayDuration = DURATION_MESSAGE_DISPLAYED;
		}
	}

	private void showNextMessage(String message, int type) {
		animateCommonText(false);
		// Detaches the fade listener, so the later slide-in and dismiss animations on the same
		// animator do not call back here again.
		mLabel.animate().setListener(null);
		if (getVisibility() != View.VISIBLE) {
			showMessage(message, type);
		} else {
			setBackgroundColor(getBackgroundColorForType(type));
			mLabel.setText(message);
			// Starts one popup height below at full alpha and slides up to offset 0, undoing the
			// fade-out.
			mLabel.setTranslationY(mPopupHeight);
			mLabel.setAlpha(1);
			mLabel.animate().setDuration(mAnimDuration).translationY(0).start();
			postDelayed(mDismissRunnable, mMessageDisplayDuration);
			mMessageDisplayDuration = DURATION_MESSAGE_DISPLAYED;
		}
	}
	
	private void dismiss() {		
		mLabel.clearAnimation();
		// Slides the message one popup height down, out of the strip, while
		// animateCommonText(true) slides the static label up into view.
		mLabel.animate().setDuration(mAnimDuration)
				.translationY(mPopupHeight).start();
		animateCommonText(true);
	}
	
	/**
	 * forward true brings the static label in from one popup height below at full alpha; false
	 * sets alpha 0, so it stays hidden while it returns to offset 0.
	 */
	private void animateCommonText(boolean forward) {
		mStaticLabel.setText(mText);
		if (forward) {
			mStaticLabel.setTranslationY(mPopupHeight);
		}
		mStaticLabel.setAlpha(forward ? 1 : 0);
		mStaticLabel.animate().setDuration(mAnimDuration).translationY(0).start();
	}
}
