/*
 * Robolectric tests of the app's start against the test backend. They cover the splash handing off
 * to the main screen exactly once, even when the splash is rebuilt mid-wait, and the main screen's
 * tab bar and Back key. They also cover the shoot button, which asks for four permissions and then
 * opens the login screen or the shooting screen depending on login. Tap and long press on that
 * button are told apart through the `isLongClick` extra. Asynchronous steps are awaited with the
 * inherited `waitFor`, which takes a description and a condition.
 */
package com.seldevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.quavifen.fragment.HomeFragment;
import com.quavifen.fragment.MemberFragment;
import com.quavifen.fragment.MessageFragment;
import com.quavifen.fragment.ThemeFragment;
import com.quavifen.widget.TabView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

public class StartTest extends BackendTestCase {
    /**
     * Order matters: the request check compares these as lists, so the app must ask in exactly
     * this order.
     */
    private static final String[] SHOOT_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @Test
    public void splashOpensMainScreenAndCloses() {
        // `setup()` takes the splash through create, start and resume, but it starts the main
        // screen only after its wait. The test therefore polls for a started intent instead of
        // checking at once.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // `peek` leaves the intent queued, so the `getNext` call on the following line still
        // receives it.
        waitFor("the main screen", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is built from the splash's own intent, so it sees whatever extras the
        // splash put there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(splash.get().isFinishing());

        // the tab bar 首页/主题/消息/我的 switches the four pages; the shoot button sits between them
        TabView tabs = main.findViewById(R.id.tabView);
        ViewPager pager = main.findViewById(R.id.viewPager);
        int[] ids = {R.id.home, R.id.theme, R.id.message, R.id.member};
        Class<?>[] pages = {HomeFragment.class, ThemeFragment.class, MessageFragment.class, MemberFragment.class};
        // The tabs are walked from index 3 down to 0, so the home tab is clicked last, after the
        // pager has left it. Its check cannot pass merely because the pager opened on that page.
        for (int i = 3; i >= 0; i--) {
            tabs.findViewById(ids[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
            // This relies on the fragment manager listing the four pages in tab order, so list
            // index `i` matches pager item `i`.
            assertTrue(pages[i].isInstance(main.getSupportFragmentManager().getFragments().get(i)));
        }
        assertTrue(tabs.findViewById(R.id.shooting).hasOnClickListeners());

        // Back goes to the home screen and leaves the main screen as it is
        ComponentName launcher = new ComponentName("com.android.launcher", "com.android.launcher.Home");
        // A launcher activity with a MAIN/HOME/DEFAULT filter is registered so that the home
        // intent sent on Back resolves to a named component the test can compare.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, home);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back must launch the registered home activity; the next assertion checks that it does
        // not finish the main screen.
        assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());
        assertFalse(main.isFinishing());
    }

    @Test
    public void splashTurnedDuringItsWaitOpensTheMainScreenOnce() {
        // `recreate()` destroys the first splash after its wait has begun and builds a second, so
        // two waits run at once.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup().recreate();
        waitFor("the new splash's wait", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        poolDone(); // both splashes' waits have ended and posted
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // A second `getNext` returning null proves the two finished waits started only one main
        // screen.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void shootAsksPermissionsThenSendsLoggedOutUserToLogin() {
        // No login and no granted permissions, so the click must go through the permission request
        // first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.shooting).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // 10001 is the request code the app uses; the simulated answer further down must carry the
        // same code to be handled.
        assertEquals(10001, asked.requestCode);
        assertEquals(Arrays.asList(SHOOT_PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        // the system's permission dialog shows, and no screen opens before the answer
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Granting in the shadow application makes later permission checks pass. The four zeros
        // are `PERMISSION_GRANTED`, one for each requested permission.
        shadowOf(main.getApplication()).grantPermissions(SHOOT_PERMISSIONS);
        main.onRequestPermissionsResult(10001, SHOOT_PERMISSIONS, new int[]{0, 0, 0, 0});
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shootOpensShootingScreenWhenLoggedIn() {
        // With all four shoot permissions granted up front, the click skips the permission dialog
        // and goes straight to the shooting screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SHOOT_PERMISSIONS);
        grantStorage(Manifest.permission.ACCESS_FINE_LOCATION); // the near feed then starts no request
        login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.shooting).performClick();
        Intent shoot = shadowOf(main).getNextStartedActivity();
        assertEquals(ShootingActivity.class.getName(), shoot.getComponent().getClassName());
        // The default is true, so a missing extra fails; a plain tap must send false.
        assertFalse(shoot.getBooleanExtra("isLongClick", true));

        View button = main.findViewById(R.id.shooting);
        // `obtain(downTime, eventTime, action, x, y, metaState)` creates a press at (1, 1) at time
        // 0.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling past the long-press timeout runs the view's pending long-press callback before
        // the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("isLongClick", false));
        // The queue must now be empty: the long press started shooting once, and the release did
        // not count as a second, short tap.
        assertNull("the release of a long press is no tap", shadowOf(main).getNextStartedActivity());
    }
}
