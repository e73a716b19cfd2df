/*
 * Shows the comments of one lot passed in the arguments together with an expected comment count.
 * Each resume asks the app's LotController to fetch that many comments, and the result or failure
 * arrives as an EventBus event while the fragment is started. If a response reports more comments
 * in total than were requested, it fetches again with the larger count, and the list is filled
 * only once the total no longer exceeds the count asked for. Writing a comment is offered only for
 * active lots; registered users go to PostCommentFragment and others get a login dialog, while
 * editing opens the same fragment in edit mode.
 */
package com.fentazo.auctions;

import android.app.AlertDialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.adapter.comments.CommentActionListener;
import com.fentazo.auctions.adapter.comments.CommentEntry;
import com.fentazo.auctions.adapter.comments.CommentListAdapter;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentCommentsBinding;
import com.fentazo.auctions.event.LotCommentsErrorEvent;
import com.fentazo.auctions.event.LotCommentsResponseEvent;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.TextViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public final class CommentsFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "r";

    private RecyclerView commentsList;

    private AuctionLotSummaryEntry lot;

    /**
     * Count sent with each fetch; it starts from the argument and is replaced by every response's
     * total.
     */
    private int totalCount;

    private ArrayList<CommentEntry> comments;

    /**
     * Both values go into the arguments under keys that onCreateView reads back.
     */
    public static CommentsFragment newInstance(AuctionLotSummaryEntry cae, int totalCount) {
        Bundle args = new Bundle();
        args.putInt("key_comments_count", totalCount);
        args.putParcelable("key_comment_lot", cae);
        CommentsFragment f = new CommentsFragment();
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FragmentCommentsBinding fb = DataBindingUtil.inflate(inflater, R.layout.fragment_comments, container, false);

        commentsList = fb.commentsList;

        AppCompatTextView writeComment = fb.writeComment;
        // lot and totalCount are set here, before onResume uses them to fetch.
        lot = getArguments().getParcelable("key_comment_lot");
        // The write-comment button is hidden for lots that are not active.
        writeComment.setVisibility(lot.isActive() ? View.VISIBLE : View.GONE);
        // Tints the button's drawables to match its text colour.
        TextViewUtils.setTextViewDrawableColor(writeComment, writeComment.getCurrentTextColor());
        writeComment.setOnClickListener(this);
        getActivity().setTitle(R.string.details_comments_header);
        totalCount = getArguments().getInt("key_comments_count");

        return fb.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, so coming back from writing or editing a comment shows the new
        // list.
        loadComments(totalCount);
    }

    private void loadComments(int count) {
        // The count is sent as a string.
        BaseApplication.getAppInstance().getLotController().fetchComments(lot.getId(), String.valueOf(count));
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.writeComment) {
            // Goes through the same listener that the list adapter uses.
            actionListener.onWriteCommentClick();
        }
    }

    public void onEventMainThread(LotCommentsResponseEvent event) {
        LogUtil.LOGD(TAG, "LotCommentsResponse()");

        int previousCount = this.totalCount;
        // Example: the arguments say 5, so 5 are fetched; a response with total 7 is larger, so 7
        // are fetched; the next response with total 7 is not larger and its comments are shown.
        this.totalCount = event.queryInfo.getTotalResultCount();

        // more comments than requested: fetch again with the full count
        if (totalCount > previousCount) {
            loadComments(totalCount);
        } else {
            this.comments = event.comments;
            // A null or empty list leaves the RecyclerView without a new adapter.
            if (comments != null && !comments.isEmpty()) {
                CommentListAdapter adapter = new CommentListAdapter(this.comments,
                        actionListener);
                // A new layout manager and adapter are set for each shown response.
                commentsList.setLayoutManager(new LinearLayoutManager(getContext()));
                commentsList.setAdapter(adapter);
            }
        }
    }

    public void onEventMainThread(LotCommentsErrorEvent event) {
        LogUtil.LOGD(TAG, "LotCommentsResponse error");
        Throwable error = event.getError();
        // Failures appear as an alert with the error's localized message.
        CroutonWrapper.showAlert(getActivity(), error.getLocalizedMessage());
    }

    @Override
    protected final String getAnalyticsScreenName() {
        return null;
    }

    /**
     * Shared by the write button and the list adapter's comment actions.
     */
    private final CommentActionListener actionListener = new CommentActionListener() {
        @Override
        public final void onDismiss() { }

        @Override
        public final void onWriteCommentClick() {
            // Only registered users can write; others are offered a login.
            if (AuthController.getInstance().isRegistered()) {
                // Replaces the fragment container and adds the change to the back stack, so Back
                // returns here and onResume fetches again.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment, PostCommentFragment.newInstance(lot.getId()))
                        .addToBackStack(null)
                        .commit();
            } else {
                String message = getActivity().getResources().getString(R.string.comments_login_required);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.write_a_comment)
                        .setMessage(message)
                        .setPositiveButton(R.string.btnLogin, new LoginPromptListener(CommentsFragment.this))
                        .setNeutralButton(R.string.btnCancel, null)
                        .show();
            }
        }

        @Override
        public final void onEditCommentClick(CommentEntry comment) {
            // Opens the same post screen in edit mode for the chosen comment, also on the back
            // stack.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment, PostCommentFragment.newInstanceForEdit(lot.getId(), comment))
                    .addToBackStack(null)
                    .commit();
        }
    };
}
