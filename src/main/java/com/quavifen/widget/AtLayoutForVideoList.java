/*
 * A FrameLayout for a video list item that shows @-mentioned users on demand. The owner calls
 * setVideoId and setAtUserCount, then updateVisibility, which shows an "@" button only when the
 * count is above 0. Tapping the button asks GetAtUserModel to load that video's users and shows
 * only a progress bar. The model's callbacks then show either the avatar strip or the button
 * again. Tapping an avatar opens UserDetailActivity for that user.
 */
package com.quavifen.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldevo.android.R;
import com.seldevo.android.UserDetailActivity;
import com.quavifen.callback.IdAvatarListCallback;
import com.quavifen.model.GetAtUserModel;

import java.util.List;

/**
 * 视频列表中显示@用户列表的布局
 *
 */
public class AtLayoutForVideoList extends FrameLayout implements IdAvatarListCallback,HorizontalAtUserList.OnAtUserItemClickListener{
    private View contentView;
    private Context context;
    /**
     * Stays null until setVideoId is called.
     */
    private Integer videoId;

    private TextView atButton;
    private ProgressBar progressBar;

    private boolean hidden = false;


    private Integer atUserCount = 0;// 大于0表示有@用户

    private GetAtUserModel atUserModel;

    // 用于预览@用户的列表
    private HorizontalAtUserList atUserList;

    public AtLayoutForVideoList(Context context) {
        this(context, null);
    }

    public AtLayoutForVideoList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AtLayoutForVideoList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflated with a null root, so the layout_* attributes of the XML root are ignored and
        // addView applies FrameLayout's default params.
        contentView = LayoutInflater.from(this.context).inflate(R.layout.at_layout_for_video_list, null);
        addView(contentView);

        // Must come after inflation, because every view lookup goes through contentView.
        initViews();
    }

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }

    public void setAtUserCount(int count) {
        atUserCount = count;
    }

    /**
     * Both branches hide the avatar strip and progress bar, so avatars from an earlier load
     * disappear when a reused row is rebound to another video.
     */
    public void updateVisibility() {
        // 有@用户时 显示@ 按钮
        if (atUserCount > 0) {
            atButton.setVisibility(View.VISIBLE);
            atUserList.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        // 没有@用户时 全部隐藏
        else {
            atButton.setVisibility(View.GONE);
            atUserList.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        atButton = (TextView) contentView.findViewById(R.id.atBtn);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
        atUserList = (HorizontalAtUserList) contentView.findViewById(R.id.atUserList);
        atUserList.setOnAtUserItemClickListener(this);

        atButton.setText("@");
        atButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is created on the first tap and reused. Call setVideoId beforehand,
                // or loadAtUsers receives null.
                if (atUserModel == null)
                    atUserModel = new GetAtUserModel(context, AtLayoutForVideoList.this);
                atUserModel.loadAtUsers(videoId);
                // While users load, only the progress bar is visible. onIdsAndAvatarsLoaded or
                // onError restores the other views.
                atButton.setVisibility(View.GONE);
                atUserList.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onIdsAndAvatarsLoaded(List<Integer> ids, List<String> avatarUrls) {
        // The list gets its data before the size check, so ids must not be null. An empty result
        // brings the button back so the user can try again.
        atUserList.setData(ids, avatarUrls);
        if (ids.size() > 0) {
            atButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            atUserList.setVisibility(View.VISIBLE);
        } else {
            atUserList.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            atButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        atUserList.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // Any load error falls back to the button, so a later tap retries the load.
        atButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAtUserItemClick(Integer userId) {
        // Taps on an item without an id are ignored.
        if (userId != null) {
            Intent intent = new Intent(context, UserDetailActivity.class);
            // The user id is sent as an Integer extra under the key "userId".
            intent.putExtra("userId", userId);
            context.startActivity(intent);
        }
    }
}
