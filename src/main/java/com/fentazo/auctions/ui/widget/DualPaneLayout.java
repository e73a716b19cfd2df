package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of two panes: the list on the left, the details on the right. The right pane (the second
 * child) is shown and hidden; the left one then takes the whole width.
 */
public class DualPaneLayout extends LinearLayout {

    public DualPaneLayout(Context context) {
        super(context);
    }

    public DualPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View getRightPane() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    public boolean isRightPaneVisible() {
        View right = getRightPane();
        return right != null && right.getVisibility() == View.VISIBLE;
    }

    public void showRight() {
        View right = getRightPane();
        if (right != null) {
            right.setVisibility(View.VISIBLE);
        }
    }

    public void hideRight() {
        View right = getRightPane();
        if (right != null) {
            right.setVisibility(View.GONE);
        }
    }
}
