/*
 * Plays the video at the videoPath extra full screen and on a loop, with a close button that
 * finishes the activity. Playback stops on pause and destroy and restarts from the path on every
 * resume, so coming back to this screen plays the video from the start.
 */
package com.seldevo.android;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pili.pldroid.player.widget.PLVideoTextureView;

public class PreviewVideoActivity extends BaseActivity {

    private PLVideoTextureView videoView;
    private String videoPath;
    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings come before setContentView, and the title feature throws if it is
        // requested after.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview_video);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    private void initViews() {
        videoPath = getIntent().getStringExtra("videoPath");
        videoView = (PLVideoTextureView) findView(R.id.pLVideoTextureView);
        // Looping is set once here. It stays on across the stop and start calls in onResume.
        videoView.setLooping(true);
        closeButton = (ImageView) findView(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        videoView.setDisplayAspectRatio(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            // Stops any earlier playback before the path is set again, so each resume starts from
            // the beginning.
            videoView.stopPlayback();
            videoView.setVideoPath(videoPath);
            videoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

}
