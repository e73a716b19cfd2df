/*
 * Form for writing a new comment on a lot or editing an existing one. The two factories put the
 * lot id, and for editing the comment, into the arguments; onCreateView reads them and picks the
 * title. The send menu item queues a PostLotCommentJob on the LotController's job manager, and the
 * outcome returns as EventBus events, handled only between onStart and onStop: success leaves the
 * screen, an error shows an alert.
 */
package com.fentazo.auctions;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fentazo.auctions.adapter.comments.CommentEntry;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.databinding.FragmentPostCommentBinding;
import com.fentazo.auctions.event.LotCommentResponseEvent;
import com.fentazo.auctions.event.LotCommentsErrorEvent;
import com.fentazo.auctions.svc.job.lot.PostLotCommentJob;
import com.fentazo.auctions.bidding.LotController;
import com.fentazo.auctions.util.BaseActivity;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.Utils;

import de.greenrobot.event.EventBus;

public final class PostCommentFragment
  extends BaseFragment
{
  private static final String TAG;
  private EditText commentText;
  private String lotId;
  private CommentEntry existingComment;
  
  static
  {
    TAG = "ba";
  }
  
  public PostCommentFragment() {}
  
  public static PostCommentFragment newInstance(String lotId)
  {
    Bundle args = new Bundle();
    args.putString("key_comment_lot_id", lotId);
    PostCommentFragment fragment = new PostCommentFragment();
    fragment.setArguments(args);
    return fragment;
  }
  
  public static PostCommentFragment newInstanceForEdit(String lotId, CommentEntry comment)
  {
    Bundle args = new Bundle();
    args.putSerializable("key_comment", comment);
    args.putString("key_comment_lot_id", lotId);
    PostCommentFragment fragment = new PostCommentFragment();
    fragment.setArguments(args);
    return fragment;
  }
  
  @Override
  @Nullable
  public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    FragmentPostCommentBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_post_comment, container, false);
    binding.setColorManager(BaseApplication.getAppInstance().getBrandingController().getColorManager());
    commentText = binding.text;
    lotId = getArguments().getString("key_comment_lot_id");
    // Null for a new comment; this one field decides edit mode for the title, the prefilled text,
    // the send icon and the job.
    existingComment = ((CommentEntry)getArguments().getSerializable("key_comment"));
    int titleRes;
    if (existingComment != null) {
      titleRes = R.string.edit_comment;
    } else {
      titleRes = R.string.write_a_comment;
    }
    getActivity().setTitle(titleRes);
    return binding.getRoot();
  }
  
  @Override
  public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    if (existingComment != null) {
      // Prefill waits until onViewCreated, after onCreateView has set commentText.
      commentText.setText(existingComment.body);
    }
  }
  
  @Override
  public final void onStart()
  {
    super.onStart();
    // Registered only while started, so a response that arrives while the fragment is stopped is
    // not handled here.
    EventBus.getDefault().register(this);
  }
  
  @Override
  public final void onStop()
  {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }
  
  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.comment_menu, menu);
    MenuItem sendItem = menu.findItem(R.id.menu_send);
    if (existingComment != null) {
      // In edit mode the send item has its icon removed.
      sendItem.setIcon(null);
    }
    // The cast requires the host activity to be a BaseActivity.
    Utils.colorizeToolbar((BaseActivity)getActivity());
  }
  
  @Override
  public final boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    default: 
      break;
    case R.id.menu_send: 
      LogUtil.LOGD(TAG, "Posting comment");
      // The text is sent as entered, with no check for an empty comment.
      String text = commentText.getText().toString();
      LotController lotController = BaseApplication.getAppInstance().getLotController();
      boolean isEdit = false;
      if (existingComment != null) {
        isEdit = true;
      }
      String commentId;
      if (existingComment != null) {
        commentId = existingComment.id;
      } else {
        commentId = null;
      }
      LogUtil.LOGD(LotController.TAG, "postLotComment");
      // A new comment sends a null id with isEdit false; an edit sends the existing id with isEdit
      // true.
      PostLotCommentJob job = new PostLotCommentJob(lotId, commentId, text, isEdit);
      lotController.jobManager.addJobInBackground(job);
      // The form stays open after queuing; it closes only when a response event arrives.
      return true;
    }
    // Any other item returns false so it can be handled elsewhere.
    return false;
  }
  
  public final void onEventMainThread(LotCommentResponseEvent event)
  {
    LogUtil.LOGD(TAG, "LotCommentResponse()");
    // Leaves the form once the post or edit succeeds.
    getActivity().onBackPressed();
  }
  
  public final void onEventMainThread(LotCommentsErrorEvent event)
  {
    LogUtil.LOGD(TAG, "LotCommentsResponse error");
    Throwable error = event.getError();
    // The error's localized message is shown as an alert, and the form stays open for another try.
    CroutonWrapper.showAlert(getActivity(), error.getLocalizedMessage());
  }
  
  @Override
  protected final String getAnalyticsScreenName()
  {
    return null;
  }
}
