package com.quavifen.listener;

import com.quavifen.entity.VideoDetails;

/**
 * Error, loaded VideoDetails, plus onStart and onEnd with no data.
 */
public interface VideoDetailsListener {

    /**
     * 开始
     */
    void onStart();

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
     * 结束
     */
    void onEnd();
}
