/*
 * Collects stateless static helpers for an Android auction app: platform version checks, unit and
 * text conversions, keyboard and network queries, drawable tinting, display text for lot estimates
 * and commodity types, toolbar recoloring, server address selection and card tokenization. The
 * class keeps no state of its own; some helpers read app-wide singletons such as the build rules
 * and the branding color manager. colorizeToolbar hands the overflow button to
 * setOverflowButtonColor, which waits for the next global layout before searching the window.
 * generateCardConnectToken formats the expiry through getValidMonthFormat and reports its outcome
 * later through the supplied callback rather than a return value.
 */
package com.fentazo.auctions.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.auth0.android.lock.R;
import com.mirivo.consumersdk.CCConsumer;
import com.mirivo.consumersdk.CCConsumerTokenCallback;
import com.mirivo.consumersdk.domain.CCConsumerAccount;
import com.mirivo.consumersdk.domain.CCConsumerCardInfo;
import com.mirivo.consumersdk.domain.CCConsumerError;
import com.stripe.android.model.Card;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class Utils {

    /**
     * Log tag taken from the class's simple name.
     */
    public static final String TAG = Utils.class.getSimpleName();

    /**
     * Format pattern that pads an integer with a leading zero to at least two digits.
     */
    public static final String DECIMAL_FORMAT = "%02d";
    /**
     * Months below this value get zero-padded by getValidMonthFormat; months at or above it
     * already have two digits.
     */
    public static final int CARD_EXPIRY_MONTH_VALIDATION = 10;

    /**
     * Always reports false, whatever the build.
     */
    public static boolean isTestBuild() {
        return false;
    }

    /**
     * True on API 17 and above.
     */
    public static boolean isJellyBean17() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    @Deprecated
    public static boolean isICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @Deprecated
    public static boolean isGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Scales by the system display density and truncates toward zero. For example, 10 dp at
     * density 1.5 gives 15 px, while 3 dp gives 4.5, which becomes 4.
     */
    public static int convertDpToPx(final int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Reads the stream line by line using the platform default charset. It appends a newline after
     * every line, so any non-empty result ends with one and original line endings are normalized.
     * On an IOException the text read so far is returned. The stream is always closed before
     * returning.
     */
    public static String convertStreamToString(final InputStream inputStream) {

        final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        final StringBuilder stringBuilder = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        return stringBuilder.toString();
    }

    public static String getEncryptionKey() {
        final byte[] data = Base64.decode("abcdef".getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
        return new String(data).replaceAll("\\n", "");
    }

    /**
     * The focused view may be null; the resulting exception is caught and logged, so the call
     * never throws.
     */
    public static void hideSoftKeyboard(final Activity activity) {
        final InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        try {
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (final Exception e) {
            Log.e(TAG, "Failed to hide the softKeyboard: " + e);
        }
    }

    /**
     * Uses the window token of the given view instead of the current focus, so it still works when
     * nothing has focus.
     */
    public static void hideSoftKeyboard(final Activity activity, final View view) {
        final InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        try {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (final Exception e) {
            Log.e(TAG, "Failed to hide the softKeyboard: " + e);
        }
    }

    public static File getCameraCacheDir(final Context context) {
        // Prefer the external cache directory
        final File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            return externalCacheDir;
        }

        // If it doesn't exist, uses the internal cache directory as fallback
        final File cacheDir = context.getCacheDir();
        if (cacheDir != null) {
            return cacheDir;
        }

        return null;
    }

    public static boolean isNetworkAvailable(@NonNull final Context context) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // intentionally return false if activeNetworkInfo is null
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * CENTER_INSIDE fits the whole image inside the bounds and keeps its proportions; CENTER_CROP
     * fills the bounds and crops the overflow.
     */
    public static ImageView.ScaleType getThumbnailScaleType(final boolean shouldMaintainAspectRatio) {
        if (shouldMaintainAspectRatio) {
            return ImageView.ScaleType.CENTER_INSIDE;
        } else {
            return ImageView.ScaleType.CENTER_CROP;
        }
    }

    /**
     * Uppercases the first character and lowercases the rest using the default locale. For
     * example, "hELLO wORLD" becomes "Hello world". Null and empty input are returned unchanged.
     */
    public static String toSentenceCase(final String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        return input.substring(0, 1).toUpperCase() + input.substring(1).toLowerCase();
    }

    /**
     * Bolds from the start through the first colon, colon included. For example, "Lot: 12" gets
     * "Lot:" in bold. Input with no colon comes back as the plain string.
     */
    public static CharSequence makeBoldTextUpToColon(final String input) {
        if (TextUtils.isEmpty(input) || !input.contains(":")) {
            return input;
        }

        final int indexOfColon = input.indexOf(":");
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(input);
        spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
                indexOfColon + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    /**
     * Unlike Objects.equals, two nulls compare as not equal; true only for two non-null, equal
     * strings.
     */
    public static boolean equals(final String a, final String b) {
        return a != null && b != null && a.equals(b);
    }

    /**
     * The tint applies to every state. Callers must use the returned drawable, because the wrap
     * may produce a new wrapper object.
     */
    public static Drawable changeDrawableTint(final Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(color));
        return wrapped;
    }

    /**
     * Estimate value text for a lot.
     * <p/>
     * If there is no high estimate, the low estimate is used for both ends of the range.
     *
     * @param auctionLotSummaryEntry the auction lot object using for estimate
     * @return the range string, or an empty string if there is no low estimate
     */
    @Nullable
    public static String getEstimateValueText(@NonNull final AuctionLotSummaryEntry auctionLotSummaryEntry) {

        final CurrencyValue estimateLowCurrencyValue = auctionLotSummaryEntry.getEstimateLow();

        // A missing high estimate falls back to the low one, so both ends are null only when the
        // low estimate is also null.
        final CurrencyValue estimateHighCurrencyValue = auctionLotSummaryEntry.getEstimateHigh() != null ?
                auctionLotSummaryEntry.getEstimateHigh() : estimateLowCurrencyValue;

        String estimateString = "";

        if (estimateLowCurrencyValue != null) {
            // Percentage-bidding auctions are formatted by PercentageUtils; all other auctions use
            // the default build rules.
            if (auctionLotSummaryEntry.getAuction().isPercentageBidding()) {
                estimateString = PercentageUtils.getEstimateString(estimateLowCurrencyValue, estimateHighCurrencyValue);
            } else {
                estimateString = DefaultBuildRules.getInstance().getEstimateString(estimateLowCurrencyValue, estimateHighCurrencyValue);
            }
        }
        return estimateString;
    }

    /**
     * Colorize the title and submenu items on an activity's toolbar, using the color's from
     * ColorManager
     *
     * @param baseActivity the activity of which toolbar we apply the colors too
     */
    public static void colorizeToolbar(BaseActivity baseActivity) {

        int toolbarIconsColor = BaseApplication.getAppInstance().getBrandingController().getColorManager().getNavigationBarTextColor();

        // This multiply filter is used only for the overflow button; menu icons and text are
        // colored directly.
        final PorterDuffColorFilter colorFilter
                = new PorterDuffColorFilter(toolbarIconsColor, PorterDuff.Mode.MULTIPLY);

        final Toolbar toolbar = baseActivity.getToolbar();
        toolbar.setTitleTextColor(toolbarIconsColor);
        toolbar.setSubtitleTextColor(toolbarIconsColor);
        setOverflowButtonColor(baseActivity, colorFilter);

        // Only direct children of the toolbar are inspected for an ActionMenuView.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            final View v = toolbar.getChildAt(i);
            if (v instanceof ActionMenuView) {
                final ActionMenuView actionMenuView = (ActionMenuView) v;
                for (int m = 0; m < actionMenuView.getMenu().size(); m++) {
                    final MenuItem item = actionMenuView.getMenu().getItem(m);

                    // Set icons color
                    final Drawable drawable = item.getIcon();
                    // Items with an icon get a tinted copy. Items without one are shown as text,
                    // and their views are recolored after the menu view's next layout, once the
                    // item views exist.
                    if (drawable != null) {
                        item.setIcon(Utils.changeDrawableTint(drawable, toolbarIconsColor));
                    } else {
                        // Set menu text color
                        actionMenuView.post(() -> {
                            for (int d = 0; d < actionMenuView.getChildCount(); d++) {
                                final View actionView = actionMenuView.getChildAt(d);
                                if (actionView instanceof ActionMenuItemView) {
                                    final ActionMenuItemView itemView = (ActionMenuItemView) actionView;
                                    final SpannableString spanString = new SpannableString(item.getTitle().toString());
                                    spanString.setSpan(
                                            new StyleSpan(android.graphics.Typeface.BOLD), 0, spanString.length(), 0);

                                    // Each posted runnable recolors every ActionMenuItemView
                                    // child, not only the view for the current item.
                                    itemView.setTextColor(toolbarIconsColor);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Colorize the overflow button of the toolbar, using the same color filter applied on
     * title and other icons from {@link #colorizeToolbar(BaseActivity)}.
     * <p>
     * The overflow button is found by its content description once the layout is done.
     *
     * @param activity    the activity which holds the overflow button
     * @param colorFilter color filter used for painting the menu icons and title
     */
    private static void setOverflowButtonColor(final Activity activity, final PorterDuffColorFilter colorFilter) {
        final String overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description);
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // Removing the listener first makes the search run once per call instead of on
                // every later layout pass.
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                final ArrayList<View> outViews = new ArrayList<>();
                // The match is case-insensitive and succeeds when the content description contains
                // the overflow description text.
                decorView.findViewsWithText(outViews, overflowDescription,
                        View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                // No match occurs when the toolbar shows no overflow button; otherwise the first
                // match is assumed to be an ImageView.
                if (outViews.isEmpty()) {
                    return;
                }
                ((ImageView) outViews.get(0)).setColorFilter(colorFilter);
            }
        });
    }

    /**
     * Returns true if the string is null or 0-length.
     *
     * @param str the string to be examined
     * @return true if str is null or zero length
     */
    public static boolean isEmpty(@Nullable CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Set the string commodity type in bullet format
     *
     * @param context               context used to resolve resources
     * @param commodityType         the commodity type key
     * @param textViewCommodityType the view showing the commodity type
     */
    public static void setCommodityTypeString(final Context context, final String commodityType,
                                              final TextView textViewCommodityType) {

        // Unknown types keep this opaque white accent and an empty label. The type must be
        // non-null because equals is called on it. The keys are distinct, so at most one branch
        // below applies.
        int accentColor = 0xFFFFFFFF;
        SpannableString commodityTypeText = new SpannableString("");

        if (commodityType.equals("gold")) {
            commodityTypeText = new SpannableString(
                    context.getString(com.fentazo.auctions.bidalotcoinauction.R.string.commodity_type_gold));
            accentColor = context.getResources().getColor(com.fentazo.auctions.bidalotcoinauction.R.color.commodity_type_gold);
        }
        if (commodityType.equals("palladium")) {
            commodityTypeText = new SpannableString(
                    context.getString(com.fentazo.auctions.bidalotcoinauction.R.string.commodity_type_palladium));
            accentColor = context.getResources().getColor(com.fentazo.auctions.bidalotcoinauction.R.color.commodity_type_palladium);
        }
        if (commodityType.equals("silver")) {
            commodityTypeText = new SpannableString(
                    context.getString(com.fentazo.auctions.bidalotcoinauction.R.string.commodity_type_silver));
            accentColor = context.getResources().getColor(com.fentazo.auctions.bidalotcoinauction.R.color.commodity_type_silver);
        }
        if (commodityType.equals("platinum")) {
            commodityTypeText = new SpannableString(
                    context.getString(com.fentazo.auctions.bidalotcoinauction.R.string.commodity_type_platinum));
            accentColor = context.getResources().getColor(com.fentazo.auctions.bidalotcoinauction.R.color.commodity_type_platinum);
        }

        textViewCommodityType.setText(commodityTypeText);
        // The bullet shape is tinted with SRC_ATOP and placed at the start of the text. The 10
        // passed as padding is in pixels.
        Drawable dot = context.getResources().getDrawable(com.fentazo.auctions.bidalotcoinauction.R.drawable.shape_bullet);
        dot.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        textViewCommodityType.setCompoundDrawablesWithIntrinsicBounds(dot, null, null, null);
        textViewCommodityType.setCompoundDrawablePadding(10);
    }

    public static Spanned convertHtmlString(String htmlString) {

        // On API 24 and above, compact mode uses a single line break between block elements;
        // earlier versions only have the one-argument legacy form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(htmlString);
        }
    }

    public static String getServerUrl() {
        // Automation mode selects the automation host family. Within each family, clusters 4 and 6
        // have dedicated hosts and any other cluster number gets the default host. For example,
        // non-automation with cluster 6 yields the pages6 host.
        boolean isAutomation = AuthController.getInstance().isAutomatedStaticPages();
        final int clusterNumber = TenantBuildRules.getInstance().getClusterNumber();
        TenantBuildRules.getInstance().isUat();
        TenantBuildRules.getInstance().isDev();

        return isAutomation
                ? (clusterNumber == 4
                ? "https://app-pages4-v2-automation.example" : clusterNumber == 6
                ? "https://app-pages6-v2-automation.example" : "https://app-pages-v2-automation.example")
                : (clusterNumber == 4
                ? "https://app-pages4.example/" :
                (clusterNumber == 6
                        ? "https://app-pages6.example/" :
                        "https://app-pages.example/"));
    }

    /**
     * 0.3937 is about 1/2.54, so 10 cm gives 3.937 in. A round trip through both converters is not
     * exact: 2.54 × 0.3937 = 0.999998.
     */
    public static float convertCentimetresToInches(final float centimetres) {
        return centimetres * 0.3937f;
    }

    public static float convertInchesToCentimetres(final float inches) {
        return inches * 2.54f;
    }

    public static void generateCardConnectToken(final Card card,
                                                final OnCardConnectCallback onCardConnectCallback) {
        final String baseUrlEndPoint = DefaultBuildRules.getInstance().getCardConnectBaseUrl();
        // The endpoint is set on the shared SDK singleton before each request, so it follows the
        // current build rules.
        CCConsumer.getInstance().getApi().setEndPoint(baseUrlEndPoint);

        CCConsumerCardInfo cardInfo = new CCConsumerCardInfo();

        cardInfo.setCardNumber(card.getNumber());
        cardInfo.setCvv(card.getCVC());

        // The expiry is sent as MM/YY. The month is padded, so 3 becomes "03", and the first two
        // characters of the year string are dropped, so a four-digit year keeps its last two
        // digits.
        final String expMonth = Utils.getValidMonthFormat(card.getExpMonth());
        final String expYear = String.valueOf(card.getExpYear().toString()).substring(2);
        cardInfo.setExpirationDate(expMonth + "/" + expYear);

        // Get token
        CCConsumer.getInstance().getApi().generateAccountForCard(cardInfo,
                new CCConsumerTokenCallback() {
                    @Override
                    public void onCCConsumerTokenResponseError(@NonNull CCConsumerError ccConsumerError) {
                        // Both outcomes call the same method. On an error the SDK response message
                        // is passed with the flag set to true; on success the token is passed with
                        // false.
                        onCardConnectCallback.onCardConnectTokenReceived(ccConsumerError.getResponseMessage(),
                                true);
                    }

                    @Override
                    public void onCCConsumerTokenResponse(@NonNull CCConsumerAccount ccConsumerAccount) {
                        onCardConnectCallback.onCardConnectTokenReceived(ccConsumerAccount.getToken(),
                                false);
                    }

                });
    }

    /**
     * Return the card expiry month formatted with two digits.
     *
     * @param month int
     * @return {@link String}
     */
    @SuppressLint("DefaultLocale")
    public static String getValidMonthFormat(final int month) {

        // For example, 7 becomes "07" and 12 stays "12".
        return month < CARD_EXPIRY_MONTH_VALIDATION ?
                String.format(DECIMAL_FORMAT, month) : String.valueOf(month);
    }

    /**
     * Overrides the draw state without calling super, so the text keeps its normal color and is
     * not underlined.
     */
    public static class CustomClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View textView) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }
}
