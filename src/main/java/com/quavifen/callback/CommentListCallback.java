package com.quavifen.callback;

import com.quavifen.entity.SecondaryComment;

import java.util.List;

/**
 * Receives secondary comments as SecondaryComment objects, or an error code and message.
 */
public interface CommentListCallback extends com.quavifen.listener.CommentListListener {

    /**
     * 错误
     * @param code 错误码
     * @param msg 错误信息
     */
    void onError(int code, String msg);

    /**
     * 获取到Comments
     * @param comments 二级评论
     */
    void onCommentsLoaded(List<SecondaryComment> comments);
}
