/*
 * Smaller round avatar for video lists: a circular user image with one bottom-left badge and no
 * follow icon. bindData stores the user id, loads the image with Glide and picks the original or
 * transfer badge. Tapping the avatar opens the user detail activity once a non-null id is bound.
 */
package com.quavifen.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldevo.android.R;
import com.seldevo.android.UserDetailActivity;
import com.bumptech.glide.Glide;
import com.quavifen.util.CircleTransform;

/**
 * @描述 用于视频列表的头像
 */

public class UserImgForVideoList extends FrameLayout{

    /**
     * Avatar with one bottom-left badge, chosen by isOriginal.
     */
    private Context context;

    private ImageView avatarView;
    private ImageView originalIcon;

    private Integer userId;// 用户标识
    private boolean isOriginal = true;
    private int originalIconRes = R.drawable.original_icon;
    private int transferIconRes = R.drawable.transfer_icon;

    // 默认图标
    private final int defaultImageRes = R.drawable.user_default;
    private final int errorImageRes = R.drawable.user_default;

    public UserImgForVideoList(Context context) {
        this(context, null);
    }

    public UserImgForVideoList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserImgForVideoList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        avatarView = new ImageView(context);
        // The avatar is sized to fill the whole frame in both directions.
        LinearLayout.LayoutParams paramsAvatar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        avatarView.setLayoutParams(paramsAvatar);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no id bound yet, the tap is ignored.
                if (userId != null) {
                    Intent userIntent = new Intent(context, UserDetailActivity.class);
                    userIntent.putExtra("userId", userId);
                    context.startActivity(userIntent);
                }
            }
        });

        originalIcon = new ImageView(context);
        // The badge is an x10 square anchored at the frame's bottom-left corner.
        LayoutParams paramsOriginalIcon = new LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.x10),
                context.getResources().getDimensionPixelSize(R.dimen.x10));
        paramsOriginalIcon.gravity = Gravity.LEFT | Gravity.BOTTOM;
        originalIcon.setLayoutParams(paramsOriginalIcon);

        // Added second, so the badge is drawn over the avatar.
        addView(avatarView);
        addView(originalIcon);
    }

    /**
     *
     * @param isOriginal
     * @param userId 用户标识
     * @param imageUrl 图片路径
     */
    public void bindData(boolean isOriginal, Integer userId, String imageUrl) {
        this.isOriginal = isOriginal;
        this.userId = userId;

        // These are the same circular, placeholder and error settings as the detail avatar;
        // loading again into avatarView replaces the earlier request, so a rebound view shows only
        // the latest user.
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

        // The badge is reset on every bind, so a reused view matches its current data.
        if (this.isOriginal) {
            originalIcon.setBackgroundResource(originalIconRes);
        } else {
            originalIcon.setBackgroundResource(transferIconRes);
        }
    }


}
