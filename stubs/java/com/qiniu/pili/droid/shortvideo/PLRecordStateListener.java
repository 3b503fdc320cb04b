package com.qiniu.pili.droid.shortvideo;

/**
 * Stand-in for the Qiniu short-video SDK's record state listener (the SDK is not served). The
 * recorder stand-in {@link PLShortVideoRecorder} calls it on the main thread.
 */
public interface PLRecordStateListener {
    /** the camera is ready */
    void onReady();

    /** an error code */
    void onError(int errorCode);

    /** a section started */
    void onRecordStarted();

    /** a section was added: its length, the total length and the number of sections */
    void onSectionIncreased(long sectionDuration, long totalDuration, int sectionCount);

    /** the last section was removed: its length, the total length left and the sections left */
    void onSectionDecreased(long sectionDuration, long totalDuration, int sectionCount);

    /** the maximum duration is reached */
    void onRecordCompleted();

    /** kept for its implementers; the stand-in never calls it */
    void onRecordStopped();

    /** kept for its implementers; the stand-in never calls it */
    void onDurationTooShort();
}
