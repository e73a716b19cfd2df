/*
 * Answers theme questions from automated branding colors when a branding response with colors
 * exists, and otherwise from boolean app resources; subclasses pass both in through the
 * constructor.
 */
package com.fentazo.auctions.automation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fentazo.auctions.bidalotcoinauction.R;

/**
 * The super class of the branding managers, such as {@link IconManager}
 */

public abstract class Manager {

    private final boolean mIsBrandAutomated;
    private final Context mContext;
    private final BrandingResponse mBrandingResponse;

    /**
     * @param context the context to pull resources from
     * @param brandingResponse the automation branding data
     */
    Manager(@NonNull Context context, @Nullable BrandingResponse brandingResponse) {
        mContext = context;
        mBrandingResponse = brandingResponse;
        // Computed once; the automated branches below rely on it, so getColors() is not null when
        // they call it.
        mIsBrandAutomated = (mBrandingResponse != null && mBrandingResponse.getColors() != null);
    }

    public boolean isBrandAutomated() {
        return mIsBrandAutomated;
    }

    public boolean isUsingWhiteTheme() {
        if(mIsBrandAutomated) {
            return mBrandingResponse.getColors().isUsesWhiteTheme();
        } else {
            // The resource stores a dark flag, so the result is its negation: dark_theme_enabled
            // true gives false.
            return !mContext.getResources().getBoolean(R.bool.dark_theme_enabled);
        }
    }

    public boolean isUsingWhiteMenu() {
        if(mIsBrandAutomated) {
            return mBrandingResponse.getColors().isUsesWhiteMenu();
        } else {
            return !mContext.getResources().getBoolean(R.bool.dark_menu_enabled);
        }
    }

    public boolean isUsingLightStatusBar() {
        return mIsBrandAutomated && mBrandingResponse.getColors().isUsingLightStatusBar();
    }

    /**
     * Read from resources even when branding is automated.
     */
    public boolean isUsingThemedSplash() {
        return mContext.getResources().getBoolean(R.bool.themed_splash_enabled);
    }

}
