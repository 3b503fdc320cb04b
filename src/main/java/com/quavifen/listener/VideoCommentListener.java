package com.quavifen.listener;

import java.util.HashMap;
import java.util.List;

/**
 * A video's comments as a list of maps, or an error; onCommentPosted has no arguments.
 */
public interface VideoCommentListener {

    /**
     * 错误
     * @param code 错误码
     * @param msg 错误信息
     */
    void onError(int code, String msg);

    /**
     * 获取到评论
     * @param comments 评论
     */
    void onCommentsLoaded(List<HashMap<String, Object>> comments);

    /**
     * 评论成功
     */
    void onCommentPosted();
}
