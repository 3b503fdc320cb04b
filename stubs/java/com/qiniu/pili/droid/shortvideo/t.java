package com.qiniu.pili.droid.shortvideo;

/**
 * Stand-in for the Qiniu short-video SDK's record state listener (the SDK is not served). The
 * recorder stand-in {@link ab} calls it on the main thread.
 */
public interface t {
    /** the camera is ready */
    void f();

    /** an error code */
    void a(int errorCode);

    /** a section started */
    void h();

    /** a section was added: its length, the total length and the number of sections */
    void b(long sectionDuration, long totalDuration, int sectionCount);

    /** the last section was removed: its length, the total length left and the sections left */
    void a(long sectionDuration, long totalDuration, int sectionCount);

    /** the maximum duration is reached */
    void g();

    /** kept for its implementers; the stand-in never calls it */
    void i();

    /** kept for its implementers; the stand-in never calls it */
    void e();
}
