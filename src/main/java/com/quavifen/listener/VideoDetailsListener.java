package com.quavifen.listener;

import com.quavifen.entity.VideoDetails;

/**
 * Error, loaded VideoDetails, plus onLiked and onFollowed with no data.
 */
public interface VideoDetailsListener {

    /**
     * 已喜欢
     */
    void onLiked();

    /**
     *  错误
     * @param code 错误码
     * @param msg 错误信息
     */
    void onError(int code, String msg);

    /**
     * 获取到视频
     * @param bean 视频
     */
    void onVideoLoaded(VideoDetails bean);

    /**
     * 已关注
     */
    void onFollowed();
}
