/*
 * Base for swipe-to-act RecyclerView rows. It turns off dragging and, while a row is swiped,
 * paints a coloured strip over the uncovered area and an icon at that edge. It then lets
 * ItemTouchHelper move the row. The colour and icon come from setColor and setIcon and are read on
 * every draw; subclasses still supply onSwiped.
 */
package com.fentazo.auctions.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

public abstract class SwipeItemTouchCallback extends ItemTouchHelper.SimpleCallback {

    private Drawable mIcon = null;

    private final ColorDrawable mBackgroundDrawable = new ColorDrawable();

    @ColorInt
    private int mColor = Color.TRANSPARENT;

    public SwipeItemTouchCallback(int directions) {
        // Drag directions are 0, so rows can only be swiped, in the given directions.
        super(0, directions);

    }

    public void setColor(@ColorInt int color) {
        mColor = color;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        return false;
    }


    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // side of the item the background and icon are drawn from
        int swipeSide;
        // A positive dX means the row moves right, so the strip starts at the left edge; a dX of 0
        // takes the right branch and gives a zero-width strip. Example: a row from 0 to 1080
        // swiped by 200 paints 0..200, and swiped by -200 it paints 880..1080.
        if (dX > 0) {
            swipeSide = ItemTouchHelper.LEFT;
        } else {
            swipeSide = ItemTouchHelper.RIGHT;
        }
        mBackgroundDrawable.setColor(mColor);
        mBackgroundDrawable.setBounds(swipeSide == ItemTouchHelper.LEFT ?
                        viewHolder.itemView.getLeft() : viewHolder.itemView.getRight() + (int) dX,
                viewHolder.itemView.getTop(),
                swipeSide == ItemTouchHelper.RIGHT ? viewHolder.itemView.getRight() :
                        viewHolder.itemView.getLeft() + (int) dX,
                viewHolder.itemView.getBottom());
        mBackgroundDrawable.draw(c);
        drawIcon(c, viewHolder.itemView, swipeSide);
        // The background and icon go on the canvas before super moves the row by dX.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    private void drawIcon(Canvas c, View viewHolder, int swipeSide) {
        if (mIcon == null || viewHolder == null) {
            return;
        }
        int iconMargin, iconTop, iconBottom, iconLeft, iconRight;
        int iconHeight = mIcon.getIntrinsicHeight();
        int iconWidth = mIcon.getIntrinsicWidth();

        // The same margin centres the icon vertically and insets it from the edge. For example, a
        // 160-pixel-high row with a 48-pixel icon gives a margin of 56, so on the left the icon
        // spans 56..104 from the edge.
        iconMargin = (viewHolder.getBottom() - viewHolder.getTop() - iconHeight) / 2;
        iconTop = viewHolder.getTop() + iconMargin;
        iconBottom = iconTop + iconHeight;

        if (swipeSide != ItemTouchHelper.RIGHT) {
            iconLeft = viewHolder.getLeft() + iconMargin;
            iconRight = viewHolder.getLeft() + iconMargin + iconWidth;
        } else {
            iconLeft = viewHolder.getRight() - iconMargin - iconWidth;
            iconRight = viewHolder.getRight() - iconMargin;
        }
        mIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
        mIcon.draw(c);
    }
}
