package com.fentazo.auctions.ui.widget;

/**
 * What an empty list shows: a message, an explanation under it and an image (string and drawable
 * resource ids; 0 for none).
 */
public class EmptyResultsInfo {

    private final int messageTextResId;
    private final int explanationTextResId;
    private final int imageResId;

    public EmptyResultsInfo(int messageTextResId, int explanationTextResId, int imageResId) {
        this.messageTextResId = messageTextResId;
        this.explanationTextResId = explanationTextResId;
        this.imageResId = imageResId;
    }

    public int getMessageTextResId() {
        return messageTextResId;
    }

    public int getExplanationTextResId() {
        return explanationTextResId;
    }

    public int getImageResId() {
        return imageResId;
    }
}
