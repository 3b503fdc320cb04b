package com.quavifen.callback;

import com.quavifen.entity.VideoDetails;

/**
 * Error, loaded VideoDetails, plus onStart and onFinish with no data.
 */
public interface VideoDetailsCallback {

    /**
     * 错误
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
     * 开始
     */
    void onStart();

    /**
     * 结束
     */
    void onFinish();
}
