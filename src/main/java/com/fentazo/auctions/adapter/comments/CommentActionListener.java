package com.fentazo.auctions.adapter.comments;

/**
 * What a comments list asks its screen to do: show all comments, write a new one, edit one.
 */
public interface CommentActionListener {

    /** Screens that already show every comment need not handle this. */
    default void onViewAllCommentsClick() {
    }

    void onWriteCommentClick();

    void onEditCommentClick(CommentEntry comment);

    /** The comments screen was dismissed. */
    default void onDismiss() {
    }
}
