/*
 * Checks that a denied location permission on the main screen, while the near feed is shown,
 * starts the holder activity that shows the settings dialog with the app name in its text. The
 * test first checks that the near page is on screen, then feeds in the denial directly through
 * onRequestPermissionsResult, then builds the started holder activity to show its dialog.
 */
package com.seldevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.quavifen.fragment.HomeFragment;
import com.quavifen.fragment.NearFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

/** The near feed when the location permission is denied: EasyPermissions' settings dialog. */
public class NearPermissionTest extends BackendTestCase {

    @Test
    public void deniedLocationOpensTheSettingsDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The denial only matters while the near feed is the page on screen.
        assertTrue(nearPageShown(main));
        // The denial is passed straight to the activity under request code 1003, with no system
        // permission dialog involved.
        main.onRequestPermissionsResult(1003, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});

        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), started.getComponent().getClassName());
        // Building the holder activity from the captured intent is what makes its dialog show.
        Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, started).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.app_name) + "观看附近视频需要定位权限才能够正常使用哦，现在去设置吧.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Only HomeFragment's child fragments are searched; the near page counts as shown only when a
     * NearFragment there has a created view.
     */
    private static boolean nearPageShown(MainActivity main) {
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            if (!(home instanceof HomeFragment)) continue;
            for (Fragment f : home.getChildFragmentManager().getFragments()) if (f instanceof NearFragment && f.getView() != null) return true;
        }
        return false;
    }
}
