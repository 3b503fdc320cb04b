/*
 * Plays videos full screen in a VerticalViewPager, one VideoDetailsFragment per page, starting
 * with the videoId from the Intent. The Intent's direction extra picks a portrait or landscape
 * layout. A page is appended when a fragment reports a next video while the last page is showing.
 * Scroll-state changes pause every fragment while dragging and start only the current one when
 * settling. The shoot button records whether it was tapped or long-pressed and asks
 * PermissionHelper for storage, camera and audio permissions. onPermissionGranted, also reached
 * from onActivityResult, then opens ShootingActivity, or LoginActivity when nobody is logged in.
 * Share and link-copy requests from the fragments are handled here too.
 */
package com.seldevo.android;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.quavifen.fragment.VideoDetailsFragment;
import com.quavifen.util.Logger;
import com.quavifen.util.PermissionHelper;
import com.quavifen.util.ShareHelper;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 该类用于播放全屏播放视频
 */
public class VideoDetailsActivity extends BaseFragmentActivity
  implements ViewPager.OnPageChangeListener, VideoDetailsFragment.VideoDetailsListener,PermissionHelper.PermissionCallback{

    /**
     * This same list object is handed to VideoPagerAdapter, so fragments appended here reach the
     * adapter once notifyDataSetChanged is called.
     */
    private List<VideoDetailsFragment> fragments;
    private VideoPagerAdapter pagerAdapter;
    private VerticalViewPager viewPager;
    private ImageView closeButton;
    private Integer videoId;
    /**
     * Set by the shoot button before permissions are requested, so the grant callback, which may
     * come much later, knows which shooting mode to open.
     */
    private boolean isLongClick;
    private ImageView shootButton;
    /**
     * 1 and 2 pick the portrait layout. Any other value, including the default 0, picks landscape
     * and locks the screen orientation.
     */
    private Integer direction;
    private View landscapeView;
    private View portraitView;
    /**
     * These are requested together under request code 10001, and onActivityResult checks the same
     * array.
     */
    private String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO };
    private PermissionHelper permissionHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logVerbose(className, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both layouts are inflated but only one becomes the content view. initViews must look up
        // views in that same one, so it branches on direction exactly as this method does.
        landscapeView = getLayoutInflater().inflate(R.layout.landscape_video_details, null);
        portraitView = getLayoutInflater().inflate(R.layout.activity_video_details, null);
        videoId = getIntent().getIntExtra("videoId", -1);
        direction = getIntent().getIntExtra("direction", 0);
        if(direction == 1 || direction == 2) {
            setContentView(portraitView);
        }else{
            setContentView(landscapeView);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        initViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        fragments = new ArrayList<>();
        if(direction == 1 || direction == 2) {
            closeButton = (ImageView) portraitView.findViewById(R.id.close);
            shootButton = (ImageView) portraitView.findViewById(R.id.shooting);
            viewPager = (VerticalViewPager) portraitView.findViewById(R.id.viewPager);
        }else{
            closeButton = (ImageView) landscapeView.findViewById(R.id.close);
            shootButton = (ImageView) landscapeView.findViewById(R.id.shooting);
            viewPager = (VerticalViewPager) landscapeView.findViewById(R.id.viewPager);
        }
        viewPager.setOnPageChangeListener(this);
        // The first fragment is added before the adapter exists, so the pager starts with a single
        // page at index 0.
        addFragment(videoId);
        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps neighbouring fragments alive next to the current one. That is why the
        // scroll-state handler pauses every fragment other than the current page.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);

        //关闭全屏
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Request code 10001 ties this helper to onPermissionGranted and to the check in
        // onActivityResult.
        permissionHelper = new PermissionHelper(this, permissions,
                getResources().getString(R.string.RECORD_VIEDO_PERMISSION), 10001, this);

        setShootListeners();
    }

    /**
     * 设置拍摄按钮的单击和长按监听，先申请权限
     */
    public void setShootListeners() {
        shootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLongClick = false;
                permissionHelper.requestPermissions();
            }
        });
        shootButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isLongClick = true;
                permissionHelper.requestPermissions();
                // Consuming the long press keeps the click listener from also running on release.
                return true;
            }
        });
    }

    /**
     * 打开拍摄页面（单击），未登录时先去登录
     */
    public void startShooting(){
        if(!UserPrefs.isLogin(this)){
            startActivity(new Intent(this, LoginActivity.class));
        }else{
            Intent intent = new Intent(this, ShootingActivity.class);
            intent.putExtra("isLongClick", false);
            startActivity(intent);
        }
    }

    /**
     * 打开拍摄页面（长按），未登录时先去登录
     */
    public void startLongShooting(){
        if(!UserPrefs.isLogin(this)){
            startActivity(new Intent(this, LoginActivity.class));
        }else{
            Intent intent = new Intent(this, ShootingActivity.class);
            intent.putExtra("isLongClick", true);
            startActivity(intent);
        }
    }


    /**
     * 添加碎片
     *
     * @param videoId
     */
    private void addFragment(Integer videoId) {
        // Every fragment gets the activity's direction, so all pages share the orientation chosen
        // in onCreate.
        VideoDetailsFragment fragment = VideoDetailsFragment.newInstance(this, direction);
        fragment.setListener(this);
        fragment.setVideoId(videoId);
        // 第一个需要加载
        if (fragments.size() == 0) {
            fragment.setNeedsReload(true);
        }
        fragments.add(fragment);
    }

    class VideoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The constructor replaces this empty list with the activity's list, so both refer to the
         * same pages.
         */
        private List<VideoDetailsFragment> fragments = new ArrayList<>();

        public VideoPagerAdapter(FragmentManager fm, List<VideoDetailsFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        // 返回指定位置的碎片
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * ViewPager页面滚动回调
     *
     *
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * ViewPager页面选中回调
     *
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
    }

    /**
     * ViewPager滚动状态回调
     *
     * @param state
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging pauses every fragment, including the current one. Settling pauses all but the
        // current item and starts it; for example, settling on index 1 of three pages pauses 0 and
        // 2 and starts 1. The idle state does nothing.
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                if (pagerAdapter != null && fragments != null) {
                    for (int i = 0; i < fragments.size(); i++) {
                        fragments.get(i).pausePlayback();
                    }
                }
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                if (pagerAdapter != null && fragments != null) {
                    for (int i = 0; i < fragments.size(); i++) {
                        if (i != viewPager.getCurrentItem()) {
                            fragments.get(i).pausePlayback();
                        }
                    }
                    fragments.get(viewPager.getCurrentItem()).startPlayback();
                }
                break;
        }
    }

    /**
     * 下一个视频回调
     *
     * @param videoId
     */
    @Override
    public void onNextVideo(Integer videoId) {
        // A page is appended only while the last page is current, so next-video reports from
        // earlier pages add nothing. For example, with 3 fragments and current item 2, the id
        // becomes a new page at index 3.
        if (viewPager.getCurrentItem() == (fragments.size() - 1)) {
            addFragment(videoId);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 分享视频
     *
     * @param platform
     * @param params
     */
    @Override
    public void onShare(SHARE_MEDIA platform, Map<String, String> params) {
        // The URL, image, title and description come from the fragment's params map under the
        // extra_key_* keys and go to ShareHelper with the chosen platform.
        String targetUrl = params.get("extra_key_url");
        String imgUrl = params.get("extra_key_img_url");
        ShareHelper.share(this, targetUrl, params.get("extra_key_title"), params.get("extra_key_desc"), imgUrl, platform);
    }

    /**
     * 复制视频链接到剪贴板
     * @param url
     */
    @Override
    public void onDownloadVideo(String url) {
        // The link is put on the clipboard as text and confirmed with a short toast.
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cm.setText(url);
        Toast.makeText(this, "复制链接成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 10001 (back from the settings screen) opens the shooting screen only
        // when the permissions are now held.
        if(requestCode == 10001 && EasyPermissions.hasPermissions(this, permissions)){
            onPermissionGranted(10001);
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // 一旦获取到相应权限立即执行录制
        if (requestCode == 10001) {
            // isLongClick reflects the most recent press of the shoot button and selects the mode
            // passed to ShootingActivity.
            if(isLongClick){
                startLongShooting();
            }else{
                startShooting();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The system result is forwarded to EasyPermissions with permissionHelper as receiver, so
        // the helper sees the outcome of the permission dialog.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionHelper);
    }
}
