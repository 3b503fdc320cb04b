package com.quavifen.util;

import android.app.Activity;
import android.view.OrientationEventListener;

import com.quavifen.entity.Direction;

/**
 * Follows the phone's orientation while it lives, and tells it as a Direction code: portrait 1,
 * upside down 2, turned left 3, turned right 4. Until the first reading it is portrait.
 */
public class OrientationHelper {
    private OrientationEventListener listener;
    private int direction = Direction.UIDeviceOrientationPortrait;

    public OrientationHelper(Activity activity) {
        listener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                // degrees is how far the phone is turned clockwise from portrait
                if (degrees >= 315 || degrees < 45) {
                    direction = Direction.UIDeviceOrientationPortrait;
                } else if (degrees < 135) {
                    direction = Direction.UIDeviceOrientationLandscapeRight;
                } else if (degrees < 225) {
                    direction = Direction.UIDeviceOrientationPortraitUpsideDown;
                } else {
                    direction = Direction.UIDeviceOrientationLandscapeLeft;
                }
            }
        };
        listener.enable();
    }

    public Integer getDirection() {
        return direction;
    }

    public void release() {
        listener.disable();
    }
}
