package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the PLDroid player's video view (the player is not served; a renderer is not
 * rebuilt). It keeps the state it is given: the path, the aspect ratio mode, looping, and
 * whether it is playing or paused.
 */
public class PLVideoTextureView extends FrameLayout {
    private String videoPath;
    private boolean looping;
    private boolean playing;
    private boolean paused;
    private int aspectRatio;

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
    }

    public void start() {
        if (videoPath != null) {
            playing = true;
            paused = false;
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            paused = true;
        }
    }

    public void stopPlayback() {
        playing = false;
        paused = false;
        videoPath = null;
    }
}
