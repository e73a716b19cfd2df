/*
 * Sticky-header grid view that wraps its context in a theme wrapper carrying the scroll style
 * before the parent constructor runs, so styled attributes resolve against that theme; the shorter
 * constructors pass null attributes and a zero default style down the chain.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

/**
 * Provides a sticky grid view with custom scroll bars
 *
 */
public class ThemedStickyGridView extends StickyGridHeadersGridView {

    public ThemedStickyGridView(Context context) {
        this(context, null);
    }

    public ThemedStickyGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemedStickyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(new ContextThemeWrapper(context, R.style.ScrollTheme), attrs, defStyle);
    }
}
