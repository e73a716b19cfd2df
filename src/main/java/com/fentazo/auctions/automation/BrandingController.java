package com.fentazo.auctions.automation;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fentazo.auctions.svc.node.BrandingEntry;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the tenant's branding and the managers built from it. The last downloaded branding is
 * kept in preferences, so the app starts branded; before any download the managers answer with
 * the app's resources.
 */
public class BrandingController {

    private static final String TAG = "BrandingController";
    private static final String PREFS_NAME = "branding";
    private static final String KEY_BRANDING_RESPONSE = "brandingResponse";

    private static final Pattern LOT_WORD = Pattern.compile("\\b(lot)(s)?\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern ARTIST_WORD = Pattern.compile("\\b(artist)(s)?\\b", Pattern.CASE_INSENSITIVE);

    private final Context mContext;
    private final Gson mGson = new Gson();

    private BrandingResponse mBrandingResponse;
    private ColorManager mColorManager;
    private IconManager mIconManager;
    private ConfigurationManager mConfigurationManager;
    private VariableManager mVariableManager;

    public BrandingController(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        BrandingResponse stored = loadStoredBranding();
        if (stored != null) {
            apply(stored);
        } else {
            mColorManager = new ColorManager(mContext);
            mIconManager = new IconManager(mContext);
            mConfigurationManager = new ConfigurationManager(mContext);
            mVariableManager = new VariableManager(mContext, null);
        }
    }

    /**
     * Takes a downloaded branding: keeps it for the next start and rebuilds the managers and the
     * build rules from it.
     */
    public void init(BrandingResponse response) {
        getPreferences().edit().putString(KEY_BRANDING_RESPONSE, mGson.toJson(response)).apply();
        apply(response);
    }

    private void apply(BrandingResponse response) {
        mBrandingResponse = response;
        mColorManager = new ColorManager(mContext, response);
        mIconManager = new IconManager(mContext, response);
        mConfigurationManager = new ConfigurationManager(mContext, response);
        mVariableManager = new VariableManager(mContext, response);
        DefaultBuildRules.getInstance().init(mConfigurationManager, mVariableManager);
    }

    private BrandingResponse loadStoredBranding() {
        String json = getPreferences().getString(KEY_BRANDING_RESPONSE, null);
        if (json == null) {
            return null;
        }
        try {
            return mGson.fromJson(json, BrandingResponse.class);
        } catch (JsonParseException e) {
            LogUtil.LOGE(TAG, e, "stored branding unreadable");
            return null;
        }
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Whether the branding the caller knows (its update time) differs from the one held here, so
     * that what was derived from it, such as the saved logos, must be made again.
     */
    public boolean isBrandingOld(BrandingEntry branding) {
        return branding == null || mBrandingResponse == null
                || !TextUtils.equals(branding.getUpdated_at(), mBrandingResponse.getUpdatedAt());
    }

    public BrandingResponse getBrandingResponse() {
        return mBrandingResponse;
    }

    public ColorManager getColorManager() {
        return mColorManager;
    }

    public IconManager getIconManager() {
        return mIconManager;
    }

    public ConfigurationManager getConfigurationManager() {
        return mConfigurationManager;
    }

    public VariableManager getVariableManager() {
        return mVariableManager;
    }

    /**
     * For a real-estate hybrid tenant a lot is a property: "lot(s)" becomes "property/properties",
     * keeping the case. Other tenants get the text unchanged.
     */
    public static String transformToHybridText(String text) {
        if (text == null || !DefaultBuildRules.getInstance().isRealEstateHybrid()) {
            return text;
        }
        return replaceWord(text, LOT_WORD, "property", "properties");
    }

    /**
     * Puts the tenant's title for "artist" in place of "artist(s)", keeping the case. Without a
     * title the text is unchanged.
     */
    public static String transformArtistText(String text, BrandedString titleForArtist) {
        if (text == null || titleForArtist == null || TextUtils.isEmpty(titleForArtist.getSingular())) {
            return text;
        }
        String singular = titleForArtist.getSingular();
        String plural = TextUtils.isEmpty(titleForArtist.getPlural()) ? singular + "s" : titleForArtist.getPlural();
        return replaceWord(text, ARTIST_WORD, singular, plural);
    }

    private static String replaceWord(String text, Pattern word, String singular, String plural) {
        Matcher m = word.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String found = m.group();
            String replacement = m.group(2) != null ? plural : singular;
            if (found.length() > 1 && found.equals(found.toUpperCase())) {
                replacement = replacement.toUpperCase();
            } else if (Character.isUpperCase(found.charAt(0))) {
                replacement = Character.toUpperCase(replacement.charAt(0)) + replacement.substring(1);
            } else {
                replacement = replacement.toLowerCase();
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }
}
