/*
 * Names seven device orientation codes, 0 through 6, and classifies a code as landscape or
 * portrait.
 */
package com.quavifen.entity;

public class Direction {
    public final static int UIDeviceOrientationUnknown = 0;
    public final static int UIDeviceOrientationPortrait = 1;
    public final static int UIDeviceOrientationPortraitUpsideDown = 2;
    public final static int UIDeviceOrientationLandscapeLeft = 3;
    public final static int UIDeviceOrientationLandscapeRight = 4;
    public final static int UIDeviceOrientationFaceUp = 5;
    public final static int UIDeviceOrientationFaceDown = 6;

    /**
     * True only for 3 or 4. The non-short-circuit | evaluates both comparisons but gives the same
     * result as ||. Codes 0, 5, 6 and any unlisted value return false from both helpers.
     */
    public static boolean isHorizontally(int direction) {
        return direction == UIDeviceOrientationLandscapeLeft | direction == UIDeviceOrientationLandscapeRight;
    }

    public static boolean isVertical(int direction) {
        return direction == UIDeviceOrientationPortrait | direction == UIDeviceOrientationPortraitUpsideDown;
    }
}
