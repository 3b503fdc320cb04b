package com.qiniu.pili.droid.shortvideo;

/**
 * Stand-in for the Qiniu short-video SDK's audio encode setting (the SDK is not served).
 */
public class a_2 {
    private boolean hardwareCodec;

    /** hardware encoding on or off */
    public a_2 a(boolean enabled) {
        hardwareCodec = enabled;
        return this;
    }
}
