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
     * Avatar with one bottom-left badge, chosen by isMale.
     */
    private Context context;

    private ImageView avatarView;
    private ImageView genderIcon;

    private Integer userId;// 用户标识
    private boolean isMale = true;
    /**
     * These are the same drawables the original and transfer badges use in UserImgForVideoDetails.
     */
    private int maleIconRes = R.drawable.original_icon;
    private int femaleIconRes = R.drawable.transfer_icon;

    // 默认图标
    private final int defaultImageRes = R.drawable.user_default;
    private final int placeholderRes = R.drawable.user_default;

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
        // FrameLayout converts these params on addView and keeps the size and margins.
        LinearLayout.LayoutParams paramsAvatar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        avatarView.setLayoutParams(paramsAvatar);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking does nothing until bindData sets a non-null id.
                if (userId != null) {
                    Intent userIntent = new Intent(context, UserDetailActivity.class);
                    userIntent.putExtra("userId", userId);
                    context.startActivity(userIntent);
                }
            }
        });

        genderIcon = new ImageView(context);
        LayoutParams paramsGenderIcon = new LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.x10),
                context.getResources().getDimensionPixelSize(R.dimen.x10));
        paramsGenderIcon.gravity = Gravity.LEFT | Gravity.BOTTOM;
        genderIcon.setLayoutParams(paramsGenderIcon);

        // The badge is added last so it is drawn over the avatar.
        addView(avatarView);
        addView(genderIcon);
    }

    /**
     *
     * @param isMale
     * @param userId 用户标识
     * @param imageUrl 图片路径
     */
    public void bindData(boolean isMale, Integer userId, String imageUrl) {
        this.isMale = isMale;
        this.userId = userId;

        Glide.with(context)
                .load(imageUrl)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .dontAnimate()
                        .centerCrop()
                        .placeholder(defaultImageRes)
                        .error(placeholderRes)
                        .transform(new CircleTransform(context))// 圆形图片
                )
                .thumbnail(0.1f)
                .into(avatarView);

        // Set on every bind so a reused view shows the current user's badge.
        if (this.isMale) {
            genderIcon.setBackgroundResource(maleIconRes);
        } else {
            genderIcon.setBackgroundResource(femaleIconRes);
        }
    }


}
