/*
 * Rebuilds its children from a Comment and later splices in the hidden parents once the presenter
 * answers. set(Comment) clears the layout and adds numbered views, placing the reused button
 * before the last one with its child index stored as its tag. A click fetches by the commentId
 * saved in the latest set(Comment). The loaded list reaches set(List), which uses that tag to
 * shift the trailing views, drop the button and insert the new views where it stood.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.seldevo.android.R;
import com.quavifen.callback.CommentListCallback;
import com.quavifen.model.CommentReplyPresenter;
import com.quavifen.entity.Comment;
import com.quavifen.entity.SecondaryComment;

import java.util.List;

/**
 * Vertical list of the parent comments of one comment. When the comment has more than
 * maxVisibleCount parents, a button before the last entry loads the hidden ones through
 * CommentReplyPresenter, which reports back via onCommentsLoaded.
 */
public class SecondaryCommentLayout  extends LinearLayout implements CommentListCallback {
    private Context context;
    /**
     * Compared with getRow_num(), not with the size of the delivered parent list.
     */
    private final int maxVisibleCount = 3;
    /**
     * Created on first need and reused across set(Comment) calls, so its listener is attached
     * once; its tag holds its own child index.
     */
    private IconTextView moreButton;
    private CommentReplyPresenter replyPresenter;
    /**
     * Read at click time, so a click loads for the comment of the most recent set(Comment) that
     * had a non-null entity.
     */
    private Integer commentId;

    public SecondaryCommentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
    }
    public SecondaryCommentLayout(Context context) {
        this(context, null);
    }

    public SecondaryCommentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void set(Comment entity) {
        // Also detaches moreButton, because addView of a view that still has a parent throws
        // IllegalStateException.
        if (this.getChildCount() > 0) this.removeAllViews();
        if (entity != null) {
            commentId = entity.getComment_id();
            int allParentCommentCount = entity.getFull_parent_id_detail().getRow_num();
            for (int i = 0; i < entity.getFull_parent_id_detail().getParent_comment_list().size(); i++) {
                // With three delivered parents and a row count of 10, the children end up as entry
                // 1, entry 2, button, entry 3.
                if (allParentCommentCount > maxVisibleCount && i == entity.getFull_parent_id_detail().getParent_comment_list().size() - 1) {
                    if (moreButton == null) {
                        moreButton = new IconTextView(context);
                        moreButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (replyPresenter == null) {
                                    replyPresenter = new CommentReplyPresenter(context, SecondaryCommentLayout.this);
                                }
                                replyPresenter.loadComments(commentId);
                            }
                        });
                    }
                    // The layout was emptied and i views come before the button, so i is also its
                    // child index, which set(List) relies on.
                    moreButton.setTag(i);
                    moreButton.setPadding(
                            context.getResources().getDimensionPixelSize(R.dimen.x10),
                            context.getResources().getDimensionPixelSize(R.dimen.y5),
                            context.getResources().getDimensionPixelSize(R.dimen.x10),
                            context.getResources().getDimensionPixelSize(R.dimen.y5));
                    moreButton.setTextColor(Color.parseColor("#fd5f5f"));
                    moreButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.x13));
                    moreButton.setText("展开隐藏评论");
                    moreButton.configureIcon(R.drawable.drop_down, true);
                    this.addView(moreButton);
                }
                SecondaryCommentView v = new SecondaryCommentView(context);
                v.setData(i + 1, entity.getFull_parent_id_detail().getParent_comment_list().get(i).getNickname(),
                        entity.getFull_parent_id_detail().getParent_comment_list().get(i).getCreate_time(),
                        entity.getFull_parent_id_detail().getParent_comment_list().get(i).getComment());
                this.addView(v);
            }
        }
    }

    @Override
    public void onError(int code, String msg) {
        // Not handled by this layout
    }

    @Override
    public void onCommentsLoaded(List<SecondaryComment> commentsList) {
        set(commentsList);
    }
    /**
     * Reached only through the button's presenter, so moreButton is non-null here. A null list leaves
     * the layout unchanged.
     */
    private void set(List<SecondaryComment> commentsList) {
        if (commentsList != null) {
            // Visits each child after the button: with the button at index 2 of 4 children, only
            // index 3 is passed the loaded count.
            for (int i = 0; i < this.getChildCount() - ((int) moreButton.getTag() + 1); i++) {
                if (this.getChildAt((int) moreButton.getTag() + i + 1) instanceof SecondaryCommentView)
                    ((SecondaryCommentView) this.getChildAt((int) moreButton.getTag() + i + 1)).offsetPosition(commentsList.size());
            }
            // Removed first so the loaded views can take its index; the object and its tag remain
            // for the math below and for a later set(Comment).
            this.removeView(moreButton);
            for (int i = 0; i < commentsList.size(); i++) {
                SecondaryCommentView v = new SecondaryCommentView(context);
                v.setData((int) this.moreButton.getTag() + i + 1, commentsList.get(i).getNickname(),
                        commentsList.get(i).getCreate_time(),
                        commentsList.get(i).getVideo_comment()
                );
                // With tag 2, loaded entries are numbered 3, 4, … and inserted at child indices 2,
                // 3, …, ahead of the old last entry.
                this.addView(v, (int) moreButton.getTag() + i);
            }
        }
    }
}
