package com.qiniu.pili.droid.shortvideo;

/**
 * Stand-in for the Qiniu short-video SDK's face beauty setting (the SDK is not served): it keeps
 * the levels and whether it is on.
 */
public class PLFaceBeautySetting {
    private float beauty, whiten, redden;
    private boolean enabled = true;

    public PLFaceBeautySetting(float beauty, float whiten, float redden) {
        this.beauty = beauty;
        this.whiten = whiten;
        this.redden = redden;
    }

    /** on or off */
    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    boolean isEnabled() {
        return enabled;
    }
}
