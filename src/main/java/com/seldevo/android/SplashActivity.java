/*
 * Shows the splash layout and waits 3000 ms on a pool thread, then sends a message to mainHandler,
 * which opens MainActivity unless this activity was destroyed. The volatile finished flag is
 * shared between that worker and the main thread: it stops the loop, is set by onDestroy, and lets
 * the back key finish only after the wait ends. Page tracking runs in onResume and onPause.
 */
package com.seldevo.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.quavifen.app.AppManager;
import com.quavifen.util.CommonUtils;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 开始页面
 */

public class SplashActivity extends Activity
{
    /**
     * Static reference to the latest created splash, set in onCreate.
     */
    public static SplashActivity instance = null;
    private final long splashDelayMs = 3000;
    /**
     * Written on the pool thread and read on the main thread, hence volatile.
     */
    private volatile boolean finished = false;

    private Runnable loadTask = new Runnable()
    {
        @Override
        public void run()
        {
            // The loop body normally runs once, because finished becomes true after the message is
            // sent. If onDestroy sets it during the sleep, the message is still sent, and
            // mainHandler's isDestroyed check drops it.
            while(!finished)
            {
                try
                {
                    //便于开始画面多停留几秒
                    Thread.sleep(splashDelayMs);
                    // The message carries no data. Any message reaching mainHandler opens
                    // MainActivity.
                    Message msg = mainHandler.obtainMessage();
                    msg.sendToTarget();
                    finished = true;
                }
                catch (InterruptedException e)
                {
                    // An interrupted wait shuts down the thread pool and exits the whole app
                    // instead of opening MainActivity.
                    finished = true;
                    CommonUtils.shutdownThreadPool();
                    AppManager.getInstance().exitApp();
                }
            }
        }
    };

    /**
     * Built during construction on the main thread, so handleMessage opens MainActivity on that
     * thread. A splash destroyed during the wait (left, or turned and created anew) opens nothing;
     * a new splash opens MainActivity itself.
     */
    private Handler mainHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed()) {
                return;
            }
            Intent intent = new Intent(SplashActivity.this,MainActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Location and external storage permissions, requested together under request code 1.
     */
    private String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE//存储卡权限
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        instance = this;
        // Starts the wait as soon as the layout is set.
        CommonUtils.getThreadPool().execute(loadTask);
    }

    private void checkPermissions()
    {
        if(!EasyPermissions.hasPermissions(this, permissions))
        {
            EasyPermissions.requestPermissions(this,getString(R.string
                    .app_name) + "需要访问手机的存储空间和手机状态才能够正常使用哦，现在去设置吧",1, permissions);
        }else
        {
            CommonUtils.getThreadPool().execute(loadTask);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further loop passes.
        finished = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back is consumed during the wait and only finishes the splash once the wait is over.
            if(finished)finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);

    }
}
