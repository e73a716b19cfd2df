package com.fentazo.auctions.event;

import com.fentazo.auctions.adapter.comments.CommentEntry;
import com.fentazo.auctions.svc.node.QueryInfo;

import java.util.ArrayList;

public class LotCommentsResponseEvent {

    public final ArrayList<CommentEntry> comments;
    /** the page info with the total comment count; subscribers read it as queryInfo and as response */
    public final QueryInfo queryInfo;
    public final QueryInfo response;

    public LotCommentsResponseEvent(final ArrayList<CommentEntry> comments, final QueryInfo queryInfo) {
        this.comments = comments;
        this.queryInfo = queryInfo;
        this.response = queryInfo;
    }
}
