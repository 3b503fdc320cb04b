package com.qiniu.pili.droid.shortvideo;

/**
 * Stand-in for the Qiniu short-video SDK's save listener (the SDK is not served), used by the
 * recorder's concatenation and the transcoder.
 */
public interface PLVideoSaveListener {
    /** saved to this path */
    void onSaveVideoSuccess(String path);

    /** failed with this code */
    void onSaveVideoFailed(int errorCode);

    /** cancelled */
    void onSaveVideoCanceled();

    /** progress from 0 to 1 */
    void onProgressUpdate(float percentage);
}
