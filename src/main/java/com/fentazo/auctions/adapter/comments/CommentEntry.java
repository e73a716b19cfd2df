package com.fentazo.auctions.adapter.comments;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One comment on a lot, as the comments API returns it (GET/POST/PUT lots/{id}/comments). Passed
 * between screens as a Serializable extra.
 */
public class CommentEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("row_id")
    public String id;

    /** The comment's text. */
    @SerializedName("text")
    public String body;

    @SerializedName("author")
    public String authorName;

    /** Server date strings; editedDate is null until the comment is edited. */
    @SerializedName("created_at")
    public String createdDate;

    @SerializedName("edited_at")
    public String editedDate;

    /** True when the signed-in user wrote it and may edit it. */
    public boolean editable;
}
