package com.quavifen.listener;

/**
 * onUploaded carries no data; onResult passes the upload token and the file key.
 */
public interface UploadResultListener {

    /**
     * 上传完成
     */
    void onUploaded();

    /**
     * 结果
     * @param token upload token
     * @param key file key
     */
    void onResult(String token, String key);
}
