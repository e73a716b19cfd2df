/*
 * Spinner whose indeterminate drawable is tinted with the brand theme colour when attached,
 * falling back to a grey resource when there is no branding controller or colour manager. The
 * constructors default to the platform progressBarStyle and force indeterminate mode.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.BaseApplication;

public class BrandedProgressBar extends ProgressBar {

    public BrandedProgressBar(Context context) {
        this(context, null, android.R.attr.progressBarStyle);
    }

    public BrandedProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public BrandedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout editor preview skips the branding lookup entirely.
        if (isInEditMode()) {
            return;
        }
        BrandingController brandingController = BaseApplication.getAppInstance().getBrandingController();
        final int foregroundColor = brandingController != null && brandingController.getColorManager() != null
                ? brandingController.getColorManager().getThemeColor()
                : ContextCompat.getColor(getContext(), R.color.grey_45);
        // MULTIPLY scales the drawable's own colours by the tint, so transparent areas stay
        // transparent; the tint is reapplied on every attach, so a branding change shows the next
        // time the bar is attached.
        final PorterDuff.Mode colorMode = PorterDuff.Mode.MULTIPLY;
        if (getIndeterminateDrawable() != null) {
            getIndeterminateDrawable().setColorFilter(foregroundColor, colorMode);
        }
    }
}
