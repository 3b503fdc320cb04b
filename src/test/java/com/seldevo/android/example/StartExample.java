/*
 * Starts the app end to end against a local Backend and reports what appears. The test points
 * ApiConfig at the backend and grants the runtime permissions before anything starts. It then
 * builds the splash, polls until the splash starts its successor, builds that screen, and polls
 * again until the recommend list holds rows. Polling goes through waitFor, which runs the main
 * looper between checks so that delayed posts and work coming back from background threads get
 * delivered. Finally it idles the looper for a while longer, draws the window into a bitmap, and
 * writes it out as a PNG.
 */
package com.seldevo.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.quavifen.fragment.HomeFragment;
import com.quavifen.fragment.RecommendFragment;
import com.quavifen.util.ApiConfig;
import com.seldevo.android.R;
import com.seldevo.android.SplashActivity;
import com.seldevo.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Starts the app as a user does: the backend stand-in with its seed data, the permissions allowed,
 * the launcher's SplashActivity, the main screen after the splash delay. Prints what shows and
 * saves target/main-screen.png. Not part of `mvn test`: `mvn test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(true);
        // Both fields are set before the splash is built, so anything the app reads from them
        // during startup already points at this backend.
        ApiConfig.BASE_URL = backend.baseUrl();
        ApiConfig.UPLOAD_HOST = backend.uploadHost();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("showing: SplashActivity");
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        // The successor's class comes from the started intent, and asSubclass throws if that class
        // is not a FragmentActivity.
        FragmentActivity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(FragmentActivity.class), next).setup().get();
        System.out.println("showing: " + main.getClass().getSimpleName() + " (splash closed: " + splash.isFinishing() + ")");

        ListView list = waitFor(() -> {
            // The list sits two fragments deep: HomeFragment in the activity, then
            // RecommendFragment inside it. child throws rather than returning null, so a missing
            // fragment ends the wait at once instead of being retried.
            View v = child(child(main, HomeFragment.class), RecommendFragment.class).getView();
            ListView l = v.findViewById(R.id.listView);
            return l.getAdapter() != null && l.getAdapter().getCount() > 2 ? l : null; // rows besides header and footer
        });
        System.out.println("recommend list:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only Map items are printed; entries that are not Maps are skipped.
            if (list.getAdapter().getItem(i) instanceof Map) {
                Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
                System.out.println("  video " + row.get("videoId") + " \"" + row.get("title") + "\" by user "
                        + row.get("userId") + ", @ " + row.get("at_user_count") + ", " + row.get("time"));
            }
        }
        // the covers and avatars load on Glide's threads and post back
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size; at the configured w360dp-h640dp and xhdpi (2
        // px per dp), a full-screen decor gives 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory the test runs in.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        backend.stop();
    }

    private static Fragment child(Object parent, Class<? extends Fragment> type) {
        // A FragmentActivity is searched through its support fragment manager and anything else is
        // cast to Fragment and searched through its child manager; the first fragment of the
        // requested type wins.
        for (Fragment f : parent instanceof FragmentActivity ? ((FragmentActivity) parent).getSupportFragmentManager().getFragments()
                : ((Fragment) parent).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        // Allows up to 15 seconds. Each round idles the main looper before asking, and only then
        // sleeps 20 ms, so a value that is already available returns without any delay.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = what.get();
            if (t != null) return t;
        }
        throw new AssertionError("timed out");
    }
}
