package com.fentazo.auctions.ui.widget;

/**
 * Colours a {@link FixedSlidingTabLayout}: its tab titles and its selection indicator.
 */
public final class FixedSlidingTabLayoutHelper {

    private FixedSlidingTabLayoutHelper() {
    }

    public static void setSlidingLayoutColors(FixedSlidingTabLayout tabs, int textColor, int indicatorColor) {
        if (tabs == null) {
            return;
        }
        tabs.setTextColor(textColor);
        tabs.setSelectedIndicatorColors(indicatorColor);
    }
}
