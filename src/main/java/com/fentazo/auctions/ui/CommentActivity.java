/*
 * Hosts one comment screen chosen by the mode passed in the intent: a post form for writing or
 * editing a comment, or the list of all comments on a lot. The lot, the comment being edited and
 * the comment count also come from the intent extras.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.fentazo.auctions.CommentsFragment;
import com.fentazo.auctions.PostCommentFragment;
import com.fentazo.auctions.adapter.comments.CommentEntry;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

public final class CommentActivity extends ToolbarActivity{

    public enum CommentMode{WRITE, EDIT, SHOW_ALL}

    private AuctionLotSummaryEntry lot;
    private CommentEntry comment;
    private int commentsCount;
    private CommentMode commentMode;

    @Override
    protected final int getContentView(){
        return R.layout.activity_default;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);


        commentMode = (CommentMode)getIntent().getSerializableExtra("key_comment_mode");
        comment = (CommentEntry) getIntent().getSerializableExtra("key_comment");
        commentsCount = getIntent().getIntExtra("key_comments_count", 0);
        lot = getIntent().getParcelableExtra("key_comment_lot");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and adding again would stack a second one.
        if(null == savedInstanceState){
            switch (commentMode){

                case WRITE:
                // WRITE and EDIT share the post fragment; only EDIT passes the existing comment in
                // for editing.
                case EDIT:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.fragment,(CommentMode.EDIT == commentMode) ?
                                    PostCommentFragment.newInstanceForEdit(lot.getId(), comment) :
                                    PostCommentFragment.newInstance(lot.getId()))
                            .commit();
                    break;
                case SHOW_ALL:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.fragment, CommentsFragment.newInstance(lot, commentsCount))
                            .commit();
                    break;
            }
        }
        colorizeToolbar();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home: // Respond to the action bar's Up/Home button
                onBackPressed();
                return true;
        }
        // Items other than Up return false without reaching the superclass.
        return false;
    }

}
