/*
 * Shows a user's profile header and their videos in a RecyclerView wrapped by an XRefreshView.
 * Each onResume asks MemberModel for the profile. onUpdated fills the header and follow state from
 * the status map, then always requests the first video page. That page arrives in onSuccess with a
 * nextVideoId that decides what later pulls request. The follow button sends followUser through a
 * separate VideoDetailsModel, and onChangeSaved flips the locally held isFollow. The follow button
 * starts disabled and is enabled only by a profile result whose isFollow is not -1.
 */
package com.seldevo.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.adapter.TimelineAdapter;
import com.quavifen.callback.DetailCallback;
import com.quavifen.model.MemberModel;
import com.quavifen.model.VideoDetailsModel;
import com.quavifen.util.Logger;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.FocusOn;
import com.quavifen.widget.IconTextView;
import com.quavifen.widget.MemberHead;
import com.quavifen.widget.RefreshFooterView;
import com.quavifen.widget.XRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户详细资料
 *
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener,DetailCallback {

    /**
     * 0 when the Intent has no userId extra. It is compared with the saved login id to decide
     * whether the follow and fans counters are clickable.
     */
    private Integer userId;
    private String nickName;
    private ImageView photo;
    private FrameLayout imageLayout;
    private IconTextView nicknameView;
    private FocusOn followButton;
    private LinearLayout backLayout;
    private MemberModel presenter;
    private VideoDetailsModel followModel;
    private MemberHead memberHead;
    private RecyclerView videoList;
    private TimelineAdapter videoAdapter;
    private LinearLayoutManager layoutManager;
    private TextView focusOnText;
    private TextView fansText;
    /**
     * The adapter is built on this initial empty list. onUpdated later reassigns the field, not
     * the adapter's data, and video pages reach the adapter through setItems in onSuccess.
     */
    private List<HashMap<String, Object>> videoItems = new ArrayList<>();
    private XRefreshView refreshView;
    /**
     * Taken from each video page's status. It is null before any page has arrived, positive when a
     * further page exists, and 0 or below at the end; both refresh listeners branch on it.
     */
    private Integer nextVideoId;
    /**
     * Set when a page reports the end. While it is true, onSuccess keeps pull-up disabled until a
     * first-page reload resets it.
     */
    private boolean noMoreData = false;
    /**
     * Holds 1 (followed), 0 (not followed) or -1 (follow button disabled), as read in onUpdated.
     * It stays null until the first profile arrives.
     */
    private Integer isFollow;
    private LinearLayout noContentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_detail);
        userId = getIntent().getIntExtra("userId", 0);
        Logger.logVerbose("userId", ":" + userId);
        Logger.logVerbose("SPuserId", ":" + UserPrefs.getUserId(this));
        // Falls back to the login user name when the saved nickname is empty. onUpdated makes the
        // same choice to hide the follow button on the user's own page.
        nickName = !UserPrefs.getNickname(this).equals("") ? UserPrefs.getNickname(this) : UserPrefs.getUserName(this);
        initViews();
        // Both models are created after initViews. Profile loading starts in onResume, not here.
        presenter = new MemberModel(this, this);
        followModel = new VideoDetailsModel(this, this);
    }

    private void initViews() {
        //获取控件
        memberHead = (MemberHead) findView(R.id.memberHead);
        refreshView = (XRefreshView) findView(R.id.xrefreshview);
        videoList = (RecyclerView) findView(R.id.videoList);
        nicknameView = (IconTextView) findView(R.id.nickname);
        followButton = (FocusOn) findView(R.id.follow);
        photo = (ImageView) findView(R.id.photo);
        backLayout = (LinearLayout) findView(R.id.back);
        focusOnText = (TextView) findView(R.id.focusOn);
        fansText = (TextView) findView(R.id.fans);
        noContentLayout = (LinearLayout) findView(R.id.nocontent);
        photo.setVisibility(View.GONE);
        nicknameView.setVisibility(View.GONE);
        imageLayout = (FrameLayout) findView(R.id.imageLayout);
        //设置点击不能点
        memberHead.setEnabled(false);
        imageLayout.setEnabled(false);
        followButton.setEnabled(false);
        // The follow and fans counters are only clickable when the shown user is the logged-in
        // one.
        if (userId.equals(UserPrefs.getUserId(this))) {
            focusOnText.setEnabled(true);
            fansText.setEnabled(true);
        } else {
            focusOnText.setEnabled(false);
            fansText.setEnabled(false);
        }
        //创建适配器并且设置适配器
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }
        videoList.setLayoutManager(layoutManager);
        if (videoItems != null) {
            videoAdapter = new TimelineAdapter(this, R.layout.user_detail_list_item, videoItems);
            videoList.setAdapter(videoAdapter);
        }
        //给刷新加载框设置监听
        refreshView.setPinnedTime(1000);
        refreshView.setMoveForHorizontal(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(false);
        refreshView.setReleaseToLoadMore(true);
        refreshView.setRecyclerViewPullUp(true);
        refreshView.setPullUpAfterComplete(true);
        refreshView.setCustomFooterView(new RefreshFooterView(this));
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            // 下拉刷新
            @Override
            public void onRefresh(boolean isPullDown) {
                // The request depends on nextVideoId. Null means no video page has arrived yet, so
                // user info is reloaded. A positive value loads the next page, and 0 or a negative
                // value (the last page) reloads the first page.
                if (nextVideoId != null) {
                    if (nextVideoId > 0) {
                        presenter.loadMoreVideos();
                    } else {
                        noMoreData = false;
                        presenter.loadVideos(userId);
                    }
                } else {
                    presenter.loadProfile(userId);
                }
            }
            // 上拉加载更多
            @Override
            public void onLoadMore(boolean isSilence) {
                // Unlike pull-down, a negative nextVideoId makes pull-up request nothing; only
                // exactly 0 reloads the first page.
                if (nextVideoId != null) {
                    if (nextVideoId > 0) {
                        presenter.loadMoreVideos();
                    } else if (nextVideoId == 0) {
                        presenter.loadVideos(userId);
                    }
                }else{
                    presenter.loadProfile(userId);
                }
            }
        });

        //给两个控件添加监听器
        backLayout.setOnClickListener(this);
        followButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.follow:
                // Without a login the tap opens LoginActivity. With a login it sends the opposite
                // of isFollow; for example, isFollow 1 sends followUser(userId, 0), and -1 sends
                // nothing.
                if(UserPrefs.isLogin(this)){
                    if (isFollow == 1) {
                        followModel.followUser(userId, 0);
                    }
                    if (isFollow == 0) {
                        followModel.followUser(userId, 1);
                    }
                }else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading the profile on every resume refreshes counts and follow state after returning,
        // for example from LoginActivity. Through onUpdated it also triggers a fresh first video
        // page.
        presenter.loadProfile(userId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放展示器
        if (presenter != null) {
            presenter.cancel();
            followModel.cancel();
        }
    }

    @Override
    public void onSuccess(List<HashMap<String, Object>> newsItems, HashMap<String, Object> status) {
        // newsItems is handed to the adapter as delivered on every page result.
        refreshView.stopRefresh();//设置刷新停止
        refreshView.setPullLoadEnable(true);//设置是否能加载更多
        videoAdapter.setItems(newsItems);//给适配器设置数据源
        nextVideoId = (Integer) status.get("nextVideoId");//将下一条数据的视频id提取出来
        //判断是否还有更多数据
        if (noMoreData) {
            refreshView.setPullLoadEnable(false);
            return;
        }
        // A null nextVideoId leaves pull-up enabled and noMoreData unchanged. A value of 0 or
        // below marks the end; for example, nextVideoId 0 turns pull-up off and sets noMoreData.
        if (nextVideoId != null) {
            if (nextVideoId > 0 && nextVideoId != null) {
                noMoreData = false;
            } else {
                refreshView.setPullLoadEnable(false);
                noMoreData = true;
                return;
            }
        }
    }

    @Override
    public void onError(int errcode, String extra) {
        // Errors only end the refresh state and re-enable pull-up; the displayed videos and header
        // stay as they were.
        refreshView.stopRefresh();
        refreshView.setPullLoadEnable(true);
    }


    @Override
    public void onChangeSaved() {
        Toast.makeText(this, "操作成功", Toast.LENGTH_LONG).show();
        // The toasts and button state follow isFollow before it flips: 1 means an unfollow just
        // succeeded and 0 means a follow did. The final step inverts the value so the next tap
        // sends the opposite request.
        if (isFollow == 1) {
            followButton.setFocusOn(false);
            Toast.makeText(this, "取消关注成功", Toast.LENGTH_LONG).show();
        }
        if (isFollow == 0) {
            followButton.setFocusOn(true);
            Toast.makeText(this, "关注成功", Toast.LENGTH_LONG).show();
        }
        if (isFollow == 0) {
            isFollow = 1;
        } else {
            isFollow = 0;
        }
    }

    @Override
    public void onUpdated(List<HashMap<String, Object>> items, HashMap<String, Object> status) {
        // Profile results that arrive after destruction are dropped before any view is touched.
        if (isDestroyed()) {
            return;
        }
        refreshView.stopRefresh();
        refreshView.setPullLoadEnable(true);
        // Only the field is replaced; its size decides whether the no-content layout shows, while
        // the adapter keeps the items it was given.
        videoItems = items;
        if (videoItems.size() == 0) {
            noContentLayout.setVisibility(View.VISIBLE);
        }else{
            noContentLayout.setVisibility(View.GONE);
        }

        isFollow = (Integer) status.get("isFollow");
        // The server's isFollow decides the button: -1 disables it, while 1 and 0 enable it and
        // show followed or not followed.
        if (isFollow != -1) {
            followButton.setEnabled(true);
            if (isFollow == 1) {
                followButton.setFocusOn(true);
            }
            if (isFollow == 0) {
                followButton.setFocusOn(false);
            }
        } else {
            followButton.setEnabled(false);
        }
        nickName = (String) status.get("nickName");
        memberHead.setFansTotal((Integer) status.get("fansTotal"));
        memberHead.setFollowTotal((Integer) status.get("followTotal"));
        memberHead.setUserDetailNickname((String) status.get("nickName"));
        memberHead.setHeadImg((String) status.get("headImg"));
        // The profile nickname is compared with the logged-in nickname, or the login user name
        // when that is empty, to hide the follow button on the user's own page.
        if (nickName.equals(!UserPrefs.getNickname(this).equals("") ? UserPrefs.getNickname(this) : UserPrefs.getUserName(this))) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
        // Loading user info always chains into loading the first video page, whose end is looked
        // for anew.
        noMoreData = false;
        presenter.loadVideos(userId);
    }

    @Override
    public void onHeadImgChanged(String path) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAdded(List<HashMap<String, Object>> items, HashMap<String, Object> status) {
        // This callback ends refreshing and turns pull-up off; its items and status are not read.
        refreshView.stopRefresh();
        refreshView.setPullLoadEnable(false);
    }
}
