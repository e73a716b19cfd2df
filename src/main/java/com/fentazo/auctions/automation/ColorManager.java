/*
 * Turns a tenant's branding colors into Android color ints and tinted button drawables, and falls
 * back to app color resources when no branding was supplied. The branding colors are hex strings
 * without a leading '#'. Most getters check whether mColors is present, then either parse a
 * branding hex value, often with an alpha prefix such as D9 for translucent overlays, or read a
 * color resource. Nearly all conversions go through the parseColor overloads, which absorb
 * malformed input by returning black or a caller default. HexColorChecker validates optional
 * fields before they are used. The drawable builders pick a color pair by tag and tint a fresh
 * copy of a shape for each view state.
 */
package com.fentazo.auctions.automation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.TenantBuildRules;

public class ColorManager extends Manager {
    /**
     * Tag values accepted by the drawable builders; they select login/register or live-auction
     * colors instead of the generic button colors.
     */
    public static final String TYPE_COLOR_LIVE_AUCTION = "TYPE_COLOR_LIVE_AUCTION";
    public static final String TYPE_COLOR_LOGIN_REGISTER_BUTTON = "TYPE_COLOR_LOGIN_REGISTER_BUTTON";

    /**
     * Null when built without branding; most getters test it to choose between branding and
     * resource colors.
     */
    private final Colors mColors;
    private final Context mContext;

    public ColorManager(Context context, BrandingResponse branding) {
        super(context, branding);
        mContext = context;
        mColors = branding.getColors();
    }

    /**
     * Branding-less mode: getters that guard on mColors return resource colors, but those that
     * read mColors without a check, such as getBtnEmptyColor or getThemeColorSecondary, need the
     * branding constructor.
     */
    public ColorManager(Context context) {
        super(context, null);
        mContext = context;
        mColors = null;
    }

    /**
     * Unlike parseColor, this passes the string straight to Color.parseColor, so it needs the
     * leading '#' and throws IllegalArgumentException on bad input instead of falling back.
     */
    public int getColor(String hex) {
        return Color.parseColor(hex);
    }

    public Colors getColors() {
        return mColors;
    }

    /**
     * White theme forces a white toolbar; otherwise the toolbar matches the navigation bar color,
     * which itself falls back to a resource when there is no branding.
     */
    public int getToolbarColor() {
        if (isUsingWhiteTheme()) {
            return parseColor("FFFFFF");
        }
        return getNavigationBarColor();
    }

    public int getToolbarTextColor() {
        return isUsingWhiteTheme() ? parseColor("000000")
                : parseColor("FFFFFF");
    }

    public int getMenuDrawerBackgroundColor() {
        return isUsingWhiteMenu() ? parseColor("FFFFFF") : parseColor("363636");
    }

    public int getMenuDrawerItemTintColor() {
        return isUsingWhiteMenu() ? Color.BLACK : Color.WHITE;
    }

    public int getBrandDarkColor() {
        // White theme uses the branding's dark color, with grey_33 when that value fails to parse
        // (a null value formats as '#null' and takes this fallback). Other themes use the brand
        // color at alpha D9, which is 217 of 255 or about 85% opaque; brand 1A2B3C becomes
        // #D91A2B3C.
        if (mColors != null) {
            return isUsingWhiteTheme() ? parseColor(null, mColors.getBrandDarkColor(), getResourceColor(R.color.grey_33))
                    : parseColor("D9", mColors.getBrandColor());
        }
        return getResourceColor(R.color.black);
    }

    public int getWhiteSliderBackgroundColor() {
        if (mColors != null) {
            return isUsingWhiteTheme() ? parseColor("FFFFFF")
                    : getBrandDarkColor();
        }
        return getResourceColor(R.color.black);
    }

    public int getSplashscreenBackgroundColor() {
        if (mColors != null) {
            // An empty branding value counts as absent and keeps the white default, while a
            // non-empty but malformed value parses to black instead.
            return TextUtils.isEmpty(mColors.getSplashBackgroundColor()) ? getResourceColor(R.color.white)
                    : parseColor(mColors.getSplashBackgroundColor());
        }
        return getResourceColor(R.color.white);
    }

    public int getLoginBackgroundColor() {
        if (mColors != null) {
            return TextUtils.isEmpty(mColors.getLoginBackgroundColor()) ? getResourceColor(R.color.transparent)
                    : parseColor(mColors.getLoginBackgroundColor());
        }
        return getResourceColor(R.color.transparent);
    }

    public int getOutBidLabelColor() {
        if (mColors != null) {
            // Without a branded outbid color the label reuses the outbid overlay, which is a fixed
            // translucent black whenever branding exists.
            return TextUtils.isEmpty(mColors.getOutbidLabelColor()) ? getOverlayOutbid()
                    : parseColor(mColors.getOutbidLabelColor());
        }
        return getOverlayOutbid();
    }

    public int getNavigationBarColor() {
        if (mColors != null) {
            // There is no emptiness check here: an empty navigation bar color goes through
            // parseColor(String), which substitutes the brand color.
            return parseColor(mColors.getNavigationBarColor());
        }
        return getResourceColor(R.color.toolbar_color);
    }

    public int getNavigationBarTextColor() {
        // The theme-dependent default is computed first and is used when branding is absent or the
        // text color is empty.
        int defaultColor = getResourceColor(isUsingWhiteTheme() ? R.color.black : R.color.white);
        return mColors != null && !TextUtils.isEmpty(mColors.getNavigationBarTextColor())
                ? parseColor(mColors.getNavigationBarTextColor())
                : defaultColor;
    }

    public int getJoinAuctionColor() {
        if (mColors != null) {
            return parseColor(mColors.getLiveNowColor());
        }
        return getResourceColor(R.color.auction_live_now);
    }

    public int getThemeColor() {
        if (mColors != null) {
            return parseColor(mColors.getBrandColor());
        }
        return getResourceColor(R.color.theme_color);
    }

    public int getThemeColor50() {
        if (mColors != null) {
            // Alpha 7F is 127 of 255, about half opacity; the D9 used elsewhere is 217, about 85%.
            return parseColor("7F", mColors.getBrandColor());
        }
        return getResourceColor(R.color.theme_color50);
    }

    public int getThemeColor90() {
        if (mColors != null) {
            return parseColor("D9", mColors.getBrandColor());
        }
        return getResourceColor(R.color.theme_color90);
    }

    /**
     * White theme uses a fixed light grey; other themes share the navigation bar color, as the
     * toolbar does.
     */
    public int getStatusBarColor() {
        if (isUsingWhiteTheme()) {
            return parseColor("CCCCCC");
        }
        return getNavigationBarColor();
    }

    public int getOverlayNow() {
        if (mColors != null) {
            return parseColor("D9", mColors.getLiveNowColor());
        }
        return getResourceColor(R.color.overlay_now);
    }

    /**
     * With branding, the won and bidding overlays both come from the bidding color; only their
     * branding-less resources differ.
     */
    public int getOverlayWon() {
        if (mColors != null) {
            return parseColor("D9", mColors.getBiddingColor());
        }
        return getResourceColor(R.color.overlay_won);
    }

    public int getOverlayBidding() {
        if (mColors != null) {
            return parseColor("D9", mColors.getBiddingColor());
        }
        return getResourceColor(R.color.overlay_bidding);
    }

    /**
     * With branding, sold items get a fixed translucent white overlay, which pairs with the
     * translucent black from getTextColorSold.
     */
    public int getOverlaySold() {
        if (mColors != null) {
            return parseColor("d9", "ffffff");
        }
        return getResourceColor(R.color.overlay_sold);
    }

    public int getTextColorSold() {
        return parseColor("d9", "000000");
    }

    /**
     * With branding, the lost and outbid overlays ignore the branding fields and share the same
     * translucent black.
     */
    public int getOverlayLost() {
        if (mColors != null) {
            return parseColor("d9", "000000");
        }
        return getResourceColor(R.color.overlay_lost);
    }

    public int getOverlayBid() {
        return getThemeColor90();
    }

    public int getOverlayOutbid() {
        if (mColors != null) {
            return parseColor("d9", "000000");
        }
        return getResourceColor(R.color.overlay_outbid);
    }

    public int getOverlayCurrentBid() {
        if (mColors != null) {
            return parseColor(mColors.getLiveNowColor());
        }
        return getResourceColor(R.color.overlay_current_bid);
    }

    public int getBtnTextColor() {
        // The value is validated first, so a missing or malformed button text color falls back to
        // text_inv_color rather than the black that parseColor would produce.
        if (mColors != null && HexColorChecker.isValidHexColor(mColors.getButtonTextColor())) {
            return parseColor(mColors.getButtonTextColor());
        }
        return getResourceColor(R.color.text_inv_color);
    }

    public int getLabelTextColor() {
        // When the tenant build rules ask for inverted theme text, labels use text_inv_color and
        // ignore the branded button text color.
        return TenantBuildRules.getInstance().useInvertedThemeTextColor() ? getResourceColor(R.color.text_inv_color) : getBtnTextColor();
    }

    public int getLabelInfoBiddingRoomTextColor() {
        // Inverted-text tenants delegate to getLabelTextColor, which resolves to text_inv_color
        // for them.
        if (TenantBuildRules.getInstance().useInvertedThemeTextColor()) {
            return getLabelTextColor();
        }

        return isUsingWhiteTheme() ? getBrandDarkColor() : getResourceColor(R.color.white);
    }

    public int getMessagePopupViewTextColor() {
        return (isUsingWhiteTheme() && TenantBuildRules.getInstance().isUsingWhiteThemeSlider()) ? getResourceColor(R.color.grey_33) : getLabelTextColor();
    }

    public int getBtnThemeTextColor() {
        // Normally the text takes the button background color; inverted-text tenants get the
        // button text color instead.
        return TenantBuildRules.getInstance().useInvertedThemeTextColor() ? getBtnTextColor() : getBtnThemeColor();
    }

    public int getBtnThemeColor() {
        // A missing or invalid button background becomes black. The pressed variant below applies
        // the same rule plus D9 alpha, so both states come from the same base.
        if (mColors != null) {
            String backgroundColorHex = mColors.getButtonBackgroundColor();

            String defaultColor = "000000";
            if (!HexColorChecker.isValidHexColor(backgroundColorHex)) {
                backgroundColorHex = defaultColor;
            }
            return parseColor(backgroundColorHex);
        }
        return getResourceColor(R.color.btn_theme_color);
    }

    public int getBtnThemePressedColor() {
        if (mColors != null) {
            String hex = mColors.getButtonBackgroundColor();

            String defaultColor = "000000";
            if (!HexColorChecker.isValidHexColor(hex)) {
                hex = defaultColor;
            }
            return parseColor("d9", hex);
        }
        return getResourceColor(R.color.btn_theme_pressed_color);
    }

    /**
     * For an invalid live-now color the fallback is 333333 on the white theme, else the brand
     * color if valid, else black. For example, a dark theme with an empty live-now color and brand
     * FF6600 gives opaque FF6600, and the pressed variant gives #D9FF6600.
     */
    private int getJoinLiveAuctionBtnThemeColor() {
        if (mColors != null) {
            String backgroundColorHex = mColors.getLiveNowColor();
            String brandColorHex = mColors.getBrandColor();

            if (!HexColorChecker.isValidHexColor(backgroundColorHex)) {
                if (isUsingWhiteTheme()) {
                    backgroundColorHex = "333333";
                } else if (HexColorChecker.isValidHexColor(brandColorHex)) {
                    backgroundColorHex = brandColorHex;
                } else {
                    backgroundColorHex = "000000";
                }
            }
            return parseColor(backgroundColorHex);
        }
        return getResourceColor(R.color.btn_theme_color);
    }

    private int getJoinLiveAuctionBtnThemePressedColor() {
        if (mColors != null) {
            String hex = mColors.getLiveNowColor();
            String brandColorHex = mColors.getBrandColor();

            if (!HexColorChecker.isValidHexColor(hex)) {
                if (isUsingWhiteTheme()) {
                    hex = "333333";
                } else if (HexColorChecker.isValidHexColor(brandColorHex)) {
                    hex = brandColorHex;
                } else {
                    hex = "000000";
                }
            }
            return parseColor("d9", hex);
        }
        return getResourceColor(R.color.btn_theme_pressed_color);
    }

    /**
     * Login buttons fall back to 333333 rather than black when the branding value does not
     * validate.
     */
    private int getLoginButtonThemeColor() {
        if (mColors != null) {
            String backgroundColorHex = mColors.getLoginButtonBackgroundColor();
            String defaultColor = "333333";
            if (!HexColorChecker.isValidHexColor(backgroundColorHex)) {
                backgroundColorHex = defaultColor;
            }

            return parseColor(backgroundColorHex);
        }
        return getResourceColor(R.color.btn_theme_color);
    }

    private int getLoginButtonThemePressedColor() {
        if (mColors != null) {
            String hex = mColors.getLoginButtonBackgroundColor();

            String defaultColor = "333333";

            if (!HexColorChecker.isValidHexColor(hex)) {
                hex = defaultColor;
            }
            return parseColor("d9", hex);
        }
        return getResourceColor(R.color.btn_theme_pressed_color);
    }


    public int getSliderThemeColor() {
        // A valid strip slider foreground color wins. Automated brands without one reuse the
        // button theme color, and brands that are not automated use the slider resource.
        if (isBrandAutomated() && HexColorChecker.isValidHexColor(mColors.getLiveBiddingStripSliderForegroundColor())) {
            return parseColor(mColors.getLiveBiddingStripSliderForegroundColor());
        } else if (isBrandAutomated()) {
            return getBtnThemeColor();
        } else {
            return getResourceColor(R.color.background_slider);
        }
    }

    public int getSliderArrowColor() {
        // Only the white theme with branding uses the dark brand color, or 333333 if it is
        // invalid; every other case, including no branding, returns the black resource.
        if (mColors != null) {
            String hex = mColors.getBrandDarkColor();
            if (isUsingWhiteTheme()) {
                if (HexColorChecker.isValidHexColor(hex)) {
                    return parseColor(hex);
                }
                return parseColor("333333");
            }
        }

        return getResourceColor(R.color.black);
    }

    /**
     * This reads mColors without a null check, so it requires branding; the invalid-background
     * rule matches getBtnThemeColor.
     */
    public int getBtnEmptyColor() {
        String backgroundColorHex = mColors.getButtonBackgroundColor();
        String defaultColor = "000000";
        if (!HexColorChecker.isValidHexColor(backgroundColorHex)) {
            backgroundColorHex = defaultColor;
        }
        return parseColor(backgroundColorHex);
    }

    public int getBtnEmptyPressedColor() {
        String backgroundColorHex = mColors.getButtonBackgroundColor();
        String defaultColor = "000000";

        if (!HexColorChecker.isValidHexColor(backgroundColorHex)) {
            backgroundColorHex = defaultColor;
        }
        return parseColor("d9", backgroundColorHex);
    }


    /**
     * This requires branding; an empty brand color reaches parseColor(String), which tries the
     * brand color again and then returns the black resource.
     */
    public int getThemeColorSecondary() {
        String hex = mColors.getBrandColor();
        return parseColor(hex);
    }

    public int getThemeColorSecondary90() {
        String hex = mColors.getBrandColor();
        return parseColor("d9", hex);
    }

    /**
     * With branding this is a fixed dark grey rather than any branding field.
     */
    public int getUpcomingItemListColor() {
        if (mColors != null) {
            return parseColor("333333");
        }
        return getResourceColor(R.color.upcoming_item_list_color);
    }

    public int getUpcomingItemListColor90() {
        return parseColor("d9", "333333");
    }

    public int getUpcomingItemListSecondaryColor() {
        if (mColors != null) {
            String liveNowColor = mColors.getLiveNowColor();
            return parseColor(liveNowColor);
        }
        return getResourceColor(R.color.upcoming_item_list_secondary_color);
    }

    public int getUpcomingItemListSecondaryColor90() {
        return parseColor("d9", mColors.getLiveNowColor());
    }

    public int getWatchStarColor() {
        if (mColors != null) {
            return parseColor(mColors.getWatchedStarColor());
        }
        return getResourceColor(R.color.watch_star_color);
    }

    public int getCheckboxTintColor() {
        if (mColors != null) {
            return parseColor(mColors.getCheckboxTintColor());
        }
        return getResourceColor(R.color.black);
    }

    public int getPaddleColor() {
        // White theme and missing branding both give grey_33; only dark branded themes use the
        // brand color.
        if (mColors == null || isUsingWhiteTheme()) {
            return getResourceColor(R.color.grey_33);
        } else {
            return parseColor(mColors.getBrandColor());
        }
    }

    public String getLoginBGColor() {
        // Returns the '#'-prefixed string rather than a color int, and the branding value is not
        // validated.
        if (mColors != null) {
            return String.format("#%s", mColors.getLoginBackgroundColor());
        }
        return "#333333";
    }

    /**
     * Null or empty input falls back to the branding's brand color, which needs mColors here; if
     * that is empty too, the black resource is returned. For example, parseColor("") with brand
     * FF6600 returns opaque FF6600.
     */
    public int parseColor(String hex) {
        if (hex == null || hex.isEmpty()) {
            hex = mColors.getBrandColor();
        }

        if (TextUtils.isEmpty(hex)) {
            return getResourceColor(R.color.black);
        }
        return parseColor(null, hex);
    }

    /**
     * Prepends '#' and the optional alpha pair, so the result must read as #RRGGBB or #AARRGGBB,
     * and the hex must not carry its own '#'. For example, ("D9", "000000") becomes "#D9000000". A
     * '#'-prefixed, null or malformed hex fails to parse, and the catch returns black.
     */
    public int parseColor(String alpha, String hex) {
        try {
            if (alpha == null) {
                alpha = "";
            }
            return Color.parseColor(String.format("#%1$s%2$s", alpha, hex));
        } catch (Exception e) {
            return getResourceColor(R.color.black);
        }
    }

    /**
     * Formats the string the same way, but a parse failure returns the caller's default instead of
     * black.
     */
    public int parseColor(String alpha, String hex, int defaultColor) {
        try {
            if (alpha == null) {
                alpha = "";
            }
            return Color.parseColor(String.format("#%1$s%2$s", alpha, hex));
        } catch (Exception e) {
            return defaultColor;
        }
    }

    /**
     * Null or empty tags, and tags other than the two constants, keep the generic button colors.
     */
    public Drawable getThemedSelectableBackground(@DrawableRes int id, String tag) {
        int btnThemeColor = getBtnThemeColor();
        int btnThemePressedColor = getBtnThemePressedColor();

        if (!TextUtils.isEmpty(tag)) {
            switch (tag) {
                case TYPE_COLOR_LOGIN_REGISTER_BUTTON:
                    btnThemeColor = getLoginButtonThemeColor();
                    btnThemePressedColor = getLoginButtonThemePressedColor();
                    break;
                case TYPE_COLOR_LIVE_AUCTION:
                    btnThemeColor = getJoinLiveAuctionBtnThemeColor();
                    btnThemePressedColor = getJoinLiveAuctionBtnThemePressedColor();
                    break;
            }
        }
        // StateListDrawable uses the first state set that matches the view, so selected outranks
        // pressed. The empty set, added last, matches every other state, so despite its variable
        // name the grey drawable is the normal look.
        StateListDrawable states = new StateListDrawable();
        // Each state needs its own mutated copy, because tinting a drawable that shares constant
        // state with the others would recolor all of them.
        Drawable selectedDrawable = newShapeDrawable(id);
        DrawableCompat.setTint(selectedDrawable, btnThemeColor);
        states.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);

        Drawable pressedDrawable = newShapeDrawable(id);
        DrawableCompat.setTint(pressedDrawable, btnThemePressedColor);
        states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

        Drawable disabledDrawable = newShapeDrawable(id);
        DrawableCompat.setTint(disabledDrawable, getResourceColor(R.color.grey_cc));
        states.addState(new int[]{}, disabledDrawable);

        return states;
    }

    public StateListDrawable getThemedButtonBackground(@DrawableRes int id, String tag) {
        int btnThemeColor = getBtnThemeColor();
        int btnThemePressedColor = getBtnThemePressedColor();

        if (!TextUtils.isEmpty(tag)) {
            switch (tag) {
                case TYPE_COLOR_LOGIN_REGISTER_BUTTON:
                    btnThemeColor = getLoginButtonThemeColor();
                    btnThemePressedColor = getLoginButtonThemePressedColor();
                    break;
                case TYPE_COLOR_LIVE_AUCTION:
                    btnThemeColor = getJoinLiveAuctionBtnThemeColor();
                    btnThemePressedColor = getJoinLiveAuctionBtnThemePressedColor();
                    break;
            }
        }
        StateListDrawable drawable = new StateListDrawable();

        Drawable pressedDrawable = newShapeDrawable(id);
        DrawableCompat.setTint(pressedDrawable, btnThemePressedColor);
        // Every state uses the same 10-pixel top and bottom inset, so switching states does not
        // change the drawn bounds.
        InsetDrawable insetDrawable = new InsetDrawable(pressedDrawable, 0, 10, 0, 10);
        drawable.addState(new int[]{android.R.attr.state_pressed}, insetDrawable);

        Drawable value = newShapeDrawable(id);
        DrawableCompat.setTint(value, getResourceColor(R.color.grey_cc));
        InsetDrawable disableDrawable = new InsetDrawable(value, 0, 10, 0, 10);
        // -state_enabled matches only when the view is disabled. It is added before the empty set
        // so disabled buttons show grey_cc instead of the theme color.
        drawable.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);

        Drawable balanceDrawable = newShapeDrawable(id);
        DrawableCompat.setTint(balanceDrawable, btnThemeColor);
        InsetDrawable balanceInsetDrawable = new InsetDrawable(balanceDrawable, 0, 10, 0, 10);
        drawable.addState(new int[]{}, balanceInsetDrawable);

        return drawable;
    }

    private Drawable newShapeDrawable(@DrawableRes int id) {
        // Builds an independent copy from the resource's constant state, then wraps and mutates it
        // so DrawableCompat tinting stays on this copy. If there is no constant state, the loaded
        // drawable is returned and tinted directly.
        Drawable drawable = ContextCompat.getDrawable(mContext, id);
        Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState != null) {
            Drawable selectedDrawable = constantState.newDrawable();
            drawable = DrawableCompat.wrap(selectedDrawable).mutate();
        }
        return drawable;
    }

    private int getResourceColor(@ColorRes int id) {
        return ContextCompat.getColor(mContext, id);
    }

    private static final class HexColorChecker {
        /**
         * Accepts values with or without a leading '#' and reports whether Color.parseColor can
         * read them; null and empty strings give false.
         */
        static boolean isValidHexColor(String hexColor) {
            if (hexColor != null && hexColor.length() > 0) {
                if (!hexColor.startsWith("#")) {
                    hexColor = String.format("#%1$s", hexColor);
                }
                try {
                    Color.parseColor(hexColor);
                    return true;
                } catch (IllegalArgumentException e) {
                    // Nothing todo!
                }
            }
            return false;
        }
    }
}
