/*
 * Forwards clicks from the comment footer to a CommentActionListener, choosing the callback by the
 * clicked view's id. Other ids are ignored, and so is every click while the public listener field
 * is null.
 */
package com.fentazo.auctions.adapter.comments;

import android.view.View;

import com.fentazo.auctions.bidalotcoinauction.R;

public final class CommentFooterClickListener implements View.OnClickListener {

    public CommentActionListener listener;

    @Override
    public void onClick(final View view) {

        int id = view.getId();
        if (id == R.id.viewAllComments) {
            if (this.listener != null) {
                this.listener.onViewAllCommentsClick();
            }
        } else if (id == R.id.writeComment) {
            if (this.listener != null) {
                this.listener.onWriteCommentClick();
            }
        }
    }
}
