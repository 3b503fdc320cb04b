/*
 * Hosts four tab pages in a ViewPager bound to TabView, and sends the shoot button through a
 * permission check before opening ShootingActivity. A tap or long press first records the gesture
 * in longClick. It then asks PermissionHelper for storage, camera and audio permissions under
 * request code 10001. When the grant reaches onPermissionGranted, the stored flag picks the short
 * or long capture path, and each path sends a logged-out user to LoginActivity instead. Permission
 * and activity results arrive here and are passed on to the helper or to the page that asked for
 * them.
 */
package com.seldevo.android;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.quavifen.fragment.HomeFragment;
import com.quavifen.fragment.MemberFragment;
import com.quavifen.fragment.MessageFragment;
import com.quavifen.fragment.ThemeFragment;
import com.quavifen.util.MediaPicker;
import com.quavifen.util.PermissionHelper;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.TabView;

import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseFragmentActivity implements PermissionHelper.PermissionCallback {

    private ViewPager viewPager;
    private TabView tabView;
    private Map<Integer, Fragment> fragments;
    /**
     * Written by the shoot listeners just before each permission request and read only when the
     * grant arrives, so it must be set before requestPermissions is called.
     */
    public boolean longClick;

    private PermissionHelper permissionRequester;
    /**
     * The same array is checked again in onActivityResult, so all four must be held before the
     * shoot flow resumes from the settings screen.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Closes the splash screen through its static reference once this screen exists. Nothing
        // happens when no reference is held.
        if (SplashActivity.instance != null) {
            SplashActivity.instance.finish();
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        fragments = new HashMap<>();
        viewPager = (ViewPager) findView(R.id.viewPager);
        tabView = (TabView) findView(R.id.tabView);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        // With only 4 pages, a limit of 4 on each side keeps every created page attached while the
        // user swipes.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(0);
        tabView.setViewPager(viewPager);

        // Request code 10001 ties this helper to the checks in onPermissionGranted and
        // onActivityResult. The rationale text comes from resources.
        permissionRequester = new PermissionHelper(this, permissions, this.getResources().getString(R.string.RECORD_VIEDO_PERMISSION), 10001, this);
        setShootListeners();
    }

    public void setShootListeners() {
        tabView.setClickShoot(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                longClick = false;
                // The callback is set again on every press, because onRequestPermissionsResult
                // only forwards results to the helper while it holds one.
                permissionRequester.setCallback(MainActivity.this);
                permissionRequester.requestPermissions();
            }
        });

        tabView.setLongClickShoot(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the plain click listener does not
                // also fire and overwrite longClick.
                longClick = true;
                permissionRequester.setCallback(MainActivity.this);
                permissionRequester.requestPermissions();
                return true;
            }
        });
    }

    @Override
    public void onPermissionGranted(int code) {
        // Code 10001 is the shoot request. Code 100 only shows a toast and is never requested in
        // this class.
        if (code == 10001) {
            if (longClick) {
                startLongShooting();
            } else {
                startShooting();
            }
        } else if (code == 100) {
            Toast.makeText(this, "我的頁面的授權", Toast.LENGTH_SHORT).show();
        }
    }

    public void startShooting() {
        // Login is checked only after permissions are granted, so a logged-out user still sees the
        // permission request first.
        if (!UserPrefs.isLogin(this)) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            Intent intent = new Intent(this, ShootingActivity.class);
            intent.putExtra("isLongClick", false);
            startActivity(intent);
        }
    }

    public void startLongShooting() {
        if (!UserPrefs.isLogin(this)) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // Differs from startShooting only in the isLongClick extra, which here is true.
            Intent intent = new Intent(this, ShootingActivity.class);
            intent.putExtra("isLongClick", true);
            startActivity(intent);
        }
    }

    class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public int getCount() {
            // Must match the cases in getFragment: positions above 3 reach its default branch and
            // return null.
            return 4;
        }

    }

    /**
     * Creates each page on first request and caches it by position, so the adapter always gets the
     * same instance back. A recreated activity gets its pages back from the FragmentManager, under
     * the pager's tags and without asking the adapter, so they are looked up there first.
     */
    private Fragment getFragment(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            // The tag is the one FragmentPagerAdapter gives its pages, for example
            // "android:switcher:" + pager id + ":2" for the third page.
            fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
        }
        if (fragment == null) {
            switch (position) {
                case 0:
                    fragment = new HomeFragment();
                    break;
                case 1:
                    fragment = new ThemeFragment();
                    break;
                case 2:
                    fragment = new MessageFragment();
                    break;
                case 3:
                    fragment = new MemberFragment();
                    break;
                default:
                    break;
            }
            // Only newly created pages are cached. A page found by tag is not stored, so later
            // calls look it up again.
            fragments.put(position, fragment);
        }
        return fragment;
    }

    // The back key sends the app to the home screen instead of closing this activity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Intent localIntent = new Intent(Intent.ACTION_MAIN);
        localIntent.addCategory(Intent.CATEGORY_HOME);
        // Resolves the current home-screen activity so the back key can launch it by explicit
        // component.
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(localIntent, 0);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ActivityInfo localActivityInfo = resolveInfo.activityInfo;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // The component comes from the resolved home activity, so the intent names exactly
                // one target.
                intent.setComponent(new ComponentName(localActivityInfo.packageName, localActivityInfo.name));
                startLauncher(intent);
                return true;

        }
        // Every key other than back gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

    private void startLauncher(Intent intent) {
        // NEW_TASK starts the home screen in its own task rather than on top of this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(MainActivity.this, "null", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(MainActivity.this, "null", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 10001 (back from the settings screen) goes into the shooting flow
        // only when the permissions are now held.
        if (requestCode == 10001 && EasyPermissions.hasPermissions(this, permissions)) {
            onPermissionGranted(requestCode);
        } else if (requestCode == MediaPicker.REQUEST_CODE) {
            // Results for 1004 are forwarded to the member page, also when it was restored rather
            // than created by the adapter.
            ((MemberFragment) getFragment(3)).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The helper only gets results while it has a callback, which the shoot listeners set
        // before each request.
        if (permissionRequester.getCallback() != null) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionRequester);
        }
        if (requestCode == 1003) {
            // Results for 1003 go to the child fragments of the home page. EasyPermissions passes
            // them to whichever of those receivers handles them.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, getFragment(0).getChildFragmentManager().getFragments().toArray());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking: paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
