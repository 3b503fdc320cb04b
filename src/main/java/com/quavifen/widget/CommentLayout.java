/*
 * Frame that inflates layout_comment and fills it from a Comment. set loads the avatar through
 * Glide as a centre-cropped circle, using user_default as both the placeholder and the error
 * image. It then writes the nickname, time and text, and passes the same comment on to the nested
 * SecondaryCommentLayout. updateLineLayout sizes the divider line to the nested layout's current
 * height.
 */
package com.quavifen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevo.android.R;
import com.bumptech.glide.Glide;
import com.quavifen.entity.Comment;
import com.quavifen.util.CircleTransform;

/**
 * 评论Layout
 */
public class CommentLayout extends FrameLayout{
    private Context context;
    private ImageView avatarView;
    private TextView nameView, timeView, commentView;
    private View lineView;
    private SecondaryCommentLayout secondaryCommentLayout;
    private final int placeholderResId = R.drawable.user_default;
    private final int errorResId = R.drawable.user_default;
    private View rootView;
    public CommentLayout(Context context) {
        this(context, null);
    }

    public CommentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.layout_comment, null);
        // bindViews must run after inflation and addView, because it looks up the children of
        // rootView.
        addView(rootView);
        bindViews();
    }
    /**
     * 绑定views---拿到views的对象
     */
    private void bindViews(){
        avatarView = rootView.findViewById(R.id.image);
        nameView = rootView.findViewById(R.id.name);
        timeView = rootView.findViewById(R.id.time);
        lineView = rootView.findViewById(R.id.line);
        secondaryCommentLayout = rootView.findViewById(R.id.secondaryComment);
        commentView = rootView.findViewById(R.id.comment);
    }

    /**
     * 更新line的layoutParams，高度与二级评论一致
     */
    public void updateLineLayout(){
        // The width is one x1 dimension, and the height comes from getHeight. getHeight is 0 until
        // the secondary layout has been laid out, so calling this before then gives the line zero
        // height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.x1), secondaryCommentLayout.getHeight());
        lineView.setLayoutParams(layoutParams);
    }

    public void set(Comment comment){
        // A null comment changes nothing, and every view keeps its previous content.
        if(comment != null){
            // thumbnail(0.1f) first shows a tenth-size load of the same image while the full-size
            // one finishes.
            Glide.with(context).load(comment.getHead_img()).apply(new com.bumptech.glide.request.RequestOptions().dontAnimate().centerCrop().placeholder(placeholderResId).error(errorResId).transform(new CircleTransform(context))).thumbnail(0.1f).into(avatarView);
            nameView.setText(comment.getNickname());
            timeView.setText(comment.getCreate_time());
            commentView.setText(comment.getComment());

            secondaryCommentLayout.set(comment);
        }
    }
}
