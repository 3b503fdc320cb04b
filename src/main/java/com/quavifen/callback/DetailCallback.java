package com.quavifen.callback;

import java.util.HashMap;
import java.util.List;

/**
 * onSuccess, onUpdated and onAdded share one shape: a list of maps plus a single data map.
 * onStart and onChangeSaved carry no result; onHeadImgChanged passes the new head image path.
 */
public interface DetailCallback extends com.quavifen.listener.DetailListener {

    /**
     * 开始
     */
    void onStart();

    /**
     * 错误
     * @param code 错误码
     * @param msg 错误信息
     */
    void onError(int code, String msg);

    /**
     * 头像已更改
     * @param path 头像路径
     */
    void onHeadImgChanged(String path);

    /**
     * 成功
     * @param bean
     * @param data Data
     */
    void onSuccess(List<HashMap<String, Object>> bean, HashMap<String, Object> data);

    /**
     * 修改已保存
     */
    void onChangeSaved();

    /**
     * 已更新
     * @param bean
     * @param data Data
     */
    void onUpdated(List<HashMap<String, Object>> bean, HashMap<String, Object> data);

    /**
     * 已添加
     * @param bean
     * @param data Data
     */
    void onAdded(List<HashMap<String, Object>> bean, HashMap<String, Object> data);
}
