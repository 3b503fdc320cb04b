/*
 * Round user avatar for the video detail view, with a bottom-left badge that shows either the
 * original or the transfer icon and a top-right follow icon that can be hidden. Children are built
 * in code at construction. bindData later sets the user id, loads the image with Glide, picks the
 * badge and sets the follow icon's visibility. Tapping the avatar opens the user detail activity
 * for the bound id, and tapping the follow icon hands that id to the registered listener; both do
 * nothing until bindData supplies a non-null id.
 */
package com.quavifen.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seldevo.android.R;
import com.seldevo.android.UserDetailActivity;
import com.bumptech.glide.Glide;
import com.quavifen.util.CircleTransform;

/**
 * @描述 用于视频详情的头像
 */

public class UserImgForVideoDetails extends FrameLayout{
    private Context context;

    private ImageView avatarView;// 头像
    private ImageView originalIcon, attentionIcon;// 角标

    // 回调
    public interface OnUserImgClickListener {
        // 关注点击事件
        void onAttentionClick(Integer userId);
    }
    /**
     * Stays null until set; follow taps are ignored meanwhile.
     */
    private OnUserImgClickListener clickListener;// 关注用户点击事件监听器

    private Integer userId;// 用户标识
    private boolean isOriginal = true;// 是否原创
    private boolean hideAttention = false;// 隐藏关注按钮
    private int originalIconRes = R.drawable.original_icon;
    private int transferIconRes = R.drawable.transfer_icon;
    private int attentionIconRes = R.drawable.add_attention;

    // 默认图标
    private final int defaultImageRes = R.drawable.user_default;
    private final int errorImageRes = R.drawable.user_default;

    public UserImgForVideoDetails(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnUserImgForVideoDetailsClickListener(OnUserImgClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public UserImgForVideoDetails(Context context) {
        this(context, null);
    }

    public UserImgForVideoDetails(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // 初始化视图
    private void initViews() {
        // 头像
        avatarView = new ImageView(context);
        LayoutParams paramsImage = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The right margin keeps the avatar short of the frame's right edge, where the follow icon
        // is anchored.
        paramsImage.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.x10);
        avatarView.setLayoutParams(paramsImage);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null id, from no bindData yet or a null argument, makes the tap do nothing;
                // otherwise the id travels under the key "userId".
                if (userId != null) {
                    Intent userIntent = new Intent(context, UserDetailActivity.class);
                    userIntent.putExtra("userId", userId);
                    context.startActivity(userIntent);
                }
            }
        });

        // 原创图标
        originalIcon = new ImageView(context);
        LayoutParams paramsOriginalIcon = new LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.x15),
                context.getResources().getDimensionPixelSize(R.dimen.x15));
        paramsOriginalIcon.gravity = Gravity.LEFT | Gravity.BOTTOM;
        originalIcon.setLayoutParams(paramsOriginalIcon);

        // 关注图标
        attentionIcon = new ImageView(context);
        // The follow image is set once here and stays hidden until bindData shows it.
        attentionIcon.setBackgroundResource(attentionIconRes);
        LayoutParams paramsAttentionIcon = new LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.x20),
                context.getResources().getDimensionPixelSize(R.dimen.x20));
        paramsAttentionIcon.gravity = Gravity.TOP | Gravity.RIGHT;
        attentionIcon.setVisibility(GONE);
        attentionIcon.setLayoutParams(paramsAttentionIcon);
        attentionIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userId != null && clickListener != null) {
                    clickListener.onAttentionClick(userId);
                }
            }
        });

        // FrameLayout draws later children on top, so this order puts both icons over the avatar.
        addView(avatarView);
        addView(originalIcon);
        addView(attentionIcon);
    }

    /**
     *
     * @param isOriginal 是否原创 true表示原创
     * @param hideAttention 是否隐藏关注按钮
     * @param userId 用户标识
     * @param imageUrl 图片路径
     */
    public void bindData(boolean isOriginal, boolean hideAttention, Integer userId, String imageUrl) {
        this.isOriginal = isOriginal;
        this.hideAttention = hideAttention;
        this.userId = userId;
        // 头像
        Glide.with(context)
                .load(imageUrl)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .dontAnimate()
                        .centerCrop()
                        .placeholder(defaultImageRes)
                        .error(errorImageRes)
                        .transform(new CircleTransform(context))// 圆形图片
                )
                .thumbnail(0.1f)
                .into(avatarView);

        // The badge is set on every bind, so a reused view never keeps the last user's badge.
        if (this.isOriginal) {
            originalIcon.setBackgroundResource(originalIconRes);
        } else {
            originalIcon.setBackgroundResource(transferIconRes);
        }

        // Visibility is set both ways on each bind, so a reused view never carries over the
        // earlier state.
        if (hideAttention) {
            attentionIcon.setVisibility(GONE);
        } else {
            attentionIcon.setVisibility(VISIBLE);
        }
    }
}
