/*
 * Shows CommentEntry objects as RecyclerView rows inflated from row_comment, each with the author,
 * a relative "time ago" stamp, an edited marker, an optional edit button and a body cut to 200
 * characters. Each CommentViewHolder is its own click listener. onBindViewHolder records the bound
 * entry in the holder, and a later click either passes that entry to the CommentActionListener
 * (edit) or expands the text in place (more). The adapter keeps the list it was given, so the row
 * count follows that list.
 */
package com.fentazo.auctions.adapter.comments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.util.DateUtils;

import java.util.ArrayList;

public final class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.CommentViewHolder> {

    private final ArrayList<CommentEntry> comments;
    private final CommentActionListener listener;
    /**
     * Taken from the parent in onCreateViewHolder and handed to every holder; it is null until the
     * first holder is created.
     */
    private Context context;

    public CommentListAdapter(final ArrayList<CommentEntry> comments, final CommentActionListener l) {
        this.comments = comments;
        this.listener = l;
    }

    @Override
    public int getItemCount() {
        return this.comments.size();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        this.context = parent.getContext();
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View view = layoutInflater.inflate(R.layout.row_comment, parent, false);

        return new CommentViewHolder(view, this.context, this.listener);
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, final int position) {
        final CommentEntry entry = this.comments.get(position);
        // Stored on the holder because holders are recycled, so a click acts on the entry bound
        // now and not on the one the holder first showed.
        holder.comment = entry;
        holder.authorView.setText(entry.authorName);

        // An edited comment is timed from its last edit, otherwise from its creation.
        String dateToFormat = (entry.editedDate != null) ? entry.editedDate : entry.createdDate;
        final String time =
                DateUtils.convertDateToTimeAgoString(DateUtils.getDateFromServerDateString(dateToFormat), holder.context);
        holder.timeView.setText(String.format(holder.context.getResources().getString(R.string.time_ago), time));

        // The marker needs an edit date that differs from the creation date, so an edit date equal
        // to createdDate counts as unedited; createdDate must be non-null whenever editedDate is.
        final boolean editedVisibility = (entry.editedDate != null && !entry.createdDate.equals(entry.editedDate));
        holder.editedIndicatorView.setVisibility(editedVisibility ? View.VISIBLE : View.GONE);

        if (entry.editable) {
            holder.editButton.setVisibility(View.VISIBLE);
            holder.editButton.setOnClickListener(holder);
        } else {
            holder.editButton.setVisibility(View.GONE);
        }

        // Long comments are truncated until "more" is tapped
        final int textLimit = 200;
        // With the 200-character limit, a 250-character body shows its first 200 characters plus
        // "...", 203 in all, with "more" visible; a body of exactly 200 characters is shown whole.
        final String bodyText;
        if (entry.body.length() > textLimit) {
            bodyText = entry.body.substring(0, textLimit) + "...";
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.moreButton.setOnClickListener(holder);
        } else {
            bodyText = entry.body;
            holder.moreButton.setVisibility(View.GONE);
        }
        holder.textView.setText(bodyText);

    }

    static final class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final CommentActionListener listener;
        final Context context;

        final TextView authorView;
        final TextView timeView;
        final TextView editedIndicatorView;
        final TextView textView;

        final TextView editButton;
        final TextView moreButton;

        CommentEntry comment;

        public CommentViewHolder(final View itemView, final Context context, final CommentActionListener l) {
            super(itemView);
            this.listener = l;
            authorView = (TextView) itemView.findViewById(R.id.author);
            timeView = (TextView) itemView.findViewById(R.id.time);
            editedIndicatorView = (TextView) itemView.findViewById(R.id.editedIndicator);
            textView = (TextView) itemView.findViewById(R.id.text);
            editButton = (TextView) itemView.findViewById(R.id.edit);
            moreButton = (TextView) itemView.findViewById(R.id.more);
            this.context = context;
        }

        @Override
        public void onClick(final View view) {
            int i = view.getId();
            if (i == R.id.edit) {
                // Called without a null check, so an edit click needs a non-null listener.
                this.listener.onEditCommentClick(this.comment);
            } else if (i == R.id.more) {
                // The expansion lasts only until the holder is rebound, when onBindViewHolder
                // truncates the text again.
                this.textView.setText(this.comment.body);
                this.moreButton.setVisibility(View.GONE);
            }
        }
    }
}
