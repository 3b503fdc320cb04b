package com.seldevo.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavifen.model.LoginModel;
import com.quavifen.listener.LoginResultListener;
import com.quavifen.util.ApiConfig;
import com.quavifen.util.CommonUtils;
import com.seldevo.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against a fresh backend stand-in (seeded) on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(true);
        ApiConfig.BASE_URL = backend.baseUrl();
        ApiConfig.UPLOAD_HOST = backend.uploadHost();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: requests run on the pool and post back. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the request pool runs no task, then handles what the tasks posted. */
    protected void poolDone() {
        waitFor("the request pool", () -> CommonUtils.getThreadPool().getActiveCount() == 0
                && CommonUtils.getThreadPool().getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the app's own LoginModel, as the login screen does, until it reports back. */
    protected void login(String mobile, String password) {
        boolean[] done = {false};
        new LoginModel(context(), new LoginResultListener() {
            @Override public void onError(int code, String msg) { }
            @Override public void onLoggedIn() { done[0] = true; }
        }).login(mobile, password);
        waitFor("login", () -> done[0]);
    }

    /** Grants storage (UserPrefs keeps the login only with it) and any further permissions given. */
    protected void grantStorage(String... more) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(more);
    }

    static Map<String, Object> params(Object... pairs) {
        Map<String, Object> p = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) p.put((String) pairs[i], pairs[i + 1]);
        return p;
    }

    /** A field of the first row of a list in a reply of the backend. */
    static int first(String reply, String list, String field) {
        return new Gson().fromJson(reply, JsonObject.class).getAsJsonObject("data").getAsJsonArray(list)
                .get(0).getAsJsonObject().get(field).getAsInt();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Whether the image shows the drawable resource res (drawables of one resource share their state). */
    protected boolean shows(ImageView image, int res) {
        return image.getDrawable() != null
                && image.getDrawable().getConstantState() == context().getDrawable(res).getConstantState();
    }

    static View page(MainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type.getName());
    }

    /** The list's last item: its load-more footer. */
    static View footer(ListView list) {
        ListAdapter a = list.getAdapter();
        return a.getView(a.getCount() - 1, null, list);
    }

    /** A finger dragging the list down from its top, frame by frame, and letting go. */
    static void pullDown(ListView list) {
        for (int y = 100, action = MotionEvent.ACTION_DOWN; y <= 700; y += 10, action = MotionEvent.ACTION_MOVE) {
            list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: the header grows
        }
        list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 700, 0));
    }
}
