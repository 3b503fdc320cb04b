/*
 * Shows the member page: the signed-in user's header with avatar, nickname and fan and follow
 * counts, plus a paged timeline of their videos. When logged out, it shows a login prompt instead.
 * A MemberModel does the requests and reports back through DetailCallback. onUpdated brings the
 * profile and starts the first page, onSuccess brings each page, and onHeadImgChanged and
 * onChangeSaved confirm edits. onResume builds a fresh model and reloads the profile when logged
 * in. Paging is driven by nextVideoId and noMoreData. Login broadcasts and the logout dialog
 * switch between the logged-in and logged-out layouts.
 */
package com.quavifen.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevo.android.LoginActivity;
import com.seldevo.android.R;
import com.seldevo.android.VideoLibraryActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.umeng.analytics.MobclickAgent;
import com.quavifen.adapter.TimelineAdapter;
import com.quavifen.callback.DetailCallback;
import com.quavifen.model.MemberModel;
import com.quavifen.util.MediaPicker;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.ConfirmDialog;
import com.quavifen.widget.LoginButton;
import com.quavifen.widget.MemberHead;
import com.quavifen.widget.RefreshFooterView;
import com.quavifen.widget.XRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 会员页
 */
public class MemberFragment extends Fragment implements View.OnClickListener, DetailCallback, MemberHead.OnNicknameChangeListener {

    public static final int REQUEST_CODE = 100;
    private View rootView;
    private MemberHead memberHead;
    private LoginButton loginButton;
    private TextView exitView;
    private LinearLayout loggedInLayout;
    private XRefreshView refreshView;
    private RecyclerView recyclerView;
    private TimelineAdapter videoAdapter;
    /**
     * The adapter is built around this initial empty list. Pages reach the adapter through
     * setItems, not through this field.
     */
    private List<HashMap<String, Object>> videoList = new ArrayList<HashMap<String, Object>>();
    private LinearLayoutManager layoutManager;
    private ConfirmDialog logoutDialog;
    private LinearLayout hintLoginLayout;
    private LinearLayout noContentLayout;
    private MemberModel presenter;
    private MemberReceiver receiver;
    /**
     * Counts and next-page marker read from model config. onSuccess treats a positive nextVideoId
     * as "more pages" and zero or below as the end.
     */
    private Integer fansTotal, followTotal, nextVideoId;
    private String pendingPath, photoPath;
    /**
     * Set once a page reports no next id, and cleared by startFirstPage. While set, onSuccess
     * marks the load complete without reading config.
     */
    private boolean noMoreData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view is kept, but the receiver registration and initViews run on every view
        // creation. onDestroyView unregisters the receiver once per view.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_member, null);
        }

        registerLoginReceiver();
        initViews(this.rootView);
        // Needed before any listener can call presenter. onResume replaces it again.
        presenter = new MemberModel(getActivity(), this);

        return this.rootView;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the same activity used in registerLoginReceiver.
        if (receiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
        if (presenter != null) {
            presenter.cancel();
        }
    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login:
                MemberFragment.this.startActivity(new Intent(MemberFragment.this.getActivity(), LoginActivity.class));
                break;
            case R.id.videoLibrary:
                MemberFragment.this.startActivity(new Intent(MemberFragment.this.getActivity(), VideoLibraryActivity.class));
                break;
            case R.id.exit:
                // The dialog is built once. Its buttons are set again on every exit tap, which
                // replaces the earlier handlers.
                if (this.logoutDialog == null) {
                    this.logoutDialog = new ConfirmDialog(this.getContext(), "确定要退出登录吗?");
                }
                this.logoutDialog.setPositiveButton("退出", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reports the sign-off to analytics, clears the login through UserPrefs,
                        // then switches the layouts here directly.
                        MobclickAgent.onProfileSignOff();

                        UserPrefs.logout(MemberFragment.this.getActivity());
                        MemberFragment.this.loginButton.setVisibility(View.VISIBLE);
                        MemberFragment.this.loggedInLayout.setVisibility(View.GONE);
                        MemberFragment.this.refreshView.setVisibility(View.GONE);
                        MemberFragment.this.hintLoginLayout.setVisibility(View.VISIBLE);
                        MemberFragment.this.noContentLayout.setVisibility(View.GONE);
                    }

                });
                this.logoutDialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MemberFragment.this.logoutDialog.dismiss();
                    }
                });
                logoutDialog.show();
                break;
        }
    }

    /**
     * 初始化
     */
    private void initViews(View rootView) {
        this.memberHead = (MemberHead) rootView.findViewById(R.id.memberHead);
        this.exitView = (TextView) rootView.findViewById(R.id.exit);
        this.loggedInLayout = (LinearLayout) rootView.findViewById(R.id.layout);
        this.hintLoginLayout = (LinearLayout) rootView.findViewById(R.id.hintlogin);
        this.loginButton = (LoginButton) rootView.findViewById(R.id.login);
        this.refreshView = (XRefreshView) rootView.findViewById(R.id.xrefreshview);
        this.noContentLayout = (LinearLayout) rootView.findViewById(R.id.nocontent);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.videoList);
        this.layoutManager = new LinearLayoutManager(this.getActivity());
        this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // The row layout and the shared list are handed to the adapter once per view creation.
        this.videoAdapter = new TimelineAdapter(this.getActivity(), R.layout.user_detail_list_item, this.videoList);
        this.recyclerView.setAdapter(this.videoAdapter);
        // Pull-up loading needs an explicit release, with no automatic or silent loading. The
        // footer stays visible when loading completes, and the header drags at most 200.
        if (videoList != null) {
            refreshView.setPinnedTime(100);
            refreshView.setMoveForHorizontal(true);
            refreshView.setPullLoadEnable(true);
            refreshView.setAutoLoadMore(false);
            refreshView.setReleaseToLoadMore(false);
            refreshView.setRecyclerViewPullUp(true);
            refreshView.setPullUpAfterComplete(true);
            refreshView.setSilenceLoadMore(false);
            refreshView.setHideFooterWhenComplete(false);
            refreshView.setHeadMoveLargestDistence(200);
            refreshView.setCustomFooterView(new RefreshFooterView(getActivity()));
        }
        this.exitView.setOnClickListener(this);
        rootView.findViewById(R.id.videoLibrary).setOnClickListener(this);
        this.loginButton.setOnClickListener(this);
        this.memberHead.setOnNicknameChangeListener(this);

        // The starting layout comes from the stored login state. The video list appears only after
        // onUpdated leads to onSuccess.
        if (UserPrefs.isLogin(getActivity())) {
            memberHead.loadCurrentUser();
            this.loginButton.setVisibility(View.GONE);
            this.loggedInLayout.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.VISIBLE);
            hintLoginLayout.setVisibility(View.GONE);
        } else {
            this.loginButton.setVisibility(View.VISIBLE);
            this.loggedInLayout.setVisibility(View.GONE);
            refreshView.setVisibility(View.GONE);
            hintLoginLayout.setVisibility(View.VISIBLE);
        }
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh(boolean silent) {
                // Pull-down restarts paging from the first page and clears the end marker.
                startFirstPage();
            }

            @Override
            public void onLoadMore(boolean silent) {
                // With no nextVideoId yet, or a positive one such as 57, the next page loads. Zero
                // reloads from the first page, and a negative id does nothing.
                if (nextVideoId != null) {
                    if (nextVideoId > 0) {
                        presenter.loadMoreVideos();
                    } else if (nextVideoId == 0) {
                        presenter.reloadVideos();
                    }
                } else {
                    presenter.loadMoreVideos();
                }
            }
        });

        this.memberHead.setSelectImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires this fragment's context to be an Activity.
                MediaPicker.openImagePicker((Activity) getContext(), 1, true);
            }
        });
    }

    /**
     * 注册登录广播
     */
    private void registerLoginReceiver() {
        receiver = new MemberReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("loginSuccess");
        intentFilter.addAction("loginOutSuccess");
        getActivity().registerReceiver(receiver, intentFilter);
    }


    /**
     * 设置头像
     */
    @Override
    public void onHeadImgChanged(String path) {
        // Ignored when the activity is gone or finishing; otherwise the header shows the new image
        // path.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        this.memberHead.setHeadImg(path);
    }

    @Override
    public void onChangeSaved() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Runs after a nickname save and switches the header to its nickname-only display.
        this.memberHead.showNicknameOnly();
    }

    @Override
    public void onAdded(List<HashMap<String, Object>> videoList, HashMap<String, Object> config) {
        //不做处理
    }


    @Override
    public void onUpdated(List<HashMap<String, Object>> videoList, HashMap<String, Object> config) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Only the field is replaced here. The adapter is not updated until onSuccess.
        this.videoList = videoList;
        // Each key is cast to Integer, so a missing key leaves the field null.
        fansTotal = (Integer) config.get("fansTotal");
        followTotal = (Integer) config.get("followTotal");
        nextVideoId = (Integer) config.get("nextVideoId");
        memberHead.setFansTotal(fansTotal);
        memberHead.setFollowTotal(followTotal);
        // The list is hidden until onSuccess, which makes it visible again.
        refreshView.setVisibility(View.GONE);
        startFirstPage();
    }

    /** Loads the first page again: the end is looked for anew, so the older videos can be reached. */
    private void startFirstPage() {
        // Clearing both end markers lets load-more run again after an earlier end.
        noMoreData = false;
        refreshView.setLoadComplete(false);
        presenter.reloadVideos();
    }

    @Override
    public void onSuccess(List<HashMap<String, Object>> videoList, HashMap<String, Object> config) {
        // Both indicators are stopped, because either a refresh or a load-more may have started
        // this request.
        refreshView.stopRefresh();
        refreshView.stopLoadMore();
        refreshView.setVisibility(View.VISIBLE);
        // The empty-state layout follows the size of the page handed in.
        if (videoList.size() == 0) {
            noContentLayout.setVisibility(View.VISIBLE);
        } else if (videoList.size() > 0) {
            noContentLayout.setVisibility(View.GONE);
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        videoAdapter.setItems(videoList);
        // Once ended, later pages keep the complete state. Otherwise the new nextVideoId decides:
        // 57 keeps paging, while 0 marks the end. When the key is missing, both the end state and
        // the previous nextVideoId are kept.
        if (noMoreData) {
            refreshView.setLoadComplete(true);
        } else {
            nextVideoId = (Integer) config.get("nextVideoId");
            if (nextVideoId != null) {
                if (nextVideoId > 0 && nextVideoId != null) {
                    noMoreData = false;
                } else {
                    refreshView.setLoadComplete(true);
                    noMoreData = true;
                }
            }
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // After a failure the list is shown again. Load-more is re-enabled so the user can retry.
        refreshView.setVisibility(View.VISIBLE);
        refreshView.finishRefresh(false);
        refreshView.setLoadComplete(false);
    }

    @Override
    public void onNicknameChanged(String nickname) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // A nickname change can arrive before any model exists, so one is created here.
        if (presenter == null) {
            presenter = new MemberModel(this.getActivity(), this);
        }
        presenter.updateNickname(nickname);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MediaPicker.REQUEST_CODE) {
            // Only the first picked item is used. Its compressed path is preferred when one
            // exists, otherwise its original path.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                LocalMedia pictureRecord = selectList.get(0);
                if (pictureRecord.isCompressed()) {
                    photoPath = pictureRecord.getCompressPath();
                } else {
                    photoPath = pictureRecord.getPath();
                }
                if (presenter == null) {
                    presenter = new MemberModel(getActivity(), this);
                }
                presenter.uploadHeadImg(photoPath);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume builds a new model. When logged in, it reloads the profile, which leads
        // through onUpdated to the first video page.
        presenter = new MemberModel(getActivity(), this);
        if (UserPrefs.isLogin(getActivity())) {
            presenter.reloadProfile();
        }

        // Paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("MemberFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MemberFragment");
    }

    /**
     * Mirrors the login state while the view exists. A login loads the header but leaves the
     * list's visibility to onUpdated and onSuccess, while a logout hides the list as the exit
     * dialog does.
     */
    public class MemberReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("loginSuccess")) {
                memberHead.loadCurrentUser();
                loginButton.setVisibility(View.GONE);
                loggedInLayout.setVisibility(View.VISIBLE);
                hintLoginLayout.setVisibility(View.GONE);
            } else if (intent.getAction().equals("loginOutSuccess")) {
                loginButton.setVisibility(View.VISIBLE);
                loggedInLayout.setVisibility(View.GONE);
                refreshView.setVisibility(View.GONE);
                hintLoginLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
