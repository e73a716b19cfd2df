/*
 * Grid view that wraps its context in a theme wrapper carrying the scroll style before the parent
 * constructor runs, so styled attributes resolve against that theme; the shorter constructors
 * delegate to the three-argument one.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.fentazo.auctions.bidalotcoinauction.R;

/**
 * Provides a grid view with custom scroll bars
 *
 */
public class ThemedGridView extends HeaderGridView {

    public ThemedGridView(Context context) {
        this(context, null);
    }

    public ThemedGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemedGridView(Context context, AttributeSet attrs, int defStyle) {
        super(new ContextThemeWrapper(context, R.style.ScrollTheme), attrs, defStyle);
    }
}
