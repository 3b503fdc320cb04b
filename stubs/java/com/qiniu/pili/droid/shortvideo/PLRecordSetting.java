package com.qiniu.pili.droid.shortvideo;

/**
 * Stand-in for the Qiniu short-video SDK's record setting (the SDK is not served): the maximum
 * duration, the folder for the sections and the output file.
 */
public class PLRecordSetting {
    long maxDuration;
    String cacheDir;
    String outputPath;

    /** the maximum duration in ms */
    public PLRecordSetting setMaxRecordDuration(long maxDuration) {
        this.maxDuration = maxDuration;
        return this;
    }

    /** the folder the sections are written to */
    public PLRecordSetting setVideoCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
        return this;
    }

    /** the file the sections are joined into */
    public PLRecordSetting setVideoFilepath(String outputPath) {
        this.outputPath = outputPath;
        return this;
    }
}
