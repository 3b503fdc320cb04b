package com.qiniu.pili.droid.shortvideo;

/**
 * Stand-in for the Qiniu short-video SDK's save listener (the SDK is not served), used by the
 * recorder's concatenation and the transcoder.
 */
public interface ak {
    /** saved to this path */
    void a(String path);

    /** failed with this code */
    void a(int errorCode);

    /** cancelled */
    void a();

    /** progress from 0 to 1 */
    void a(float percentage);
}
