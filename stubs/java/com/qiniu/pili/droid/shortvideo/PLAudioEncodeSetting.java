package com.qiniu.pili.droid.shortvideo;

/**
 * Stand-in for the Qiniu short-video SDK's audio encode setting (the SDK is not served).
 */
public class PLAudioEncodeSetting {
    private boolean hardwareCodec;

    /** hardware encoding on or off */
    public PLAudioEncodeSetting setHWCodecEnabled(boolean enabled) {
        hardwareCodec = enabled;
        return this;
    }
}
