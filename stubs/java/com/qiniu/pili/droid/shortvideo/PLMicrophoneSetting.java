package com.qiniu.pili.droid.shortvideo;

/**
 * Stand-in for the Qiniu short-video SDK's microphone setting (the SDK is not served); the app
 * only hands it to the recorder.
 */
public class PLMicrophoneSetting {
}
