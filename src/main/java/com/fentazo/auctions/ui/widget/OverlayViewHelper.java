/*
 * Chooses and applies the status overlay for an auction lot image, writing text, colors and
 * placement into an OverlayView. stateBasedOverlay is the entry point: it clears the view, stores
 * the lot, the branding color manager and the mode in fields that subclasses can read, then walks
 * the lot's state to call one status method such as won, sold or price. Each status method funnels
 * into one of three setData overloads, which do the actual view updates. One shared instance is
 * created lazily, using a branded subclass when that class can be loaded, and the show flags on it
 * affect every later call.
 */
package com.fentazo.auctions.ui.widget;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.PercentageUtils;
import com.fentazo.auctions.util.TenantBuildRules;

public class OverlayViewHelper {

    /**
     * ALL_LOST_MODE and ALL_WON_MODE force one overlay whatever the lot state; any other value,
     * BIDDING_ROOM_MODE included, goes through the state checks.
     */
    public static final int NORMAL_MODE = -1;
    public static final int ALL_LOST_MODE = 1;
    public static final int ALL_WON_MODE = 2;
    public static final int BIDDING_ROOM_MODE = 3;

    private static OverlayViewHelper sInstance;

    protected AuctionLotSummaryEntry mAuctionLotSummaryEntry;
    protected int mMode = NORMAL_MODE;
    protected ColorManager mColorManager;

    /**
     * Per-instance switches; because the instance is shared, a change made by one caller holds for
     * all later overlays until set again.
     */
    private boolean mShowPriceOverlay = true;
    private boolean mShowEndedOverlay = true;
    private boolean mShowSoldOverlay = true;
    private boolean mShowWonOverlay = true;
    private boolean mShowLostOverlay = true;

    protected OverlayViewHelper() {
    }

    public static synchronized OverlayViewHelper getInstance() {
        if (null == sInstance) {
            sInstance = initialize();
        }

        return sInstance;
    }

    public void setShowPriceOverlay(boolean showPriceOverlay) {
        this.mShowPriceOverlay = showPriceOverlay;
    }

    public void setShowEndedOverlay(boolean showEndedOverlay) {
        this.mShowEndedOverlay = showEndedOverlay;
    }

    public void setShowSoldOverlay(boolean showSoldOverlay) {
        this.mShowSoldOverlay = showSoldOverlay;
    }

    public void setShowWonOverlay(boolean showWonOverlay) {
        this.mShowWonOverlay = showWonOverlay;
    }

    public void setShowLostOverlay(boolean showLostOverlay) {
        this.mShowLostOverlay = showLostOverlay;
    }

    public void stateBasedOverlay(AuctionLotSummaryEntry entry, OverlayView imageViewWithText, ImageView image) {
        stateBasedOverlay(entry, imageViewWithText, image, NORMAL_MODE);
    }

    public void stateBasedOverlay(AuctionLotSummaryEntry entry, OverlayView imageViewWithText, ImageView image, int mode) {

        // Cleared first because views are reused: without it, settings from a lot bound earlier,
        // such as centered text or a bar color, would remain when no overlay is chosen below.
        imageViewWithText.clearState();

        mAuctionLotSummaryEntry = entry;
        // Fetched on every call so the current branding colors are used; the status methods read
        // it from this field.
        mColorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        mMode = mode;

        if (mode == ALL_LOST_MODE) {
            lost(imageViewWithText, image);
            return;

        } else if (mode == ALL_WON_MODE) {
            won(imageViewWithText, image);
            return;
        }

        // Overlays based on the lot's state
        if (entry.isSold()) {
            if (entry.isWon()) {
                if (mShowWonOverlay) {
                    won(imageViewWithText, image);
                }
            } else if (entry.isLost()) {
                if (mShowLostOverlay) {
                    lost(imageViewWithText, image);
                }
            } else {
                if (mShowSoldOverlay) {
                    sold(imageViewWithText, image);
                }
            }
        } else if (entry.isPassed()) {
            // Non-timed passed lots always get the passed overlay; only the timed ended overlay
            // honours its show flag.
            if (!entry.isTimedAuction()) {
                passed(imageViewWithText, image);
            } else if (mShowEndedOverlay) {
                ended(imageViewWithText, image);
            }
        } else {
            if (entry.isLive()) {
                now(imageViewWithText, image);
            } else if (entry.hasStatusSubjectTo()) {
                subjectTo(entry, imageViewWithText, image);
            } else if (entry.isUserWinning()) {
                winning(imageViewWithText, image);
            } else if (entry.isUserOutbid()) {
                outbid(imageViewWithText, image);
            } else if (entry.getBidEntry() != null) {
                bidding(imageViewWithText, image);
            } else {
                // If there is neither a timed bid nor a starting price, or the matching flag or
                // tenant rule is off, the view stays in its cleared state.
                if (entry.getTimedAuctionBid() != null) {
                    if (mShowPriceOverlay) {
                        price(imageViewWithText, image, entry);
                    }
                } else if (entry.getStartingPrice() != null) {
                    if (true == TenantBuildRules.getInstance().isShowingStartingPriceOverlay()) {
                        startingPrice(imageViewWithText, image, entry);
                    }
                }
            }
        }
    }

    public void passed(OverlayView imageViewWithText, ImageView image) {
        setData(imageViewWithText, R.string.overlayhelper_passed, mColorManager.getOverlaySold(), R.color.black, Typeface.NORMAL, false);
        setRotated(imageViewWithText);
    }

    public void ended(OverlayView imageViewWithText, ImageView image) {
        // Uses the three-argument setData, so the text keeps the fresh text view's default color
        // and typeface, and a grey bar is drawn.
        setData(imageViewWithText, R.string.overlayhelper_ended, R.color.transparent);
        setRotated(imageViewWithText);
    }

    public void sold(OverlayView imageViewWithText, ImageView image) {
        setData(imageViewWithText, R.string.overlayhelper_sold, mColorManager.getOverlaySold(), R.color.black, Typeface.NORMAL, false);
        setRotated(imageViewWithText);
    }

    public void now(OverlayView imageViewWithText, ImageView image) {
        // The last argument true fills the whole view with the overlay color and centers the text
        // instead of drawing a bar.
        setData(imageViewWithText, R.string.overlayhelper_now, mColorManager.getOverlayNow(), R.color.white, Typeface.BOLD, true);
        setTextColor(imageViewWithText, android.R.color.white);

    }

    public void now(OverlayView imageViewWithText, ImageView image, boolean outerLayout) {
        // Reloads the color manager because this overload can be called without an earlier
        // stateBasedOverlay, which is what normally sets it.
        mColorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        setData(imageViewWithText, R.string.overlayhelper_now_biddingroom, mColorManager.getOverlayNow(), R.color.white, Typeface.BOLD, outerLayout);
        setTextColor(imageViewWithText, android.R.color.white);
    }

    public void now(OverlayView imageViewWithText, ImageView image, boolean outerLayout, String overlayText) {
        // Reads mColorManager directly, so an earlier stateBasedOverlay or three-argument now call
        // must have set it; the resource text is then replaced by overlayText.
        setData(imageViewWithText, R.string.overlayhelper_now_biddingroom, mColorManager.getOverlayNow(), R.color.white, Typeface.BOLD, outerLayout);
        imageViewWithText.setText(overlayText);
        setTextColor(imageViewWithText, android.R.color.white);
    }

    public void won(OverlayView imageViewWithText, ImageView image) {
        setData(imageViewWithText, R.string.overlayhelper_won, mColorManager.getOverlayWon(), R.color.white, Typeface.NORMAL, false);
    }

    public void lost(OverlayView imageViewWithText, ImageView image) {
        setData(imageViewWithText, R.string.overlayhelper_lost, mColorManager.getOverlayLost(), R.color.white, Typeface.NORMAL, false);
    }

    public void bid(OverlayView imageViewWithText, ImageView image) {
        setData(imageViewWithText, R.string.overlayhelper_bid, mColorManager.getOverlayBid(), R.color.white, Typeface.NORMAL, false);
    }

    public void winning(OverlayView imageViewWithText, ImageView image) {
        setData(imageViewWithText, R.string.overlayhelper_winning, mColorManager.getOverlayWon(), R.color.white, Typeface.NORMAL, false);
    }

    public void outbid(OverlayView imageViewWithText, ImageView image) {
        setData(imageViewWithText, R.string.overlayhelper_outbid, mColorManager.getOverlayOutbid(), R.color.white, Typeface.NORMAL, false);
    }

    public void price(OverlayView imageViewWithText, ImageView image, AuctionLotSummaryEntry entry) {
        TimedAuctionBidEntry bidEntry = entry.getTimedAuctionBid();
        // Percentage auctions show the amount as a percentage; otherwise the amount is wrapped
        // with the lot's currency code in a CurrencyValue for formatting.
        boolean isPercentage = entry.getAuction().isPercentageBidding();
        String priceText =
                isPercentage ? PercentageUtils.getPercentageString(bidEntry.getAmount(isPercentage))
                        : CurrencyUtils.getSimpleCurrencyString(
                                new CurrencyValue(String.valueOf(bidEntry.getAmount(isPercentage)), entry.getCurrencyCode()));
        // The string setData may switch to the price font size for long text and applies nothing
        // when the result is "0".
        setData(imageViewWithText, priceText, mColorManager.getOverlayCurrentBid(), R.color.white, Typeface.NORMAL);

    }

    public void startingPrice(OverlayView imageViewWithText, ImageView image, AuctionLotSummaryEntry entry) {
        CurrencyValue value = entry.getStartingPrice();
        boolean isPercentage = entry.getAuction().isPercentageBidding();
        String startingPriceText =
                isPercentage ? PercentageUtils.getPercentageString(value == null ? null : value.getValue())
                        : CurrencyUtils.getSimpleCurrencyString(value);
        setData(imageViewWithText, startingPriceText, mColorManager.getOverlayLost(), R.color.white, Typeface.NORMAL);
    }

    public void bidding(OverlayView imageViewWithText, ImageView image) {
        setData(imageViewWithText, R.string.overlayhelper_bidding, mColorManager.getOverlayBidding(), R.color.white, Typeface.NORMAL, false);
    }

    private void subjectTo(AuctionLotSummaryEntry entry, OverlayView imageViewWithText, ImageView image) {

        // Same text either way; only the colors differ: bidding color with white text while the
        // user is winning, sold color with black text otherwise.
        if (entry.isUserWinning()) {
            setData(imageViewWithText, R.string.overlayhelper_subjectto, mColorManager.getOverlayBidding(), R.color.white, Typeface.NORMAL, false);
        } else {
            setData(imageViewWithText, R.string.overlayhelper_subjectto, mColorManager.getOverlaySold(), R.color.black, Typeface.NORMAL,
                    false);
        }
    }

    protected void setRotated(OverlayView imageViewWithText) {
        imageViewWithText.rotateTextView();
    }

    /**
     * Sets the background from the given resource, a fixed grey bar and the text; text color,
     * typeface and centering are left as they are.
     */
    protected void setData(OverlayView imageViewWithText, int textId, int overlayColorResId) {
        imageViewWithText.setBackgroundColorResId(overlayColorResId);
        imageViewWithText
                .setOverlayBarColor(ContextCompat.getColor(imageViewWithText.getContext(), R.color.grey_b2));
        imageViewWithText.setTextResource(textId);
    }

    protected void setData(OverlayView imageViewWithText, String texView, int overlayBarColor, int textColor, int textTypeFace) {
        // A formatted value of exactly "0" leaves the view untouched, so it keeps what clearState
        // left; texView must not be null.
        if (!texView.equals("0")) {
            imageViewWithText.setBackgroundColorResId(R.color.transparent);
            imageViewWithText.setText(texView);
            // Called after setText because OverlayView applies the size only when the current text
            // is longer than seven characters.
            imageViewWithText.setTextSize(
                    BaseApplication.getAppInstance().getResources().getDimensionPixelSize(R.dimen.overlayview_fontsize_price));
            imageViewWithText.setOverlayBarColor(overlayBarColor);
            imageViewWithText.setTextColorResId(textColor);
            imageViewWithText.setTextTypeface(null, textTypeFace);
            imageViewWithText.setCentered(false);
        }
    }

    /**
     * mode true: the overlay color fills the background and the text is centered, so onDraw draws
     * no bar. mode false: the background stays transparent and the overlay color becomes a bottom
     * bar behind the text.
     */
    protected void setData(OverlayView imageViewWithText, int textId, int overlayColorResId, int textColor, int textTypeFace, boolean mode) {
        imageViewWithText.setBackgroundColorResId(R.color.transparent);
        if (mode) {
            imageViewWithText.setBackgroundColor(overlayColorResId);
        }
        imageViewWithText.setTextResource(textId);
        imageViewWithText.setOverlayBarColor(overlayColorResId);
        imageViewWithText.setTextColorResId(textColor);
        imageViewWithText.setTextTypeface(null, textTypeFace);
        imageViewWithText.setCentered(mode);
    }

    protected void setTextColor(OverlayView imageViewWithText, int colorResId) {
        imageViewWithText.setTextColorResId(colorResId);
    }

    /**
     * Saturation 0 turns the drawable grayscale; a null drawable is ignored.
     */
    protected void blackAndWhite(Drawable drawable) {
        if (drawable == null) {
            return;
        }

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        drawable.setColorFilter(cf);
    }

    private static OverlayViewHelper initialize() {

        OverlayViewHelper overlayViewHelper = null;

        // A subclass under this name is used when present; newInstance needs an accessible
        // no-argument constructor.
        String className = "com.fentazo.auctions.branding.OverlayViewHelperBrandImpl";
        try {
            @SuppressWarnings ("unchecked") Class<? extends OverlayViewHelper> cls = (Class<? extends OverlayViewHelper>) Class.forName(className);
            overlayViewHelper = cls.newInstance();
        } catch (ClassNotFoundException e) {
            overlayViewHelper = new OverlayViewHelper();
        } catch (InstantiationException e) {
            overlayViewHelper = new OverlayViewHelper();
        } catch (IllegalAccessException e) {
            overlayViewHelper = new OverlayViewHelper();
        } finally {
            // Ensures the method never returns null.
            if (null == overlayViewHelper) {
                overlayViewHelper = new OverlayViewHelper();
            }
        }

        return overlayViewHelper;
    }
}
