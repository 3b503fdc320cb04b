/*
 * Loads one video through VideoDetailsModel, using the id set before the view is created, then
 * shows it. It plays only while the host marks this page as current through startPlayback and
 * pausePlayback. needsReload and details together decide when playback begins: whichever happens
 * last, the load reply or startPlayback, starts the player. User actions wait until details has
 * loaded, and like, follow and forward also require login. Model replies come back through
 * detailsListener. Share targets, the video URL and the next video id go out to the host through
 * VideoDetailsListener.
 */
package com.quavifen.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.seldevo.android.LoginActivity;
import com.seldevo.android.R;
import com.seldevo.android.ReleaseVideoActivity;
import com.quavifen.entity.Direction;
import com.quavifen.entity.VideoDetails;
import com.quavifen.model.VideoDetailsModel;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.CommentAndForwarding;
import com.quavifen.widget.CommentDialog;
import com.quavifen.widget.GiveALike;
import com.quavifen.widget.ShareDialog;
import com.quavifen.widget.UserImgForVideoDetails;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of the video details screen: loads the video by id, plays it while it is the page
 * showing, and offers like, follow, comments, forward and share.
 */
public class VideoDetailsFragment extends Fragment implements View.OnClickListener,
        UserImgForVideoDetails.OnUserImgClickListener, ShareDialog.ShareListener {

    private Integer direction;
    private Integer videoId;
    /**
     * True while this page is the one showing: it plays as soon as its video is loaded.
     */
    private boolean needsReload = false;
    private VideoDetailsListener listener;
    private VideoDetailsModel model;
    private VideoDetails details;

    private PLVideoTextureView videoView;
    private UserImgForVideoDetails userImg;
    private TextView nicknameText, titleText;
    private GiveALike giveALike;
    private CommentAndForwarding commentButton, forwardButton, shareButton;
    private CommentDialog commentDialog;

    /**
     * The context is not used. Direction is kept in a field and is later read to choose the layout
     * and the dialog style, and it is passed on when forwarding.
     */
    public static VideoDetailsFragment newInstance(Context context, Integer direction) {
        VideoDetailsFragment fragment = new VideoDetailsFragment();
        fragment.direction = direction;
        return fragment;
    }

    public void setListener(VideoDetailsListener listener) {
        this.listener = listener;
    }

    /**
     * This must be called before the view is created, because onCreateView loads the video by this
     * id whenever details is still null.
     */
    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }

    public void setNeedsReload(boolean needsReload) {
        this.needsReload = needsReload;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Direction 1 or 2 is portrait, as in VideoDetailsActivity.
        View view = inflater.inflate(Direction.isVertical(direction) ? R.layout.fragment_video_details
                : R.layout.landscape_fragment_video_details, container, false);
        // These casts require both layouts to declare the same ids with these view types.
        videoView = (PLVideoTextureView) view.findViewById(R.id.videoView);
        userImg = (UserImgForVideoDetails) view.findViewById(R.id.userImg);
        nicknameText = (TextView) view.findViewById(R.id.nickname);
        titleText = (TextView) view.findViewById(R.id.title);
        giveALike = (GiveALike) view.findViewById(R.id.giveALike);
        commentButton = (CommentAndForwarding) view.findViewById(R.id.comment);
        forwardButton = (CommentAndForwarding) view.findViewById(R.id.forward);
        shareButton = (CommentAndForwarding) view.findViewById(R.id.share);

        userImg.setOnUserImgForVideoDetailsClickListener(this);
        giveALike.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // A new model is created each time the view is built, because onDestroyView cancels the
        // previous one.
        model = new VideoDetailsModel(getActivity(), detailsListener);
        // A page whose view is built again shows the video it has already loaded.
        if (details == null) {
            model.loadDetail(videoId);
        } else {
            showDetails();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both conditions are required: a page that is not current stays paused, and one that has
        // not loaded has no path yet. Unlike startPlayback, this does not notify the host of a
        // next video.
        if (needsReload && details != null) {
            videoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause after onDestroyView has cleared the view.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The model is cancelled and videoView is cleared. A reply that still arrives after this
        // only stores details, and a rebuilt view then shows those details without loading again.
        model.cancel();
        videoView.stopPlayback();
        videoView = null;
    }

    /**
     * 开始播放，并告知下一个视频
     */
    public void startPlayback() {
        // The flag is set before the loaded check. If the video is still loading, onVideoLoaded
        // sees the flag and calls this method again.
        needsReload = true;
        if (details != null && videoView != null) {
            videoView.start();
            // With next_video_id 7 the host gets onNextVideo(7). With the default -1 or 0 the host
            // is not told.
            if (details.getNext_video_id() > 0 && listener != null) {
                listener.onNextVideo(details.getNext_video_id());
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        // Clearing the flag stops a reply that is still pending, or a later onResume, from
        // starting playback on a page that is not current.
        needsReload = false;
        if (videoView != null) {
            videoView.pause();
        }
    }

    private void showDetails() {
        // source_user_id -1 marks an original video; the follow badge is hidden once followed
        // and on one's own video.
        boolean own = details.getUser_id().equals(UserPrefs.getUserId(getActivity()));
        userImg.bindData(details.getSource_user_id() == -1, details.getIs_follow() == 1 || own,
                details.getUser_id(), details.getHead_img_url());
        nicknameText.setText(details.getNickname());
        titleText.setText(details.getTitle());
        giveALike.setLiked(details.getIs_like() == 1, details.getLike_total());
        // This only sets the source. Playback starts in startPlayback or onResume.
        videoView.setVideoPath(details.getVideo_url());
    }

    private String getCoverImage() {
        // When cover_img_list has entries, this returns the first one; when it is empty, it
        // returns "".
        return details.getCover_img_list().length > 0 ? details.getCover_img_list()[0] : "";
    }

    private boolean checkLogin() {
        // Login is opened and the action is dropped, so the user has to tap again after logging
        // in.
        if (!UserPrefs.isLogin(getActivity())) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return false;
        }
        return true;
    }

    /**
     * 转发：打开发布页面的转发模式
     */
    private void forward() {
        if (checkLogin()) {
            // ReleaseVideoActivity reads these extras. The key strings must stay the same on both
            // sides.
            Intent intent = new Intent(getActivity(), ReleaseVideoActivity.class);
            intent.putExtra("isForwarding", true);
            intent.putExtra("cover_img", getCoverImage());
            intent.putExtra("videoId", details.getVideo_id());
            intent.putExtra("direction", direction);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Nothing can be done before the video is loaded.
        if (details == null) {
            return;
        }
        switch (v.getId()) {
            // The like widget's current state decides the operation. The widget itself only
            // changes in onLiked, after the model succeeds.
            case R.id.giveALike:
                if (checkLogin()) {
                    // op 1 likes, 0 unlikes
                    model.likeVideo(details.getVideo_id(), giveALike.isLiked() ? 0 : 1);
                }
                break;
            case R.id.comment:
                // The comment dialog is created once per fragment and reused, and it loads this
                // video's comments every time it is shown. A new share dialog is made on each tap.
                if (commentDialog == null) {
                    commentDialog = new CommentDialog(getActivity(), direction);
                }
                commentDialog.showLoading(details.getVideo_id());
                break;
            case R.id.forward:
                forward();
                break;
            case R.id.share:
                ShareDialog shareDialog = new ShareDialog(getActivity(), direction);
                shareDialog.setListener(this);
                shareDialog.show();
                break;
        }
    }

    @Override
    public void onAttentionClick(Integer userId) {
        if (checkLogin()) {
            // This always sends op 1. After success, onFollowed marks the user as followed.
            model.followUser(userId, 1);
        }
    }

    @Override
    public void onShare(SHARE_MEDIA target) {
        if (listener != null) {
            Map<String, String> params = new HashMap<>();
            params.put("extra_key_url", details.getVideo_url());
            params.put("extra_key_img_url", getCoverImage());
            params.put("extra_key_title", details.getTitle());
            listener.onShare(target, params);
        }
    }

    /**
     * 复制链接
     */
    @Override
    public void onCopyLink() {
        // The copy-link action and the download action behave the same: both pass the video URL to
        // the host.
        onDownloadVideo();
    }

    /**
     * 下载视频：复制视频地址
     */
    @Override
    public void onDownloadVideo() {
        if (listener != null) {
            listener.onDownloadVideo(details.getVideo_url());
        }
    }

    /**
     * The model reports to a listener.VideoDetailsListener, which has the simple name of the
     * fragment's own interface, so it is a field: onLiked is a like done, onFollowed a follow done.
     */
    private com.quavifen.listener.VideoDetailsListener detailsListener = new com.quavifen.listener.VideoDetailsListener() {
        @Override
        public void onLiked() {
            // The widget flips its own liked state instead of reloading the details, so
            // details.getIs_like() stays as it was first loaded.
            giveALike.toggleLike();
        }

        @Override
        public void onError(int code, String msg) {
        }

        @Override
        public void onVideoLoaded(VideoDetails bean) {
            // details is kept even when there is no view. A view built later shows it in
            // onCreateView without loading again.
            details = bean;
            if (videoView != null) {
                showDetails();
                if (needsReload) {
                    startPlayback();
                }
            }
        }

        @Override
        public void onFollowed() {
            // Only the follow flag is changed. The other arguments repeat the values from
            // showDetails.
            userImg.bindData(details.getSource_user_id() == -1, true, details.getUser_id(), details.getHead_img_url());
        }
    };

    /**
     * Implemented by the host that holds the pages. Each method runs only when a listener has been
     * set.
     */
    public interface VideoDetailsListener {
        void onNextVideo(Integer videoId);

        void onShare(SHARE_MEDIA platform, Map<String, String> params);

        void onDownloadVideo(String url);
    }
}
